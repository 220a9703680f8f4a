package hk.com.obmevio.newdldl.and;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}

        public static int bg = 2131165341;
        public static int btn_bg = 2131165344;
        public static int btn_close = 2131165353;
        public static int dialog_bg = 2131165407;
        public static int icon = 2131165463;
        public static int tiaoguojuqing = 2131165556;
        public static int yw_splash = 2131165562;
    }

    public static final class id {
        private id() {}

        public static int downloaderDashboard = 2131230924;
        public static int font1 = 2131230967;
        public static int font2 = 2131230968;
        public static int font3 = 2131230969;
        public static int no = 2131231108;
        public static int progressAsFraction = 2131231155;
        public static int progressAsPercentage = 2131231156;
        public static int progressAverageSpeed = 2131231157;
        public static int progressBar = 2131231158;
        public static int progressTimeRemaining = 2131231159;
        public static int statusText = 2131231249;
        public static int text1 = 2131231274;
        public static int text2 = 2131231275;
        public static int text3 = 2131231276;
        public static int title = 2131231325;
        public static int yes = 2131231385;
        public static int yw_splash_iv = 2131231386;
    }

    public static final class layout {
        private layout() {}

        public static int activity_obb_download = 2131427358;
        public static int dialog = 2131427384;
        public static int game_splash = 2131427414;
        public static int main = 2131427438;
        public static int yw_splash_layout = 2131427517;
    }

    public static final class string {
        private string() {}

        public static int app_name = 2131689502;
        public static int com_crashlytics_android_build_id = 2131689514;
        public static int default_web_client_id = 2131689558;
        public static int firebase_database_url = 2131689569;
        public static int gcm_defaultSenderId = 2131689570;
        public static int google_api_key = 2131689571;
        public static int google_app_id = 2131689572;
        public static int google_crash_reporting_api_key = 2131689573;
        public static int google_storage_bucket = 2131689574;
        public static int project_id = 2131689693;
        public static int text_button_cancel = 2131689723;
        public static int text_button_cancel_verify = 2131689724;
        public static int text_button_pause = 2131689725;
        public static int text_button_resume = 2131689726;
        public static int text_button_resume_cellular = 2131689727;
        public static int text_button_wifi_settings = 2131689728;
        public static int text_paused_cellular = 2131689729;
        public static int text_paused_cellular_2 = 2131689730;
        public static int text_validation_complete = 2131689731;
        public static int text_validation_failed = 2131689732;
        public static int text_verifying_download = 2131689733;
        public static int yw_game_real_name_content = 2131689916;
        public static int yw_game_real_name_title = 2131689917;
        public static int yw_game_tip = 2131689918;
    }

    public static final class style {
        private style() {}

        public static int ActivityDialog = 2131755008;
        public static int AppBaseTheme = 2131755021;
        public static int DialogAppTheme = 2131755302;
        public static int YouXiangAppTheme = 2131756156;
    }

    public static final class xml {
        private xml() {}

        public static int network_config = 2131886085;
    }
}

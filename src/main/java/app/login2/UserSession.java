/*
 * Holds the signed-in user's identity, tokens and daily flags in memory and mirrors each change to
 * one of two preference stores: a per-user store for login data, tokens and purchase timing, and a
 * global store for policy agreement, bulletin version, per-game play records and account bindings,
 * which logout leaves intact. The constructor reads both stores once, so getters return in-memory
 * values and each save method updates its field before writing. It also owns the third-party login
 * helpers, signing them out on logout, and asks the SDK to clear its cache when the logged-in
 * identity changes.
 */
package app.login2;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.core.util.Pair;

import com.facebook.CallbackManager;
import com.google.gson.reflect.TypeToken;
import com.securepreferences.SecurePreferences;
import com.obmevio.android.GsonHolder;
import com.obmevio.android.R;
import com.obmevio.android.WGSDK;
import com.obmevio.android.event.PayEvent;
import com.obmevio.android.utility.StringUtils;

import app.util.Logger;
import app.model.GuestCache;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserSession {

    private Context context;
    private SharedPreferences prefs;
    private SharedPreferences globalPrefs;

    private GamesLogin gamesLogin;
    private FacebookLogin facebookLogin;
    private LineLogin lineLogin;
    private GoogleLogin googleLogin;

    private LoginType loginType;
    private String account;
    private String password;
    private String userName;
    private String pictureUrl;

    private String accessToken; // 安全代碼
    private String refreshToken; // 更新安全代碼
    /**
     * Absolute expiry in Unix seconds, not a lifetime; 0 when nothing is saved, which reads as
     * expired.
     */
    private long accessTokenExpired; // secs

    /**
     * Unix seconds of the last purchase, set by saveLastPurchaseTime.
     */
    private long lastPurchaseTime;
    private long unfreezeTime;
    /**
     * Date string last stored by setLoginContinue; isNewDay compares today's date against it.
     */
    private String loginContinue;
    private List<Integer> polledIds;

    private int policyVersion;
    private String agreeTimestamp;

    private int bulletinVersion;
    private String lastBulletinDate;

    /**
     * Both maps are loaded from JSON in the global store and rewritten whole on each change.
     */
    private Map<String, GuestCache> gamePlayMap;
    private Map<String, String> bindMap;
    private String phone;
    private String zone;

    /**
     * Memory-only cache keyed by string pairs; never persisted, emptied by clearPairCache.
     */
    private Map<Pair<String, String>, String> pairValues = new HashMap<>();

    public UserSession(Context context, String webClientId, String lineChannelId, CallbackManager callbackManager) {
        this.context = context;

        // The Games and Line helpers exist only when their id is non-empty, so their getters can
        // return null; the Google and Facebook helpers are always created.
        if (!TextUtils.isEmpty(webClientId)) {
            this.gamesLogin = new GamesLogin(context, webClientId);
        }

        this.googleLogin = new GoogleLogin(context);
        this.facebookLogin = new FacebookLogin(callbackManager);

        if (!TextUtils.isEmpty(lineChannelId)) {
            this.lineLogin = new LineLogin(context, lineChannelId);
        }

        prefs = new SecurePreferences(context, "PREFS_PASSWORD_PLACEHOLDER", "wg_user_prefs");
        // The read probes whether the encrypted store works; if it throws, a plain private file
        // under another name is used, so values in the encrypted file are not read.
        try {
            prefs.getInt("USER_LOGIN_TYPE_KEY", 0);
        } catch (Exception e) {
            prefs = context.getSharedPreferences("wg_user_prefs_pri", Context.MODE_PRIVATE);
        }
        loginType = LoginType.fromCode(prefs.getInt("USER_LOGIN_TYPE_KEY", 0));
        // A saved Nextidol login counts as logged out when that app is missing; the stored type is
        // not rewritten.
        if (loginType == LoginType.Nextidol &&
                !OAuthLauncher.INSTANCE.isNextIdolInstalled(context)) {
            loginType = LoginType.Unknow;
        }
        Logger.setLoginType(loginType.getCode());
        account = prefs.getString("USER_ACCOUNT_KEY", "");
        password = prefs.getString("USER_PASSWORD_KEY", "");
        userName = prefs.getString("USER_NAME_KEY", "");
        pictureUrl = prefs.getString("USER_PICTURE_KEY", "");
        zone = prefs.getString("USER_ZONE_KEY", "");
        phone = prefs.getString("USER_PHONE_KEY", "");

        accessToken = prefs.getString("ACCESS_TOKEN_KEY", "");
        refreshToken = prefs.getString("REFRESH_TOKEN_KEY", "");
        accessTokenExpired = prefs.getLong("ACCESS_TOKEN_EXPIRED_KEY", 0L);

        loginContinue = prefs.getString("LOGIN_CONTINUE_KEY", "");
        // The empty-string default makes Gson return null, so getPolledIds can return null until
        // savePolledIds runs.
        polledIds = GsonHolder.GSON.fromJson(prefs.getString("POLLED_IDS_KEY", ""), new TypeToken<List<Integer>>() {
        }.getType());
        lastPurchaseTime = prefs.getLong("LAST_PURCHASE_TIME_KEY", 0L);
        unfreezeTime = prefs.getLong("UNFREEZE_TIME_KEY", 0L);

        globalPrefs = new SecurePreferences(context, "PREFS_PASSWORD_PLACEHOLDER", "wg_global");
        try {
            globalPrefs.getInt("POLICY_VERSION_KEY", -1);
        } catch (Exception e) {
            globalPrefs = context.getSharedPreferences("wg_global_pri", Context.MODE_PRIVATE);
        }
        // A "{}" default keeps these maps empty rather than null on first run.
        gamePlayMap = GsonHolder.GSON.fromJson(globalPrefs.getString("GAME_PLAY_MAP_KEY", "{}"), new TypeToken<Map<String, GuestCache>>() {
        }.getType());
        agreeTimestamp = globalPrefs.getString("AGREE_TIMESTAMP_KEY", "");
        policyVersion = globalPrefs.getInt("POLICY_VERSION_KEY", -1);

        lastBulletinDate = globalPrefs.getString("LAST_BULLETIN_DATE", "");
        bulletinVersion = globalPrefs.getInt("BULLETIN_VERSION_KEY", -1);

        bindMap = GsonHolder.GSON.fromJson(globalPrefs.getString("BIND_MAP_KEY", "{}"), new TypeToken<Map<String, String>>() {
        }.getType());
    }

    /**
     * Resets the login fields and wipes the whole per-user store, including tokens, pay event data
     * and retry time; the global store is untouched.
     */
    private void clearLoginData() {
// 清除登入資料
        loginType = LoginType.Unknow;
        account = "";
        password = "";
        userName = "";
        pictureUrl = "";
        accessToken = "";
        refreshToken = "";
        accessTokenExpired = 0L;
        loginContinue = "";
        lastPurchaseTime = 0L;
        unfreezeTime = 0L;
        prefs.edit().clear().apply();
    }

    public boolean isLoggedIn() {
        return loginType != LoginType.Unknow;
    }

    public boolean isValidLogin() {
        // Narrower than isLoggedIn: only ObmeVio and types whose isThirdParty is true count.
        return loginType == LoginType.ObmeVio || loginType.isThirdParty();
    }

    public boolean needsBulletinUpdate() {
        // A plain string comparison with today's date, so it turns true once per day until
        // saveBulletinDate stores today.
        return !lastBulletinDate.equals(StringUtils.getTodayDate());
    }

    public void saveBulletinDate() {
        lastBulletinDate = StringUtils.getTodayDate();
        // Stores the SDK's current bulletin version with the date, for getSeenBulletinVersion.
        bulletinVersion = WGSDK.get().getBulletinVersion();
        globalPrefs.edit().putString("LAST_BULLETIN_DATE", lastBulletinDate).putInt("BULLETIN_VERSION_KEY", bulletinVersion).apply();
    }

    public void markAccountToday() {
        // The account itself is the key, so each account keeps its own date entry in the per-user
        // store.
        prefs.edit().putString(account, StringUtils.getTodayDate()).apply();
    }

    public void saveLastPurchaseTime() {
        // Seconds, the same unit accessTokenExpired uses.
        lastPurchaseTime = System.currentTimeMillis() / 1000L;
        prefs.edit().putLong("LAST_PURCHASE_TIME_KEY", lastPurchaseTime).apply();
    }

    public void login(LoginType loginType, String account, String password) {
        // Name and picture are stored as empty strings.
        saveLogin(loginType, account, password, "", "");
    }

    public void clearPairCache() {
        this.pairValues.clear();
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getAccount() {
        return account;
    }

    public String getAgreeTimestamp() {
        return agreeTimestamp;
    }

    public void setLoginContinue(String loginContinue) {
        this.loginContinue = loginContinue;
        prefs.edit().putString("LOGIN_CONTINUE_KEY", loginContinue).apply();
    }

    public FacebookLogin getFacebookLogin() {
        return facebookLogin;
    }

    public GoogleLogin getGoogleLogin() {
        return googleLogin;
    }

    public long getLastPurchaseTime() {
        return lastPurchaseTime;
    }

    public LineLogin getLineLogin() {
        return lineLogin;
    }

    public LoginType getLoginType() {
        return loginType;
    }

    public String getLoginTypeName() {
        switch (loginType) {
            case ObmeVio:
                return WGSDK.get().getString(R.string.wgstring_account_wg);
            case Google:
                return WGSDK.get().getString(R.string.wgstring_account_google);
            case Facebook:
                return WGSDK.get().getString(R.string.wgstring_account_fb);
            case Line:
                return WGSDK.get().getString(R.string.wgstring_account_line);
            case Guest:
                return WGSDK.get().getString(R.string.wgstring_account_guest);
            default:
                return WGSDK.get().getString(R.string.wgstring_account_unknow);
        }
    }

    public String getDisplayName() {
        return TextUtils.isEmpty(userName) ? account : userName;
    }

    public String getPassword() {
        return password;
    }

    public PayEvent.PayEventData getPayEventData() {
        String data = prefs.getString("PAY_EVENT_DATA_STRING", "");
        // Returns null when nothing was saved or savePayEventData received null.
        return TextUtils.isEmpty(data) ? null : GsonHolder.GSON.fromJson(data, PayEvent.PayEventData.class);
    }

    public String getPicture() {
        return pictureUrl;
    }

    public GamesLogin getGamesLogin() {
        return gamesLogin;
    }

    public int getAgreedPolicyVersion() {
        return policyVersion;
    }

    public List<Integer> getPolledIds() {
        return polledIds;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public Map<Pair<String, String>, String> getPairValues() {
        return pairValues;
    }

    public int getServerCodeRetryTime() {
        // -1 means no retry time has been saved.
        return prefs.getInt("SERVER_CODE_RETRY_TIME_INT", -1);
    }

    public long getUnfreezeTime() {
        return unfreezeTime;
    }

    public boolean isAccessTokenExpired() {
        // Example: a token saved at 1000 s with expireSecs 3600 expires at 4600; this returns true
        // from 4601 s.
        return (System.currentTimeMillis() / 1000L) > accessTokenExpired;
    }

    public boolean isGuest() {
        return loginType == LoginType.Guest;
    }

    public void saveLogin(LoginType loginType, String account, String password, String userName, String pictureUrl) {
        // A change of type or account clears the SDK cache first; e.g. Guest "abc" to Google "abc"
        // clears it, logging in again as the same Guest does not. The null check covers an account
        // never set.
        if (this.loginType != loginType || this.account == null || !this.account.equals(account)) {
            WGSDK.get().clearCache();
        }
        this.loginType = loginType;
        this.account = account;
        this.password = password;
        this.userName = userName;
        this.pictureUrl = pictureUrl;
        // Emptying loginContinue makes isNewDay true right after login, until setLoginContinue
        // stores today.
        this.loginContinue = "";

        Logger.setLoginType(loginType.getCode());

        // Nulls are written as empty strings, while the in-memory fields keep the null.
        prefs.edit().putInt("USER_LOGIN_TYPE_KEY", loginType.getCode())
                .putString("USER_ACCOUNT_KEY", nullToEmpty(account))
                .putString("USER_PASSWORD_KEY", nullToEmpty(password))
                .putString("USER_NAME_KEY", nullToEmpty(userName))
                .putString("USER_PICTURE_KEY", nullToEmpty(pictureUrl))
                .putString("LOGIN_CONTINUE_KEY", "").apply();
    }

    public GuestCache getGamePlay(String gameId) {
        return gamePlayMap.get(gameId);
    }

    public String getBind(String type) {
        return bindMap.get(type);
    }

    public String nullToEmpty(String src) {
        return src == null ? "" : src;
    }

    public void removeBind(String type) {
        bindMap.remove(type);
        globalPrefs.edit().putString("BIND_MAP_KEY", GsonHolder.GSON.toJson(bindMap)).apply();
    }

    public void saveAgreeTimestamp(String timestamp) {
        this.agreeTimestamp = timestamp;
        // Records the SDK's current policy version with the timestamp, so getAgreedPolicyVersion
        // gives the version agreed to.
        policyVersion = WGSDK.get().getPolicyVersion();
        globalPrefs.edit().putString("AGREE_TIMESTAMP_KEY", timestamp).putInt("POLICY_VERSION_KEY", policyVersion).apply();
    }

    public int getSeenBulletinVersion() {
        return bulletinVersion;
    }

    public void markGamePlayed(String gameId) {
        // An existing record is reused so its other fields survive; only the freeze flag is set.
        GuestCache cache = getGamePlay(gameId);
        if (cache == null) {
            cache = new GuestCache();
        }
        cache.setFreeze(true);
        gamePlayMap.put(gameId, cache);

        globalPrefs.edit().putString("GAME_PLAY_MAP_KEY", GsonHolder.GSON.toJson(gamePlayMap)).apply();
    }

    public UserSession saveAccessToken(String accessToken, String refreshToken, long expireSecs) {
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        // Turns the relative lifetime into an absolute second; returns this so calls can chain.
        this.accessTokenExpired = (System.currentTimeMillis() / 1000L) + expireSecs;

        prefs.edit().putString("ACCESS_TOKEN_KEY", accessToken)
                .putString("REFRESH_TOKEN_KEY", refreshToken)
                .putLong("ACCESS_TOKEN_EXPIRED_KEY", accessTokenExpired).apply();
        return this;
    }

    /**
     * Provider sign-outs always run; local login data and the SDK cache are cleared only when
     * isChangeAccount is true.
     */
    public void logout(boolean isChangeAccount) {
        if (gamesLogin != null) {
            gamesLogin.signOut();
        }
        googleLogin.signOut();
        facebookLogin.logout();
        if (lineLogin != null) {
            lineLogin.logout();
        }

        if (isChangeAccount) {
            clearLoginData();
            WGSDK.get().clearCache();
        }
    }

    public boolean isNewDay() {
        return isLoginContinueChanged(StringUtils.getTodayDate());
    }

    public boolean isLoginContinueChanged(String dateLoc) {
        // Sessions isValidLogin rejects never count as a new day.
        if (!isValidLogin()) {
            return false;
        }

        return !dateLoc.equals(loginContinue);
    }

    public void putPair(Pair<String, String> key, String value) {
        this.pairValues.put(key, value);
    }

    public void saveUnfreezeTime(long second) {
        this.unfreezeTime = second;
        prefs.edit().putLong("UNFREEZE_TIME_KEY", unfreezeTime).apply();
    }

    public void saveServerCodeRetryTime(int second) {
        prefs.edit().putInt("SERVER_CODE_RETRY_TIME_INT", second).apply();
    }

    public void savePayEventData(PayEvent.PayEventData data) {
        // Null clears the stored data by writing an empty string.
        String str = data == null ? "" : GsonHolder.GSON.toJson(data);
        prefs.edit().putString("PAY_EVENT_DATA_STRING", str).apply();
    }

    public void savePolledIds(List<Integer> value) {
        this.polledIds = value;
        prefs.edit().putString("POLLED_IDS_KEY", GsonHolder.GSON.toJson(polledIds)).apply();
    }

    public void putBind(String type, String id) {
        bindMap.put(type, id);
        globalPrefs.edit().putString("BIND_MAP_KEY", GsonHolder.GSON.toJson(bindMap)).apply();
    }

    /**
     * Keeps the guest password the account had before it was bound to a member account.
     */
    public void setPreviousPassword(String password) {
        // Goes into the per-user store, so clearLoginData removes it too.
        prefs.edit().putString("PREVIOUS_PASSWORD_KEY", password).apply();
    }
}

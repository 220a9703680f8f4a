/*
 * Base activity that calls LocaleHelper.setLocale with WGSDK.locale in onCreate and again on each
 * configuration change, so every subclass picks up the SDK's locale.
 */
package base;

import android.content.res.Configuration;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.obmevio.android.WGSDK;

import locale.LocaleHelper;

public class BaseActivity extends AppCompatActivity {

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Runs after super, so the WGSDK locale is set again once the new configuration has been
        // handled.
        LocaleHelper.setLocale(this, WGSDK.locale);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleHelper.setLocale(this, WGSDK.locale);
    }
}

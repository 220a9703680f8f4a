/*
 * Static Android helpers: checking and requesting the recording permissions, hiding the soft
 * keyboard, copying text to the clipboard, and building a context in WGSDK.locale. The permission
 * check works with isAllGranted: checkPermissions asks through a fragment. The fragment's
 * onRequestPermissionsResult then receives grantResults, which isAllGranted can judge.
 */
package com.obmevio.android.utility;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.obmevio.android.WGSDK;

import java.util.ArrayList;
import java.util.List;

/**
 * Device helpers of the SDK: permissions, keyboard, clipboard and the SDK language.
 */
public class SystemUtils {

    /**
     * The permissions checkPermissions needs together; only the ones not yet held are requested.
     */
    private static final String[] RECORD_PERMISSIONS = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public static boolean isAllGranted(int[] grantResults) {
        // An empty array, as Android passes when a request is interrupted, counts as not granted.
        // One denied entry among several makes the whole result false.
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when the recording permissions are held; otherwise asks for the missing ones through
     * the fragment, whose result comes back with requestCode.
     */
    public static boolean checkPermissions(Activity activity, Fragment fragment, int requestCode) {
        // Before Android 6.0 these permissions are granted at install, so there is nothing to ask.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        List<String> missing = new ArrayList<>();
        for (String permission : RECORD_PERMISSIONS) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        // A false return means the answer arrives later, in the fragment's
        // onRequestPermissionsResult with this requestCode.
        fragment.requestPermissions(missing.toArray(new String[0]), requestCode);
        return false;
    }

    public static void hideKeyboard(Activity activity) {
        // The window token of the focused view is needed to close the keyboard. Without a focused
        // view nothing is done.
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public static boolean copyText(Context context, String label, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // False tells the caller the text was not copied because no clipboard service was
        // available.
        if (clipboard == null) {
            return false;
        }
        clipboard.setPrimaryClip(ClipData.newPlainText(label, text));
        return true;
    }

    /**
     * A context whose resources use the SDK language (WGSDK.locale), or the context itself when
     * none is set.
     */
    public static Context wrapLocale(Context context) {
        if (WGSDK.locale == null) {
            return context;
        }
        // The configuration is copied so the original context's resources keep their own locale.
        // WGSDK.locale is read on each call, so a later change applies to contexts wrapped
        // afterwards.
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(WGSDK.locale);
        return context.createConfigurationContext(config);
    }
}

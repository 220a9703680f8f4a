/*
 * Shows Android dialogs only while the activity behind them exists and is not finishing. Each
 * instance keeps one lazily built, non-cancelable progress dialog for its activity, so repeated
 * showProgress calls reuse it and dismissProgress hides it. The static alert helpers build a
 * one-button message dialog and pass it to showDialog. showDialog finds the activity behind the
 * dialog's context, unwrapping one ContextThemeWrapper layer, before showing the dialog.
 */
package app.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;

import com.obmevio.android.R;

/**
 * Provides common methods for showing dialogs from an activity context.
 */
public class DialogHelper {

    /**
     * Created on the first showProgress that finds a live activity and kept for later calls; null
     * until then.
     */
    private ProgressDialog progressDialog;
    private Activity       activity;

    public DialogHelper(Activity activity) {
        this.activity = activity;
    }

    public void dismissProgress() {
        // Does nothing if the dialog was never built or is already hidden, so it can be called at
        // any time.
        if ((progressDialog != null) && progressDialog.isShowing()) progressDialog.dismiss();
    }

    public void showProgress() {
        // When the activity is null or finishing, nothing is built or shown.
        if ((activity != null) && !activity.isFinishing()) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(activity);
                progressDialog.setMessage("Loading...");
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(false);
            }
            // Calling showProgress repeatedly keeps a single visible dialog instead of showing it
            // again.
            if (!progressDialog.isShowing()) progressDialog.show();
        }
    }

    public static void showAlert(Context context, String message, DialogInterface.OnClickListener listener) {
        // A null context builds and shows nothing.
        if (null == context) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(R.string.wgstring_confirm, listener);
        showDialog(builder);
    }

    public static void showAlert(Context context, String message) {
        if (null == context) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(R.string.wgstring_confirm, null);
        showDialog(builder);
    }

    public static Dialog showDialog(AlertDialog.Builder builder) {
        return showDialog(builder.create());
    }

    /**
     * Always returns the dialog, shown or not. It is shown only when its context is an Activity,
     * or a ContextThemeWrapper whose direct base context is one, and that activity is not
     * finishing. Any other context, such as an application context, leaves the dialog unshown.
     */
    public static Dialog showDialog(Dialog dialog) {
        Context context = dialog.getContext();
        Activity activity = null;
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else if (context instanceof ContextThemeWrapper) {
            Context wrapped = ((ContextThemeWrapper) context).getBaseContext();
            if (wrapped instanceof Activity) {
                activity = (Activity) wrapped;
            }
        }
        if ((activity != null) && !activity.isFinishing()) {
            dialog.show();
        }
        return dialog;
    }
}

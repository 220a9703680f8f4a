/*
 * Lets file inputs in a WebView open a system picker and returns the chosen file to the page. The
 * old single-Uri openFileChooser path and onShowFileChooser each store their WebView callback in a
 * static field, then start an activity for result with their own request code. The hosting
 * Activity must pass its onActivityResult calls here, so the matching callback is answered once
 * and then cleared. Because the callbacks and the activity are static, each new client replaces
 * the activity used by all.
 */
package cc.dorleno.jsfb;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class WowWebChromeClient extends WebChromeClient {

    public static final int REQUEST_SELECT_FILE_CODE = 100;
    private final static int REQUEST_FILE_CHOOSER_CODE = 101;
    /**
     * Static fields, shared by every instance: only one request of each kind can be pending at a
     * time.
     */
    private static ValueCallback<Uri> mUploadMsg;
    private static ValueCallback<Uri[]> mUploadMsgs;
    private static Activity m_activity;

    public WowWebChromeClient(Activity activity) {
        m_activity = activity;
    }

    // 以下兼容旧的版本
    public void openFileChooser(ValueCallback<Uri> valueCallback) {
        openFileChooser(valueCallback, "");
    }

    public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
        mUploadMsg = valueCallback;
        openFileChooseActivity(0, null);
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        openFileChooser(uploadMsg, acceptType);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {

        // 判断是否重复调用
        if (mUploadMsgs != null) {
            // A callback still pending from an earlier request is answered with null first, so
            // that request does not stay open.
            mUploadMsgs.onReceiveValue(null);
        }
        mUploadMsgs = filePathCallback;
        openFileChooseActivity(1, fileChooserParams);
        // Returning true tells the WebView that this client handles the chooser and will answer
        // the callback.
        return true;
    }


    private void openFileChooseActivity(int type, FileChooserParams fileChooserParams) {
        if (type == 0) {
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            // Any MIME type is accepted; the acceptType argument is not used.
            i.setType("*/*");
            // 设置弹出框的标题
            m_activity.startActivityForResult(Intent.createChooser(i, "File Browser"), REQUEST_FILE_CHOOSER_CODE);

        } else {
            try {
                // The intent is built from the page's own accept types and options.
                Intent intent = fileChooserParams.createIntent();
                m_activity.startActivityForResult(intent, REQUEST_SELECT_FILE_CODE);
            } catch (ActivityNotFoundException e) {
                // With no activity to handle the intent, the request is answered with null.
                mUploadMsgs.onReceiveValue(null);
                mUploadMsgs = null;
            }
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Uri result = null;
        switch (requestCode) {
            case REQUEST_SELECT_FILE_CODE:
                if (mUploadMsgs == null) {
                    return;
                }
                // parseResult yields null when the user cancels or no data comes back, and the
                // callback is answered either way.
                mUploadMsgs.onReceiveValue(FileChooserParams.parseResult(resultCode, data));
                mUploadMsgs = null;
                break;
            case REQUEST_FILE_CHOOSER_CODE: {
                if (mUploadMsg == null) return;
                // A cancelled or empty result still answers the callback with null, which releases
                // it.
                if (data != null && resultCode == Activity.RESULT_OK) {
                    result = data.getData();
                }
                mUploadMsg.onReceiveValue(result);
                mUploadMsg = null;
                break;
            }
            // Other request codes are ignored, so the Activity can pass every result through here.
            default:
                break;
        }
    }
}

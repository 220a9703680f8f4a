package app.core;

import android.content.Context;
import android.net.Uri;
import android.util.TypedValue;
import android.view.View;

import java.io.File;

/**
 * View helpers: dp to pixels, showing or hiding a view, and the Uri of a picked image.
 */
public class DimensionUtils {

    public static int toPixels(Context context, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    /**
     * VISIBLE or GONE; a missing view is left alone.
     */
    public static void setVisible(boolean visible, View view) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * A picked image as a Uri: text that already has a scheme is parsed, a file path becomes a
     * file Uri.
     */
    public static Uri getUri(Context context, String raw) {
        Uri uri = Uri.parse(raw);
        if (uri.getScheme() != null) {
            return uri;
        }
        return Uri.fromFile(new File(raw));
    }
}

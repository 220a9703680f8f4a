/*
 * Serializable strategy for loading an image URL into an ImageView with a given Context.
 */
package download;

import android.content.Context;
import android.widget.ImageView;

import java.io.Serializable;

public interface ImageLoader extends Serializable {
    void load(Context context, String imageUrl, ImageView view);
}

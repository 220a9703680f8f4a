/*
 * Process-wide holder that forwards image loads to whichever ImageLoader was installed with
 * setLoader, and launches the image selector screen from an Activity, an AndroidX Fragment or a
 * platform Fragment. getInstance creates the single instance lazily with double-checked locking.
 * Loads are skipped without error until a loader is set. reset clears both the static instance and
 * the loader, so the next getInstance builds a fresh holder with no loader.
 */
package app.imageloader;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.obmevio.android.utility.imageselector.ui.ISListActivity;

import download.ImageLoader;

import app.imageselect.ImageSelectConfig;

public class ImageLoaderHolder {
    private static ImageLoaderHolder instance;
    private ImageLoader loader;
    public static ImageLoaderHolder getInstance() {
        if (instance == null) {
            synchronized (ImageLoaderHolder.class) {
                if (instance == null) {
                    instance = new ImageLoaderHolder();
                }
            }
        }
        return instance;
    }

    public void setLoader(ImageLoader loader) {
        this.loader = loader;
    }

    public void loadImage(Context context,String url,ImageView imageView){
        if(loader!=null){
            loader.load(context,url,imageView);
        }
    }

    /**
     * Only these three host types start the selector; an object of any other type, including null,
     * is ignored without starting anything.
     */
    public void openSelector(Object object, ImageSelectConfig config, int requestCode) {
        if (object instanceof Activity) {
            ISListActivity.startFromActivity((Activity) object, config, requestCode);
        } else if (object instanceof Fragment) {
            ISListActivity.startFromSupportFragment((Fragment) object, config, requestCode);
        } else if (object instanceof android.app.Fragment) {
            ISListActivity.startFromFragment((android.app.Fragment) object, config, requestCode);
        }

    }

    public void reset(){
        // Code that still holds this object keeps working after reset, but its loads are skipped
        // because the loader is gone.
        instance=null;
        loader=null;
    }
}

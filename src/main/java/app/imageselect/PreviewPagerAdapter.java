/*
 * Pages through images in a ViewPager, inflating one view per page, with an optional check icon
 * tied to the shared SelectedImages.paths collection. When config.showTakePhoto is on, the list's
 * first entry is skipped, so getCount drops one and every page reads the entry at position + 1.
 * Check taps go to onCheckClick and a return of 1 redraws the icon; image taps go to onImageClick.
 */
package app.imageselect;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.obmevio.android.R;

import app.imageloader.ImageLoaderHolder;
import download.ItemListener;
import download.SelectedImages;
import model.account.Image;

import java.util.List;

public class PreviewPagerAdapter extends PagerAdapter {

    private List<Image> images;
    private Activity activity;
    private ImageSelectConfig config;
    private ItemListener listener;

    public PreviewPagerAdapter(Activity activity, List<Image> images, ImageSelectConfig config) {
        this.activity = activity;
        this.images = images;
        this.config = config;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's key is the inflated view itself, so identity comparison matches them.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // Example: 11 images with showTakePhoto give 10 pages, page 0 showing images[1].
        return config.showTakePhoto ? images.size() - 1 : images.size();
    }

    @Override
    public View instantiateItem(ViewGroup container, final int position) {
        // A new view is inflated for every page and destroyItem removes it, so no page view is
        // reused.
        View root = View.inflate(activity, R.layout.item_pager_img_sel, null);
        final ImageView imageView = root.findViewById(R.id.ivImage);
        final ImageView checkBox = root.findViewById(R.id.ivPhotoCheaked);
        // Without showCheckBox no tap listeners are attached, so taps on the image go nowhere.
        if(config.showCheckBox) {
            checkBox.setVisibility(View.VISIBLE);
            final Image item = images.get(config.showTakePhoto ? (position + 1) : position);
            if(SelectedImages.paths.contains(item.path))
                checkBox.setImageResource(R.drawable.ic_img_checked);
            else
                checkBox.setImageResource(R.drawable.ic_img_uncheck);

            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Passes the page index together with the list entry that page shows; only
                        // a return of 1 redraws the icon.
                        if (listener.onCheckClick(position, item) == 1) {
                            if (SelectedImages.paths.contains(item.path))
                                checkBox.setImageResource(R.drawable.ic_img_checked);
                            else
                                checkBox.setImageResource(R.drawable.ic_img_uncheck);
                        }
                    }
                }
            });

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onImageClick(position, images.get(config.showTakePhoto ? (position + 1) : position));
                    }
                }
            });
        } else
            checkBox.setVisibility(View.GONE);

        container.addView(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // 加载图片
        loadImage(imageView, images.get(config.showTakePhoto ? (position + 1) : position).path);
        return root;
    }

    private void loadImage(final ImageView imageView, String path) {
        ImageLoaderHolder.getInstance().loadImage(activity, path, imageView);
    }

    public void setListener(ItemListener listener) {
        this.listener = listener;
    }
}

/*
 * Binds images into a picker grid; with showTakePhoto set, position 0 uses a camera layout instead
 * of an image. Selection state lives in the shared SelectedImages.paths collection, not in the
 * adapter: the listener handles a check tap, and a return of 1 makes the adapter redraw that
 * cell's icon from the collection. Plain taps on the camera cell or an image both go to
 * onImageClick with the position and item.
 */
package app.imageselect;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.obmevio.android.R;

import app.adapter.grid.AbstractGridAdapter;
import app.adapter.grid.GridViewHolder;
import app.imageloader.ImageLoaderHolder;
import download.ItemListener;
import download.SelectedImages;
import model.account.Image;

import java.util.List;

public class ImageAdapter extends AbstractGridAdapter<Image> {

    /**
     * View-type codes; the camera type is used only for position 0 while showTakePhoto is on.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_CAMERA = 1;

    private boolean showTakePhoto;
    private Context context;
    private ImageSelectConfig config;
    private ItemListener listener;
    private boolean multiSelect;

    public ImageAdapter(Context context, List<Image> images, ImageSelectConfig config) {
        super(context, images, R.layout.item_img_sel, R.layout.item_img_sel_take_photo);
        this.context = context;
        this.config = config;
    }

    /**
     * Takes effect on the next bind; nothing here triggers a redraw.
     */
    public void setShowTakePhoto(boolean showTakePhoto) {
        this.showTakePhoto = showTakePhoto;
    }

    @Override
    public int getItemViewType(int position) {
        // Both conditions are needed, so with showTakePhoto off position 0 binds as an ordinary
        // image.
        if (position == 0 && showTakePhoto) {
            return TYPE_CAMERA;
        }

        return TYPE_ITEM;
    }

    @Override
    protected void bindItem(GridViewHolder holder, final int position, final Image image) {
        // A camera tap reports position 0 together with whatever item the list holds at that
        // position.
        if(position == 0 && showTakePhoto) {
            final ImageView ivTakePhoto = holder.getView(R.id.ivTakePhoto);
            ivTakePhoto.setImageResource(R.drawable.ic_take_photo);
            ivTakePhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onImageClick(position, image);
                    }
                }
            });
        } else {
            if(multiSelect) {
                holder.getView(R.id.ivPhotoCheaked).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            // Only a return of 1 redraws the icon; any other result leaves the
                            // drawn state unchanged.
                            if (listener.onCheckClick(position, image) == 1) {
                                if (SelectedImages.paths.contains(image.path))
                                    holder.setImageResource(R.id.ivPhotoCheaked, R.drawable.ic_img_checked);
                                else
                                    holder.setImageResource(R.id.ivPhotoCheaked, R.drawable.ic_img_uncheck);
                            }
                        }
                    }
                });
            }
            holder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onImageClick(position, image);
                    }
                }
            });

            ImageView ivImage = holder.getView(R.id.ivImage);
            ImageLoaderHolder.getInstance().loadImage(context, image.path, ivImage);
            // The icon is set from SelectedImages.paths at bind time, so a cell scrolled back into
            // view shows the current selection even if it changed elsewhere.
            if(multiSelect) {
                holder.setVisible(R.id.ivPhotoCheaked, true);
                if(SelectedImages.paths.contains(image.path))
                    holder.setImageResource(R.id.ivPhotoCheaked, R.drawable.ic_img_checked);
                else
                    holder.setImageResource(R.id.ivPhotoCheaked, R.drawable.ic_img_uncheck);
            } else
                holder.setVisible(R.id.ivPhotoCheaked, false);
        }
    }

    /**
     * Like setShowTakePhoto, applies from the next bind; without it the check icon is hidden.
     */
    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    public void setListener(ItemListener listener) {
        this.listener = listener;
    }
}

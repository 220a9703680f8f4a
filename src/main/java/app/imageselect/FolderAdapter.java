/*
 * Drives the folder list of an image picker: each row shows a folder's name, image count and
 * cover, and row 0 is relabelled as an all-images entry whose count is the total over every
 * folder. Tapping a row calls selectFolder, which informs the callback, stores the index and
 * redraws so only that row shows its indicator.
 */
package app.imageselect;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.obmevio.android.R;

import app.adapter.AbstractListAdapter;
import app.adapter.ViewHolder;
import app.imageloader.ImageLoaderHolder;
import download.ItemCallback;
import model.account.Folder;

import java.util.List;
import java.util.Locale;

public class FolderAdapter extends AbstractListAdapter<Folder> {

    private Context context;
    private List<Folder> folders;
    private ImageSelectConfig config;
    /**
     * Index of the highlighted row; starts at 0, the all-images row.
     */
    private int selectedIndex = 0;
    private ItemCallback folderListener;

    public FolderAdapter(Context context, List<Folder> folders, ImageSelectConfig config) {
        super(context, folders, R.layout.item_img_sel_folder);
        this.context = context;
        this.folders = folders;
        this.config = config;
    }

    /**
     * Sums image counts over all folders, e.g. folders of 3, 5 and 2 images give 10; runs on every
     * bind of row 0.
     */
    private int countAllImages() {
        int c = 0;
        if (folders != null && folders.size() > 0) {
            for (Folder f : folders) {
                c += f.images.size();
            }
        }
        return c;
    }

    public void selectFolder(int index) {
        // Tapping the current row again does nothing, so the callback never fires twice for one
        // index.
        if (selectedIndex == index) {
            return;
        }
        if (folderListener != null) {
            // The callback runs before selectedIndex changes, so getSelectedIndex still returns
            // the old row inside it.
            folderListener.onFolderChange(index, folders.get(index));
        }
        selectedIndex = index;
        notifyDataSetChanged();
    }

    @Override
    public void bindItem(ViewHolder holder, final int position, Folder folder) {
        // Row 0 keeps its own folder's cover but swaps name and count for the all-images label and
        // total.
        if (position == 0) {
            holder.setText(R.id.tvFolderName, mContext.getString(R.string.selector_all_images)).setText(R.id.tvImageNum, String.format(Locale.getDefault(),mContext.getString(R.string.selector_image_count), countAllImages()));
            final ImageView imageView = holder.getView(R.id.ivFolder);
            if (folders.size() > 0) {
                ImageLoaderHolder.getInstance().loadImage(context, folder.cover.path, imageView);
            }
        } else {
            holder.setText(R.id.tvFolderName, folder.name).setText(R.id.tvImageNum, String.format(Locale.getDefault(),mContext.getString(R.string.selector_image_count), folder.images.size()));
            final ImageView imageView = holder.getView(R.id.ivFolder);
            if (folders.size() > 0) {
                ImageLoaderHolder.getInstance().loadImage(context, folder.cover.path, imageView);
            }
        }

        // Only the last row hides its divider.
        holder.setVisible(R.id.viewLine, position != getCount() - 1);

        if (selectedIndex == position) {
            holder.setVisible(R.id.indicator, true);
        } else {
            holder.setVisible(R.id.indicator, false);
        }

        // Set on every bind, replacing the listener left on a recycled row.
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectFolder(position);
            }
        });
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setFolderListener(ItemCallback folderListener) {
        this.folderListener = folderListener;
    }
}

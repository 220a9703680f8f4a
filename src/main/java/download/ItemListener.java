package download;

import model.account.Image;

public interface ItemListener {
    /**
     * The check of the image at position was tapped. Returns 1 when the pick changed, else 0.
     */
    int onCheckClick(int position, Image image);

    void onImageClick(int position, Image image);
}

package download;

import model.account.Image;

public interface ItemListener {
    /**
     * Returns the position of item for itemId. Image equality uses the key only, ignoring case.
     */
    int findItemIndex(int itemId, Image item);

    void onItemUpdated(int itemId, Image item);
}

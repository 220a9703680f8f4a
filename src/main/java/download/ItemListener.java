package download;

import model.account.KeyValue;

public interface ItemListener {
    /**
     * Returns the position of item for itemId. KeyValue equality uses the key only, ignoring case.
     */
    int findItemIndex(int itemId, KeyValue item);

    void onItemUpdated(int itemId, KeyValue item);
}

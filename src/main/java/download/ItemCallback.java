package download;

import model.account.Folder;

public interface ItemCallback {
    /**
     * Delivers the folder chosen at itemId.
     */
    void onResult(int itemId, Folder folder);
}

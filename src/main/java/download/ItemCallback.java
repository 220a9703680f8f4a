package download;

import model.account.Folder;

public interface ItemCallback {
    /**
     * Delivers the folder chosen at position.
     */
    void onFolderChange(int position, Folder folder);
}

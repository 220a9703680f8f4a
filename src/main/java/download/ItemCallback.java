package download;

import model.account.AccountInfo;

public interface ItemCallback {
    /**
     * Delivers the account info produced for itemId.
     */
    void onResult(int itemId, AccountInfo accountInfo);
}

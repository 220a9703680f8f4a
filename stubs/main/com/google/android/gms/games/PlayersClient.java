// Stand-in for the Play Games players client (com.google.android.gms.games.PlayersClient). With no
// games service the current player is made from the signed-in Google account.
package com.google.android.gms.games;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PlayersClient {
    private final GoogleSignInAccount account;

    PlayersClient(GoogleSignInAccount account) {
        this.account = account;
    }

    /** Fails with SIGN_IN_REQUIRED when there is no account or it carries no id. */
    public Task<Player> getCurrentPlayer() {
        if (account == null || account.getId() == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
        }
        return Tasks.forResult(new Player(account.getId(), account.getDisplayName()));
    }
}

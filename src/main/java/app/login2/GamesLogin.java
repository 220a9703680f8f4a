/*
 * Google Play Games sign-in. The constructor builds a sign-in client with the games default
 * options that also requests a server auth code for the given web client ID, and logs only that
 * ID's MD5. The caller starts the activity from getSignInIntent and passes the returned data to
 * handleSignInResult. That method takes out the signed-in account, then asks the Games players
 * client for the current player asynchronously. The callback receives the player ID, the account's
 * server auth code and the player's display name, or an ApiException on failure.
 */
package app.login2;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.obmevio.android.utility.StringUtils;

import app.util.Logger;

public class GamesLogin {
    private GoogleSignInClient client;
    private Context context;

    GamesLogin(Context context, String webClientId) {
        this.context = context;
        // Logs the hash rather than the ID itself.
        Logger.log("webClientIdMD5", StringUtils.md5(webClientId));
        client = GoogleSignIn.getClient(context, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).requestServerAuthCode(webClientId).build());
    }

    public Intent getSignInIntent() {
        return client.getSignInIntent();
    }

    public void signOut() {
        client.signOut();
    }

    public void handleSignInResult(Intent data, GamesCallback gamesCallback) {
        // data must not be null, since toUri is called on it before anything else.
        Logger.log(data.toUri(0));
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        try {
            // Throws ApiException when sign-in failed or was cancelled; that goes straight to
            // onFailure and no player lookup is made.
            final GoogleSignInAccount account = task.getResult(ApiException.class);
            PlayersClient playersClient = Games.getPlayersClient(context, account);
            playersClient.getCurrentPlayer().addOnCompleteListener(new OnCompleteListener<Player>() {
                @Override
                public void onComplete(Task<Player> task) {
                    if (task.isSuccessful()) {
                        gamesCallback.onSuccess(task.getResult().getPlayerId(), account.getServerAuthCode(), task.getResult().getDisplayName());
                    } else {
                        Exception e = task.getException();
                        // Failures that are not an ApiException are wrapped with an internal-error
                        // status, so onFailure always receives an ApiException.
                        gamesCallback.onFailure(e instanceof ApiException ? (ApiException) e : new ApiException(Status.RESULT_INTERNAL_ERROR));
                    }
                }
            });
        } catch (ApiException e) {
            gamesCallback.onFailure(e);
            Logger.log(e.getMessage());
            e.printStackTrace();
        }
    }

    public interface GamesCallback {
        void onSuccess(String playerId, String serverAuthCode, String name);

        void onFailure(ApiException exception);
    }
}

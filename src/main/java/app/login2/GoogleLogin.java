/*
 * Plain Google sign-in that also requests the email. The caller launches getSignInIntent and hands
 * the result data to handleSignInResult. On success it reports the account ID, email, display name
 * and photo URL; otherwise it passes on the ApiException raised when sign-in failed.
 */
package app.login2;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleLogin {
    private GoogleSignInClient client;

    /**
     * Package-private, so instances are created only from inside app.login2.
     */
    GoogleLogin(Context context) {
        GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
        client = GoogleSignIn.getClient(context, signInOptions);
    }

    public Intent getSignInIntent() {
        return client.getSignInIntent();
    }

    public void signOut() {
        client.signOut();
    }

    public void handleSignInResult(Intent data, GoogleCallback googleCallback) {
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        try {
            GoogleSignInAccount account = task.getResult(ApiException.class);
            Uri uri=account.getPhotoUrl();
            // A missing photo becomes an empty string, so the callback never gets a null picture
            // URL.
            googleCallback.onSuccess(account.getId(), account.getEmail(), account.getDisplayName(),uri==null? "":uri.toString());
        } catch (ApiException e) {
            googleCallback.onFailure(e);
        }
    }

    public interface GoogleCallback {
        void onSuccess(String id, String email, String name, String pictureUrl);

        void onFailure(ApiException exception);
    }
}

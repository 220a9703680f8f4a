// Stand-in for the Play Games v1 API entry point (com.google.android.gms.games.Games), which no
// registry serves; sign-in itself comes from the real play-services-auth.
package com.google.android.gms.games;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public final class Games {

    private Games() {
    }

    public static PlayersClient getPlayersClient(Context context, GoogleSignInAccount account) {
        return new PlayersClient(account);
    }
}

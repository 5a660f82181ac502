package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;

import y3.g_2;

/**
 * Stand-in for the Google sign-in client. No sign-in app answers here.
 *   y = silentSignIn()
 *   v = getSignInIntent()
 */
public class GoogleSignInClient {
    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    /** Succeeds with the account already signed in, else fails with sign-in required (4). */
    public g_2 y() {
        GoogleSignInAccount account = GoogleSignIn.signedInAccount;
        if (account == null) {
            return new g_2(null, new ApiException(4, "Sign in required"));
        }
        return new g_2(account, null);
    }

    /** The interactive sign-in request, carrying the requested scopes and server client id. */
    public Intent v() {
        Intent intent = new Intent(GoogleSignIn.ACTION_SIGN_IN);
        intent.putExtra(GoogleSignIn.EXTRA_SCOPES, options.U0());
        intent.putExtra(GoogleSignIn.EXTRA_SERVER_CLIENT_ID, options.serverClientId);
        return intent;
    }

    /** Not called by the app: forgets the signed-in account (tests use it to clean up). */
    public g_2 signOut() {
        GoogleSignIn.signedInAccount = null;
        return new g_2(null, null);
    }
}

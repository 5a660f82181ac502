package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;

import y3.g_2;

/**
 * Stand-in for the Google sign-in entry point. No account is signed in until a sign-in result
 * Intent carrying one (EXTRA_ACCOUNT, its email, and EXTRA_SCOPES, the granted scopes) comes back
 * through getSignedInAccountFromIntent; that account is kept for this process.
 */
public final class GoogleSignIn {
    /** Action of the sign-in Intent returned by the client's v(). */
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    /** Result extra: the signed-in account's email. */
    public static final String EXTRA_ACCOUNT = "googleSignInAccount";
    /** Request extra: the requested scopes; result extra: the granted scopes (String[]). */
    public static final String EXTRA_SCOPES = "scopes";
    /** Request extra: the server client id passed to the options builder. */
    public static final String EXTRA_SERVER_CLIENT_ID = "serverClientId";

    static volatile GoogleSignInAccount signedInAccount;

    private GoogleSignIn() {
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return signedInAccount;
    }

    public static boolean hasPermissions(GoogleSignInAccount account, String... scopes) {
        if (account == null) {
            return false;
        }
        for (String scope : scopes) {
            if (!account.grantedScopes.contains(scope)) {
                return false;
            }
        }
        return true;
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    /** Succeeds when the result carries an account, else fails with sign-in cancelled (12501). */
    public static g_2 getSignedInAccountFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra(EXTRA_ACCOUNT);
        if (email == null) {
            return new g_2(null, new ApiException(12501, "Sign in cancelled"));
        }
        String[] scopes = data.getStringArrayExtra(EXTRA_SCOPES);
        signedInAccount = new GoogleSignInAccount(email, scopes == null ? new String[0] : scopes);
        return new g_2(signedInAccount, null);
    }
}

package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for the Google sign-in entry point. No account is signed in until a sign-in result
 * Intent carrying one (EXTRA_ACCOUNT, its email, and EXTRA_SCOPES, the granted scopes) comes back
 * through getSignedInAccountFromIntent; that account is kept for this process.
 */
public final class GoogleSignIn {
    /** Action of the sign-in Intent returned by the client's getSignInIntent(). */
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    /** Result extra: the signed-in account's email. */
    public static final String EXTRA_ACCOUNT = "googleSignInAccount";
    /** Request extra: the requested scopes; result extra: the granted scopes (String[]). */
    public static final String EXTRA_SCOPES = "scopes";
    /** Request extra: the server client id passed to the options builder. */
    public static final String EXTRA_SERVER_CLIENT_ID = "serverClientId";

    /** The status code of a sign-in the user cancelled. */
    private static final int SIGN_IN_CANCELLED = 12501;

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
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra(EXTRA_ACCOUNT);
        if (email == null) {
            return Tasks.forException(new ApiException(
                    new Status(SIGN_IN_CANCELLED, "Sign in cancelled")));
        }
        String[] scopes = data.getStringArrayExtra(EXTRA_SCOPES);
        signedInAccount = new GoogleSignInAccount(email, scopes == null ? new String[0] : scopes);
        return Tasks.forResult(signedInAccount);
    }
}

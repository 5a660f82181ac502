package com.google.android.gms.auth.api.signin;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the signed-in Google account: its email and the scopes it was granted.
 */
public class GoogleSignInAccount {
    private final String email;
    final Set<String> grantedScopes;

    GoogleSignInAccount(String email, String[] grantedScopes) {
        this.email = email;
        this.grantedScopes = new HashSet<>(Arrays.asList(grantedScopes));
    }

    public String getEmail() {
        return email;
    }
}

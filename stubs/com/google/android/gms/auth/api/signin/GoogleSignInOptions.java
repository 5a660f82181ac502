package com.google.android.gms.auth.api.signin;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for the Google sign-in options: the scopes to request (scope URIs as strings) and the
 * server client id.
 */
public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN =
            new GoogleSignInOptions(new String[]{"https://www.googleapis.com/auth/games_lite"}, null);

    private final String[] scopes;
    final String serverClientId;

    private GoogleSignInOptions(String[] scopes, String serverClientId) {
        this.scopes = scopes;
        this.serverClientId = serverClientId;
    }

    public String[] getScopeArray() {
        return scopes.clone();
    }

    public static final class Builder {
        private final Set<String> scopes = new LinkedHashSet<>();
        private String serverClientId;

        public Builder(GoogleSignInOptions options) {
            for (String scope : options.scopes) {
                scopes.add(scope);
            }
            serverClientId = options.serverClientId;
        }

        public Builder requestEmail() {
            scopes.add("email");
            return this;
        }

        public Builder requestServerAuthCode(String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        public Builder requestScopes(String scope) {
            scopes.add(scope);
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(scopes.toArray(new String[0]), serverClientId);
        }
    }
}

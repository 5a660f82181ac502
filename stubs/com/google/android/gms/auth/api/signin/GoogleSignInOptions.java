package com.google.android.gms.auth.api.signin;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for the Google sign-in options: the scopes to request (scope URIs as strings) and the
 * server client id.
 *   y = DEFAULT_GAMES_SIGN_IN
 *   U0 = getScopeArray()
 *   Builder.b = requestEmail()
 *   Builder.d = requestServerAuthCode(serverClientId)
 *   Builder.f = requestScopes(scope)
 *   Builder.a = build()
 */
public class GoogleSignInOptions {
    public static final GoogleSignInOptions y =
            new GoogleSignInOptions(new String[]{"https://www.googleapis.com/auth/games_lite"}, null);

    private final String[] scopes;
    final String serverClientId;

    private GoogleSignInOptions(String[] scopes, String serverClientId) {
        this.scopes = scopes;
        this.serverClientId = serverClientId;
    }

    public String[] U0() {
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

        public Builder b() {
            scopes.add("email");
            return this;
        }

        public Builder d(String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        public Builder f(String scope) {
            scopes.add(scope);
            return this;
        }

        public GoogleSignInOptions a() {
            return new GoogleSignInOptions(scopes.toArray(new String[0]), serverClientId);
        }
    }
}

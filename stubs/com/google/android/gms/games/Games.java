package com.google.android.gms.games;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

/**
 * Stand-in for the Play Games entry point: its scopes and its leaderboards client.
 */
public final class Games {
    public static final String SCOPE_GAMES_LITE = "https://www.googleapis.com/auth/games_lite";
    public static final String SCOPE_GAMES = "https://www.googleapis.com/auth/games";

    private Games() {
    }

    public static LeaderboardsClient getLeaderboardsClient(Context context, GoogleSignInAccount account) {
        return new LeaderboardsClient(account);
    }
}

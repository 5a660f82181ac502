package c3;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;

import java.util.HashMap;
import java.util.Map;

import y3.g_2;

/**
 * Stand-in for the Play Games entry point and its leaderboards client. The client keeps the best
 * score submitted per leaderboard id for this process.
 *   c_2 = Games
 *   a (field) = SCOPE_GAMES_LITE
 *   b (field) = SCOPE_GAMES
 *   a(Context, GoogleSignInAccount) = getLeaderboardsClient
 */
public final class c_2 {
    public static final String a = "https://www.googleapis.com/auth/games_lite";
    public static final String b = "https://www.googleapis.com/auth/games";

    /** Action of the Intent that shows a leaderboard; no app answers it here. */
    public static final String ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.SHOW_LEADERBOARD";
    /** Extras of that Intent: the leaderboard id and its best score (absent when none). */
    public static final String EXTRA_LEADERBOARD_ID = "leaderboardId";
    public static final String EXTRA_SCORE = "score";

    private static final Map<String, Long> bestScores = new HashMap<>();

    private c_2() {
    }

    public static LeaderboardsClient a(Context context, GoogleSignInAccount account) {
        return new LeaderboardsClient(account);
    }

    /**
     * Stand-in for the leaderboards client.
     *   b = submitScore(leaderboardId, score)
     *   d = getLeaderboardIntent(leaderboardId)
     */
    public static final class LeaderboardsClient {
        private final GoogleSignInAccount account;

        LeaderboardsClient(GoogleSignInAccount account) {
            this.account = account;
        }

        /** Keeps the score when it beats the best one for that leaderboard. */
        public void b(String leaderboardId, long score) {
            if (account == null) {
                return;
            }
            synchronized (bestScores) {
                Long best = bestScores.get(leaderboardId);
                if (best == null || score > best) {
                    bestScores.put(leaderboardId, score);
                }
            }
        }

        /** An Intent showing the leaderboard and its best score; fails without an account. */
        public g_2 d(String leaderboardId) {
            if (account == null) {
                return new g_2(null, new ApiException(4, "Sign in required"));
            }
            Intent intent = new Intent(ACTION_SHOW_LEADERBOARD);
            intent.putExtra(EXTRA_LEADERBOARD_ID, leaderboardId);
            synchronized (bestScores) {
                Long best = bestScores.get(leaderboardId);
                if (best != null) {
                    intent.putExtra(EXTRA_SCORE, best.longValue());
                }
            }
            return new g_2(intent, null);
        }
    }
}

/*
 * Drives a Dashboard under Robolectric from start-up to the leaderboard. After setup and idling
 * the main looper, the test takes the first activity started for result as the sign-in request. It
 * answers that request with an account string and the requested scopes, then checks the shown
 * email. It then waits past the tap window, taps the leaderboard button and checks the started
 * intent's request code, leaderboard id and score. signOut runs after each test, so every test
 * starts signed out.
 */
package com.selnozo.rummy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.games.LeaderboardsClient;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import utils.Preference;

/**
 * Sign-in and leaderboard as the Dashboard runs them: silent sign-in fails, the sign-in screen is
 * asked for (5000), its result brings an account, and the leaderboard button opens the
 * leaderboard (9004) with the submitted chips.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardSignInTest {

    @After
    public void signOut() {
        GoogleSignIn.getClient(RuntimeEnvironment.getApplication(), GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).signOut();
    }

    @Test
    public void signInResultShowsEmailAndLeaderboardOpens() {
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
        // Idling runs the posted start-up work, including the sign-in attempt, before the started
        // intents are read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity screen = shadowOf(dashboard);

        ShadowActivity.IntentForResult signIn = screen.getNextStartedActivityForResult();
        assertEquals(5000, signIn.requestCode);
        // The scopes are copied from the request's extra, so the result carries the same scopes
        // that were asked for.
        Intent result = new Intent()
                .putExtra(GoogleSignIn.EXTRA_ACCOUNT, "player@example.com")
                .putExtra(GoogleSignIn.EXTRA_SCOPES, signIn.intent.getStringArrayExtra(GoogleSignIn.EXTRA_SCOPES));
        // Delivers the result to the Dashboard as if the sign-in screen had returned RESULT_OK.
        screen.receiveResult(signIn.intent, Activity.RESULT_OK, result);
        assertEquals("player@example.com", ((TextView) dashboard.findViewById(R.id.signInEmail)).getText().toString());

        // Taps within a second of the last one are ignored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        dashboard.findViewById(R.id.leaderboardbtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity.IntentForResult leaderboard = screen.getNextStartedActivityForResult();
        assertEquals(9004, leaderboard.requestCode);
        assertEquals(dashboard.getString(R.string.leaderboard_high_score),
                leaderboard.intent.getStringExtra(LeaderboardsClient.EXTRA_LEADERBOARD_ID));
        // The default of -1 makes a missing score extra fail the comparison instead of matching.
        assertEquals(Preference.getChips(), leaderboard.intent.getLongExtra(LeaderboardsClient.EXTRA_SCORE, -1));
    }
}

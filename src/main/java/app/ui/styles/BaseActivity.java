/*
 * Activity base that re-applies GameHelper's system UI hiding to the decor view each time the
 * window gains focus, and does nothing when it loses focus.
 */
package app.ui.styles;

import androidx.appcompat.app.AppCompatActivity;

import app.ui.GameHelper;

/**
 * Base of the game's screens: keeps the window full screen whenever it has focus.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            GameHelper.getInstance().hideSystemUi(getWindow().getDecorView());
        }
    }
}

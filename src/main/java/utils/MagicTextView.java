/*
 * Adds only the constructor used for XML inflation, so the view can be declared in layouts and
 * inherits everything else from TextView.
 */
package utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The game's styled text, used as the text buttons of the rate-us dialog.
 */
public class MagicTextView extends TextView {

    public MagicTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

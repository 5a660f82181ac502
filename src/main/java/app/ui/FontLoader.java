/*
 * Loads one font from the app's assets when constructed; any failure is printed and leaves the
 * typeface null.
 */
package app.ui;

import android.content.res.AssetManager;
import android.graphics.Typeface;

public class FontLoader {
    private Typeface typeface;

    public FontLoader(AssetManager assets) {
        try {
            typeface = Typeface.createFromAsset(assets, "fonts/PoetsenOne-Regular.ttf");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


}

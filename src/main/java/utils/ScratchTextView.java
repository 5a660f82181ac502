/*
 * Keeps a 10 by 10 grid of uncovered flags that drawing and touch share. onTouchEvent marks a 3 by
 * 3 block around the finger, counts the flags, reports the share to the listener and invalidates
 * the view. onDraw then paints a gray rectangle over every cell still covered. Once complete is
 * set, nothing more is drawn over the text, and touches are consumed without effect.
 */
package utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * A text that starts covered and is uncovered where it is touched. The cover is a grid of cells;
 * each touch uncovers the cells under the finger and reports the uncovered share, and once that
 * share passes REVEAL_THRESHOLD the whole text is uncovered and the reveal completes.
 */
public class ScratchTextView extends TextView {

    public interface RevealListener {
        void onReveal(ScratchTextView view, float percent);

        void onRevealComplete(ScratchTextView view);
    }

    private static final int GRID = 10;
    private static final float REVEAL_THRESHOLD = 0.5f;
    /**
     * Indexed as [x][y], column first, by both onDraw and onTouchEvent.
     */
    private final boolean[][] uncovered = new boolean[GRID][GRID];
    private final Paint coverPaint = new Paint();
    private RevealListener revealListener;
    /**
     * Set once when the threshold is reached and never cleared in this class.
     */
    private boolean complete;

    public ScratchTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        coverPaint.setColor(Color.GRAY);
    }

    public void setRevealListener(RevealListener listener) {
        revealListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (complete) {
            return;
        }
        // The sizes are floats so the cells span the whole view even when its size is not a
        // multiple of 10.
        float cellWidth = getWidth() / (float) GRID;
        float cellHeight = getHeight() / (float) GRID;
        for (int x = 0; x < GRID; x++) {
            for (int y = 0; y < GRID; y++) {
                if (!uncovered[x][y]) {
                    canvas.drawRect(x * cellWidth, y * cellHeight, (x + 1) * cellWidth, (y + 1) * cellHeight, coverPaint);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The zero-size check keeps the cell calculation from dividing by zero, and such touches
        // are still consumed.
        if (complete || getWidth() == 0 || getHeight() == 0) {
            return true;
        }
        // The finger uncovers the cell it is on and the cells next to it.
        int cellX = (int) (event.getX() * GRID / getWidth());
        // For example, with a width of 200 and a touch at x 55, cellX is (int) 2.75, which is 2,
        // so columns 1 to 3 are marked. Touches outside the view can give indices out of range,
        // and the bounds check below skips those.
        int cellY = (int) (event.getY() * GRID / getHeight());
        for (int x = cellX - 1; x <= cellX + 1; x++) {
            for (int y = cellY - 1; y <= cellY + 1; y++) {
                if (x >= 0 && x < GRID && y >= 0 && y < GRID) {
                    uncovered[x][y] = true;
                }
            }
        }
        int count = 0;
        for (boolean[] column : uncovered) {
            for (boolean cell : column) {
                if (cell) {
                    count++;
                }
            }
        }
        // For example, one touch in a corner uncovers 4 cells (0.04) and an interior touch
        // uncovers 9 (0.09). At least 50 uncovered cells complete the reveal.
        float percent = count / (float) (GRID * GRID);
        if (revealListener != null) {
            revealListener.onReveal(this, percent);
        }
        // onReveal has already received this same share before onRevealComplete is called.
        if (percent >= REVEAL_THRESHOLD) {
            complete = true;
            if (revealListener != null) {
                revealListener.onRevealComplete(this);
            }
        }
        invalidate();
        // Returns true for every event, so the view keeps receiving the move events of the
        // gesture.
        return true;
    }
}

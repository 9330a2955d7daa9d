/*
 * Consumes every touch on the view it is set on by returning true, so that view's own touch and
 * click handling never runs.
 */
package app.ui;

import android.view.MotionEvent;
import android.view.View;

/** Swallows every touch on its view. */
public final class TouchBlockListener implements View.OnTouchListener {
    public final int kind;

    public TouchBlockListener(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return true;
    }
}

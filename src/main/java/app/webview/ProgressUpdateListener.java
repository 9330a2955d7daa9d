/*
 * Copies each animated value into the controller's progress field and its progress bar, which is
 * the value ProgressEndListener later tests against 100. The animator must produce Integer values,
 * because getAnimatedValue is unboxed. Kind 0 casts to WebController, any other kind to
 * WebViewController.
 */
package app.webview;

import android.animation.ValueAnimator;

/** Moves the progress bar with its animator: kind 0 for a WebController, 1 for a WebViewController. */
public final class ProgressUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final int kind;
    public final Object controller;

    public ProgressUpdateListener(int kind, Object controller) {
        this.kind = kind;
        this.controller = controller;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        int value = (Integer) animation.getAnimatedValue();
        if (this.kind == 0) {
            WebController c = (WebController) this.controller;
            c.progress = value;
            c.progressBar.setProgress(value);
        } else {
            WebViewController c = (WebViewController) this.controller;
            c.progress = value;
            c.progressBar.setProgress(value);
        }
    }
}

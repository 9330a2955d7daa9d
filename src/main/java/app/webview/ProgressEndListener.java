/*
 * Hides a controller's progress bar when its animation ends, but only when the controller's
 * progress field has reached 100, so an animation that stops short leaves the bar showing. The
 * controller is held as Object: kind 0 casts it to WebController and any other kind to
 * WebViewController.
 */
package app.webview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/** Hides the progress bar when its animation ends at 100: kind 0 for a WebController, 1 for a WebViewController. */
public final class ProgressEndListener extends AnimatorListenerAdapter {
    public final int kind;
    public final Object controller;

    public ProgressEndListener(int kind, Object controller) {
        this.kind = kind;
        this.controller = controller;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (this.kind == 0) {
            WebController c = (WebController) this.controller;
            if (c.progress == 100) {
                c.progressBar.setVisibility(View.GONE);
            }
        } else {
            WebViewController c = (WebViewController) this.controller;
            if (c.progress == 100) {
                c.progressBar.setVisibility(View.GONE);
            }
        }
    }
}

/*
 * Answers a page's JavaScript alert or confirm when a dialog button is clicked, for either the
 * platform WebView's JsResult or the X5 engine's. The two types share no interface here, so the
 * result is held as Object and dispatched by instanceof.
 */
package app.webview;

import android.content.DialogInterface;

/** Answers a page's alert/confirm: kinds 1 and 3 confirm, 0 and 2 cancel; system or X5 JsResult. */
public final class JsResultListener implements DialogInterface.OnClickListener {
    public final Object result;
    public final int kind;

    public JsResultListener(android.webkit.JsResult result, int kind) {
        this.result = result;
        this.kind = kind;
    }

    public JsResultListener(com.tencent.smtt.export.external.interfaces.JsResult result, int kind) {
        this.result = result;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The clicked button (which) is ignored; the kind fixed at construction alone decides, and
        // any kind other than 1 or 3 cancels.
        boolean confirm = this.kind == 1 || this.kind == 3;
        if (this.result instanceof android.webkit.JsResult) {
            android.webkit.JsResult js = (android.webkit.JsResult) this.result;
            if (confirm) {
                js.confirm();
            } else {
                js.cancel();
            }
        } else {
            com.tencent.smtt.export.external.interfaces.JsResult js =
                    (com.tencent.smtt.export.external.interfaces.JsResult) this.result;
            if (confirm) {
                js.confirm();
            } else {
                js.cancel();
            }
        }
    }
}

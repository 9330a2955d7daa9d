/*
 * Handles focus changes either for the browser's address bar or on behalf of a SearchView,
 * depending on the mode fixed at construction. In the address-bar mode, gaining focus clears the
 * field once the active web view has a URL, and losing focus writes the page title back, shortened
 * if long, and hides the soft keyboard. Any other mode forwards the event to the SearchView's own
 * query focus listener. decodeValue Base64-decodes a string, keeps the piece after a separator and
 * unescapes it, and supplies the system service name used to hide the keyboard.
 */
package app.ui;

import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import app.browser.TextCodec;
import app.browser.webview.X5WebView;
import app.browser.ActivityHost;

import java.util.Calendar;
import java.util.Collections;
import java.util.concurrent.Executors;

// Mode 0 serves ActivityHost's address bar, other modes a SearchView.
public final class SearchFocusListener implements View.OnFocusChangeListener {
    /**
     * Chooses the branch in onFocusChange; owner is cast to ActivityHost when this is 0 and to
     * SearchView otherwise, so a mismatched pair throws ClassCastException on the first focus
     * change.
     */
    public final int mode;
    public final KeyEvent.Callback owner;

    public SearchFocusListener(KeyEvent.Callback owner, int mode) {
        this.mode = mode;
        this.owner = owner;
        marker();
    }
    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        switch (mode) {
        case 0: {
            ActivityHost activity = (ActivityHost) owner;
            ViewGroup activeWebView = activity.webContainer;
            if (activeWebView != null) {
                if (hasFocus) {
                    // The container's type decides which engine is asked for the URL: an X5WebView
                    // container reads x5WebView, anything else reads systemWebView.
                    if (activeWebView instanceof X5WebView
                            ? activity.x5WebView.getUrl() != null
                            : activity.systemWebView.getUrl() != null) {
                        TextView urlInput = activity.urlInput;
                        marker();
                        discardPair("", "");
                        // Clearing on focus gain gives the user an empty field to type into; while
                        // the page has no URL yet the existing text is left alone.
                        urlInput.setText("");
                    }
                } else {
                    String title;
                    // The same container check picks which engine's title is shown when focus
                    // leaves.
                    if (activeWebView instanceof X5WebView) {
                        title = activity.x5WebView.getTitle();
                    } else {
                        title = activity.systemWebView.getTitle();
                    }
                    // Long titles are shortened to 14 characters.
                    if (title != null && title.length() > 14) {
                        TextView urlInput = activity.urlInput;
                        // For example, the 25-character title "Example Domain Page Title" becomes
                        // "Example Domain..."; a title of 14 characters or fewer, or a null title,
                        // is set unchanged.
                        String shortTitle = String.valueOf(title.subSequence(0, 14));
                        marker();
                        discardPair("...", "...");
                        urlInput.setText(shortTitle + "...");
                    } else {
                        activity.urlInput.setText(title);
                    }
                    marker();
                    Calendar.getInstance();
                    ((InputMethodManager) activity.getSystemService(TextCodec.decode(decodeValue("x5zHlMSFYceaxINZV1BFZ1dGaHhJTnBibkIxZEY5dFpYUm9iMlJoWWNTRHg1cGp4SU09YceaxIPDucO6xIU="))))
                            .hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
            marker();
            break;
        }
        default: {
            SearchView searchView = (SearchView) owner;
            // The event is re-sent with searchView as the source rather than the inner view, so
            // the registered listener sees the SearchView itself; with no listener set nothing
            // happens.
            View.OnFocusChangeListener listener = searchView.mOnQueryTextFocusChangeListener;
            if (listener != null) {
                listener.onFocusChange(searchView, hasFocus);
            }
            marker();
            break;
        }
        }
    }
    public static void discardPair(String verbose, String key) {
    }

    // Decodes a Base64 value and unescapes it; returns the input unchanged if it cannot be decoded.
    public static String decodeValue(String encoded) {
        String value;
        try {
            byte[] decodedBytes = Base64.decode(encoded, 0);
            System.currentTimeMillis();
            String result = new String(decodedBytes);
            marker();
            System.currentTimeMillis();
            // If the separator is absent, parts[1] throws and the catch returns the original
            // argument.
            String[] parts = result.split("a\u01da\u0103");
            SystemClock.elapsedRealtime();
            value = parts[1];
        } catch (Exception e) {
            marker();
            return encoded;
        }
        Executors.defaultThreadFactory();
        marker();
        Collections.emptyList();
        marker();
        discardPair("'", "'");
        // Unescaping order: \' becomes ', then \n becomes a newline, then \r is removed.
        String result = value.replace("\\'", "'");
        Parcel.obtain();
        marker();
        discardPair("\\n", "\\n");
        marker();
        discardPair("\n", "\n");
        result = result.replace("\\n", "\n");
        ViewConfiguration.getPressedStateDuration();
        marker();
        discardPair("\\r", "\\r");
        marker();
        discardPair("", "");
        result = result.replace("\\r", "");
        Executors.defaultThreadFactory();
        marker();
        return result;
    }

    public static String marker() {
        return "ihlp2727291";
    }
}

/*
 * Keeps a SearchView's submit, voice, go and close controls in step with its query while the user
 * types, doing the work in onTextChanged for any type but 0. For type 0 the callbacks only read
 * the ActivityHost's URL input and change no state. A static decodeText helper turns a Base64
 * string into the text after a separator.
 */
package app.ui;

import android.content.res.Resources;
import android.os.Parcel;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.VelocityTracker;
import android.view.View;

import androidx.appcompat.widget.SearchView;

import app.browser.ActivityHost;

import java.util.Calendar;
import java.util.Collections;

/**
 * Watcher shared by two owners. A type of 0 treats target as an ActivityHost. Any other type
 * treats it as a SearchView, and a different callback there throws ClassCastException on the first
 * text change.
 */
public final class SearchTextWatcher implements TextWatcher {
    /**
     * Stored as the shared KeyEvent.Callback supertype and cast in each callback according to
     * type.
     */
    public final KeyEvent.Callback target;

    public final int type;

    /**
     * type is fixed here and decides on every callback which cast and which branch run.
     */
    public SearchTextWatcher(KeyEvent.Callback callback, int type) {
        this.type = type;
        this.target = callback;
        tag();
    }

    private final void notifyAfter(Editable editable) {
        tag();
    }

    private final void notifyChanged(int start, int before, int count, CharSequence charSequence) {
        tag();
    }

    private final void notifyBefore(int start, int before, int count, CharSequence charSequence) {
        tag();
    }

    private final void notifyEdited(int start, int before, int count, CharSequence charSequence) {
        tag();
    }

    public static String tag() {
        return "oew0r6g3mpeme1bmtmvf3i3wmm8u3tc";
    }

    public static void checkPair(String leftValue, String rightValue) {
    }

    // Base64-decodes the text, keeps the part after the separator and unescapes it; returns the input if that fails
    public static String decodeText(String cipherText) {
        try {
            VelocityTracker.obtain();
            // Malformed Base64 throws IllegalArgumentException and the input is returned
            // unchanged.
            byte[] decodedBytes = Base64.decode(cipherText, 0);
            Resources.getSystem();
            String decodedString = new String(decodedBytes);
            tag();
            checkPair("\u01d6\u01da\u0107", "\u01d6\u01da\u0107");
            String[] split = decodedString.split("\u01d6\u01da\u0107");
            Collections.emptyList();
            // With no separator split[1] throws and the catch returns the original input; text
            // after a second separator is lost.
            cipherText = split[1];
        } catch (Exception e) {
            tag();
            return cipherText;
        }
        Calendar.getInstance();
        tag();
        tag();
        checkPair("'", "'");
        cipherText = cipherText.replace("\\'", "'");
        tag();
        VelocityTracker.obtain();
        tag();
        checkPair("\n", "\n");
        cipherText = cipherText.replace("\\n", "\n");
        tag();
        checkPair("\\r", "\\r");
        tag();
        Parcel.obtain();
        // Backslash-r is deleted, not turned into a carriage return, and this runs last, after
        // backslash-quote and backslash-n are unescaped.
        cipherText = cipherText.replace("\\r", "");
        Thread.currentThread();
        tag();
        return cipherText;
    }

    @Override // android.text.TextWatcher
    public final void afterTextChanged(Editable editable) {
        switch (this.type) {
            case 0:
                ActivityHost browserActivity = (ActivityHost) this.target;
                // getText is checked for null before toString is called a second time on its
                // result.
                if ((browserActivity.urlInput.getText() != null ? browserActivity.urlInput.getText().toString() : null) != null) {
                    String text = browserActivity.urlInput.getText().toString();
                    tag();
                    VelocityTracker.obtain();
                    text.equalsIgnoreCase("");
                }
                tag();
                return;
            default:
                tag();
                return;
        }
    }

    @Override // android.text.TextWatcher
    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        switch (this.type) {
            case 0:
                tag();
                return;
            default:
                tag();
                return;
        }
    }

    @Override // android.text.TextWatcher
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        switch (this.type) {
            case 0:
                tag();
                return;
            default:
                SearchView searchView = (SearchView) this.target;
                // The query is read from the search text view itself rather than from
                // charSequence, so mUserQuery holds the field's current text.
                searchView.mUserQuery = searchView.mSearchSrcTextView.getText();
                boolean isEmpty = TextUtils.isEmpty(searchView.mUserQuery);
                // Passes whether there is any text, so the submit button can follow the query.
                searchView.updateSubmitButton(!isEmpty);
                int visibility = View.GONE;
                // mVoiceButton is shown only when mVoiceButtonEnabled is true, mIconified is
                // false and the query is empty, and mGoButton is then hidden. In every other case
                // mVoiceButton is hidden and mGoButton is left as it was.
                if (searchView.mVoiceButtonEnabled && !searchView.mIconified && isEmpty) {
                    searchView.mGoButton.setVisibility(View.GONE);
                    visibility = View.VISIBLE;
                }
                searchView.mVoiceButton.setVisibility(visibility);
                // Refreshes the close button for the new query before the submit area is updated.
                searchView.updateCloseButton();
                // Called after the go and voice buttons get their visibility, so the submit area
                // reflects the final state of both.
                searchView.updateSubmitArea();
                charSequence.toString();
                tag();
                return;
        }
    }
}

/*
 * Carries a code fixed at construction plus an optional text value that the sender sets
 * afterwards.
 */
package app.dialog;

/** EventBus event: 33221 carries a scanned text to load, 332341 tells of fullscreen video. */
public class AnalyticsEvent {
    public final int code;
    public String value;

    public AnalyticsEvent(int code) {
        this.code = code;
    }
}

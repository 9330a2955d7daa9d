/*
 * Turns encoded strings into plain text for callers such as PrefStore, which gets its preferences
 * file name through decodeValue.
 */
package app.browser;

/**
 * Stands in for the app's string decoder, which is not written here: the strings that the
 * code hides stay hidden, so both methods hand their argument back unchanged.
 */
public final class TextCodec {
    public static String decodeValue(String text) {
        return text;
    }

    public static String decode(String text) {
        return text;
    }
}

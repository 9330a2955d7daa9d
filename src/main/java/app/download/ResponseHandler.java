/*
 * Process-wide ResponseCache that starts and pauses the download workers.
 */
package app.download;

public final class ResponseHandler {
    public static final ResponseCache cache = new ResponseCache();
}

/*
 * Drives the download feature under Robolectric against a local HTTP server started in setUp.
 * Under /files/ the server sends a 20000-byte body in two halves, held apart by a latch, and
 * /missing answers 404. Some tests click through the confirm dialog that DownloadRunnable shows
 * and then watch the host's download bar; others hand DownloadRequest objects straight to
 * DownloadController and poll their status fields. Workers report back through the main looper, so
 * every wait goes through waitFor, which idles that looper between polls. Static AppConfig flags
 * and AppUtils caches are set in setUp and restored in tearDown because they outlive each test.
 */
package app.download;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.util.Base64;
import android.view.View;
import android.webkit.DownloadListener;

import app.browser.ActivityHost;
import app.codec.PermissionCallback;
import app.config.AppConfig;
import app.dialog.AppUtils;
import app.ui.ClickHandler;
import app.ui.DownloadRunnable;
import app.webview.JsBridge;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Downloads: confirm dialog, download bar with progress, stop / start again / close, completion, errors, data: URLs. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    /**
     * The static block fills each byte with i * 31 truncated to a byte, so every offset has its
     * own known value: index 9 gives 279, stored as 23. A resumed file that skipped or repeated a
     * stretch would then fail assertArrayEquals.
     */
    private static final byte[] BODY = new byte[20000];
    private HttpServer server;
    private String base;
    // The first half of a full response is sent at once, the rest when this opens.
    private volatile CountDownLatch gate = new CountDownLatch(0);
    private ActivityHost host;

    static {
        for (int i = 0; i < BODY.length; i++) {
            BODY[i] = (byte) (i * 31);
        }
    }

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which is read back into base below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool runs each exchange on its own thread, so a handler parked on the gate does
        // not hold up a resume request or /missing.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/files/", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            // Strips every non-digit from the header, which fits the open form "bytes=4000-" and
            // yields 4000.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            // A resume gets 206 and the remaining length: from = 4000 announces 16000 bytes.
            exchange.sendResponseHeaders(range == null ? 200 : 206, BODY.length - from);
            try (OutputStream out = exchange.getResponseBody()) {
                // Sends from the start offset up to the middle: from = 4000 writes bytes
                // 4000..9999, while from = 12000 writes nothing.
                out.write(BODY, from, BODY.length / 2 - Math.min(from, BODY.length / 2));
                out.flush();
                // Only a full request waits on the gate, so a resumed request always runs to the
                // end even while the latch is still shut; the 10 second timeout ends a handler
                // whose test never opens it.
                if (range == null) {
                    gate.await(10, TimeUnit.SECONDS);
                }
                // Sends the rest from the later of the offset and the middle: from = 4000 writes
                // 10000..19999, so 6000 + 10000 = 16000 bytes match the announced length.
                out.write(BODY, Math.max(from, BODY.length / 2), BODY.length - Math.max(from, BODY.length / 2));
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        server.createContext("/missing", exchange -> {
            // A length of -1 sends the status with no body.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // AppUtils.toast is static, so it is cleared before each test builds a new activity.
        AppUtils.toast = null;
        // These flags are set before the activity is built so the host starts on the system web
        // view, which the tests reach as host.systemWebView.
        AppConfig.showStartPage = false;
        AppConfig.useX5 = false;
        host = Robolectric.buildActivity(ActivityHost.class, new Intent()).setup().get();
        // Lets the startup work the activity posts with short delays run before the test begins.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        // All files access granted in the settings (API 30+).
        ShadowEnvironment.addExternalDir("sdcard");
        shadowOf(host.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                host.getApplicationInfo().uid, host.getPackageName(), AppOpsManager.MODE_ALLOWED);
    }

    @After
    public void tearDown() {
        // Opens the gate so any handler still parked returns before the server stops.
        gate.countDown();
        server.stop(0);
        // Puts back the static defaults, including the URL-to-name entries that
        // confirmDialogNamesTheFile adds.
        AppConfig.showStartPage = true;
        AppConfig.useX5 = true;
        AppConfig.allowDownload = true;
        AppUtils.urlCache.clear();
    }

    /**
     * Up to 1000 rounds of idling the main looper and sleeping 10 ms, about ten seconds in all.
     * The looper is idled before each check so results that workers posted to the main thread are
     * applied before the condition is read.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    /** Runs the confirm step as resolveUrl would post it; returns the dialog it shows. */
    private AlertDialog confirm(String url) {
        // The runnable is run directly on the test thread; the dialog appears once the looper is
        // idled.
        new DownloadRunnable(host, host, url).run();
        shadowOf(getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private String message(String url) {
        AlertDialog dialog = confirm(url);
        String text = shadowOf(dialog).getMessage().toString();
        // Dismisses with the negative button so the next call's getLatestDialog returns a fresh
        // dialog, and checks that this one closed.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        return text;
    }

    @Test
    public void confirmDialogNamesTheFile() {
        String ask = host.getString(2131492913);
        // A cached name for the exact URL is used instead of anything taken from the URL itself.
        AppUtils.urlCache.put(base + "/get?id=1", "Annual Report.pdf");
        assertEquals(String.format(ask, "Annual Report.pdf"), message(base + "/get?id=1"));
        // Without a cache entry, the last path segment is used and the query after it is dropped.
        assertEquals(String.format(ask, "setup.zip"), message(base + "/dl/setup.zip?token=abc"));
        // The cut name still holds query characters: the URL's MD5 plus the extension, cut to its last 30 characters.
        String hashed = message(base + "/dl?file=a.mp3&x=1");
        // The 26 hex characters plus ".mp3" make up the 30 characters kept.
        assertEquals(String.format(ask, "#"), hashed.replaceAll("[0-9a-f]{26}\\.mp3", "#"));
        String longName = "a-very-long-file-name-that-goes-on-and-on-and-on.apk";
        AppUtils.urlCache.put(base + "/get?id=2", longName);
        // The name has 52 characters, more than fit, so it is shown as ".." plus its last 40
        // characters, starting at "file-name".
        assertEquals(String.format(ask, ".." + longName.substring(longName.length() - 40)), message(base + "/get?id=2"));
    }

    @Test
    public void downloadShowsProgressStopsStartsAgainAndAsksToOpen() throws Exception {
        // A shut gate stalls the transfer after the first 10000 bytes.
        gate = new CountDownLatch(1);
        confirm(base + "/files/report.pdf").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, host.downloadBar.getVisibility());
        // While the transfer runs, only stop is enabled.
        assertFalse(host.startButton.isEnabled());
        assertTrue(host.stopButton.isEnabled());
        waitFor(() -> host.statusText.getText().toString().contains("%"));
        String progress = host.statusText.getText().toString();
        assertTrue(progress, progress.startsWith("report.pdf\n"));
        // The total shown is the formatted full body size, taken from the announced length of the
        // 200 response.
        assertTrue(progress, progress.contains("/" + AppUtils.formatFileSize(BODY.length)));

        host.stopButton.performClick();
        assertTrue(host.startButton.isEnabled());
        assertFalse(host.stopButton.isEnabled());
        // Data is written to the name plus ".tmp" and only renamed once it is complete, so after
        // the stop the target is absent and the partial file holds some but not all bytes.
        File target = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "report.pdf");
        File partial = new File(target.getPath() + ".tmp");
        assertFalse(target.exists());
        assertTrue(partial.length() > 0 && partial.length() < BODY.length);

        // Start at once, while the stopped worker still waits for its next chunk (the gate stays shut).
        host.startButton.performClick();
        // The bar hides only after the resumed request, served through the Range path, has
        // finished.
        waitFor(() -> host.downloadBar.getVisibility() == View.GONE);
        // Byte-for-byte equality shows the resume started exactly at the partial file's length.
        assertArrayEquals(BODY, Files.readAllBytes(target.toPath()));
        assertEquals(String.format(host.getString(2131492918), target.getPath()), ShadowToast.getTextOfLatestToast());
        java.util.List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The last broadcast carries the saved file's absolute path as its data.
        Intent scan = sent.get(sent.size() - 1);
        assertEquals(target.getAbsolutePath(), scan.getData().toString());
        AlertDialog open = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(String.format(host.getString(2131492916), target), shadowOf(open).getMessage().toString());
        // "Open" asks FileProvider for the package name plus an opaque encoded suffix, an authority no provider has.
        open.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Exception thrown = assertThrows(IllegalArgumentException.class, () -> shadowOf(getMainLooper()).idle());
        assertTrue(thrown.getMessage(), thrown.getMessage().contains("authority app.browser"));
        // The failed open leaves no started activity.
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void closeStopsAndHidesTheBar() throws Exception {
        gate = new CountDownLatch(1);
        confirm(base + "/files/movie.mp4").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> host.statusText.getText().toString().contains("%"));
        // Close both stops the worker and hides the bar, leaving start enabled.
        host.closeButton.performClick();
        assertEquals(View.GONE, host.downloadBar.getVisibility());
        assertTrue(host.startButton.isEnabled());
        // Releases the server so the stopped worker's request ends, then waits until the static
        // running cache and task queue are both empty.
        gate.countDown();
        waitFor(() -> ResponseHandler.cache.running.isEmpty() && TaskDispatcher.queue.items.isEmpty());
        File target = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "movie.mp4");
        assertFalse(target.exists());
        // Close keeps the partial file and never renames it.
        assertTrue(new File(target.getPath() + ".tmp").exists());
    }

    private DownloadRequest request(String url, String name) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // The Downloads folder is created first because this request bypasses the dialog path.
        dir.mkdirs();
        return new DownloadRequest(url, new File(dir, name).getPath(), false, name,
                new PermissionCallback(20, new ClickHandler(host, url, 0)));
    }

    @Test
    public void httpErrorAndUnreachableServerEndInTheErrorStatus() throws Exception {
        int closed;
        // Binds a free port and closes it at once, so a connection to that port should be refused.
        try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            closed = socket.getLocalPort();
        }
        DownloadRequest missing = request(base + "/missing", "missing.bin");
        DownloadRequest refused = request("http://127.0.0.1:" + closed + "/x.bin", "x.bin");
        DownloadController.start(missing);
        DownloadController.start(refused);
        // A null messenger request marks a finished attempt, whether it succeeded or failed.
        waitFor(() -> missing.messenger.request == null && refused.messenger.request == null);
        // Both the 404 and the refused connection end in status -1, and the 404 leaves no target
        // file behind.
        assertEquals(-1, missing.manager.status);
        assertEquals(-1, refused.manager.status);
        assertFalse(new File(missing.path).exists());
    }

    @Test
    public void secondStartOfARunningDownloadFailsThroughCreateEvent() throws Exception {
        gate = new CountDownLatch(1);
        DownloadRequest first = request(base + "/files/twice.zip", "twice.zip");
        DownloadController.start(first);
        // Status 3 is reached while the first transfer stalls at the gate.
        waitFor(() -> first.manager.status == 3);
        DownloadRequest second = request(base + "/files/twice.zip", "twice.zip");
        DownloadController.start(second);
        waitFor(() -> second.messenger.request == null);
        // The second start for the same URL and path fails with -1 and leaves the first at 3.
        assertEquals(-1, second.manager.status);
        assertEquals(3, first.manager.status);
        gate.countDown();
        // Once the gate opens, the first request ends in -3 with the whole body written.
        waitFor(() -> first.manager.status == -3);
        assertEquals(BODY.length, new File(first.path).length());
    }

    @Test
    public void refusedWhenDownloadsAreOff() throws Exception {
        // With downloads off, each start attempt shows two toasts, the last naming the refusal.
        AppConfig.allowDownload = false;
        new PermissionCallback(21, host).onDownloadStart(base + "/files/a.zip", "", "", "", 0L);
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertTrue(ShadowToast.showedToast(host.getString(2131492924)));
        assertEquals(host.getString(2131492940), ShadowToast.getTextOfLatestToast());
        // The listener installed on the web view takes the same refusing path, bringing the count
        // to four.
        DownloadListener starter = shadowOf(host.systemWebView).getDownloadListener();
        starter.onDownloadStart(base + "/files/b.zip", "", "", "", 0L);
        waitFor(() -> ShadowToast.shownToastCount() == 4);
        assertEquals(host.getString(2131492940), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void hiddenPrefixSendsEveryUrlToThePageScript() throws Exception {
        String url = base + "/files/c.zip";
        // With downloads allowed, this listener shows one toast, loads the URL twice over into the
        // page and never opens the download bar.
        shadowOf(host.systemWebView).getDownloadListener().onDownloadStart(url, "", "", "", 0L);
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        assertEquals(host.getString(2131492939), ShadowToast.getTextOfLatestToast());
        waitFor(() -> (url + url).equals(shadowOf(host.systemWebView).getLastLoadedUrl()));
        assertEquals(View.GONE, host.downloadBar.getVisibility());
    }

    @Test
    public void toastFromAThreadWithoutLooperIsShownOnTheMainThread() throws Exception {
        AppUtils.toast = null;
        // A plain thread has no Looper; the toast must still be shown once the main looper runs.
        Thread thread = new Thread(() -> AppUtils.showToast(host, "saved"));
        thread.start();
        // The join timeout plus the isAlive check prove showToast returned instead of blocking the
        // thread.
        thread.join(5000);
        assertFalse(thread.isAlive());
        shadowOf(getMainLooper()).idle();
        assertEquals("saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pageSavesDataUrl() throws Exception {
        // The standard 8-byte PNG signature followed by three payload bytes.
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 1, 2, 3};
        String data = "data:image/png;base64," + Base64.encodeToString(png, Base64.NO_WRAP);
        // Reflection reads ShadowWebView's private map of added JavaScript interfaces to find the
        // JsBridge that the activity registered.
        Field field = ShadowWebView.class.getDeclaredField("javascriptInterfaces");
        field.setAccessible(true);
        JsBridge page = (JsBridge) ((Map<?, ?>) field.get(shadowOf(host.systemWebView))).values().stream()
                .filter(o -> o instanceof JsBridge).findFirst().get();
        // A name without an extension still ends in exactly one toast.
        page.down(data, "noname");
        assertEquals(1, ShadowToast.shownToastCount());
        // No name: the MIME type is unknown to the map, or the name is drawn from the hidden (empty) alphabet, which throws.
        page.down(data, "");
        assertEquals(2, ShadowToast.shownToastCount());
        // The hidden folder and suffix are "": the file lands in the working directory and the
        // extension found in its bytes is put between all characters of its name.
        File saved = new File("pic.png".replace("", ".png"));
        try {
            page.down(data, "pic.png");
            assertArrayEquals(png, Files.readAllBytes(saved.toPath()));
            assertEquals(String.format(host.getString(2131492918), saved.getPath()), ShadowToast.getTextOfLatestToast());
            AlertDialog open = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(String.format(host.getString(2131492916), saved), shadowOf(open).getMessage().toString());
        } finally {
            // Both names are deleted from the working directory so that a later run starts clean.
            saved.delete();
            new File("pic.png").delete();
        }
    }
}

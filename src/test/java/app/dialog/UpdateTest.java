/*
 * Tests UpdateChecker against a local JDK HttpServer on a free loopback port that serves XML at
 * /update.xml. One test lets ActivityHost start the check itself, then waits on a latch for the
 * fetch and for the checker's thread to finish. The others call UpdateChecker.run on the test
 * thread with System.err captured. Every test compares the latest dialog before and after to show
 * that no new dialog appeared.
 */
package app.dialog;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import app.browser.ActivityHost;
import app.config.AppConfig;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Update check: UpdateChecker fetches AppConfig.updateUrl; its tag names are hidden (""), so no dialog follows. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    // A leading character (the code drops the first one) and the update data.
    private static final String XML = " <update><version>99</version><meta>no</meta><title>New</title>"
            + "<url>http://127.0.0.1/app.apk</url></update>";
    /**
     * Created in setUp and stopped in tearDown; port 0 lets the OS pick a free port, which url()
     * reads back.
     */
    private HttpServer server;
    /**
     * Counted down only after the handler has sent the whole response, which tells the test the
     * fetch really happened.
     */
    private final CountDownLatch fetched = new CountDownLatch(1);

    @Before
    public void setUp() throws Exception {
        AppConfig.showStartPage = false;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/update.xml", exchange -> {
            byte[] body = XML.getBytes(StandardCharsets.UTF_8);
            // The declared length matches the body's byte count exactly, and close ends the
            // exchange.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
            fetched.countDown();
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
        AppConfig.showStartPage = true;
        AppConfig.checkUpdate = false;
        AppConfig.updateUrl = "";
    }

    private String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/update.xml";
    }

    private static void awaitChecker() throws InterruptedException {
        // Polls up to 100 times at 50 ms, about five seconds, while any live thread has an
        // UpdateChecker frame. It returns as soon as none does, or silently when the limit runs
        // out.
        for (int i = 0; i < 100 && Thread.getAllStackTraces().values().stream().anyMatch(stack ->
                java.util.Arrays.stream(stack).anyMatch(f -> f.getClassName().equals(UpdateChecker.class.getName()))); i++) {
            Thread.sleep(50);
        }
    }

    /** Runs the checker on this thread and returns what it printed to System.err. */
    private static String runChecker(ActivityHost host, String url) {
        PrintStream err = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Autoflush makes printed stack traces reach out before it is read. The finally restores
        // System.err for later tests even when run throws.
        System.setErr(new PrintStream(out, true));
        try {
            // Calling run directly keeps the whole check on the test thread, so it has finished
            // when this returns.
            new UpdateChecker(true, host, url).run();
        } finally {
            System.setErr(err);
        }
        return out.toString();
    }

    @Test
    public void startFetchesUpdateXmlAndShowsNoDialog() throws Exception {
        AppConfig.checkUpdate = true;
        AppConfig.updateUrl = url();
        Robolectric.buildActivity(ActivityHost.class).setup();
        Dialog activation = ShadowDialog.getLatestDialog();
        // The fetch runs off the main thread, so the test blocks here for up to ten seconds.
        assertTrue(fetched.await(10, TimeUnit.SECONDS));
        awaitChecker();
        // Once the checker is gone, idle runs anything it posted to the main looper before the
        // dialog comparison.
        shadowOf(getMainLooper()).idle();
        assertSame(activation, ShadowDialog.getLatestDialog());
    }

    /** The XML parses once its first character is dropped; the hidden tag name ("") matches no element. */
    @Test
    public void hiddenTagNameEndsTheCheck() {
        ActivityHost host = Robolectric.buildActivity(ActivityHost.class).setup().get();
        Dialog activation = ShadowDialog.getLatestDialog();
        String printed = runChecker(host, url());
        // The NullPointerException reaches System.err, and the absence of SAXParseException shows
        // the XML itself parsed.
        assertTrue(printed, printed.contains("NullPointerException"));
        assertFalse(printed.contains("SAXParseException"));
        shadowOf(getMainLooper()).idle();
        assertSame(activation, ShadowDialog.getLatestDialog());
    }

    @Test
    public void unreachableServerShowsNothing() {
        ActivityHost host = Robolectric.buildActivity(ActivityHost.class).setup().get();
        Dialog activation = ShadowDialog.getLatestDialog();
        String dead = url();
        // Stopping the server first leaves the URL pointing at a closed port, so the fetch fails.
        server.stop(0);
        runChecker(host, dead);
        shadowOf(getMainLooper()).idle();
        assertSame(activation, ShadowDialog.getLatestDialog());
    }
}

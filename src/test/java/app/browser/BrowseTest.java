/*
 * Robolectric tests that launch ActivityHost with a fixed loopback home URL and drive its browsing
 * UI on the X5 and system engines. Each test changes static AppConfig fields, so setUp saves every
 * public AppConfig field by reflection and tearDown writes them back. tearDown also rewrites
 * ActivityHost.lastBackPress, a static the back-key tests depend on. page picks whichever engine's
 * WebView the activity uses, so one assertion serves both engines.
 */
package app.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ScrollView;

import app.browser.webview.X5WebView;
import app.config.AppConfig;
import app.webview.R;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.lang.reflect.Field;
import java.time.Duration;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Browse job: the page area on both engines, address bar, nav buttons, back key, pull-to-refresh, status bar. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
    /**
     * Values of AppConfig's public fields, taken before each test.
     */
    Object[] saved;

    static Object[] saveConfig() throws Exception {
        Field[] fields = AppConfig.class.getFields();
        Object[] values = new Object[fields.length];
        // Values are paired with fields by index, so restoreConfig depends on getFields returning
        // the same order in both calls.
        for (int i = 0; i < fields.length; i++) {
            values[i] = fields[i].get(null);
        }
        return values;
    }

    static void restoreConfig(Object[] values) throws Exception {
        Field[] fields = AppConfig.class.getFields();
        for (int i = 0; i < fields.length; i++) {
            fields[i].set(null, values[i]);
        }
    }

    static ActivityHost launch(Intent intent) {
        // setup runs the activity through create, start and resume. The main looper then runs 50
        // ms of fake time so work posted during start-up has completed.
        ActivityHost a = Robolectric.buildActivity(ActivityHost.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return a;
    }

    static WebView page(ActivityHost a) {
        // When the X5 view is the page container, the page is the WebView inside it; otherwise it
        // is the system WebView.
        return a.webContainer instanceof X5WebView ? (WebView) a.x5WebView.getView() : a.systemWebView;
    }

    static String lastUrl(ActivityHost a) {
        return shadowOf(page(a)).getLastLoadedUrl();
    }

    @Before
    public void setUp() throws Exception {
        saved = saveConfig();
        // A fixed home URL the assertions can match. The start page is turned off so the home page
        // loads at launch.
        AppConfig.homeUrls = "http://127.0.0.1:9/home";
        AppConfig.showStartPage = false;
    }

    @After
    public void tearDown() throws Exception {
        restoreConfig(saved);
        ActivityHost.lastBackPress = System.currentTimeMillis();
    }

    static ActivityHost open() {
        return launch(new Intent(Intent.ACTION_MAIN));
    }

    /**
     * The page view sits in its frame under pull-to-refresh, that engine's page has loaded the home URL,
     * and a secure page loads no plain-HTTP script or frame.
     */
    static void assertPageArea(ActivityHost a, View pageView, WebView page) {
        // The page's parent must be web_frame and its grandparent refresh_frame, so the page sits
        // inside the pull-to-refresh frame.
        assertSame(a.findViewById(R.id.web_frame), pageView.getParent());
        assertSame(a.findViewById(R.id.refresh_frame), pageView.getParent().getParent());
        // The home URL is loaded with a query string added, so only the part up to ? is fixed.
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("http://127.0.0.1:9/home?"));
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, page.getSettings().getMixedContentMode());
    }

    @Test
    public void x5PageAreaSitsUnderPullToRefreshWithTheHomePage() {
        ActivityHost a = open();
        // With useX5 left as configured, the X5 view is the one placed in the frame.
        assertPageArea(a, a.x5WebView, (WebView) a.x5WebView.getView());
    }

    @Test
    public void systemPageAreaSitsUnderPullToRefreshWithTheHomePage() {
        AppConfig.useX5 = false;
        ActivityHost a = open();
        assertPageArea(a, a.systemWebView, a.systemWebView);
    }

    @Test
    public void addressBarEnterLoadsTypedText() {
        ActivityHost a = open();
        a.urlInput.setText("http://127.0.0.1:9/typed");
        // Only the Enter key's ACTION_DOWN is sent, and the text must be loaded exactly as typed.
        a.urlInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("http://127.0.0.1:9/typed", lastUrl(a));
    }

    @Test
    public void focusClearsAddressBarAndBlurShowsShortTitle() {
        ActivityHost a = open();
        a.urlInput.setText("something");
        // Focusing the field empties it, ready for typing.
        a.urlInput.requestFocusFromTouch();
        assertEquals("", a.urlInput.getText().toString());
        // Leaving the field shows the title (ShadowWebView's title is the loaded URL) cut to 14 characters; then the
        // keyboard service's name, a hidden string, gives no service and the listener ends in a NullPointerException.
        assertThrows(NullPointerException.class, a.urlInput::clearFocus);
        assertEquals("http://127.0.0...", a.urlInput.getText().toString());
    }

    @Test
    public void backAndForwardButtonsWalkHistory() {
        ActivityHost a = open();
        ShadowWebView web = shadowOf(page(a));
        // After two pushes the second entry is current, so back moves to the first and forward
        // returns to the second.
        web.pushEntryToHistory("http://127.0.0.1:9/one");
        web.pushEntryToHistory("http://127.0.0.1:9/two");
        a.backButton.performClick();
        assertEquals("http://127.0.0.1:9/one", page(a).getUrl());
        a.forwardButton.performClick();
        assertEquals("http://127.0.0.1:9/two", page(a).getUrl());
    }

    @Test
    public void reloadAndHomeButtons() {
        ActivityHost a = open();
        a.reloadButton.performClick();
        // The shadow only counts reload calls; nothing is fetched.
        assertEquals(1, shadowOf(page(a)).getReloadInvocations());
        // Loading another URL first means the home button must really change the last URL back to
        // homeUrl.
        a.loadUrl("http://127.0.0.1:9/elsewhere");
        a.homeButton.performClick();
        // Compared with the activity's homeUrl rather than AppConfig.homeUrls, because the loaded
        // home URL carries an added query.
        assertEquals(a.homeUrl, lastUrl(a));
    }

    @Test
    public void exitButtonAsksThenFinishes() {
        ActivityHost a = open();
        a.exitButton.performClick();
        // The exit confirmation is the latest dialog Robolectric recorded.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs any posted work before isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
    }

    @Test
    public void hardwareBackGoesBackInHistoryElseAsksToExit() {
        AppConfig.useX5 = false;
        ActivityHost a = open();
        // The dialog left by launch is remembered, so a newly shown one can be told apart.
        Dialog activation = ShadowDialog.getLatestDialog();
        shadowOf(a.systemWebView).pushEntryToHistory("http://127.0.0.1:9/one");
        shadowOf(a.systemWebView).pushEntryToHistory("http://127.0.0.1:9/two");
        a.onBackPressed();
        // With history to go back through, the first press calls goBack and opens no dialog.
        assertEquals(1, shadowOf(a.systemWebView).getGoBackInvocations());
        assertSame(activation, ShadowDialog.getLatestDialog());
        // The second press must open a new dialog while the activity keeps running.
        a.onBackPressed();
        assertNotSame(activation, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(a.isFinishing());
    }

    @Test
    public void hardwareBackWithoutExitDialogFirstShowsPressAgainToast() {
        // With the exit dialog turned off, the back key uses a press-twice-to-exit toast instead.
        AppConfig.showExitDialog = false;
        ActivityHost a = open();
        // Only the first press is made: a second one within 2 s would end the process.
        ActivityHost.lastBackPress = Long.MIN_VALUE / 2;
        a.onBackPressed();
        // The toast is compared with the text of a resource id, so rewording the string does not
        // break the test.
        assertEquals(a.getString(2131492930), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }

    @Test
    public void backKeyAfterFullscreenVideoRestoresTheScreenAndGoesBack() {
        AppConfig.useX5 = false;
        ActivityHost a = open();
        shadowOf(a.systemWebView).pushEntryToHistory("http://127.0.0.1:9/one");
        shadowOf(a.systemWebView).pushEntryToHistory("http://127.0.0.1:9/two");
        // As the video left it: rotated, full screen, bars hidden.
        AppConfig.orientation = "set";
        // 1 is SCREEN_ORIENTATION_PORTRAIT, so the later check for 0 shows that the back key
        // changed it.
        a.setRequestedOrientation(1);
        a.applyFullscreen(true);
        CoreApplication.videoFullscreen = true;
        // true means ActivityHost consumed the back key.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(CoreApplication.videoFullscreen);
        // The compared literal is hidden (""), so a set orientation restores landscape.
        assertEquals(0, a.getRequestedOrientation());
        // 1024 is FLAG_FULLSCREEN, which must now be cleared.
        assertEquals(0, a.getWindow().getAttributes().flags & 1024);
        assertEquals(View.VISIBLE, a.findViewById(2131230896).getVisibility());
        assertEquals(1, shadowOf(a.systemWebView).getGoBackInvocations());
    }

    static void pull(PtrFrameLayout frame) {
        long t = SystemClock.uptimeMillis();
        // All events share one timestamp, so only positions matter: a press at y=10, then 22 moves
        // of 20 px down to y=450, then release.
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        for (int y = 30; y <= 450; y += 20) {
            frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 450, 0));
    }

    @Test
    public void pullDownReloadsAndCompletes() {
        ActivityHost a = open();
        PtrFrameLayout frame = a.findViewById(R.id.refresh_frame);
        pull(frame);
        assertTrue(frame.isRefreshing());
        assertEquals(1, shadowOf(page(a)).getReloadInvocations());
        // The refresh has to be completed by running the looper before isRefreshing turns false.
        complete(frame);
        assertFalse(frame.isRefreshing());
    }

    /** ultra-ptr's scroller reposts itself at once until its time is up: run the looper task by task as time passes. */
    static void complete(PtrFrameLayout frame) {
        // 200 steps of 10 ms cap the wait at 2 s of fake time, so a refresh that never ends fails
        // the assertion instead of looping forever.
        for (int i = 0; i < 200 && frame.isRefreshing(); i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(10));
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    @Test
    public void pullBeforeAnyPageHasLoadedReloadsOnBothEngines() {
        // The start page is still up, so neither engine has a URL yet.
        AppConfig.showStartPage = true;
        ActivityHost x5 = StartTest.launcher();
        PtrFrameLayout frame = x5.findViewById(R.id.refresh_frame);
        pull(frame);
        assertEquals(1, shadowOf(page(x5)).getReloadInvocations());
        complete(frame);
        // A second activity is built after switching engines, so each engine is pulled on its own
        // launch.
        AppConfig.useX5 = false;
        ActivityHost system = StartTest.launcher();
        pull(system.findViewById(R.id.refresh_frame));
        assertEquals(1, shadowOf(page(system)).getReloadInvocations());
    }

    @Test
    public void destroyedActivityLeavesTheEventBus() {
        ActivityController<ActivityHost> controller = Robolectric.buildActivity(ActivityHost.class).setup();
        // setup registers the activity on EventBus and destroy unregisters it, so a destroyed
        // activity receives no further events.
        assertTrue(EventBus.getDefault().isRegistered(controller.get()));
        controller.destroy();
        assertFalse(EventBus.getDefault().isRegistered(controller.get()));
    }

    @Test
    public void pullOnScrolledPageDoesNotRefresh() {
        ActivityHost a = open();
        // Robolectric's web views have no content to scroll: a scrolled ScrollView stands for the scrolled page.
        ScrollView scrolled = new ScrollView(a);
        View content = new View(a);
        content.setMinimumHeight(2000);
        scrolled.addView(content);
        scrolled.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        scrolled.layout(0, 0, 320, 300);
        scrolled.scrollTo(0, 100);
        // The pull check reads webContainer's scroll position, so a view scrolled 100 px down must
        // block the refresh.
        a.webContainer = scrolled;
        PtrFrameLayout frame = a.findViewById(R.id.refresh_frame);
        pull(frame);
        assertFalse(frame.isRefreshing());
        // The X5 page is the one launched here, and it must not have reloaded.
        assertEquals(0, shadowOf((WebView) a.x5WebView.getView()).getReloadInvocations());
    }

    @Test
    public void fixedStatusBarColour() {
        AppConfig.statusBarColor = "#336699";
        ActivityHost a = open();
        // A fixed colour from AppConfig is applied as soon as the activity starts.
        assertEquals(Color.parseColor("#336699"), a.getWindow().getStatusBarColor());
    }

    @Test
    public void statusBarColourTakenFromFinishedPage() {
        ActivityHost a = open();
        // Red is set first, so a white result can only come from the page-finished handler.
        a.getWindow().setStatusBarColor(Color.RED);
        // Robolectric draws no HTML: the page's white is its view's background.
        a.x5WebView.setBackgroundColor(Color.WHITE);
        // What the X5 engine calls when a page has finished (its own fallback adapter would also start the TBS core downloader).
        a.x5WebView.getWebViewClient().onPageFinished(a.x5WebView, "http://127.0.0.1:9/home");
        // A white bar with dark icons.
        assertEquals(Color.WHITE, a.getWindow().getStatusBarColor());
        assertEquals(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, a.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}

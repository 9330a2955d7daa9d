/*
 * Tests the launcher activity's start flow on Robolectric's paused clock. Each test sets
 * AppConfig, launches through BrowseTest.launch, then clicks views or advances the main looper and
 * checks visibilities and the last loaded URL. setUp saves the config and points homeUrls at a
 * loopback address. tearDown restores the config and clears PrefStore.entries and the cached
 * AppUtils.preferences, so a consent stored by one test never reaches the next.
 */
package app.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import app.config.AppConfig;
import app.dialog.AppUtils;
import app.dialog.PrefStore;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Start job: the launcher start page, its countdown/skip/logo, launch URLs, the privacy and policy panels, the notice. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Only the URL string is compared in these tests; nothing checks a page served from it.
     */
    static final String HOME = "http://127.0.0.1:9/home";
    /**
     * Opaque snapshot from BrowseTest.saveConfig, handed back unchanged to restoreConfig in
     * tearDown.
     */
    Object[] saved;

    @Before
    public void setUp() throws Exception {
        saved = BrowseTest.saveConfig();
        AppConfig.homeUrls = HOME;
    }

    @After
    public void tearDown() throws Exception {
        BrowseTest.restoreConfig(saved);
        PrefStore.entries.clear();
        // The consent and the X5 text size share one (hidden, empty) preference name: drop the cached store.
        AppUtils.preferences = null;
    }

    /**
     * Resolves the manifest's launcher intent, so tests start whatever activity the manifest
     * declares as launcher.
     */
    static ActivityHost launcher() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return BrowseTest.launch(launch);
    }

    /**
     * Moves the main looper's clock forward by ms and runs every task that falls due in that
     * window.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void countdownEndLoadsHomePageBuiltFromHomeUrls() {
        ActivityHost a = launcher();
        assertEquals(View.VISIBLE, a.startPage.getVisibility());
        assertEquals(View.VISIBLE, a.skipText.getVisibility());
        // Right after launch the countdown text is a single digit from 0 to 3.
        assertTrue(a.skipText.getText().toString().matches("[0-3]"));
        assertNull(BrowseTest.lastUrl(a));
        // 3100 ms lets the countdown run out, as the hidden start page and the loaded home URL
        // then confirm.
        idle(3100);
        assertEquals(View.GONE, a.startPage.getVisibility());
        assertEquals(View.VISIBLE, a.contentLayout.getVisibility());
        // The hash's digest name is hidden (""), so MessageDigest throws and the raw device id is appended.
        String device = Settings.Secure.getString(a.getContentResolver(), "") + a.getPackageName() + Build.SERIAL;
        assertEquals(HOME + "?" + device, a.homeUrl);
        assertEquals(a.homeUrl, BrowseTest.lastUrl(a));
    }

    @Test
    public void skipTextLoadsHomePageAtOnce() {
        ActivityHost a = launcher();
        a.skipText.performClick();
        assertEquals(View.GONE, a.startPage.getVisibility());
        assertEquals(a.homeUrl, BrowseTest.lastUrl(a));
    }

    @Test
    public void logoPicksOneHomeUrlAndJoinsWithAmpersand() {
        // Each URL already carries a query, so the one picked gets '&' rather than '?' before the
        // device string.
        AppConfig.homeUrls = "http://127.0.0.1:9/a?x=1,http://127.0.0.1:9/b?y=2";
        ActivityHost a = launcher();
        a.findViewById(2131230871).performClick();
        // Either URL may be picked, so the pattern accepts both; the actual URL is the failure
        // message.
        assertTrue(a.homeUrl, a.homeUrl.matches("http://127\\.0\\.0\\.1:9/(a\\?x=1|b\\?y=2)&.*"));
        assertEquals(a.homeUrl, BrowseTest.lastUrl(a));
    }

    @Test
    public void withoutStartPageHomeLoadsAtOnce() {
        AppConfig.showStartPage = false;
        ActivityHost a = launcher();
        assertEquals(View.GONE, a.startPage.getVisibility());
        assertTrue(BrowseTest.lastUrl(a).startsWith(HOME + "?"));
    }

    @Test
    public void launchAndNewIntentWithUrlLoadIt() {
        AppConfig.showStartPage = false;
        // With the start page off, an ACTION_VIEW data URI is loaded instead of the home page,
        // both at launch and through onNewIntent.
        ActivityHost a = BrowseTest.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1:9/link")));
        assertEquals("http://127.0.0.1:9/link", BrowseTest.lastUrl(a));
        a.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1:9/next")));
        assertEquals("http://127.0.0.1:9/next", BrowseTest.lastUrl(a));
    }

    // A stored consent value other than the (hidden, empty) accepted one shows the privacy panel instead of the countdown.
    static ActivityHost notYetAccepted() {
        // Seeds PrefStore with a value the code does not accept as consent.
        PrefStore.entries.put("", "declined");
        ActivityHost a = launcher();
        assertEquals(View.VISIBLE, a.privacyPanel.getVisibility());
        assertEquals(View.GONE, a.skipText.getVisibility());
        return a;
    }

    @Test
    public void privacyAcceptStoresConsentAndLoads() {
        ActivityHost a = notYetAccepted();
        a.findViewById(2131230897).performClick();
        assertEquals(View.GONE, a.privacyPanel.getVisibility());
        // Accepting writes the consent to both PrefStore and the activity's shared preferences.
        assertEquals("", PrefStore.entries.get(""));
        assertEquals("", a.getSharedPreferences("", 0).getString("", null));
        assertEquals(View.GONE, a.startPage.getVisibility());
        assertEquals(a.homeUrl, BrowseTest.lastUrl(a));
    }

    @Test
    public void privacyDeclineShowsMessageAndStays() {
        ActivityHost a = notYetAccepted();
        a.findViewById(2131230898).performClick();
        // The idle lets the posted toast appear before its text is read.
        idle(10);
        assertEquals(a.getString(2131492904), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, a.privacyPanel.getVisibility());
        assertNull(BrowseTest.lastUrl(a));
    }

    @Test
    public void policyLinksOpenPanelAndCloseHidesIt() {
        ActivityHost a = notYetAccepted();
        // Both links open the same panel; closing it between clicks checks that each link reopens
        // it on its own.
        for (int link : new int[]{2131230873, 2131230874}) {
            a.findViewById(link).performClick();
            assertEquals(View.VISIBLE, a.policyPanel.getVisibility());
            // The policy addresses are hidden strings (empty here): the panel loads "".
            assertEquals("", shadowOf(a.policyWebView).getLastLoadedUrl());
            a.findViewById(2131230853).performClick();
            assertEquals(View.GONE, a.policyPanel.getVisibility());
        }
    }

    /** The notice dialog, shown just before the licence check's activation dialog. */
    private static AlertDialog notice() {
        // Takes the next-to-last shown dialog, so at least two must have been shown, or get throws
        // IndexOutOfBoundsException. On the second launch the list also holds the first launch's
        // dialogs, but the new pair stays last.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        return (AlertDialog) shown.get(shown.size() - 2);
    }

    @Test
    public void noticeDialogOpensItsUrlOrCancels() {
        AppConfig.showNotice = true;
        AppConfig.noticeMessage = "Notice text";
        AppConfig.noticeUrl = "http://127.0.0.1:9/notice";
        ActivityHost a = launcher();
        AlertDialog dialog = notice();
        assertTrue(dialog.isShowing());
        assertEquals("Notice text", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
        assertFalse(dialog.isShowing());
        // The positive button starts an activity whose data is noticeUrl; getNextStartedActivity
        // also removes it from the shadow's queue.
        assertEquals(Uri.parse("http://127.0.0.1:9/notice"), shadowOf(a).getNextStartedActivity().getData());

        // A second launch shows a fresh notice dialog, which the negative button simply dismisses.
        launcher();
        AlertDialog second = notice();
        second.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(10);
        assertFalse(second.isShowing());
    }
}

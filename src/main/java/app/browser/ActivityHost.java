/*
 * Hosts a web-page browser shell whose look and behaviour are driven by static AppConfig flags.
 * onCreate sets up the window, reads a stored consent value to decide whether startup permissions
 * are requested at once, and wires the bars' buttons to listener objects that each carry an
 * integer action code. It can then show a notice, start an update check, run a license check and
 * display a start page with a privacy panel. Page work goes through loadUrl and related methods,
 * which pick either the X5WebView or the SystemWebView from the runtime type of webContainer.
 * Pending file-upload callbacks live in fields that onActivityResult and handleFileChooserResult
 * complete and then null out, and EventBus events on the main thread can load a URL or start a
 * popup countdown.
 */
package app.browser;

import app.webview.R;
import app.compat.NotchHelper;

import app.alert.DialogBuilder;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.browser.webview.SystemWebView;
import app.browser.webview.X5WebView;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;
import com.tencent.smtt.sdk.ValueCallback;
import com.umeng.commonsdk.UMConfigure;

import app.config.AppConfig;
import app.core.DialogParams;
import app.core.WebViewHandler;

import app.ui.PopupCountdownTimer;
import app.ui.ButtonListener2;
import app.ui.ButtonListener;
import app.ui.NavButtonListener;
import app.ui.CancelHandler;
import app.ui.EnterKeyListener;
import app.ui.SearchFocusListener;
import app.ui.SearchTextWatcher;
import app.ui.TouchBlockListener;
import app.ui.DownloadRunnable;
import app.ui.HideOnClickListener;
import app.ui.AlertBuilder;

import app.webview.ClickHandler;

import app.codec.TaskRunner;

import app.dialog.AnalyticsEvent;
import app.dialog.UpdateClickListener;
import app.dialog.UpdateChecker;
import app.dialog.CancelListener;
import app.dialog.AppUtils;
import app.dialog.PrefStore;

import app.util.ConfigHolder;

import app.permission.PermissionChecker;
import app.permission.PermissionRequester;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Views, web views and upload state are public fields, filled mostly in onCreate after
 * setContentView, so they are null before that point.
 */
public class ActivityHost extends Activity {
   public FrameLayout privacyPanel;
   public LinearLayout contentLayout;
   public EditText urlInput;
   public ImageButton backButton;
   public ImageButton forwardButton;
   public ImageButton exitButton;
   public ImageButton homeButton;
   public ImageButton reloadButton;
   public ImageView scanButton;
   public View downloadBar;
   public TextView skipText;
   public ViewGroup webContainer;
   public WebView policyWebView;
   public FrameLayout policyPanel;
   public Button startButton;
   public Button stopButton;
   /**
    * Set by checkStoragePermission and by onRequestPermissionsResult for request code 1, and read
    * as the latest known storage access state.
    */
   public boolean storageGranted = false;
   /**
    * Built with this activity. onCreate sends it message 1 after 10 ms, and onDestroy removes all
    * its pending callbacks and messages.
    */
   public final WebViewHandler handler = new WebViewHandler(this);
   public Button closeButton;
   /**
    * Self reference assigned at the start of onCreate and used by applyFullscreen and confirmExit;
    * it stays null until onCreate runs.
    */
   public ActivityHost activity;
   public TextView statusText;
   public PopupWindow rotatePopup;
   /**
    * Shown or hidden in onCreate from AppConfig.showStartPage, and always hidden by loadHomePage
    * once content is loaded.
    */
   public ViewGroup startPage;
   /**
    * Only one of the two web views is driven at a time. Each caller chooses it by testing whether
    * webContainer is an X5WebView and uses the system view otherwise.
    */
   public SystemWebView systemWebView;
   public X5WebView x5WebView;
   /**
    * Filled from the launching intent's data when it parses as a URL. loadHomePage loads it
    * instead of homeUrl when it is non-null.
    */
   public URL launchUrl;
   /**
    * Copied from CoreApplication when the instance is constructed, so it refers to whatever
    * handler that static held at that moment.
    */
   public final Handler mainHandler = CoreApplication.mainHandler;
   /**
    * Empty until loadHomePage replaces it with one configured entry plus a query parameter built
    * from a hashed device value.
    */
   public String homeUrl = "";
   /**
    * URI handed to the pending upload callback when request code 11 returns RESULT_OK in
    * onActivityResult.
    */
   public Uri cameraUri;
   /**
    * Pending single-file callback for the X5 web view; it is completed with one Uri or null and
    * then cleared.
    */
   public ValueCallback fileCallback;
   /**
    * Pending multi-file callback for the X5 web view. When both X5 callbacks are set it takes
    * precedence over fileCallback.
    */
   public ValueCallback filesCallback;
   /**
    * Pending multi-file callback for the system web view, used whenever webContainer is not an
    * X5WebView.
    */
   public android.webkit.ValueCallback systemFilesCallback;
   /**
    * The storage permission dialog currently shown. It is dismissed before a replacement is
    * created, so at most one stays on screen.
    */
   public AlertDialog permissionDialog;
   /**
    * Null until initProgressBar binds it and caps its range at 100.
    */
   public ProgressBar progressBar = null;
   /**
    * Two-entry array filled once by the static initializer, with each entry decoded through
    * decodeBase64Text and then TextCodec.decodeValue.
    */
   public static final String[] REQUIRED_PERMISSIONS;
   /**
    * Static, so its value is shared by every instance in the process. confirmExit compares it
    * against the current time for the two-second double-press window.
    */
   public static long lastBackPress = System.currentTimeMillis();

   static {
      // Only the two array assignments below have an effect; the other calls in this block throw
      // their results away.
      noop();
      TimeUnit.values();
      String[] values = new String[2];
      values[0] = TextCodec.decodeValue(decodeBase64Text(""));
      noop();
      ignore("", "");
      values[1] = TextCodec.decodeValue(decodeBase64Text(""));
      REQUIRED_PERMISSIONS = values;
      noop();
   }

   /**
    * Builds no state beyond the field initializers; the calls in the body have no effect on the
    * instance.
    */
   public ActivityHost() {
      noop();
      ignore("", "");
      noop();
   }

   /**
    * Runs in a fixed order. Window flags and orientation are set before setContentView, the
    * brought-to-front check returns before any view is bound, and the views are looked up before
    * their listeners are attached.
    */
   @Override
   public final void onCreate(Bundle bundle) {
      super.onCreate(bundle);
      this.activity = this;
      // Fullscreen mode lets the window extend past the screen decorations. On API 28 and later
      // NotchHelper also adjusts the cutout mode before the attributes are written back.
      if (AppConfig.fullscreen) {
         int sdk = Build.VERSION.SDK_INT;
         this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
         WindowManager.LayoutParams attributes = this.getWindow().getAttributes();
         if (sdk >= 28) {
            NotchHelper.applyCutoutMode(attributes);
         }

         this.getWindow().setAttributes(attributes);
      }

      noop();
      ignore("", "");
      // An empty colour string keeps the default status bar. Any other value goes through
      // Color.parseColor, which throws IllegalArgumentException for an unrecognised colour.
      if (!"".equals(AppConfig.statusBarColor)) {
         AppUtils.setStatusBarTone(this, Color.parseColor(AppConfig.statusBarColor));
      }

      noop();
      ignore("", "");
      if (!"".equals(AppConfig.orientation)) {
         noop();
         Parcel.obtain();
         // Only one decoded value selects portrait. Every other non-empty setting forces
         // landscape.
         this.setRequestedOrientation(decodeBase64Text("").equals(AppConfig.orientation) ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
      }

      // When the launcher brings an existing task to the front, this extra instance finishes at
      // once. It returns before setContentView, so no views, listeners or EventBus registration
      // are set up for it.
      if ((this.getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
         this.finish();
         noop();
         return;
      }

      // Looks up the consent value in PrefStore.entries and falls back to a decoded default when
      // the key is absent, so stored is never null here.
      Hashtable entries = PrefStore.entries;
      noop();
      Resources.getSystem();
      String key = TextCodec.decodeValue(decodeBase64Text(""));
      String stored;
      if (entries.containsKey(key)) {
         stored = (String)entries.get(key);
      } else {
         noop();
         stored = decodeBase64Text("");
      }

      noop();
      ignore("", "");
      // Consent counts as given when the stored value matches, and always when the start page is
      // disabled, because then there is no privacy panel to accept.
      boolean accepted = stored.equals(decodeBase64Text(""));
      if (!AppConfig.showStartPage) {
         accepted = true;
      }

      if (accepted) {
         // With consent already given, permissions are requested before the layout is inflated.
         // Otherwise this waits for the privacy panel.
         this.requestStartupPermissions();
      }

      this.setContentView(R.layout.activity_main);
      View popupView = this.getLayoutInflater().inflate(R.layout.rotate_popup, null);
      // A wrap-content popup that dismisses on outside touches. Its two buttons use action codes 3
      // and 6 of NavButtonListener.
      this.rotatePopup = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      this.rotatePopup.setOutsideTouchable(true);
      popupView.findViewById(R.id.rotate_landscape).setOnClickListener(new NavButtonListener(this, 3));
      popupView.findViewById(R.id.rotate_portrait).setOnClickListener(new NavButtonListener(this, 6));
      // EventBus throws if the same subscriber registers twice, so registration is guarded.
      // onDestroy unregisters it.
      if (!EventBus.getDefault().isRegistered(this)) {
         EventBus.getDefault().register(this);
      }

      Intent intent = this.getIntent();
      if (intent != null) {
         // A launch intent without data makes getData() return null. The resulting exception falls
         // into the bare catch and leaves launchUrl null, while a malformed URL only prints its
         // stack trace.
         try {
            String data = intent.getData().toString();
            this.launchUrl = new URL(data);
         } catch (MalformedURLException e) {
            e.printStackTrace();
         } catch (Exception e) {
         }
      }

      try {
         // Build.VERSION.SDK is the API level as a string. Any parse failure is ignored and
         // hardware acceleration is then simply not requested.
         if (Integer.parseInt(Build.VERSION.SDK) >= 11) {
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
         }
      } catch (Exception e) {
      }

      this.startPage = (ViewGroup)this.findViewById(R.id.start_page);
      this.contentLayout = (LinearLayout)this.findViewById(R.id.content_layout);
      // FLAG_SECURE stops screenshots and screen recording of this window.
      if (!AppConfig.allowScreenshot) {
         this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
      }

      this.backButton = (ImageButton)this.findViewById(R.id.back_button);
      this.forwardButton = (ImageButton)this.findViewById(R.id.forward_button);
      this.exitButton = (ImageButton)this.findViewById(R.id.exit_button);
      this.homeButton = (ImageButton)this.findViewById(R.id.home_button);
      this.urlInput = (EditText)this.findViewById(R.id.url_input);
      this.reloadButton = (ImageButton)this.findViewById(R.id.reload_button);
      this.scanButton = (ImageView)this.findViewById(R.id.scan_button);
      this.findViewById(R.id.title_bar).setVisibility(AppConfig.showTitleBar ? View.VISIBLE : View.GONE);
      this.findViewById(R.id.tool_bar).setVisibility(AppConfig.showToolBar ? View.VISIBLE : View.GONE);
      // Every toolbar button shares NavButtonListener and is told apart by its code: 4 for back, 5
      // for forward, 7 for reload, 8 for home, 9 for exit and 10 for scan.
      this.backButton.setOnClickListener(new NavButtonListener(this, 4));
      this.forwardButton.setOnClickListener(new NavButtonListener(this, 5));
      // Keys pressed in the address field go to EnterKeyListener, and focus and text changes go to
      // the search helpers with mode 0.
      this.urlInput.setOnKeyListener(new EnterKeyListener(this));
      this.reloadButton.setOnClickListener(new NavButtonListener(this, 7));
      this.urlInput.setOnFocusChangeListener(new SearchFocusListener(this, 0));
      this.urlInput.addTextChangedListener(new SearchTextWatcher(this, 0));
      this.homeButton.setOnClickListener(new NavButtonListener(this, 8));
      this.exitButton.setOnClickListener(new NavButtonListener(this, 9));
      this.scanButton.setOnClickListener(new NavButtonListener(this, 10));
      // Sent only after the views are bound, with a 10 ms delay. What message 1 does is decided
      // inside WebViewHandler.
      this.handler.sendEmptyMessageDelayed(1, 10L);
      if (AppConfig.showNotice) {
         String noticeMessage = AppConfig.noticeMessage;
         String noticeUrl = AppConfig.noticeUrl;
         boolean cancelable = AppConfig.noticeCancelable;
         // The notice's positive button goes to ClickHandler with the configured URL and code 2.
         // The cancelable setting is passed to CancelListener for the negative button.
         Dialog dialog = new AlertDialog.Builder(this).setTitle(this.getString(R.string.dialog_title)).setMessage(noticeMessage)
               .setCancelable(false).setNegativeButton(this.getString(R.string.cancel), new CancelListener(cancelable))
               .setPositiveButton(this.getString(R.string.ok), new ClickHandler(noticeUrl, 2, this)).create();
         if (!cancelable) {
            dialog.setCancelable(false);
         }

         dialog.show();
      }

      if (AppConfig.checkUpdate) {
         String updateUrl = AppConfig.updateUrl;
         boolean forceUpdate = AppConfig.forceUpdate;
         // On API levels above 21, asks for two permissions together whenever the first is not yet
         // granted, before the update check starts.
         if (Build.VERSION.SDK_INT > 21) {
            noop();
            Thread.currentThread();
            String permission = TextCodec.decodeValue(decodeBase64Text(""));
            if (PermissionChecker.check(this, permission) != PackageManager.PERMISSION_GRANTED) {
               noop();
               ignore("", "");
               PermissionRequester.request(this, new String[]{TextCodec.decodeValue(decodeBase64Text("")), permission});
            }
         }

         // UpdateChecker is a Runnable run on a new background thread, so onCreate does not wait
         // for its network work.
         UpdateChecker checker = new UpdateChecker(forceUpdate, this, updateUrl);
         (new Thread(checker)).start();
      }

      // Labelled block so the expired-license branch can break out and skip the toast and the
      // device checks that follow.
      licenseCheck:
      {
         if (AppConfig.licenseEnabled) {
            String licenseUrl = AppConfig.licenseUrl;
            String licenseKey = AppConfig.licenseKey;
            noop();
            SystemClock.uptimeMillis();
            String expiryKey = TextCodec.decodeValue(decodeBase64Text(""));
            noop();
            SystemClock.uptimeMillis();
            int configValue = ConfigHolder.value;
            SharedPreferences preferences = this.getPreferences(0);
            noop();
            ignore("", "");
            String activationKey = TextCodec.decodeValue(decodeBase64Text(""));
            noop();
            ignore("", "");
            // Date checks run only once an activation value has been stored. If the stored expiry
            // is now or in the past, a non-cancelable dialog appears whose only button is the
            // negative one (-2), handled by UpdateClickListener.
            if (!preferences.getString(activationKey, "").equals("")) {
               String expiry = this.getPreferences(0).getString(expiryKey, "");
               if ((new Date(expiry)).compareTo(new Date()) <= 0) {
                  AlertDialog dialog = (new AlertDialog.Builder(this)).create();
                  noop();
                  TimeUnit.values();
                  dialog.setMessage(TextCodec.decodeValue(decodeBase64Text("")));
                  noop();
                  ignore("", "");
                  dialog.setTitle(TextCodec.decodeValue(decodeBase64Text("")));
                  dialog.setCancelable(false);
                  UpdateClickListener listener = new UpdateClickListener(this, licenseUrl, licenseKey);
                  noop();
                  Resources.getSystem();
                  dialog.setButton(-2, TextCodec.decodeValue(decodeBase64Text("")), listener);
                  dialog.show();
                  break licenseCheck;
               }

               // A license that has not expired only shows a long toast, with the expiry date
               // formatted by a decoded SimpleDateFormat pattern between two decoded text pieces.
               noop();
               VelocityTracker.obtain();
               String prefix = TextCodec.decodeValue(decodeBase64Text(""));
               StringBuilder builder = new StringBuilder(prefix);
               noop();
               System.nanoTime();
               String pattern = TextCodec.decodeValue(decodeBase64Text(""));
               DateFormat format = new SimpleDateFormat(pattern);
               String storedExpiry = this.getPreferences(0).getString(expiryKey, "");
               StringBuilder builder1 = builder.append(format.format(new Date(storedExpiry)));
               noop();
               Parcel.obtain();
               Toast.makeText(this, builder1.append(TextCodec.decodeValue(decodeBase64Text(""))).toString(), 1).show();
            }

            // Separate from the expiry check. When the stored state matches, the copy dialog
            // appears only if the stored fingerprint differs from AppUtils.deviceFingerprint. Any
            // other state, including an empty one, always shows it.
            SharedPreferences preferences1 = this.getPreferences(0);
            noop();
            System.nanoTime();
            String state = preferences1.getString(TextCodec.decodeValue(decodeBase64Text("")), "");
            noop();
            ignore("", "");
            if (state.equals(decodeBase64Text(""))) {
               SharedPreferences preferences2 = this.getPreferences(0);
               noop();
               ignore("", "");
               if (!preferences2.getString(TextCodec.decodeValue(decodeBase64Text("")), "").equals(AppUtils.deviceFingerprint(this))) {
                  AppUtils.showCopyDialog(this, licenseUrl, licenseKey);
               }
            } else {
               AppUtils.showCopyDialog(this, licenseUrl, licenseKey);
            }
         }
      }

      // Start page visibility follows the flag directly, and loadHomePage hides the start page
      // later.
      this.startPage.setVisibility(AppConfig.showStartPage ? View.VISIBLE : View.GONE);
      (new EditText(this)).setOnTouchListener(new TouchBlockListener(0));
      this.statusText = (TextView)this.findViewById(R.id.download_text);
      this.startButton = (Button)this.findViewById(R.id.download_start);
      this.closeButton = (Button)this.findViewById(R.id.download_close);
      this.stopButton = (Button)this.findViewById(R.id.download_stop);
      this.downloadBar = this.findViewById(R.id.download_bar);
      // Screenshots are blocked again here under the same setting as earlier, so the flag is on
      // before the optional start-page setup.
      if (!AppConfig.allowScreenshot) {
         this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
      }

      // Without a start page, the privacy panel, policy views and skip text are never bound and
      // remain null.
      if (!AppConfig.showStartPage) {
         noop();
         return;
      }

      this.policyWebView = (WebView)this.findViewById(R.id.policy_web_view);
      this.privacyPanel = (FrameLayout)this.findViewById(R.id.privacy_panel);
      this.policyPanel = (FrameLayout)this.findViewById(R.id.policy_panel);
      TextView skip = (TextView)this.findViewById(R.id.skip_text);
      this.skipText = skip;
      // A first run without consent and with the splash ad enabled shows the privacy panel and
      // hides the skip text, so the user must answer the panel first.
      if (!accepted && AppConfig.showSplashAd) {
         if (skip != null) {
            skip.setVisibility(View.GONE);
         }

         View container = this.privacyPanel;
         if (container != null) {
            container.setVisibility(View.VISIBLE);
         }
      } else {
         View container = this.privacyPanel;
         if (container != null) {
            container.setVisibility(View.GONE);
         }

         // With consent given, a splash value that does not match the decoded marker starts a
         // fresh ActivityHost and finishes this one. The listener setup below still runs on the
         // finishing instance.
         if (AppConfig.showSplashAd) {
            Hashtable splashEntries = PrefStore.entries;
            noop();
            Thread.yield();
            String splashKey = TextCodec.decodeValue(decodeBase64Text(""));
            String splashValue;
            if (splashEntries.containsKey(splashKey)) {
               splashValue = (String)splashEntries.get(splashKey);
            } else {
               noop();
               ignore("", "");
               splashValue = decodeBase64Text("");
            }

            noop();
            if (!splashValue.equals(decodeBase64Text(""))) {
               this.startActivity(new Intent(this, ActivityHost.class));
               this.finish();
            }
         }
      }

      // Decline and accept use codes 11 and 12, the two policy links use 13 and 14, and closing
      // the policy panel uses 0. The logo and the skip text share HideOnClickListener with the
      // consent state.
      this.findViewById(R.id.privacy_decline).setOnClickListener(new NavButtonListener(this, 11));
      this.findViewById(R.id.privacy_accept).setOnClickListener(new NavButtonListener(this, 12));
      this.findViewById(R.id.logo).setOnClickListener(new HideOnClickListener(this, accepted, 0));
      this.findViewById(R.id.skip_text).setOnClickListener(new HideOnClickListener(this, accepted, 1));
      this.findViewById(R.id.policy_link_1).setOnClickListener(new NavButtonListener(this, 13));
      this.findViewById(R.id.policy_link_2).setOnClickListener(new NavButtonListener(this, 14));
      this.findViewById(R.id.policy_close).setOnClickListener(new NavButtonListener(this, 0));
      this.skipText.setVisibility(View.GONE);
      // The countdown and the configured skip button start only when no consent screen is pending,
      // meaning either the splash ad is off or consent was already given.
      if (!AppConfig.showSplashAd || accepted) {
         this.skipText.setVisibility(AppConfig.showSkipButton ? View.VISIBLE : View.GONE);
         new PopupCountdownTimer(this, 0).start();
      }

      noop();
   }

   /**
    * Reuses this instance for a new VIEW intent. Its data is loaded only once webContainer exists,
    * and intents arriving earlier are ignored. getIntent() still returns the original intent
    * because setIntent is not called.
    */
   @Override
   public final void onNewIntent(Intent intent) {
      if (intent != null && this.webContainer != null && intent.getData() != null) {
         this.loadUrl(intent.getData().toString());
      }

      noop();
   }

   /**
    * Offers camera, gallery and files in that order. ButtonListener with code 2 receives the
    * chosen index and CancelHandler handles dismissal, while the keyboard is hidden first so it
    * does not cover the dialog.
    */
   public final void showUploadChooser() {
      AppUtils.hideKeyboard(this);
      String[] items = new String[]{this.getString(R.string.upload_camera), this.getString(R.string.upload_gallery), this.getString(R.string.upload_files)};
      DialogBuilder builder = new DialogBuilder(this);
      ButtonListener listener = new ButtonListener(this, 2);
      DialogParams params = builder.params;
      params.items = items;
      params.itemListener = listener;
      params.cancelListener = new CancelHandler(this);
      builder.create().show();
      noop();
   }

   /**
    * Initialises the analytics SDK only when a key is configured. Permission requests run only
    * when askPermissions is on and the API level is above 21.
    */
   public final void requestStartupPermissions() {
      String umengKey = AppConfig.umengKey;
      noop();
      ignore("", "");
      boolean empty = umengKey.equals("");
      int missingFlag = 1;
      if (!empty) {
         UMConfigure.init(this, 1, null);
      }

      if (AppConfig.askPermissions && Build.VERSION.SDK_INT > 21) {
         String flags = AppConfig.permissionFlags;
         noop();
         Resources.getSystem();
         // Expects exactly four comma-separated booleans, and any other count requests nothing.
         // Boolean.parseBoolean treats only "true", in any letter case, as true.
         String[] parts = flags.split(",");
         ArrayList list = new ArrayList<>();
         int missing;
         // Every enabled group's permissions go into the list, granted or not, and the whole list
         // is requested once any one is missing. For "true,false,true,false" with the first pair
         // granted and the third ungranted, missing ends at 1 and three permissions are requested.
         if (parts.length == 4) {
            boolean first = Boolean.parseBoolean(parts[0]);
            boolean second = Boolean.parseBoolean(parts[1]);
            boolean third = Boolean.parseBoolean(parts[2]);
            boolean fourth = Boolean.parseBoolean(parts[3]);
            if (first) {
               noop();
               ignore("", "");
               String permission = TextCodec.decodeValue(decodeBase64Text(""));
               int state = PermissionChecker.check(this, permission);
               noop();
               SystemClock.elapsedRealtime();
               String permission2 = TextCodec.decodeValue(decodeBase64Text(""));
               if (state == 0 && PermissionChecker.check(this, permission2) == PackageManager.PERMISSION_GRANTED) {
                  missing = 0;
               } else {
                  missing = 1;
               }

               list.add(permission);
               list.add(permission2);
            } else {
               missing = 0;
            }

            if (second) {
               noop();
               Runtime.getRuntime();
               String permission = TextCodec.decodeValue(decodeBase64Text(""));
               // Once a group sets missing to 1, every later check keeps it at 1, because each
               // test starts with missing == 0.
               if (missing == 0 && PermissionChecker.check(this, permission) == PackageManager.PERMISSION_GRANTED) {
                  missing = 0;
               } else {
                  missing = 1;
               }

               list.add(permission);
            }

            if (third) {
               noop();
               ignore("", "");
               String permission = TextCodec.decodeValue(decodeBase64Text(""));
               if (missing == 0 && PermissionChecker.check(this, permission) == PackageManager.PERMISSION_GRANTED) {
                  missing = 0;
               } else {
                  missing = 1;
               }

               list.add(permission);
            }

            if (fourth) {
               noop();
               Parcel.obtain();
               String permission = TextCodec.decodeValue(decodeBase64Text(""));
               noop();
               ignore("", "");
               String permission2 = TextCodec.decodeValue(decodeBase64Text(""));
               missing = missing == 0 && PermissionChecker.check(this, permission2) == PackageManager.PERMISSION_GRANTED && PermissionChecker.check(this, permission) == PackageManager.PERMISSION_GRANTED ? 0 : missingFlag;
               list.add(permission2);
               list.add(permission);
            }
         } else {
            missing = 0;
         }

         if (missing != 0) {
            PermissionRequester.request(this, (String[])list.toArray(new String[0]));
         }
      }

      noop();
   }

   /**
    * Returns true when this method has taken charge of the URL, either through the in-page route
    * or a started download. It returns false when downloads are disabled, a header check rejects
    * the URL, or the probe fails.
    */
   public final boolean resolveUrl(Activity activity, String url) {
      if (!AppConfig.allowDownload) {
         AppUtils.showMessageOnUiThread(activity, activity.getString(R.string.download_disabled));
         return false;
      }

      noop();
      Resources.getSystem();
      // URLs with the first decoded prefix never touch the network. A user message is shown, and
      // if the second prefix also matches, a script containing the URL twice is posted to
      // webContainer through TaskRunner with code 1.
      if (url.startsWith(TextCodec.decodeValue(decodeBase64Text("")))) {
         AppUtils.showMessageOnUiThread(this, activity.getString(R.string.download_in_page));
         noop();
         TimeUnit.values();
         if (url.startsWith(TextCodec.decodeValue(decodeBase64Text("")))) {
            noop();
            Thread.yield();
            String prefix = TextCodec.decodeValue(decodeBase64Text(""));
            StringBuilder builder = new StringBuilder(prefix).append(url);
            noop();
            ignore("", "");
            StringBuilder builder1 = builder.append(TextCodec.decodeValue(decodeBase64Text(""))).append(url);
            noop();
            Executors.defaultThreadFactory();
            String script = builder1.append(TextCodec.decodeValue(decodeBase64Text(""))).toString();
            noop();
            TimeUnit.values();
            String scheme = TextCodec.decodeValue(decodeBase64Text(""));
            String command = new StringBuilder(scheme).append(script).toString();
            this.webContainer.post(new TaskRunner(this, 1, command));
         }

         return true;
      }

      try {
         // getHeaderFields makes the connection and blocks the calling thread until headers
         // arrive. Every exception, including a failed connection, is printed and returns false.
         HttpURLConnection connection = (HttpURLConnection)(new URL(url)).openConnection();
         noop();
         SystemClock.elapsedRealtime();
         connection.setRequestMethod("GET");
         Map<String, List<String>> headerFields = connection.getHeaderFields();
         noop();
         ignore("", "");
         List<String> checkedHeader = headerFields.get(TextCodec.decodeValue(decodeBase64Text("")));
         // A response without the first checked header, or with a value in it that contains the
         // decoded marker, is turned down and the connection closed.
         if (checkedHeader == null) {
            connection.disconnect();
            return false;
         }

         String checkedValues = checkedHeader.toString();
         noop();
         if (checkedValues.contains(TextCodec.decodeValue(decodeBase64Text("")))) {
            connection.disconnect();
            return false;
         }

         noop();
         ignore("", "");
         List<String> forwardedHeader = headerFields.get(TextCodec.decodeValue(decodeBase64Text("")));
         // When the second header is present, its list is stored through AppUtils.recordHeader
         // under this URL before the download starts.
         if (forwardedHeader != null) {
            AppUtils.recordHeader(url, forwardedHeader.toString());
         }

         connection.disconnect();
      } catch (Exception e) {
         e.printStackTrace();
         return false;
      }

      DownloadRunnable download = new DownloadRunnable(this, activity, url);
      // The download is started on the main thread. It runs inline when the current thread id
      // matches CoreApplication.mainThreadId and is posted to the main handler otherwise.
      if (CoreApplication.mainThreadId == android.os.Process.myTid()) {
         download.run();
      } else {
         CoreApplication.mainHandler.post(download);
      }

      return true;
   }

   /**
    * Tries to open the URL in another installed app. It queries activities for a decoded action
    * and category and launches the first one whose label contains any of three decoded substrings,
    * sending an explicit intent with the view action.
    */
   public static void openInOtherBrowser(Activity activity, String url) {
      PackageManager packageManager = activity.getPackageManager();
      noop();
      ignore("", "");
      String queryAction = TextCodec.decodeValue(decodeBase64Text(""));
      Intent query = new Intent(queryAction, null);
      noop();
      TimeUnit.values();
      query.addCategory(TextCodec.decodeValue(decodeBase64Text("")));
      List<ResolveInfo> list = packageManager.queryIntentActivities(query, PackageManager.MATCH_DEFAULT_ONLY);
      noop();
      Collections.emptySet();
      String viewAction = TextCodec.decodeValue(decodeBase64Text(""));
      if (list != null && list.size() > 0) {
         for (ResolveInfo info : list) {
            // Lowercasing with Locale.ROOT keeps the substring match from depending on the device
            // language's case rules.
            String label = packageManager.getApplicationLabel(info.activityInfo.applicationInfo).toString()
                  .toLowerCase(Locale.ROOT);
            noop();
            ignore("", "");
            if (!label.contains(TextCodec.decodeValue(decodeBase64Text("")))) {
               noop();
               if (!label.contains(TextCodec.decodeValue(decodeBase64Text("")))) {
                  noop();
                  Runtime.getRuntime();
                  if (!label.contains(TextCodec.decodeValue(decodeBase64Text("")))) {
                     continue;
                  }
               }
            }

            Intent target = new Intent();
            target.setAction(viewAction);
            target.setData(Uri.parse(url));
            ActivityInfo activityInfo = info.activityInfo;
            target.setClassName(activityInfo.packageName, activityInfo.name);
            activity.startActivity(target);
            noop();
            return;
         }
      }

      // When no listed app matches, a chooser opens only if some activity can handle the view
      // intent. Otherwise nothing happens and the user gets no message.
      Intent fallback = new Intent();
      fallback.setAction(viewAction);
      fallback.setData(Uri.parse(url));
      if (fallback.resolveActivity(activity.getPackageManager()) != null) {
         fallback.resolveActivity(activity.getPackageManager());
         activity.startActivity(Intent.createChooser(fallback, activity.getString(R.string.open_with)));
      }

      noop();
   }

   /**
    * Does nothing before webContainer is assigned. Errors from the web view are swallowed, and
    * focus moves to the container so key input goes to the page.
    */
   public final void loadUrl(String url) {
      try {
         ViewGroup container = this.webContainer;
         if (container == null) {
            noop();
            return;
         }

         if (container instanceof X5WebView) {
            this.x5WebView.loadUrl(url);
         } else {
            this.systemWebView.loadUrl(url);
         }

         this.webContainer.requestFocus();
      } catch (Exception e) {
      }

      noop();
   }

   /**
    * Shows the typed text in the address field, then tests four decoded substrings in order. The
    * first match loads its own decoded target, and text matching none of them loads nothing.
    */
   public final void searchOrLoad(String text) {
      this.urlInput.setText(text);
      noop();
      if (!text.contains(TextCodec.decodeValue(decodeBase64Text("")))) {
         noop();
         ignore("", "");
         if (!text.contains(TextCodec.decodeValue(decodeBase64Text("")))) {
            noop();
            Parcel.obtain();
            if (!text.contains(TextCodec.decodeValue(decodeBase64Text("")))) {
               noop();
               Locale.getDefault();
               if (text.contains(TextCodec.decodeValue(decodeBase64Text("")))) {
                  noop();
                  TimeUnit.values();
                  this.loadUrl(TextCodec.decodeValue(decodeBase64Text("")));
               }
            } else {
               noop();
               TimeUnit.values();
               this.loadUrl(TextCodec.decodeValue(decodeBase64Text("")));
            }
         } else {
            noop();
            TimeUnit.values();
            this.loadUrl(TextCodec.decodeValue(decodeBase64Text("")));
         }
      } else {
         noop();
         TimeUnit.values();
         this.loadUrl(TextCodec.decodeValue(decodeBase64Text("")));
      }

      noop();
   }

   /**
    * Needs setContentView to have run, because a missing progress view makes setMax fail. A
    * drawable that fails to load keeps the default look.
    */
   public final void initProgressBar() {
      this.progressBar = (ProgressBar)this.findViewById(R.id.progress);
      this.progressBar.setMax(100);

      try {
         this.progressBar.setProgressDrawable(this.getResources().getDrawable(R.drawable.progress_bar));
      } catch (Exception e) {
      }

      noop();
   }

   /**
    * Answering pending file callbacks with null tells the web view that the chooser was cancelled,
    * so the page's file input can open a chooser again. Each field is cleared so it is never
    * answered twice.
    */
   public final void cancelFileCallbacks() {
      if (this.webContainer instanceof X5WebView) {
         ValueCallback files = this.filesCallback;
         if (files != null) {
            files.onReceiveValue(null);
            this.filesCallback = null;
         }

         ValueCallback single = this.fileCallback;
         if (single != null) {
            single.onReceiveValue(null);
            this.fileCallback = null;
         }
      } else {
         android.webkit.ValueCallback systemFiles = this.systemFilesCallback;
         if (systemFiles != null) {
            systemFiles.onReceiveValue(null);
            this.systemFilesCallback = null;
         }
      }

      noop();
   }

   /**
    * Looks up the clipboard service by a decoded name, writes the current primary clip back, then
    * sets empty text. Any exception is ignored and the clipboard is left as it was.
    */
   public final void clearClipboard() {
      noop();
      Locale.getDefault();
      ClipboardManager clipboard = (ClipboardManager)this.getSystemService(TextCodec.decodeValue(decodeBase64Text("")));
      if (clipboard != null) {
         try {
            clipboard.setPrimaryClip(clipboard.getPrimaryClip());
            noop();
            Executors.defaultThreadFactory();
            clipboard.setText("");
         } catch (Exception e) {
         }
      }

      noop();
   }

   public final void checkX5Settings() {
      applyX5Settings();
   }

   /**
    * Acts only when the X5 extension is available. It passes a bundle of two booleans and one int,
    * 2, under decoded keys to a decoded misc method.
    */
   public final void applyX5Settings() {
      com.tencent.smtt.sdk.WebView webView = this.x5WebView;
      if (webView != null && webView.getX5WebViewExtension() != null) {
         Bundle bundle = new Bundle();
         noop();
         Collections.emptySet();
         bundle.putBoolean(TextCodec.decodeValue(decodeBase64Text("")), true);
         noop();
         ignore("", "");
         bundle.putBoolean(TextCodec.decodeValue(decodeBase64Text("")), false);
         noop();
         bundle.putInt(TextCodec.decodeValue(decodeBase64Text("")), 2);
         IX5WebViewExtension extension = this.x5WebView.getX5WebViewExtension();
         noop();
         ignore("", "");
         extension.invokeMiscMethod(TextCodec.decodeValue(decodeBase64Text("")), bundle);
      }

      noop();
   }

   /**
    * Completes the multi-file callback of whichever web view is active, but only for request code
    * 10000. A cancelled result or missing data delivers null.
    */
   public final void handleFileChooserResult(int requestCode, int resultCode, Intent data) {
      if (this.webContainer instanceof X5WebView) {
         if (requestCode != 10000 || this.filesCallback == null) {
            noop();
            return;
         }

         Uri[] uris;
         if (resultCode == RESULT_OK && data != null) {
            String dataString = data.getDataString();
            ClipData clipData = data.getClipData();
            // Multi-selection comes through ClipData, one Uri per item. A non-null data string
            // replaces that array with a single Uri, so picking three files gives three URIs only
            // when getDataString() is null.
            if (clipData != null) {
               uris = new Uri[clipData.getItemCount()];

               for (int index = 0; index < clipData.getItemCount(); index++) {
                  uris[index] = clipData.getItemAt(index).getUri();
               }
            } else {
               uris = null;
            }

            if (dataString != null) {
               uris = new Uri[]{Uri.parse(dataString)};
            }
         } else {
            uris = null;
         }

         this.filesCallback.onReceiveValue(uris);
         this.filesCallback = null;
      } else if (requestCode == 10000 && this.systemFilesCallback != null) {
         Uri[] uris;
         if (resultCode == RESULT_OK && data != null) {
            String dataString = data.getDataString();
            ClipData clipData = data.getClipData();
            if (clipData != null) {
               uris = new Uri[clipData.getItemCount()];

               for (int index = 0; index < clipData.getItemCount(); index++) {
                  uris[index] = clipData.getItemAt(index).getUri();
               }
            } else {
               uris = null;
            }

            if (dataString != null) {
               uris = new Uri[]{Uri.parse(dataString)};
            }
         } else {
            uris = null;
         }

         this.systemFilesCallback.onReceiveValue(uris);
         this.systemFilesCallback = null;
      }

      noop();
   }

   /**
    * Logs the request code, result code and data, then handles camera capture (code 11) before
    * chooser results (code 10000). Any RESULT_CANCELED first cancels every pending callback, so
    * the chooser branch below then finds none and returns early.
    */
   @Override
   public final void onActivityResult(int requestCode, int resultCode, Intent data) {
      noop();
      Runtime.getRuntime();
      String prefix = TextCodec.decodeValue(decodeBase64Text(""));
      StringBuilder builder = new StringBuilder(prefix).append(requestCode);
      noop();
      SystemClock.uptimeMillis();
      StringBuilder builder1 = builder.append(TextCodec.decodeValue(decodeBase64Text(""))).append(resultCode);
      noop();
      ignore("", "");
      String summary = builder1.append(TextCodec.decodeValue(decodeBase64Text(""))).append(data).toString();
      noop();
      VelocityTracker.obtain();
      Log.e("==", summary);
      // For a captured photo the X5 multi-file callback receives an array holding cameraUri. Only
      // when it is absent does the single-file callback get the bare Uri.
      if (resultCode == RESULT_OK) {
         if (this.webContainer instanceof X5WebView) {
            if (requestCode != 0 && requestCode == 11) {
               ValueCallback files = this.filesCallback;
               if (files != null) {
                  files.onReceiveValue(new Uri[]{this.cameraUri});
                  this.filesCallback = null;
               } else {
                  ValueCallback single = this.fileCallback;
                  if (single != null) {
                     single.onReceiveValue(this.cameraUri);
                     this.fileCallback = null;
                  }
               }
            }
         } else if (requestCode != 0 && requestCode == 11) {
            android.webkit.ValueCallback systemFiles = this.systemFilesCallback;
            if (systemFiles != null) {
               systemFiles.onReceiveValue(new Uri[]{this.cameraUri});
               this.systemFilesCallback = null;
            }
         }
      } else if (resultCode == RESULT_CANCELED) {
         this.cancelFileCallbacks();
      }

      // Chooser results go to handleFileChooserResult when a multi-file callback is pending. The
      // X5 single-file callback instead receives data.getData(), or null if the result was not OK.
      if (requestCode == 10000) {
         if (this.webContainer instanceof X5WebView) {
            if (this.fileCallback == null && this.filesCallback == null) {
               noop();
               return;
            }

            Uri uri = data != null && resultCode == RESULT_OK ? data.getData() : null;
            if (this.filesCallback != null) {
               this.handleFileChooserResult(requestCode, resultCode, data);
            } else {
               ValueCallback single = this.fileCallback;
               if (single != null) {
                  single.onReceiveValue(uri);
                  this.fileCallback = null;
               }
            }
         } else {
            if (this.systemFilesCallback == null) {
               noop();
               return;
            }

            if (data != null && resultCode == RESULT_OK) {
               data.getData();
            }

            if (this.systemFilesCallback != null) {
               this.handleFileChooserResult(requestCode, resultCode, data);
            }
         }
      }

      noop();
   }

   /**
    * Hides the title bar and tool bar only if the configuration shows them at all, and always
    * toggles the progress bar. The mask lets FLAG_FULLSCREEN be both set and cleared by the same
    * call.
    */
   public final void applyFullscreen(boolean fullscreen) {
      boolean showTitle = AppConfig.showTitleBar;
      if (showTitle) {
         this.findViewById(R.id.title_bar).setVisibility(!fullscreen ? View.VISIBLE : View.GONE);
      }

      if (AppConfig.showToolBar) {
         this.findViewById(R.id.tool_bar).setVisibility(!fullscreen ? View.VISIBLE : View.GONE);
      }

      this.findViewById(R.id.progress).setVisibility(!fullscreen ? View.VISIBLE : View.GONE);
      int flags = fullscreen ? WindowManager.LayoutParams.FLAG_FULLSCREEN : 0;
      this.activity.getWindow().setFlags(flags, WindowManager.LayoutParams.FLAG_FULLSCREEN);
      noop();
   }

   public final void loadHomePage() {
      // Several comma-separated home URLs give a random choice each call. For
      // "a.example,b.example", nextInt(2) picks index 0 or 1.
      String urls = this.homeUrl = AppConfig.homeUrls;
      noop();
      ignore(",", ",");
      if (urls.contains(",")) {
         String[] parts = this.homeUrl.split(",");
         this.homeUrl = parts[new Random().nextInt(parts.length)];
      }

      StringBuilder builder = new StringBuilder().append(this.homeUrl);
      String current = this.homeUrl;
      noop();
      SystemClock.uptimeMillis();
      String separator = "?";
      if (current.contains("?")) {
         noop();
         Resources.getSystem();
         separator = "&";
      }

      StringBuilder builder1 = builder.append(separator);
      noop();
      System.nanoTime();
      StringBuilder builder2 = builder1.append(TextCodec.decodeValue(decodeBase64Text("")));
      int configValue = ConfigHolder.value;
      ContentResolver contentResolver = this.getContentResolver();
      noop();
      ignore("", "");
      // The device value joins a decoded secure setting, the package name and Build.SERIAL.
      String deviceId = Settings.Secure.getString(contentResolver, TextCodec.decodeValue(decodeBase64Text("")))
            + this.getPackageName() + Build.SERIAL;

      try {
         noop();
         ViewConfiguration.getLongPressTimeout();
         Runtime.getRuntime();
         MessageDigest digest = MessageDigest.getInstance("");
         byte[] bytes = deviceId.getBytes();
         Thread.yield();
         byte[] hash = digest.digest(bytes);
         StringBuilder hex = new StringBuilder();

         // Each digest byte is masked with 0xff to drop the sign and written as two hex digits,
         // with a leading zero added for small bytes. For example 0x0A becomes "0a", and the first
         // ten characters are the first five bytes.
         for (int index = 0; index < hash.length; index++) {
            String part = Integer.toHexString(hash[index] & 0xff);
            if (part.length() < 2) {
               hex.append(0);
            }

            hex.append(part);
         }

         deviceId = hex.toString().substring(0, 10);
      } catch (NoSuchAlgorithmException e) {
         e.printStackTrace();
      }

      // homeUrl is rebuilt even when a launch URL exists, but the launch URL is the one loaded in
      // that case. The content layout is shown before loading and the start page is hidden
      // afterwards.
      this.homeUrl = builder2.append(deviceId).toString();
      this.contentLayout.setVisibility(View.VISIBLE);
      URL launch = this.launchUrl;
      if (launch == null) {
         this.loadUrl(this.homeUrl);
      } else {
         this.loadUrl(launch.toString());
      }

      this.startPage.setVisibility(View.GONE);
      noop();
   }

   @Subscribe(threadMode = ThreadMode.MAIN)
   public void message(AnalyticsEvent event) {
      int code = event.code;
      boolean portrait = CoreApplication.videoPortrait;
      // Both codes are checked on their own. Code 33221 loads the event's value, and code 332341
      // starts countdown mode 1.
      if (code == 33221) {
         this.loadUrl(event.value);
      }

      if (event.code == 332341) {
         (new PopupCountdownTimer(this, 1)).start();
      }

      noop();
   }

   @Override
   public final void onResume() {
      super.onResume();
      noop();
   }

   @Override
   public final void onPause() {
      super.onPause();
      noop();
   }

   /**
    * Pending handler messages are removed before the web view is destroyed, so no delayed message
    * reaches a torn-down page. Unregistering from EventBus stops further events arriving at this
    * instance.
    */
   @Override
   public final void onDestroy() {
      Handler messageHandler = this.handler;
      if (messageHandler != null) {
         messageHandler.removeCallbacksAndMessages(null);
      }

      ViewGroup container = this.webContainer;
      if (container != null) {
         if (container instanceof X5WebView) {
            this.x5WebView.destroy();
         } else {
            this.systemWebView.destroy();
         }
      }

      EventBus.getDefault().unregister(this);
      super.onDestroy();
      noop();
   }

   /**
    * ImageView.setAlpha(int) takes 0 to 255. 255 marks an available direction, and 120, about 47
    * percent opacity, dims one that is not.
    */
   public final void updateNavButtons() {
      if (this.webContainer instanceof X5WebView) {
         if (this.x5WebView.canGoBack()) {
            this.backButton.setAlpha(255);
         } else {
            this.backButton.setAlpha(120);
         }

         if (this.x5WebView.canGoForward()) {
            this.forwardButton.setAlpha(255);
         } else {
            this.forwardButton.setAlpha(120);
         }
      } else {
         if (this.systemWebView.canGoBack()) {
            this.backButton.setAlpha(255);
         } else {
            this.backButton.setAlpha(120);
         }

         if (this.systemWebView.canGoForward()) {
            this.forwardButton.setAlpha(255);
         } else {
            this.forwardButton.setAlpha(120);
         }
      }

      noop();
   }

   @Override
   public final boolean onKeyDown(int keyCode, KeyEvent event) {
      // Back is handled here only while a video is fullscreen. It clears that flag, restores the
      // configured orientation and fullscreen state, and then, if backNavigates is set, goes back
      // in history and consumes the key.
      if (keyCode == KeyEvent.KEYCODE_BACK && CoreApplication.videoFullscreen) {
         CoreApplication.videoFullscreen = false;
         String orientation = AppConfig.orientation;
         noop();
         ignore("", "");
         if (!"".equals(orientation)) {
            String current = AppConfig.orientation;
            noop();
            System.currentTimeMillis();
            this.setRequestedOrientation(decodeBase64Text("").equals(current) ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
         }

         this.applyFullscreen(AppConfig.fullscreen);
         if (AppConfig.backNavigates) {
            ViewGroup container = this.webContainer;
            if (container instanceof X5WebView) {
               if (container != null && this.x5WebView.canGoBack()) {
                  this.x5WebView.goBack();
                  // Button states are refreshed only on API 16 and later, which is compared
                  // against the parsed SDK string.
                  if (Integer.parseInt(Build.VERSION.SDK) >= 16) {
                     this.updateNavButtons();
                  }

                  return true;
               }

               return super.onKeyDown(keyCode, event);
            }

            if (container != null && this.systemWebView.canGoBack()) {
               this.systemWebView.goBack();
               if (Integer.parseInt(Build.VERSION.SDK) >= 16) {
                  this.updateNavButtons();
               }

               return true;
            }

            return super.onKeyDown(keyCode, event);
         }
      }

      return super.onKeyDown(keyCode, event);
   }

   /**
    * Moves back in the active web view's history when it can, and asks about exiting only when
    * there is no page left to go back to.
    */
   @Override
   public final void onBackPressed() {
      ViewGroup container = this.webContainer;
      if (container instanceof X5WebView) {
         if (container != null && this.x5WebView.canGoBack()) {
            this.x5WebView.goBack();
         } else {
            this.confirmExit();
         }
      } else if (container != null && this.systemWebView.canGoBack()) {
         this.systemWebView.goBack();
      } else {
         this.confirmExit();
      }

      noop();
   }

   public final void confirmExit() {
      if (!AppConfig.showExitDialog) {
         // A second back press within two seconds closes the app.
         if (System.currentTimeMillis() - lastBackPress > 2000L) {
            Toast.makeText(this.getApplicationContext(), this.getString(R.string.press_back_again), Toast.LENGTH_SHORT).show();
            lastBackPress = System.currentTimeMillis();
         } else {
            this.finish();
            Looper.getMainLooper();
            System.exit(0);
         }

         noop();
         return;
      }

      // With the exit dialog enabled, the OK button goes to ButtonListener code 3 and the stay
      // button to ButtonListener2 code 1.
      AlertBuilder alert = new AlertBuilder(this);
      alert.title = this.activity.getString(R.string.dialog_title);
      alert.message = this.getString(R.string.exit_confirm);
      String positiveText = this.activity.getString(R.string.ok);
      ButtonListener listener = new ButtonListener(this, 3);
      alert.positiveText = positiveText;
      alert.positiveListener = listener;
      String negativeText = this.getString(R.string.exit_stay);
      ButtonListener2 dismiss = new ButtonListener2(1);
      alert.negativeText = negativeText;
      alert.negativeListener = dismiss;
      alert.show();
      noop();
   }

   /**
    * Resets the flag and returns true only when access is already held. On API 30 and later that
    * means all-files access, from API 24 to 29 a runtime permission, and API 23 and below always
    * count as granted.
    */
   public final boolean checkStoragePermission() {
      this.storageGranted = false;
      int sdk = Build.VERSION.SDK_INT;
      if (sdk >= 30) {
         if (!Environment.isExternalStorageManager()) {
            AlertDialog dialog = this.permissionDialog;
            if (dialog != null) {
               dialog.dismiss();
               this.permissionDialog = null;
            }

            // The all-files dialog has cancel and OK buttons, with OK going to ButtonListener code
            // 0. The runtime-permission dialog below has only OK, going to code 1.
            DialogBuilder builder = new DialogBuilder(this);
            DialogParams params = builder.params;
            params.title = params.context.getText(R.string.dialog_title);
            params.message = params.context.getText(R.string.storage_permission);
            ButtonListener2 cancel = new ButtonListener2(0);
            params.negativeText = params.context.getText(R.string.cancel);
            params.negativeListener = cancel;
            ButtonListener confirm = new ButtonListener(this, 0);
            params.positiveText = params.context.getText(R.string.ok);
            params.positiveListener = confirm;
            (this.permissionDialog = builder.create()).show();
         } else {
            this.storageGranted = true;
         }
      } else if (sdk > 23) {
         noop();
         ignore("", "");
         if (PermissionChecker.check(this, TextCodec.decodeValue(decodeBase64Text(""))) != PackageManager.PERMISSION_GRANTED) {
            AlertDialog dialog = this.permissionDialog;
            if (dialog != null) {
               dialog.dismiss();
               this.permissionDialog = null;
            }

            DialogBuilder builder = new DialogBuilder(this);
            DialogParams params = builder.params;
            params.title = params.context.getText(R.string.dialog_title);
            params.message = params.context.getText(R.string.storage_permission);
            ButtonListener confirm = new ButtonListener(this, 1);
            params.positiveText = params.context.getText(R.string.ok);
            params.positiveListener = confirm;
            (this.permissionDialog = builder.create()).show();
         } else {
            this.storageGranted = true;
         }
      } else {
         this.storageGranted = true;
      }

      return this.storageGranted;
   }

   /**
    * Only request code 1 updates storageGranted. An empty result array, which happens when the
    * request is interrupted, and a denial both give false, and only the first entry is read.
    */
   @Override
   public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      boolean granted = true;
      if (requestCode == 1) {
         this.storageGranted = grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED ? false : granted;
      }

      noop();
   }

   /**
    * Returns true when the URL starts with any of four decoded prefixes tested in order, and false
    * otherwise.
    */
   public static boolean isWebScheme(ActivityHost host, String url) {
      noop();
      System.nanoTime();
      if (!url.startsWith(TextCodec.decodeValue(decodeBase64Text("")))) {
         noop();
         ignore("", "");
         if (!url.startsWith(TextCodec.decodeValue(decodeBase64Text("")))) {
            noop();
            System.nanoTime();
            if (!url.startsWith(TextCodec.decodeValue(decodeBase64Text("")))) {
               noop();
               System.nanoTime();
               if (!url.startsWith(TextCodec.decodeValue(decodeBase64Text("")))) {
                  return false;
               }
            }
         }
      }

      return true;
   }

   public static void openIntentUri(ActivityHost host, String url) {
      try {
         // Parses an intent-scheme URI into an Intent. Adding BROWSABLE and clearing the component
         // and selector means it can only reach activities that accept browsable intents through
         // their intent filters.
         Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
         intent.addCategory(Intent.CATEGORY_BROWSABLE);
         intent.setComponent(null);
         intent.setSelector(null);
         // Nothing handles the parsed intent, so fall back to a plain one carrying the URL.
         if (host.getPackageManager().resolveActivity(intent, 0) == null) {
            noop();
            ignore("", "");
            if (url.contains(TextCodec.decodeValue(decodeBase64Text("")))) {
               noop();
               ignore("", "");
               String action = TextCodec.decodeValue(decodeBase64Text(""));
               intent = new Intent(action);
               intent.setData(Uri.parse(url));
            } else {
               noop();
               ViewConfiguration.getPressedStateDuration();
               String action = TextCodec.decodeValue(decodeBase64Text(""));
               Uri uri = Uri.parse(url);
               intent = new Intent(action, uri);
            }
         }

         // Any parse or launch failure, such as no activity for the fallback intent, is caught and
         // logged under the tag "==" instead of crashing.
         host.startActivity(intent);
      } catch (Exception e) {
         noop();
         ignore("==", "==");
         Log.e("==", e.getMessage());
      }

      noop();
   }

   // Does nothing; kept as a filler call.
   public static void ignore(String first, String second) {
   }

   // Always returns an empty string; kept as a filler call.
   public static String noop() {
      return "";
   }

   // Decodes Base64 text and takes its second part, unescaping it; returns the input when decoding fails.
   public static String decodeBase64Text(String text) {
      // Base64 flag 0 is the DEFAULT mode. Bad input, or too few parts after the split, falls into
      // the catch and returns the argument unchanged.
      String value;
      try {
         ViewConfiguration.getLongPressTimeout();
         byte[] bytes = Base64.decode(text, 0);
         String decoded = new String(bytes);
         noop();
         ignore("", "");
         String[] parts = decoded.split("");
         Collections.emptyList();
         value = parts[1];
      } catch (Exception e) {
         noop();
         return text;
      }

      Resources.getSystem();
      noop();
      ignore("\\'", "\\'");
      noop();
      System.currentTimeMillis();
      // After the part is taken, escaped single quotes are turned back into plain ones before the
      // remaining replacements.
      String unescaped = value.replace("\\'", "'");
      ViewConfiguration.getPressedStateDuration();
      noop();
      noop();
      ignore("\n", "\n");
      String withBreaks = unescaped.replace("", "\n");
      SystemClock.elapsedRealtime();
      noop();
      Thread.currentThread();
      noop();
      Calendar.getInstance();
      String result = withBreaks.replace("", "");
      Calendar.getInstance();
      noop();
      return result;
   }
}

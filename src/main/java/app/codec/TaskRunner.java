/*
 * Runs one of several deferred actions when its run method is called. The integer kind picks the
 * action, and target and payload are its operands. What those operands are changes from case to
 * case, and each case casts them to the types it expects. The constructors only store the three
 * fields, so the work happens later, when the object is run or wrapped and posted to a handler.
 * Texts that are shown, matched or used as keys all come from decode, passed through
 * TextCodec.decodeValue. The actions cover event delivery, URL handling, web permission prompts,
 * saved-file notices, toasts, permission results, activity lifecycle bookkeeping, listener
 * delivery, task completion and font callbacks.
 */
package app.codec;

import app.webview.R;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.util.Log;
import android.view.ViewConfiguration;
import android.webkit.PermissionRequest;
import android.widget.Toast;

import app.browser.ActivityHost;
import app.browser.TextCodec;

import androidx.core.app.ActivityCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.util.Consumer;

import compat.ActivityLifecycleTracker;
import compat.RecreateHelper;

import app.alert.DialogBuilder;
import app.core.DialogParams;

import dispatch.ListenerRegistry;

import events.TaskEvent;
import jobs.TaskListener;
import jobs.TaskTracker;

import typeface.TaskWrapper;

import app.ui.ButtonListener2;
import app.ui.DialogClickHandler;
import app.ui.DownloadStarter;

import app.dialog.AppUtils;
import util.PendingPostQueue;

import app.webview.BrowserChromeClient;
import app.webview.WebViewChromeHandler;

import app.worker.BackgroundTask;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.LinkedList;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public final class TaskRunner implements Runnable {
    /**
     * Selects the branch in run. Values 0 to 14 have their own case, and any other value, negative
     * ones included, falls to the default case, where payload must be a Consumer.
     */
    public final int kind;
    public final Object target;
    public final Object payload;

    /**
     * Builds a kind 0 task that owns a fresh PendingPostQueue as its payload. Each run polls
     * exactly one entry from it, so something must be enqueued there before every run.
     */
    public TaskRunner(EventBus eventBus) {
        this.kind = 0;
        this.target = eventBus;
        this.payload = new PendingPostQueue(9, false);
        blank();
    }

    /**
     * Stores the operands as given; nothing is checked until run casts them for the chosen kind.
     */
    public TaskRunner(Object target, int kind, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
        blank();
    }

    /**
     * Takes payload before target but fills the same three fields as the three-argument
     * constructor; the boolean plays no part.
     */
    public TaskRunner(Object payload, Object target, int kind, boolean synthetic) {
        this.kind = kind;
        this.payload = payload;
        this.target = target;
        blank();
    }

    // Base64-decodes the input, takes its second segment and undoes the escaping; returns the input unchanged if that fails.
    public static String decode(String encoded) {
        String basicSplit;
        try {
            TimeUnit.values();
            // Base64.DEFAULT accepts standard Base64 with or without line breaks. Malformed input
            // throws IllegalArgumentException, which the catch below turns into returning the
            // input as it was.
            byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
            Parcel.obtain();
            String str = new String(bytes);
            blank();
            noop("", "");
            // Index 1 needs at least two segments. With fewer, the ArrayIndexOutOfBoundsException
            // is caught and the original text is returned.
            basicSplit = str.split("")[1];
        } catch (Exception e) {
            blank();
            return encoded;
        }
        // The steps from here on sit outside the try, so only the Base64 and split failures fall
        // back to the input.
        SystemClock.elapsedRealtime();
        blank();
        ViewConfiguration.getPressedStateDuration();
        blank();
        Thread.currentThread();
        // Turns the escaped apostrophe sequence back into a plain apostrophe before the newline
        // and removal replacements run.
        String unescaped = basicSplit.replace("\\'", "'");
        Resources.getSystem();
        blank();
        Runtime.getRuntime();
        blank();
        noop("\n", "\n");
        String decodedSplit = unescaped.replace("", "\n");
        Executors.defaultThreadFactory();
        blank();
        ViewConfiguration.getPressedStateDuration();
        blank();
        ViewConfiguration.getLongPressTimeout();
        String result = decodedSplit.replace("", "");
        Collections.emptyList();
        blank();
        return result;
    }

    // Filler call without effect.
    public static String blank() {
        return "";
    }

    // Filler call without effect.
    public static void noop(String first, String second) {}

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                // poll removes the head entry, and null means the queue was empty when this run
                // started.
                PendingPost pendingPost = ((PendingPostQueue) this.payload).poll();
                if (pendingPost == null) {
                    blank();
                    noop("", "");
                    String message = TextCodec.decodeValue(decode(""));
                    // Running without a queued post counts as a usage error, so it throws instead
                    // of returning quietly.
                    throw new IllegalStateException(message);
                }
                ((EventBus) this.target).invokeSubscriber(pendingPost);
                blank();
                return;
            }
            case 1: {
                ((ActivityHost) this.target).loadUrl((String) this.payload);
                blank();
                return;
            }
            case 2: {
                // If the host cannot resolve the URL, this same task is wrapped as BackgroundTask
                // kind 10 and posted to the host's mainHandler. The follow-up then runs on that
                // handler's thread rather than here.
                PermissionCallback callback = (PermissionCallback) this.target;
                if (!((ActivityHost) callback.target).resolveUrl(((ActivityHost) callback.target).activity, (String) this.payload)) {
                    ActivityHost host = ((ActivityHost) callback.target);
                    host.mainHandler.post(new BackgroundTask(10, this));
                }
                blank();
                return;
            }
            case 3: {
                // Same pattern as case 2, but the host comes from the DownloadStarter and the
                // follow-up is BackgroundTask kind 11.
                DownloadStarter starter = (DownloadStarter) this.target;
                if (!starter.host.resolveUrl(starter.host.activity, (String) this.payload)) {
                    ActivityHost host = starter.host;
                    host.mainHandler.post(new BackgroundTask(11, this));
                }
                blank();
                return;
            }
            case 4: {
                PermissionRequest request = (PermissionRequest) this.payload;
                String[] permissions = request.getResources();
                BrowserChromeClient client = (BrowserChromeClient) this.target;
                int length = permissions.length;
                blank();
                noop("", "");
                String permission = "";
                // Each resource is tested by two blocks in turn, and a matching block overwrites
                // permission. A later resource can therefore replace a value set by an earlier
                // one. For example, with resources A then B, where only A matches, the value set
                // for A survives because B assigns nothing.
                for (int i = 0; i < length; i = i + 1) {
                    String resource = permissions[i];
                    blank();
                    ViewConfiguration.getPressedStateDuration();
                    if (!resource.contains(TextCodec.decodeValue(decode("")))) {
                        blank();
                        ViewConfiguration.getPressedStateDuration();
                        if (resource.contains(TextCodec.decodeValue(decode("")))) {
                            blank();
                            noop("", "");
                            permission = TextCodec.decodeValue(decode(""));
                        }
                    } else {
                        blank();
                        noop("", "");
                        permission = TextCodec.decodeValue(decode(""));
                    }

                    blank();
                    noop("", "");
                    if (!resource.contains(TextCodec.decodeValue(decode("")))) {
                        blank();
                        noop("", "");
                        if (resource.contains(TextCodec.decodeValue(decode(""))) != true) {
                            // continue skips only this resource's final assignment, so a value set
                            // by the first block for it is kept.
                            continue;
                        }
                    }
                    blank();
                    noop("", "");
                    permission = TextCodec.decodeValue(decode(""));
                }
                // An empty permission means no resource matched. The request is then granted in
                // full at once, with no runtime prompt.
                if (!"".equals(permission)) {
                    // The PermissionCallback of kind 18 carries the original request, so it can be
                    // answered after the user responds to the runtime prompt.
                    AppUtils.requestPermissions(client.state.hostActivity, new PermissionCallback(18, request), permission);
                } else {
                    request.grant(request.getResources());
                }
                blank();
                return;
            }
            case 5: {
                // Same scan as case 4, but for the second WebView engine's request type. The
                // activity comes from handler.controller, and the callback kind is 19.
                com.tencent.smtt.export.external.interfaces.PermissionRequest request = (com.tencent.smtt.export.external.interfaces.PermissionRequest) this.payload;
                String[] strArr = request.getResources();
                WebViewChromeHandler handler = (WebViewChromeHandler) this.target;
                int length2 = strArr.length;
                blank();
                Thread.yield();
                String permissionToUse = "";
                for (int i2 = 0; i2 < length2; i2 = i2 + 1) {
                    String str = strArr[i2];
                    blank();
                    noop("", "");
                    if (!str.contains(TextCodec.decodeValue(decode("")))) {
                        blank();
                        noop("", "");
                        if (str.contains(TextCodec.decodeValue(decode("")))) {
                            blank();
                            Collections.emptyList();
                            permissionToUse = TextCodec.decodeValue(decode(""));
                        }
                    } else {
                        blank();
                        Collections.emptyList();
                        permissionToUse = TextCodec.decodeValue(decode(""));
                    }

                    blank();
                    TimeUnit.values();
                    if (!str.contains(TextCodec.decodeValue(decode("")))) {
                        blank();
                        noop("", "");
                        if (str.contains(TextCodec.decodeValue(decode(""))) != true) {
                            continue;
                        }
                    }
                    blank();
                    noop("", "");
                    permissionToUse = TextCodec.decodeValue(decode(""));
                }
                if ("".equals(permissionToUse) != true) {
                    AppUtils.requestPermissions(handler.controller.activity, new PermissionCallback(19, request), permissionToUse);
                } else {
                    request.grant(request.getResources());
                }
                blank();
                return;
            }
            case 6: {
                File file = (File) this.target;
                Uri androidUri = Uri.parse(file.getAbsolutePath());
                blank();
                noop("", "");
                String action = TextCodec.decodeValue(decode(""));
                Intent intent2 = new Intent(action, androidUri);
                Context context = (Context) this.payload;
                context.sendBroadcast(intent2);
                DialogBuilder builder = new DialogBuilder(context);
                DialogParams params = builder.params;
                params.title = params.context.getText(R.string.dialog_title);
                // The File is formatted through its toString, so the message shows the path it was
                // built with.
                params.message = String.format(context.getString(R.string.open_saved), file);
                ButtonListener2 negativeListener = new ButtonListener2(5);
                params.negativeText = params.context.getText(R.string.cancel);
                params.negativeListener = negativeListener;
                // The positive listener receives this task, which lets it reach both the file in
                // target and the context in payload.
                DialogClickHandler positiveListener = new DialogClickHandler(1, this);
                params.positiveText = params.context.getText(R.string.ok);
                params.positiveListener = positiveListener;
                Dialog create = builder.create();
                // The dialog cannot be dismissed with Back or by touching outside, so it closes
                // only through one of its two buttons.
                create.setCancelable(false);
                create.show();
                blank();
                return;
            }
            case 7: {
                // The roles are swapped from case 6: here target holds the text and payload holds
                // the Context.
                Toast.makeText((Context) this.payload, (String) this.target, Toast.LENGTH_LONG).show();
                blank();
                return;
            }
            case 8: {
                String[] permissionsToRequest = (String[]) this.payload;
                // An empty permission array gives an empty result array, and the activity callback
                // is still called.
                int[] grantResults = new int[permissionsToRequest.length];
                Activity topActivity = (Activity) this.target;
                PackageManager pm = topActivity.getPackageManager();
                String packageName = topActivity.getPackageName();
                int permissionCount = permissionsToRequest.length;
                for (int i3 = 0; i3 < permissionCount; i3++) {
                    // The results come from the current grant state through
                    // PackageManager.checkPermission, so no system prompt is shown.
                    grantResults[i3] = pm.checkPermission(permissionsToRequest[i3], packageName);
                }
                ((ActivityCompat.OnRequestPermissionsResultCallback) topActivity).onRequestPermissionsResult(1, permissionsToRequest, grantResults);
                blank();
                return;
            }
            // Records target as the token of the activity being recreated, overwriting any earlier
            // value.
            case 9: {
                ((ActivityLifecycleTracker) this.payload).currentlyRecreatingToken = this.target;
                blank();
                return;
            }
            case 10: {
                Application application = (Application) this.payload;
                ActivityLifecycleTracker tracker = (ActivityLifecycleTracker) this.target;
                Collections.emptySet();
                // After this the tracker gets no further lifecycle callbacks from this
                // Application.
                application.unregisterActivityLifecycleCallbacks(tracker);
                blank();
                return;
            }
            case 11: {
                Object token = this.target;
                Object activityThread = this.payload;
                try {
                    // The three-parameter method is preferred, and the two-parameter one is used
                    // only when it is null. In both calls, target is passed as the first argument
                    // and Boolean.FALSE as the second.
                    Method method = RecreateHelper.performStopActivity3ParamsMethod;
                    if (method != null) {
                        Object[] objArr = new Object[3];
                        objArr[0] = token;
                        objArr[1] = Boolean.FALSE;
                        blank();
                        Looper.getMainLooper();
                        objArr[2] = TextCodec.decodeValue(decode(""));
                        Resources.getSystem();
                        method.invoke(activityThread, objArr);
                    } else {
                        Method method2 = RecreateHelper.performStopActivity2ParamsMethod;
                        Object[] objArr2 = new Object[2];
                        objArr2[0] = token;
                        objArr2[1] = Boolean.FALSE;
                        Collections.emptySet();
                        // If this method is also null, invoke throws NullPointerException. That is
                        // a subclass of RuntimeException, so the filter below lets it pass without
                        // rethrowing or logging.
                        method2.invoke(activityThread, objArr2);
                    }
                } catch (RuntimeException e) {
                    // Only plain RuntimeExceptions with a matching message are passed on.
                    if (e.getClass() == RuntimeException.class && e.getMessage() != null) {
                        String message = e.getMessage();
                        blank();
                        Collections.emptyList();
                        // Any other RuntimeException ends here without being rethrown or logged.
                        // This includes subclasses such as IllegalArgumentException and plain ones
                        // with a different message.
                        if (message.startsWith(TextCodec.decodeValue(decode("")))) {
                            throw e;
                        }
                    }
                } catch (Throwable th) {
                    // Reached by checked failures, such as InvocationTargetException wrapping an
                    // exception from inside the invoked method; these are logged and never
                    // rethrown.
                    blank();
                    System.currentTimeMillis();
                    String tag = TextCodec.decodeValue(decode(""));
                    blank();
                    noop("", "");
                    Log.e(tag, TextCodec.decodeValue(decode("")), th);
                }
                blank();
                return;
            }
            case 12: {
                ListenerRegistry registry = (ListenerRegistry) this.target;
                Object task = this.payload;
                blank();
                String key = TextCodec.decodeValue(decode(""));
                // This first read takes no lock. Only when it finds nothing is the map read again
                // under a lock.
                LinkedList linkedList = (LinkedList) registry.listeners.get(key);
                if (linkedList == null) {
                    // intern returns one shared String for equal contents, so every thread locking
                    // on this key uses the same monitor.
                    synchronized (key.intern()) {
                        linkedList = (LinkedList) registry.listeners.get(key);
                    }
                }
                // If no list exists under the key even after the locked read, the task is dropped
                // with no delivery.
                if (linkedList != null) {
                    ListenerRegistry.deliver(linkedList, task);
                }
                blank();
                return;
            }
            case 13: {
                TaskTracker tracker = (TaskTracker) this.target;
                TaskListener listener = (TaskListener) tracker.owner.listener;
                TaskEvent event = (TaskEvent) this.payload;
                // The listener is called before the id leaves activeIds, so during onEvent the
                // task still counts as active.
                listener.onEvent(event);
                // Integer.valueOf makes this remove(Object), which removes by value. A bare int
                // would call remove(int) on a List and remove by index.
                tracker.activeIds.remove(Integer.valueOf(event.id));
                blank();
                return;
            }
            case 14: {
                TaskWrapper wrapper = (TaskWrapper) this.payload;
                ResourcesCompat.FontCallback callback = (ResourcesCompat.FontCallback) wrapper.callback;
                // With no callback attached, the retrieved Typeface in target is dropped.
                if (callback != null) {
                    callback.onFontRetrieved((Typeface) this.target);
                }
                blank();
                return;
            }
            // Handles every kind outside 0 to 14: payload must be a Consumer, and it receives
            // target.
            default: {
                ((Consumer) this.payload).accept(this.target);
                blank();
            }
        }
    }
}

/*
 * Runs one deferred step chosen by the integer kind fixed at construction, casting target to the
 * type that kind expects. The steps cover ending a pull-to-refresh, driving list auto-scroll, idle
 * connection cleanup, back-press and lifecycle handling, toasts and view updates, decoding a QR
 * code from an image file, and launching a queued download. The kind and target must match; a
 * target of another type fails with ClassCastException inside run. Kind 16 goes to process, which
 * moves a DownloadManager from status 10 to 11 under its lock, enqueues its request and asks the
 * response cache to launch it, reporting failures as events through the dispatcher queue. Kind 1
 * reposts itself on every animation frame until the scroller stops, and decodeString turns encoded
 * payloads into the text used for log and error messages.
 */
package app.worker;

import app.webview.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import app.codec.PermissionCallback;
import app.codec.TaskRunner;
import app.browser.ActivityHost;
import app.browser.TextCodec;
import app.webview.camera.activity.CameraActivity;
import app.core.DownloadUtils;
import app.dialog.AppUtils;
import app.download.DownloadManager;
import app.download.DownloadRequest;
import app.download.DownloadTask;
import app.download.RegistryHolder;
import app.download.ResponseCache;
import app.download.ResponseHandler;
import app.download.TaskDispatcher;
import app.download.TaskRegistry;
import app.drawable.LoadingDrawable;
import events.TaskEvent;
import app.job.WorkItem;
import app.queue.CacheQueue;
import app.queue.ConnectionCleaner;
import com.google.zxing.qrcode.QRCodeReader;
import app.scroll.AutoScroller;
import app.scroll.ScrollState;
import app.ui.ClickHandler;
import app.ui.DownloadStarter;
import app.ui.PullRefreshHandler;
import app.widget.TintCheckBox;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.AnimationUtils;

import androidx.activity.ComponentActivity;
import androidx.appcompat.widget.ActionMenuPresenter;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.core.widget.ListViewCompat;
import androidx.lifecycle.ProcessLifecycleOwner;

import decode.BitmapLuminanceSource;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Runnable that performs one of several deferred actions, selected by {@code kind}.
 */
public final class BackgroundTask implements Runnable {
    /**
     * Selects the branch taken in run and in equals; values 0 to 16 have their own cases, and any
     * other value falls to the default branch.
     */
    public final int kind;
    /**
     * Cast to a different type in each branch, so the caller must pass the object that kind
     * expects.
     */
    public final Object target;

    public BackgroundTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
        marker();
    }

    /**
     * Always builds kind 17, which run handles in its default branch; the int argument is not
     * stored.
     */
    public BackgroundTask(WorkItem item, int i3) {
        this.kind = 17;
        this.target = item;
        marker();
    }

    /** Launches the pending download unless its status changed or it is already registered. */
    private final void process() {
        // Only reached from kind 16, so target is a DownloadManager.
        DownloadManager task = (DownloadManager) this.target;
        launch: {
            // Status 10 is the only state from which a launch proceeds; any other status is logged
            // with the task id and status, and nothing else happens.
            if (task.status != 10) {
                marker();
                Resources.getSystem();
                DownloadUtils.log(task,
                        TextCodec.decodeValue(decodeString("x5jDvMST7p+Ix5zEk3c3ekhsTVNGWVdIRWcwaHBaMmdnWTI5dVkzVnljbVZ1ZENCallYVnpaU3dnZEdocGN5QjBZWE5ySUNWa0lIZHBiR3dnYm05MElITjBZWEowTENCaVpXTmhkWE5sSUhSb1pTQnZaaUJ6ZEdGMGRYTWdhWE51WENkMElIUnZUR0YxYm1Ob1VHOXZiRG9nSldSaFljU0Q3cCtJeDVyRWhRPT3un4jHnMSTw7plxJU=")),
                        task.getId(), task.status);
            } else {
                DownloadRequest request = task.request;
                // The registry holds requests that are already running; a request it already has
                // skips the whole launch without logging.
                TaskRegistry registry = RegistryHolder.instance.get();
                try {
                    if (!registry.has(request)) {
                        Object lock = task.lock;
                        // Status is checked again under the task lock because another thread may
                        // change it after the first check; setting 11 in the same block makes the
                        // check and the transition one step, so only one caller gets past it.
                        synchronized (lock) {
                            if (task.status != 10) {
                                marker();
                                TimeUnit.values();
                                DownloadUtils.log(task,
                                        TextCodec.decodeValue(decodeString("Y8WrxIHun4jHnMSTWW1iRWgyRmh4SU5JYVdkb0lHTnZibU4xY25KbGJuUWdZMkYxYzJVc0lIUm9hWE1nZEdGemF5QWxaQ0IzYVd4c0lHNXZkQ0J6ZEdGeWRDd2dkR2hsSUhOMFlYUjFjeUJqWVc1Y0ozUWdZWE56YVdkdUlIUnZJSFJ2Um1sc1pVUnZkMjVzYjJGa1UyVnlkbWxqWlN3Z1ltVmpZWFZ6WlNCMGFHVWdjM1JoZEhWeklHbHpibHduZENCMGIweGhkVzVqYUZCdmIydzZJQ1ZrWVdIRWc4ZVl4NXpFaHc9Pe6fiMecxJPDvGLEgw==")),
                                        task.getId(), task.status);
                                // Leaves the labelled block at once, so nothing is enqueued or
                                // launched for this task.
                                break launch;
                            }
                            task.status = 11;
                        }
                        CacheQueue queue = TaskDispatcher.queue;
                        // The request is enqueued before the launch, so a failure event dispatched
                        // later can find it in the queue.
                        queue.enqueue(request);
                        int id = request.getId();
                        String path = request.path;
                        boolean pathIsDir = request.pathIsDirectory;
                        String fileName = request.fileName;
                        int mode = DownloadUtils.mode;
                        // Resolves the target path: a null path gives null; a directory path with
                        // a file name is joined, for example "/dl" and "a.zip"; a directory path
                        // without a file name gives null; a file path is kept as it is.
                        if (path != null) {
                            if (pathIsDir) {
                                if (fileName != null) {
                                    path = DownloadUtils.joinPath(path, fileName);
                                } else {
                                    path = null;
                                }
                            }
                        } else {
                            path = null;
                        }
                        // When isReused reports true, no launch is attempted and the request stays
                        // enqueued.
                        if (!DownloadUtils.isReused(id, path, false, true)) {
                            ResponseCache binding = ResponseHandler.cache;
                            String url = request.url;
                            String requestPath = request.path;
                            boolean requestPathIsDir = request.pathIsDirectory;
                            int progressInterval = request.progressInterval;
                            // The launch gets the raw request path and directory flag, not the
                            // resolved path computed above.
                            boolean launched = binding.launch(url, requestPath, requestPathIsDir, progressInterval);
                            // Status -2 can be set by another thread while the launch runs; the
                            // task is then logged and, if the launch went through, paused by id so
                            // that the pause still takes effect.
                            if (task.status == -2) {
                                marker();
                                note("Y8WrxIPun4jHnMSTN3ArSXg1akVpV0ZoeElOSWFXZG9JR052Ym1OMWNuSmxiblFnWTJGMWMyVXNJSFJvYVhNZ2RHRnpheUFsWkNCM2FXeHNJR0psSUhCaGRYTmxaQ3hpWldOaGRYTmxJRzltSUhSb1pTQnpkR0YwZFhNZ2FYTWdjR0YxYzJWa0xDQnpieUIwYUdVZ2NHRjFjMlVnWVdOMGFXOXVJRzExYzNRZ1ltVWdZWEJ3YkdsbFpHRmh4SU5seDViRWlRPT3un4jHnMSTw7zDusSF",
                                        "Y8WrxIPun4jHnMSTN3ArSXg1akVpV0ZoeElOSWFXZG9JR052Ym1OMWNuSmxiblFnWTJGMWMyVXNJSFJvYVhNZ2RHRnpheUFsWkNCM2FXeHNJR0psSUhCaGRYTmxaQ3hpWldOaGRYTmxJRzltSUhSb1pTQnpkR0YwZFhNZ2FYTWdjR0YxYzJWa0xDQnpieUIwYUdVZ2NHRjFjMlVnWVdOMGFXOXVJRzExYzNRZ1ltVWdZWEJ3YkdsbFpHRmh4SU5seDViRWlRPT3un4jHnMSTw7zDusSF");
                                DownloadUtils.log(task,
                                        TextCodec.decodeValue(decodeString("Y8WrxIPun4jHnMSTN3ArSXg1akVpV0ZoeElOSWFXZG9JR052Ym1OMWNuSmxiblFnWTJGMWMyVXNJSFJvYVhNZ2RHRnpheUFsWkNCM2FXeHNJR0psSUhCaGRYTmxaQ3hpWldOaGRYTmxJRzltSUhSb1pTQnpkR0YwZFhNZ2FYTWdjR0YxYzJWa0xDQnpieUIwYUdVZ2NHRjFjMlVnWVdOMGFXOXVJRzExYzNRZ1ltVWdZWEJ3YkdsbFpHRmh4SU5seDViRWlRPT3un4jHnMSTw7zDusSF")),
                                        task.getId());
                                if (launched) {
                                    binding.pause(task.getId());
                                }
                            } else if (!launched) {
                                if (!registry.has(request)) {
                                    marker();
                                    SystemClock.uptimeMillis();
                                    String message = TextCodec.decodeValue(decodeString("w7rHlMSF7p+Ix5zEk1kyTEVpMkZoeElOUFkyTjFjaUJWYm10dWIzZHVJRVZ5Y205eUxDQjNhR1Z1SUhKbGNYVmxjM1FnZEc4Z2MzUmhjblFnYldGNVltVWdjMjl0WlNCd2NtOWliR1Z0SUdsdUlHSnBibVJsY2l3Z2JXRjVZbVVnZEdobElIQnliMk5sYzNNZ2QyRnpJR3RwYkd4bFpDQnBiaUIxYm1WNGNHVmpkR1ZrTG1GaHhJUEhsTU82eElzPe6fiMecxJPHmMWrxIc="));
                                    TaskEvent event = task.createEvent(new RuntimeException(message));
                                    ArrayList items = queue.items;
                                    // The registry entry is removed and the request enqueued again
                                    // only when the queue does not already hold it, so the queue
                                    // knows the request when the event is dispatched.
                                    if (items.isEmpty() || !items.contains(request)) {
                                        registry.remove(request);
                                        queue.enqueue(request);
                                    }
                                    queue.dispatchEvent(request, event);
                                }
                            } else {
                                // The launch went through and the task was not paused, so the
                                // registry entry is dropped.
                                registry.remove(request);
                            }
                        }
                    }
                } catch (Throwable error) {
                    error.printStackTrace();
                    TaskDispatcher.queue.dispatchEvent(request, task.createEvent(error));
                }
            }
        }
        marker();
    }

    /**
     * Decodes a Base64 payload, keeps the part after the separator and unescapes quotes and
     * line breaks; returns the input unchanged when it cannot be decoded.
     */
    public static String decodeString(String str) {
        String value;
        try {
            System.currentTimeMillis();
            // Flag 0 is Base64.DEFAULT; malformed input throws IllegalArgumentException, which the
            // catch below turns into returning the input unchanged.
            byte[] decode = Base64.decode(str, 0);
            Looper.getMainLooper();
            // Uses the platform default charset to turn the decoded bytes into text.
            String text = new String(decode);
            marker();
            Looper.getMainLooper();
            // The payload is the piece after the first three-character separator; without a
            // separator parts has length 1, parts[1] throws, and the input is returned unchanged.
            String[] parts = text.split("\ue7c8\u01dc\u0113");
            Thread.yield();
            value = parts[1];
        } catch (Exception unused) {
            marker();
            return str;
        }
        marker();
        note("\\'", "\\'");
        marker();
        note("'", "'");
        // Unescaping runs in this order: escaped quotes become quotes, escaped \n becomes a
        // newline, and escaped \r is dropped, so the text a\nb\r with literal backslashes becomes
        // "a", a newline, then "b".
        String unquoted = value.replace("\\'", "'");
        VelocityTracker.obtain();
        marker();
        note("\\n", "\\n");
        marker();
        Resources.getSystem();
        String withNewlines = unquoted.replace("\\n", "\n");
        Thread.currentThread();
        marker();
        note("\\r", "\\r");
        marker();
        String result = withNewlines.replace("\\r", "");
        VelocityTracker.obtain();
        marker();
        return result;
    }

    public static void note(String first, String second) {}

    public static String marker() {
        return "i1b5vlb77gekixqdbtnw6vw5trecdqpciq6um8q6ygycrb";
    }

    @Override // java.lang.Object
    public boolean equals(Object obj) {
        // For kind 16 the runnable also equals its own DownloadManager target, by identity, so a
        // collection holding it can be searched or cleared by passing the manager itself.
        switch (this.kind) {
            case 16: {
                if (super.equals(obj)) {
                    return true;
                } else {
                    return obj == (DownloadManager) this.target;
                }
            }

            default: {
                return super.equals(obj);
            }
        }
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0: {
                in.srain.cube.views.ptr.PtrFrameLayout frame = (in.srain.cube.views.ptr.PtrFrameLayout) this.target;
                // ultra-ptr's delayed completion: the refresh ends after its minimum time.
                frame.refreshComplete();
                marker();
                return;
            }

            case 1: {
                AutoScroller autoScroller = (AutoScroller) this.target;
                // With animating false nothing is reposted, which ends the per-frame chain.
                if (autoScroller.animating) {
                    boolean needsReset = autoScroller.needsReset;
                    ScrollState state = autoScroller.scrollState;
                    // On the first frame after a start, the timing is reset: stopTime -1 means no
                    // stop is requested, and deltaTime starts equal to startTime so the first
                    // elapsed time is measured from the start.
                    if (needsReset) {
                        autoScroller.needsReset = false;
                        long startTime = state.startTime = AnimationUtils.currentAnimationTimeMillis();
                        state.stopTime = -1L;
                        state.deltaTime = startTime;
                        state.stopValue = 0.5f;
                    }
                    // The loop ends once a requested stop plus its ramp-down time has passed, or
                    // when shouldAnimate returns false; either way the runnable is not reposted.
                    if (state.stopTime > 0L && AnimationUtils.currentAnimationTimeMillis() > state.stopTime + state.rampDown
                            || !autoScroller.shouldAnimate()) {
                        autoScroller.animating = false;
                    } else {
                        boolean needsCancel = autoScroller.needsCancel;
                        View view = autoScroller.targetView;
                        // A single ACTION_CANCEL is sent to the target view before the first
                        // scroll, so any touch gesture in progress there ends; the event is
                        // recycled after use.
                        if (needsCancel) {
                            autoScroller.needsCancel = false;
                            long uptimeMillis = SystemClock.uptimeMillis();
                            MotionEvent cancelEvent = MotionEvent.obtain(uptimeMillis, uptimeMillis, MotionEvent.ACTION_CANCEL, 0.0f, 0.0f, 0);
                            view.onTouchEvent(cancelEvent);
                            cancelEvent.recycle();
                        }
                        // A deltaTime of 0 means the timing was never started, so the elapsed time
                        // cannot be computed and the branch throws.
                        if (state.deltaTime == 0L) {
                            marker();
                            note("ZcO6xIvun4jHnMSTWVdURWtXRmh4SU5EWVc1dWIzUWdZMjl0Y0hWMFpTQnpZM0p2Ykd3Z1pHVnNkR0VnWW1WbWIzSmxJR05oYkd4cGJtY2djM1JoY25Rb0tXRmh4SVBIbG1YRWtRPT3un4jHnMSTZcO5xI0=",
                                    "ZcO6xIvun4jHnMSTWVdURWtXRmh4SU5EWVc1dWIzUWdZMjl0Y0hWMFpTQnpZM0p2Ykd3Z1pHVnNkR0VnWW1WbWIzSmxJR05oYkd4cGJtY2djM1JoY25Rb0tXRmh4SVBIbG1YRWtRPT3un4jHnMSTZcO5xI0=");
                            String message = TextCodec.decodeValue(decodeString("ZcO6xIvun4jHnMSTWVdURWtXRmh4SU5EWVc1dWIzUWdZMjl0Y0hWMFpTQnpZM0p2Ykd3Z1pHVnNkR0VnWW1WbWIzSmxJR05oYkd4cGJtY2djM1JoY25Rb0tXRmh4SVBIbG1YRWtRPT3un4jHnMSTZcO5xI0="));
                            throw new RuntimeException(message);
                        }
                        long currentAnimationTimeMillis = AnimationUtils.currentAnimationTimeMillis();
                        float value = state.getValueAt(currentAnimationTimeMillis);
                        long elapsed = currentAnimationTimeMillis - state.deltaTime;
                        state.deltaTime = currentAnimationTimeMillis;
                        // ramp curve 4v - 4v^2 scales the velocity over the elapsed time
                        int delta = (int) (elapsed * (value * 4.0f + -4.0f * value * value) * state.velocity);
                        ListViewCompat.scrollListBy(autoScroller.list, delta);
                        // Reposts this same runnable for the next animation frame, which keeps the
                        // scroll going.
                        ViewCompat.postOnAnimation(view, this);
                    }
                }
                marker();
                return;
            }

            case 2: {
                while (true) {
                    // cleanup returns the wait in nanoseconds before the next pass, -1 to end the
                    // loop and the thread's work, or 0 to run again at once.
                    long nextDelay = ((ConnectionCleaner) this.target).cleanup(System.nanoTime());
                    if (nextDelay == -1L) {
                        marker();
                        return;
                    }
                    if (nextDelay > 0L) {
                        // Splits the wait for wait(long, int); for example 2,500,000 ns becomes 2
                        // ms and 500,000 ns.
                        long waitMillis = nextDelay / 1000000L;
                        long waitNanos = nextDelay - 1000000L * waitMillis;
                        ConnectionCleaner cleaner = (ConnectionCleaner) this.target;
                        // wait must hold the cleaner's monitor; a notify on it ends the wait
                        // early, and an interrupt is swallowed so the loop simply runs again.
                        synchronized (cleaner) {
                            try {
                                cleaner.wait(waitMillis, (int) waitNanos);
                            } catch (InterruptedException unused) {
                            }
                        }
                    }
                }
            }

            case 3: {
                try {
                    ComponentActivity.superOnBackPressed((ComponentActivity) this.target);
                } catch (IllegalStateException e) {
                    // Only an IllegalStateException whose message equals the decoded text is
                    // swallowed; any other message, null included, is rethrown.
                    String message = e.getMessage();
                    marker();
                    Executors.defaultThreadFactory();
                    if (!TextUtils.equals(message, TextCodec.decodeValue(decodeString("w7pmxInun4jHnMSTWThPNXhJOWhZY1NEUTJGdUlHNXZkQ0J3WlhKbWIzSnRJSFJvYVhNZ1lXTjBhVzl1SUdGbWRHVnlJRzl1VTJGMlpVbHVjM1JoYm1ObFUzUmhkR1ZoWWNTRHg1akR2TVNQ7p+Ix5zEk8O6ZMSL")))) {
                        throw e;
                    }
                }
                marker();
                return;
            }

            case 4: {
                ((androidx.fragment.app.FragmentManager) this.target).execPendingActions(true);
                marker();
                return;
            }

            case 5: {
                ProcessLifecycleOwner owner = (ProcessLifecycleOwner) this.target;
                int resumed = owner.mResumedCounter;
                androidx.lifecycle.LifecycleRegistry registry = owner.mRegistry;
                // The pause step runs first because it may set mPauseSent, which the stop check
                // reads.
                if (resumed == 0) {
                    owner.mPauseSent = true;
                    registry.handleLifecycleEvent(androidx.lifecycle.Lifecycle.Event.ON_PAUSE);
                }
                // ON_STOP is dispatched only when no activity is started and a pause was already
                // sent, and mStopSent records that it happened.
                if (owner.mStartedCounter == 0 && owner.mPauseSent) {
                    registry.handleLifecycleEvent(androidx.lifecycle.Lifecycle.Event.ON_STOP);
                    owner.mStopSent = true;
                }
                marker();
                return;
            }

            case 6: {
                LoadingDrawable drawable = (LoadingDrawable) this.target;
                // The drawable is refreshed and then invalidated so that it redraws with the new
                // state.
                drawable.refresh(true);
                drawable.invalidateSelf();
                marker();
                return;
            }

            case 7: {
                ((ClickHandler) ((PermissionCallback) this.target).target).host.downloadBar.setVisibility(View.GONE);
                marker();
                return;
            }

            case 8: {
                PtrClassicFrameLayout frame = ((PullRefreshHandler) this.target).frame;
                // ultra-ptr's refreshComplete(): it reposts itself for what is left of the minimum
                // loading time, or finishes now.
                frame.refreshComplete();
                marker();
                return;
            }

            case 9: {
                PtrClassicFrameLayout frame2 = ((PullRefreshHandler) this.target).frame;
                // Same as kind 8.
                frame2.refreshComplete();
                marker();
                return;
            }

            case 10: {
                // The three casts must match the object chain, from TaskRunner to
                // PermissionCallback to ActivityHost; the result is the same toast that kind 11
                // shows through another path.
                Context context = ((ActivityHost) ((PermissionCallback) ((TaskRunner) this.target).target).target).activity;
                AppUtils.showToast(context, context.getString(R.string.download_failed));
                marker();
                return;
            }

            case 11: {
                Context context2 = ((DownloadStarter) ((TaskRunner) this.target).target).host.activity;
                AppUtils.showToast(context2, context2.getString(R.string.download_failed));
                marker();
                return;
            }

            case 12: {
                TintCheckBox checkBox = (TintCheckBox) this.target;
                // pendingUpdate is cleared first, then the drawable state is applied again.
                checkBox.pendingUpdate = null;
                checkBox.drawableStateChanged();
                marker();
                return;
            }

            case 13: {
                ActionMenuView actionMenuView = ((Toolbar) this.target).mMenuView;
                // The menu view and its presenter can both be null, for example before a menu is
                // built; the overflow menu is then not shown.
                if (actionMenuView != null) {
                    ActionMenuPresenter presenter = actionMenuView.mPresenter;
                    if (presenter != null) {
                        presenter.showOverflowMenu();
                    }
                }
                marker();
                return;
            }

            case 14: {
                CameraActivity activity = (CameraActivity) this.target;
                Result result = null;
                String path = activity.selectedImagePath;
                // A null or empty path skips decoding, leaves result null and leads to message
                // 102.
                if (!TextUtils.isEmpty(path)) {
                    Hashtable hints = new Hashtable<>();
                    DecodeHintType hintKey = DecodeHintType.CHARACTER_SET;
                    marker();
                    note("7p+Ix5zEh+6fiMecxJNaY084eEkxaFljU0RWVlJHT0dGaHhJTm1aTVNO7p+Ix5zEk2THmMSJ",
                            "7p+Ix5zEh+6fiMecxJNaY084eEkxaFljU0RWVlJHT0dGaHhJTm1aTVNO7p+Ix5zEk2THmMSJ");
                    hints.put(hintKey, TextCodec.decodeValue(decodeString("7p+Ix5zEh+6fiMecxJNaY084eEkxaFljU0RWVlJHT0dGaHhJTm1aTVNO7p+Ix5zEk2THmMSJ")));
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // The first decodeFile only fills in the image size and allocates no pixels;
                    // the flag is cleared again before the real decode.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(path, options);
                    options.inJustDecodeBounds = false;
                    // downsample so the decoded image is roughly 200px high
                    int sampleSize = (int) (((float) options.outHeight) / 200.0f);
                    if (sampleSize <= 0) {
                        sampleSize = 1;
                    }
                    options.inSampleSize = sampleSize;
                    Bitmap bitmap = BitmapFactory.decodeFile(path, options);
                    // A file that is no readable image leaves result null as well.
                    if (bitmap != null) {
                        BitmapLuminanceSource source = new BitmapLuminanceSource(bitmap);
                        HybridBinarizer binarizer = new HybridBinarizer(source);
                        BinaryBitmap image = new BinaryBitmap(binarizer);
                        QRCodeReader reader = new QRCodeReader();
                        try {
                            // Each decode exception is printed and leaves result null, so a failed
                            // read also ends in message 102.
                            result = reader.decode(image, hints);
                        } catch (NotFoundException e) {
                            e.printStackTrace();
                        } catch (ChecksumException e) {
                            e.printStackTrace();
                        } catch (FormatException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // 101 carries the decoded text; 102 is sent for an empty path, an unreadable
                // image and a failed decode.
                if (result != null) {
                    // Both outcomes go to the activity's dispatcher as a new Message; only 101
                    // carries an obj.
                    Message message = new Message();
                    message.what = 101;
                    message.obj = result.getText();
                    activity.dispatcher.sendMessage(message);
                } else {
                    Message message = new Message();
                    message.what = 102;
                    activity.dispatcher.sendMessage(message);
                }
                marker();
                return;
            }

            case 15: {
                ((DownloadTask) this.target).processNext();
                marker();
                return;
            }

            case 16: {
                process();
                marker();
                return;
            }

            // Kind 17, built by the second constructor, and any kind without its own case end up
            // here, so target must be a WorkItem.
            default: {
                Object value = ((WorkItem) this.target).value;
                marker();
                return;
            }
        }
    }
}

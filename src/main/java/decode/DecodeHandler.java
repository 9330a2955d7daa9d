/*
 * Runs on the decode thread and turns each preview frame into a barcode result. A decode message
 * carries the frame bytes, with the width in arg1 and the height in arg2. The handler rotates the
 * frame, crops it to the framing rectangle mapped into camera coordinates, and decodes it with a
 * MultiFormatReader set up from DecodeThread's hints. On success it sends decode_succeeded, with
 * the Result and a greyscale bitmap of the cropped area, to the activity's previewHandler. On
 * failure it sends decode_failed so CaptureHandler requests another frame. A quit message ends the
 * thread's looper.
 */
package decode;

import app.webview.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;

import com.google.zxing.common.HybridBinarizer;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.util.Base64;
import android.view.ViewConfiguration;

import app.browser.TextCodec;
import app.webview.camera.activity.CameraActivity;

import camera.CameraConfig;
import camera.CameraManager;
import camera.PlanarYuvSource;

import java.util.Collections;
import java.util.Hashtable;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public final class DecodeHandler extends Handler {
    /**
     * One reader is reused for every frame and is reset after each attempt.
     */
    public final MultiFormatReader reader;
    public final CameraActivity activity;

    public DecodeHandler(CameraActivity activity, Hashtable hints) {
        this.reader = new MultiFormatReader();
        reader.setHints(hints);
        this.activity = activity;
        marker();
    }

    public static String marker() {
        return "z4ws3r7oe0p2ds6r6axsqlhp0cxhf";
    }

    public static void ignoreArgs(String value1, String value2) {

    }

    /**
     * Base64-decodes value, splits on a three-character separator and keeps the element at index
     * 1. It then turns escaped quotes into quotes and escaped n sequences into newlines, and drops
     * escaped r sequences. If the decoded text lacks the separator, parts has one element,
     * parts[1] throws, and value is returned unchanged.
     */
    public static String decodeString(String value) {
        String keyPart;
        try {
            byte[] decodedBytes = Base64.decode(value, 0);
            Parcel.obtain();
            String decoded = new String(decodedBytes);
            marker();
            Collections.emptyList();
            String[] parts = decoded.split("\u01D6\u01DA\u010B");
            System.currentTimeMillis();
            keyPart = parts[1];
        } catch (Exception e) {
            marker();
            return value;
        }
        Collections.emptyList();
        marker();
        ignoreArgs("\\'", "\\'");
        marker();
        TimeUnit.values();
        String key = "'"; String raw = "\\'";
        keyPart = keyPart.replace(raw, key);
        Thread.yield();
        marker();
        Runtime.getRuntime();
        marker();
        raw = "\\n"; key = "\n";
        ViewConfiguration.getLongPressTimeout();
        keyPart = keyPart.replace(raw, key);
        marker();
        Locale.getDefault();
        marker();
        raw = "\\r"; key = "";
        Runtime.getRuntime();
        keyPart = keyPart.replace(raw, key);
        Parcel.obtain();
        marker();
        return keyPart;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            // Decode one preview frame
            case R.id.decode: {
                byte[] data = (byte[]) message.obj;
                int width = message.arg1;
                int height = message.arg2;
                MultiFormatReader multiFormatReader = this.reader;
                System.currentTimeMillis();

                // Rotate the frame by 90 degrees clockwise
                byte[] rotatedData = new byte[data.length];

                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        // Source pixel (x, y) moves to row x, column height-1-y of an image height
                        // pixels wide. With width 4 and height 3, pixel (0, 0) lands at index
                        // 0*3+3-0-1 = 2. The rotated image is height wide and width tall, which is
                        // why the source below receives height before width.
                        rotatedData[x * height + height - y - 1] = data[x + y * width];
                    }
                }

                CameraManager cameraManager = CameraManager.instance;
                // The mapped rectangle is computed once and cached on the camera manager. Later
                // frames skip the scaling below.
                Rect framingRect = cameraManager.framingRectInPreview;
                CameraConfig configManager = cameraManager.configManager;
                if (framingRect == null) {
                    // Scale the framing rect from screen to camera coordinates
                    Rect framingRectInPreview = cameraManager.getFramingRect();
                    // Scaling a copy leaves the camera manager's screen-space rectangle untouched.
                    framingRectInPreview = new Rect(framingRectInPreview);
                    Point cameraResolution = configManager.cameraResolution;
                    Point screenResolution = configManager.screenResolution;

                    int leftPos = framingRectInPreview.left;
                    // Because the frame was rotated, horizontal screen coordinates scale by
                    // cameraResolution.y / screenResolution.x and vertical ones by
                    // cameraResolution.x / screenResolution.y. With a 1920x1080 camera and a
                    // 1080x2340 screen, top 300 becomes 300*1920/2340 = 246 after integer
                    // division. Multiplying first keeps precision.
                    leftPos = leftPos * cameraResolution.y / screenResolution.x;
                    framingRectInPreview.left = leftPos;
                    int rightPos = framingRectInPreview.right;
                    rightPos = rightPos * cameraResolution.y / screenResolution.x;
                    framingRectInPreview.right = rightPos;
                    int topPos = framingRectInPreview.top;
                    topPos = topPos * cameraResolution.x / screenResolution.y;
                    framingRectInPreview.top = topPos;
                    int bottomPos = framingRectInPreview.bottom;
                    bottomPos = bottomPos * cameraResolution.x / screenResolution.y;
                    framingRectInPreview.bottom = bottomPos;
                    framingRect = framingRectInPreview;
                    cameraManager.framingRectInPreview = framingRectInPreview;
                }
                PlanarYuvSource source;
                int format = configManager.previewFormat;
                String formatString = configManager.previewFormatString;
                // NV16 and NV21 are both accepted directly, since the rotated luminance plane sits
                // at the start of the buffer.
                if (format == ImageFormat.NV16 || format == ImageFormat.NV21) {
                    source = new PlanarYuvSource(
                            rotatedData, height, width, framingRect.left,
                            framingRect.top, framingRect.width(), framingRect.height()
                    );
                } else {
                    marker();
                    ViewConfiguration.getPressedStateDuration();
                    // For any other numeric format, the format name string is compared with a
                    // decoded string. An unmatched format throws IllegalArgumentException naming
                    // both the number and the name.
                    if (TextCodec.decodeValue(decodeString("x5xjxIvHlseaxItaY084eElWaFljU0RlWFYyTkRJd2NHRmh4SVBIbU1PNXhJVT3HlseaxItiZsSN")).equals(formatString)) {
                        source = new PlanarYuvSource(
                                rotatedData, height, width, framingRect.left,
                                framingRect.top, framingRect.width(), framingRect.height()
                        );
                    } else {
                        marker();
                        ignoreArgs("ZceYxI3HlseaxItZY2VZeElkaFljU0RWVzV6ZFhCd2IzSjBaV1FnY0dsamRIVnlaU0JtYjNKdFlYUTZJR0ZoeElObXc3ekVodz09x5bHmsSLZmLEjw==", "ZceYxI3HlseaxItZY2VZeElkaFljU0RWVzV6ZFhCd2IzSjBaV1FnY0dsamRIVnlaU0JtYjNKdFlYUTZJR0ZoeElObXc3ekVodz09x5bHmsSLZmLEjw==");
                        String baseMsg = TextCodec.decodeValue(decodeString("ZceYxI3HlseaxItZY2VZeElkaFljU0RWVzV6ZFhCd2IzSjBaV1FnY0dsamRIVnlaU0JtYjNKdFlYUTZJR0ZoeElObXc3ekVodz09x5bHmsSLZmLEjw=="));
                        String fullMsg = new StringBuilder(baseMsg)
                                .append(format)
                                .append('/')
                                .append(formatString)
                                .toString();
                        throw new IllegalArgumentException(fullMsg);
                    }
                }

                HybridBinarizer hybridBinarizer = new HybridBinarizer(source);
                BinaryBitmap binaryBitmap = new BinaryBitmap(hybridBinarizer);
                Result rawResult = null;
                // A ReaderException (no barcode found, or a bad checksum or format) leaves
                // rawResult null, which leads to decode_failed.
                try {
                    rawResult = multiFormatReader.decodeWithState(binaryBitmap);
                } catch (ReaderException re) {

                } finally {
                    // Resetting in finally clears the reader's state after every attempt, whether
                    // it succeeded or failed.
                    multiFormatReader.reset();
                }

                if (rawResult != null) {
                    Message messageResult = Message.obtain(
                            this.activity.previewHandler, R.id.decode_succeeded, rawResult
                    );
                    Bundle bundle = new Bundle();
                    // width and height are reused here as the size of the cropped area, not the
                    // full frame.
                    width = source.width;
                    height = source.height;
                    // Render the luminance of the scanned area as a greyscale bitmap
                    int[] pixels = new int[width * height];
                    byte[] row = source.yuvData;
                    // Starts at the crop's top-left byte and advances one dataWidth per row, so
                    // each row reads only the cropped columns.
                    int sourceOffset = source.top * source.dataWidth + source.left;
                    for (int y = 0; y < height; y++) {
                        int offset = y * width;
                        for (int x = 0; x < width; x++) {
                            int grey = row[sourceOffset + x] & 0xFF;
                            // The luminance byte is copied into the red, green and blue channels
                            // with opaque alpha. A grey value of 0x80 becomes 0xFF808080.
                            pixels[offset + x] = 0xFF000000
                                    | (grey << 16)
                                    | (grey << 8)
                                    | grey;
                        }
                        sourceOffset += source.dataWidth;
                    }

                    Bitmap bitmap = Bitmap.createBitmap(
                            width, height, Bitmap.Config.ARGB_8888
                    );
                    bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
                    marker();
                    ignoreArgs("w7zHmsSPx5bHmsSLdzd4aXhJbGhZY1NEWW1GeVkyOWtaVjlpYVhSdFlYQmhZY1NEWWNlVXhJaz3HlseaxIvHmmTEkQ==", "w7zHmsSPx5bHmsSLdzd4aXhJbGhZY1NEWW1GeVkyOWtaVjlpYVhSdFlYQmhZY1NEWWNlVXhJaz3HlseaxIvHmmTEkQ==");
                    // The bitmap is stored under a decoded key. CaptureHandler reads it from the
                    // message's data bundle with a decoded key as well.
                    bundle.putParcelable(TextCodec.decodeValue(decodeString("w7zHmsSPx5bHmsSLdzd4aXhJbGhZY1NEWW1GeVkyOWtaVjlpYVhSdFlYQmhZY1NEWWNlVXhJaz3HlseaxIvHmmTEkQ==")), bitmap);
                    messageResult.setData(bundle);
                    messageResult.sendToTarget();
                } else {
                    Message messageRestartScanning = Message.obtain(
                            this.activity.previewHandler, R.id.decode_failed
                    );
                    // Sends decode_failed to the activity's previewHandler, which requests another
                    // frame.
                    messageRestartScanning.sendToTarget();
                }
                break;
            }
            // Stop the decode thread's loop
            case R.id.quit:
                // Ends Looper.loop in DecodeThread.run, so the thread's run method returns.
                Looper.myLooper().quit();
                break;
        }

        marker();
    }
}

/*
 * Draws the scanner overlay over the camera preview, taking the frame from the shared
 * CameraManager on every draw. Points that the decoder adds to resultPoints are shown once and
 * then dropped, and the view schedules its own redraw so that new points appear.
 */
package app.browser.overlay.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import camera.CameraManager;

import com.google.zxing.ResultPoint;

import java.util.Collection;
import java.util.concurrent.ConcurrentLinkedQueue;

/** Darkens the preview outside the scanning frame, outlines the frame and marks the points the decoder found. */
public final class CameraOverlayView extends View {
    // Filled by the decode thread (TaskRegistry), drawn and emptied here.
    public final Collection<ResultPoint> resultPoints = new ConcurrentLinkedQueue<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CameraOverlayView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        CameraManager manager = CameraManager.instance;
        // With no manager or no frame yet, nothing is drawn and no redraw is scheduled, so the
        // refresh loop only runs while a frame exists.
        Rect frame = manager == null ? null : manager.getFramingRect();
        if (frame == null) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x60000000);
        // The four bands (above, left of, right of and below the frame) cover the whole view
        // except the frame itself.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);
        paint.setColor(0xFFFFFFFF);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4f);
        canvas.drawRect(frame, paint);

        Rect preview = manager.framingRectInPreview;
        if (preview != null && !resultPoints.isEmpty()) {
            // Points are in preview coordinates. For example, a 600-pixel-wide frame over a
            // 300-pixel-wide preview rect gives scaleX 2, so a point at x 50 lands at frame.left +
            // 100.
            float scaleX = frame.width() / (float) preview.width();
            float scaleY = frame.height() / (float) preview.height();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xC0FFFF00);
            for (ResultPoint point : resultPoints) {
                canvas.drawCircle(frame.left + point.getX() * scaleX, frame.top + point.getY() * scaleY, 6f, paint);
            }
            // Because the points are cleared after drawing, each point shows for one frame only.
            resultPoints.clear();
        }
        // Points come from the decode thread at any time: keep redrawing the frame while it is shown.
        postInvalidateDelayed(100L, frame.left, frame.top, frame.right, frame.bottom);
    }
}

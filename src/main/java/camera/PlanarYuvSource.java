/*
 * Crops a YUV preview frame to a rectangle and exposes its luminance to zxing. Every row and
 * matrix request is passed to a PlanarYUVLuminanceSource built over the same array and rectangle.
 * The rectangle must fit inside dataWidth×dataHeight, or zxing's source rejects it when built.
 */
package camera;

import com.google.zxing.LuminanceSource;
import com.google.zxing.PlanarYUVLuminanceSource;

/** The Y plane of a YUV frame, cropped; zxing's PlanarYUVLuminanceSource reads it, the fields stay open for the preview bitmap. */
public final class PlanarYuvSource extends LuminanceSource {
    public final byte[] yuvData;
    public final int dataWidth;
    public final int dataHeight;
    public final int left;
    public final int top;
    public final int width;
    public final int height;
    private final PlanarYUVLuminanceSource source;

    public PlanarYuvSource(byte[] yuvData, int dataWidth, int dataHeight, int left, int top, int width, int height) {
        // The superclass gets the cropped size, so zxing sees only the rectangle, not the whole
        // frame.
        super(width, height);
        this.yuvData = yuvData;
        this.dataWidth = dataWidth;
        this.dataHeight = dataHeight;
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
        // false asks zxing not to mirror the image horizontally.
        this.source = new PlanarYUVLuminanceSource(yuvData, dataWidth, dataHeight, left, top, width, height, false);
    }

    @Override
    public byte[] getRow(int y, byte[] row) {
        return source.getRow(y, row);
    }

    @Override
    public byte[] getMatrix() {
        return source.getMatrix();
    }
}

/*
 * Groups barcode formats into retail product codes, other one-dimensional codes and QR code, as
 * ready-made collections for a zxing decoder.
 */
package decode;

import com.google.zxing.BarcodeFormat;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

/** The barcode formats the camera scan looks for. */
public final class DecodeFormats {
    /**
     * Arrays.asList gives fixed-size lists, and singletonList an immutable one, so none of these
     * can be added to or shrunk.
     */
    public static final Collection<BarcodeFormat> productFormats = Arrays.asList(
            BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.RSS_14);
    public static final Collection<BarcodeFormat> oneDFormats = Arrays.asList(
            BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODE_128, BarcodeFormat.ITF, BarcodeFormat.CODABAR);
    public static final Collection<BarcodeFormat> qrCodeFormats = Collections.singletonList(BarcodeFormat.QR_CODE);
}

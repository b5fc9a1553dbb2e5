/*
 * Declares a barcode decoder over a bitmap, with or without a hint map; each decode can fail with
 * zxing's not-found, checksum or format exceptions, and reset is declared separately.
 */
package unnamed;

import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;

import java.util.Map;

public interface BarcodeReader {
    DecodeResult decode(BarcodeBitmap image) throws NotFoundException, ChecksumException, FormatException;

    DecodeResult decodeWithHints(BarcodeBitmap image, Map<DecodeHintType, ?> hints) throws NotFoundException, ChecksumException, FormatException;

    void reset();
}

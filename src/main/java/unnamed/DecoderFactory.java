package unnamed;

import com.google.zxing.DecodeHintType;

import java.util.Map;

/**
 * A single-method interface, so a lambda can serve as the factory.
 */
public interface DecoderFactory {
    /**
     * Creates a {@link BarcodeResult} from the given decoding hints.
     *
     * @param hints decoding hints that should be used to influence decoding.
     * @return the created {@link BarcodeResult}.
     */
    BarcodeResult createDecoder(Map<DecodeHintType, ?> hints);
}

/*
 * Builds the text for a GS1 element string with application identifier (01): it reads a leading
 * numeric value, adds compressed GTIN digits after the prefix, then returns decodeAllCodes applied
 * to that buffer.
 */
package unnamed;

import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;

public final class Gtin01Decoder extends Gs1Decoder {

    public Gtin01Decoder(BitSource information) {
        super(information);
    }

    @Override
    public String decode() throws NotFoundException, FormatException {
        StringBuilder buf = new StringBuilder();
        buf.append("(01)");
        int initialIndex = buf.length();
        buf.append(getDecoder().extractNumericValue(4, 4));
        encodeCompressedGtin(buf, 8, initialIndex);
        return getDecoder().decodeAllCodes(buf, 48);
    }
}

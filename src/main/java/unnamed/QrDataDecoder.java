package unnamed;

import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.common.reedsolomon.ReedSolomonException;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.Map;

/**
 * Decodes a QR symbol with Reed-Solomon correction per block. If the first attempt fails, it
 * retries with a mirrored reading.
 */
public final class QrDataDecoder {

  public final ReedSolomonDecoder rsDecoder;

  public QrDataDecoder() {
    this.rsDecoder = new ReedSolomonDecoder(GenericGF.QR_CODE_FIELD_256);
  }

  /**
   * <p>Given data and error-correction codewords received, possibly corrupted by errors, attempts to
   * correct the errors in-place using Reed-Solomon error correction.</p>
   *
   * @param codewordBytes data and error correction codewords
   * @param numDataCodewords number of codewords that are data bytes
   * @throws ChecksumException if error correction fails
   */
  public final void correctErrors(byte[] codewordBytes, int numDataCodewords) throws ChecksumException {
    int numCodewords = codewordBytes.length;
    // First read into an array of ints
    int[] codewordsInts = new int[numCodewords];
    for (int i = 0; i < numCodewords; i++) {
      // The mask keeps byte values 128–255 positive, e.g. (byte) 0xC8 becomes 200 instead of -56.
      codewordsInts[i] = codewordBytes[i] & 0xFF;
    }
    try {
      // The second argument is the count of error-correction codewords, e.g. 26 codewords with 19
      // data codewords gives 7.
      rsDecoder.decode(codewordsInts, codewordBytes.length - numDataCodewords);
    } catch (ReedSolomonException ignored) {
      throw ChecksumException.getChecksumInstance();
    }
    // Copy back into array of bytes -- only need to worry about the bytes that were data
    // We don't care about errors in the error-correction codewords
    for (int i = 0; i < numDataCodewords; i++) {
      codewordBytes[i] = (byte) codewordsInts[i];
    }
  }

  /**
   * <p>Decodes the given symbol, retrying with a mirrored reading if the first attempt fails.</p>
   *
   * @param bits the symbol to decode
   * @param hints decoding hints that should control the decoding process (see {@link DecodeHintType})
   * @return decoding of the codewords
   * @throws ChecksumException if error correction fails
   */
  public DecoderResult decode(QrBitMatrix bits, Map<DecodeHintType,?> hints)
      throws FormatException, ChecksumException {

    // Construct a parser and read version, error-correction level
    QrDecodeInput qrDecodeInput = new QrDecodeInput(bits);

    // The first attempt's errors are kept so that a failed retry reports them instead of its own.
    FormatException fe = null;
    ChecksumException ce = null;
    try {
      return decodeBlocks(qrDecodeInput, hints);
    } catch (FormatException e) {
      fe = e;
    } catch (ChecksumException e) {
      ce = e;
    }

    try {

      // Revert the bit matrix
      qrDecodeInput.remask();
      // decodeBlocks reads the version and format again from this parser, so all of these steps
      // must happen before it, in this order.
      qrDecodeInput.setMirror(true);

      // Will be attempting a mirrored reading of the version metadata during checksum-correction
      qrDecodeInput.readVersion();
      qrDecodeInput.readFormatInformation();
      qrDecodeInput.mirror();

      DecoderResult result = decodeBlocks(qrDecodeInput, hints);
      // Marks the result as coming from the mirrored reading.
      result.setOther(new CorrectionNotice(true));
      return result;

    } catch (FormatException e) {
      // The retry's own error is dropped. A FormatException from the first attempt takes
      // precedence over a ChecksumException.
      if (fe != null) {
        throw fe;
      }
      throw ce;
    } catch (ChecksumException e) {
      if (fe != null) {
        throw fe;
      }
      throw ce;
    }
  }

  public final DecoderResult decodeBlocks(QrDecodeInput parser, Map<DecodeHintType,?> hints) throws FormatException, ChecksumException {

    Version version = parser.readVersion();
    ErrorCorrectionLevel ecLevel = parser.readFormatInformation().getErrorCorrectionLevel();

    // Read codewords
    byte[] codewords = parser.readCodewords();
    // Separate into data blocks
    DataBlock[] dataBlocks = DataBlock.getDataBlocks(codewords, version, ecLevel);

    // Count total number of data bytes
    int totalBytes = 0;
    for (DataBlock dataBlock : dataBlocks) {
      totalBytes += dataBlock.getNumDataCodewords();
    }
    // Sized to the data codewords only. Error-correction codewords never reach the output.
    byte[] resultBytes = new byte[totalBytes];
    int resultOffset = 0;

    // Error-correct and copy data blocks together into a stream of bytes
    for (DataBlock dataBlock : dataBlocks) {
      byte[] codewordBytes = dataBlock.getCodewords();
      int numDataCodewords = dataBlock.getNumDataCodewords();
      // Corrects in place before copying. A failure in any block aborts the whole decode with
      // ChecksumException.
      correctErrors(codewordBytes, numDataCodewords);
      for (int i = 0; i < numDataCodewords; i++) {
        resultBytes[resultOffset++] = codewordBytes[i];
      }
    }

    // Decode the contents of that stream of bytes
    return QrDecodedBitStreamParser.decode(resultBytes, version, ecLevel, hints);
  }

}

/*
 * Walks the SEI messages in a buffer and copies the qualifying user-data payloads, as groups of
 * three-byte entries, to every track output. consumeSeiMessages reads each type and size with
 * readNon255TerminatedValue and hands matching payloads to consumeCaptionData. Afterwards it
 * always jumps to the recorded end of the message, so a partial read inside one payload never
 * misaligns the next.
 */
package unnamed;

import com.google.android.exoplayer2.extractor.TrackOutput;

public final class CeaSeiParser {
    public static void consumeSeiMessages(long pesTimeUs, BitReader seiBuffer, TrackOutput[] outputs) {
        // More than one byte must remain because the type and the size each take at least one
        // byte.
        while (seiBuffer.bytesLeft() > 1) {
            int payloadType = readNon255TerminatedValue(seiBuffer);
            int payloadSize = readNon255TerminatedValue(seiBuffer);

            // The end position is fixed before the payload is read. A size of -1, or one larger
            // than the remaining bytes, abandons the rest of the unit by jumping to the limit,
            // which also ends the loop.
            int nextPayloadPosition = seiBuffer.getPosition() + payloadSize;
            if (payloadSize != -1 && payloadSize <= seiBuffer.bytesLeft()) {
                if (payloadType == 4 && payloadSize >= 8) {
                    int countryCode = seiBuffer.readUnsignedByte();
                    int providerCode = seiBuffer.readUnsignedShort();
                    int userIdentifier = 0;
                    // Provider 49 carries a four-byte identifier before the type code, and
                    // provider 47 has one extra byte after it. Both are consumed so
                    // consumeCaptionData starts at the right byte.
                    if (providerCode == 49) {
                        userIdentifier = seiBuffer.readInt();
                    }

                    int userDataTypeCode = seiBuffer.readUnsignedByte();
                    if (providerCode == 47) {
                        seiBuffer.skipBytes(1);
                    }

                    boolean messageIsSupportedCaptionsPayload_H262 = countryCode == 181
                            && (providerCode == 49 || providerCode == 47)
                            && userDataTypeCode == 3;
                    if (providerCode == 49) {
                        messageIsSupportedCaptionsPayload_H262 &= userIdentifier == 1195456820;
                    }

                    if (messageIsSupportedCaptionsPayload_H262) {
                        consumeCaptionData(pesTimeUs, seiBuffer, outputs);
                    }
                }
            } else {
                Log2.w("CeaUtil", "Skipping remainder of malformed SEI NAL unit.");
                nextPayloadPosition = seiBuffer.limit();
            }

            seiBuffer.setPosition(nextPayloadPosition);
        }
    }

    public static void consumeCaptionData(long pesTimeUs, BitReader userData, TrackOutput[] outputs) {
        int headerByte = userData.readUnsignedByte();
        boolean process_cc_data = (headerByte & 0x40) != 0;
        if (!process_cc_data) {
            return;
        }
        userData.skipBytes(1);
        // Bit 0x40 of the header gates processing, and the low five bits count three-byte entries.
        // E.g. 0x45 gives 5 entries, or 15 bytes. The byte after the header is skipped.
        int packetSize = 3 * (headerByte & 0x1F);
        int position = userData.getPosition();
        for (TrackOutput output : outputs) {
            // Rewinding to the same position gives every output identical bytes, each written as
            // one sample at pesTimeUs with flag 1.
            userData.setPosition(position);
            output.sampleData(userData, packetSize);
            output.sampleMetadata(pesTimeUs, 1, packetSize, 0, null);
        }
    }

    // Sums bytes until one below 255 is read; returns -1 if the buffer runs out first.
    public static int readNon255TerminatedValue(BitReader buffer) {
        // E.g. bytes 255, 255, 10 give 520.
        int value = 0;
        int currentByte;
        do {
            if (buffer.bytesLeft() == 0) {
                return -1;
            }
            currentByte = buffer.readUnsignedByte();
            value += currentByte;
        } while (currentByte == 255);
        return value;
    }
}

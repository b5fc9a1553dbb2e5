package unnamed;

import com.google.android.exoplayer2.ParserException;

import java.io.EOFException;
import java.io.IOException;

/** A header for an Ogg page. */
public final class OggPageHeader {

    /**
     * The maximum number of segments in a page.
     */
    private static final int MAX_PAGE_PAYLOAD = 255;
    public int revision;
    public int headerType;
    public long granulePosition;
    public int pageSegmentCount;
    public int headerSize;
    public int payloadSize;
    /**
     * Sized 255 because the segment count is a single unsigned byte.
     */
    public final int[] laceValues = new int[MAX_PAGE_PAYLOAD];

    public final BitReader scratch = new BitReader(MAX_PAGE_PAYLOAD);

    public OggPageHeader() {}

    /** Resets the header so that the page can be read again from scratch. */
    public void reset() {
        revision = 0;
        headerType = 0;
        granulePosition = 0;
        pageSegmentCount = 0;
        headerSize = 0;
        payloadSize = 0;
    }

    /**
     * Peeks an Ogg page header and updates this instance with the corresponding data. Leaves the
     * input's peek position at the start of the page body.
     *
     * @param input The {@link ExtractorInput} to read from.
     * @param quiet Whether to return quietly if the page header cannot be populated.
     * @return Whether the page header was successfully populated.
     * @throws IOException If reading from the input fails.
     */
    public boolean populate(ExtractorInput input, boolean quiet) throws IOException {
        // payloadSize is accumulated below, so it must start at zero.
        reset();

        scratch.reset(27);
        // A missing "OggS" capture pattern returns false even when quiet is false. Only a short
        // read throws.
        if (!readFully(input, scratch.getData(), 0, 27, quiet) || scratch.readUnsignedInt() != 0x4f676753) {
            return false;
        }

        revision = scratch.readUnsignedByte();
        if (revision != 0x00) {
            if (quiet) {
                return false;
            }
            // Only revision 0 of the Ogg page format is accepted.
            throw new ParserException("unsupported bit stream revision");
        }

        headerType = scratch.readUnsignedByte();
        granulePosition = scratch.readLittleEndianLong();
        // Skips the stream serial number, page sequence number and checksum, which are not used
        // here.
        scratch.readLittleEndianUnsignedInt();
        scratch.readLittleEndianUnsignedInt();
        scratch.readLittleEndianUnsignedInt();
        pageSegmentCount = scratch.readUnsignedByte();
        // The fixed 27-byte header is followed by one lacing byte per segment. Example: 17
        // segments give a 44-byte header.
        headerSize = 27 + pageSegmentCount;

        scratch.reset(pageSegmentCount);
        input.peekFully(scratch.getData(), 0, pageSegmentCount);

        for (int i = 0; i < pageSegmentCount; i++) {
            laceValues[i] = scratch.readUnsignedByte();
            // The body length is the sum of lacing values. Example: 255, 255 and 10 give 520
            // bytes.
            payloadSize += laceValues[i];
        }

        return true;
    }

    /**
     * Skips to the next Ogg page without a limit. Leaves the peek position at the start of the
     * page.
     *
     * @return {@code false} if the end of the input has been reached.
     */
    public boolean skipToPage(ExtractorInput input) throws IOException {
        return skipToPageLimited(input, -1L);
    }

    /**
     * Skips to the next Ogg page capture pattern. Leaves the input's peek position at the start of
     * the page.
     *
     * @param input The {@link ExtractorInput} to read from.
     * @param limit The limit under which searching for page must happen, or -1 for no limit.
     * @return {@code true} if page has been found before limit, otherwise {@code false}
     * @throws IOException If reading from the input fails.
     */
    public boolean skipToPageLimited(ExtractorInput input, long limit) throws IOException {
        Checks.checkArgument(input.getPosition() == input.getPeekPosition());

        // The position + 4 check ensures a full four-byte pattern fits before the limit.
        while ((limit == -1L || input.getPosition() + 4 < limit)
                && readFully(input, scratch.getData(), 0, 4, true)) {
            scratch.reset(4);
            if (scratch.readUnsignedInt() == 0x4f676753) { // OggS
                input.resetPeekPosition();
                return true;
            }
            input.resetPeekPosition();
            input.skip(1);
        }

        // When no page is found, input is consumed up to the limit or the end of the stream.
        while ((limit == -1L || input.getPosition() < limit) && input.skip(1) != -1) {
            // Do nothing.
        }

        return false;
    }

    /**
     * With quiet set, an EOFException becomes false instead of propagating.
     */
    public static boolean readFully(
            ExtractorInput input, byte[] target, int offset, int length, boolean quiet) throws IOException {
        try {
            return input.peekFullyOrEnd(target, offset, length, quiet);
        } catch (EOFException e) {
            if (quiet) {
                // Ignored.
                return false;
            } else {
                throw e;
            }
        }
    }
}

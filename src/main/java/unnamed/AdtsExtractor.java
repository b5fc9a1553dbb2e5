/*
 * Recognises a stream of sync-word frames that may follow tags, and passes its raw bytes to a
 * payload-reader factory. sniff only peeks: it skips the tags, then needs four valid frames in a
 * row, giving up once a candidate start is 8192 bytes past the tags. init has the factory create
 * its tracks. Each read fills the shared 16384-byte buffer and hands it to the factory. The
 * started flag makes packetStarted run once, and seek clears it and resets the factory.
 */
package unnamed;

import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ts.TsPayloadReader;

import java.io.IOException;

/**
 * Extracts a stream of sync frames that may be preceded by ID3 tags.
 */
public final class AdtsExtractor implements Extractor {
    private static final int MAX_PACKET_SIZE = 16384;

    public final TsPayloadReaderFactory payloadReaders;
    public final BitReader buffer;

    public boolean started;

    static {
        // The factory is created here but not kept.
        ExtractorInit factory = AdtsExtractor::createExtractors;
    }

    /** Creates a new extractor. */
    public AdtsExtractor() {
        payloadReaders = new TsPayloadReaderFactory();
        buffer = new BitReader(MAX_PACKET_SIZE);
    }

    // Extractor implementation.

    @Override
    public boolean sniff(ExtractorInput input) throws IOException {
        BitReader scratch = new BitReader(10);
        int startPos = 0;
        while (true) {
            input.peekFully(scratch.getData(), 0, 10);
            scratch.setPosition(0);
            // Each tag begins with a fixed three-byte marker, and the first peek without it ends
            // the tag skipping.
            if (scratch.readUnsignedInt24() != 0x494433) {
                break;
            }

            // Skip past the ID3 tag.
            scratch.skipBytes(3);
            // Three marker bytes, three skipped bytes and a four-byte synchsafe size make up the
            // 10-byte header. The peek position is already past those 10 bytes, so only frameSize
            // is advanced.
            int frameSize = scratch.readSynchSafeInt();
            startPos += 10 + frameSize;

            input.advancePeekPosition(frameSize);
        }
        // Rewinding and then advancing to startPos undoes the 10 bytes peeked for the failed
        // marker check.
        input.resetPeekPosition();
        input.advancePeekPosition(startPos);

        int headerPos = startPos;
        int validFramesCount = 0;
        while (true) {
            input.peekFully(scratch.getData(), 0, 7);
            scratch.setPosition(0);
            int syncBytes = scratch.readUnsignedShort();
            // Either sync word counts as a frame start. The fourth one in a row returns true
            // before its size is parsed.
            if (syncBytes == 0xAC40 || syncBytes == 0xAC41) {
                validFramesCount++;
                if (validFramesCount >= 4) {
                    return true;
                }
                int frameSize = SyncFrameParser.parseFrameSize(scratch.getData(), syncBytes);
                if (frameSize == -1) {
                    return false;
                }
                // Seven header bytes are already peeked, so only the rest of the frame is skipped
                // to reach the next header.
                input.advancePeekPosition(frameSize - 7);
            } else {
                // On a mismatch the scan restarts one byte after the last candidate start, not
                // after the frames already counted, and the run count starts again. E.g. three
                // good frames at startPos followed by junk resume the search at startPos + 1.
                input.resetPeekPosition();
                headerPos++;
                if (headerPos - startPos >= 8192) {
                    return false;
                }

                input.advancePeekPosition(headerPos);
                validFramesCount = 0;
            }
        }
    }

    @Override
    public void init(ExtractorOutput output) {
        payloadReaders.createTracks(
                output, new TsPayloadReader.TrackIdGenerator(0, 1));
        output.endTracks();
        output.seekMap(new SeekMap.SeekMapBase(-9223372036854775807L));
    }

    @Override
    public void seek(long position, long timeUs) {
        started = false;
        payloadReaders.seek();
    }

    @Override
    public void release() {
        // Do nothing.
    }

    @Override
    public int read(ExtractorInput input, ByteOffset posHolder)
            throws IOException {
        // Read the next chunk of data.
        int bytesRead = input.read(buffer.getData(), 0, MAX_PACKET_SIZE);
        // -1 reports end of input; otherwise 0 asks the caller to keep reading.
        if (bytesRead == -1) {
            return -1;
        }

        buffer.setPosition(0);
        // The limit hides bytes left over from a longer earlier chunk, so consume sees only this
        // read.
        buffer.setLimit(bytesRead);

        if (!started) {
            // This runs before the first consumed chunk after construction and again after each
            // seek.
            payloadReaders.packetStarted(0, 4);
            started = true;
        }

        payloadReaders.consume(buffer);
        return 0;
    }

    // Internals.
    /** Creates a new array containing a single newly created {@link AdtsExtractor} instance. */
    public static Extractor[] createExtractors() {
        // Each call builds a fresh extractor, so instances never share a buffer or a started flag.
        return new Extractor[] {new AdtsExtractor()};
    }
}

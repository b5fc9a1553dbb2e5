/*
 * Adds to a media chunk a clipped time range and a link to the output that receives its samples.
 * The clipped start and end times are fixed at construction, beside the unclipped ones passed up
 * to MediaChunk. The output and its per-sample flags are filled in later by initOutput, which must
 * run before getSampleFlag or getOutput, because both check their field for null first.
 */
package unnamed;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.upstream.DataSpec;

public abstract class ChunkedMediaChunk extends MediaChunk {
    public final long clippedStartTimeUs;
    public final long clippedEndTimeUs;
    public int[] sampleFlags;
    public ChunkOutput mediaChunkOutput;

    public ChunkedMediaChunk(
            DataSource dataSource,
            DataSpec dataSpec,
            Format trackFormat,
            int trackSelectionReason,
            @Nullable Object trackSelectionData,
            long startTimeUs,
            long endTimeUs,
            long clippedStartTimeUs,
            long clippedEndTimeUs,
            long chunkIndex) {
        super(
                dataSource,
                dataSpec,
                trackFormat,
                trackSelectionReason,
                trackSelectionData,
                startTimeUs,
                endTimeUs,
                chunkIndex);
        this.clippedStartTimeUs = clippedStartTimeUs;
        this.clippedEndTimeUs = clippedEndTimeUs;
    }

    /**
     * Returns the sample flag stored for the given output index.
     */
    public final int getSampleFlag(int outputIndex) {
        int[] sampleFlags = this.sampleFlags;
        Assertions.checkStateNotNull(sampleFlags);
        // An outputIndex outside the array throws ArrayIndexOutOfBoundsException.
        return sampleFlags[outputIndex];
    }

    /**
     * Sets the output that receives the loaded samples and takes its sample flags.
     *
     * @param output The output that will receive the loaded samples.
     */
    public void initOutput(ChunkOutput output) {
        this.mediaChunkOutput = output;
        // Keeps the array reference returned at this moment; switching to another output needs
        // another initOutput call to pick up its flags.
        this.sampleFlags = output.getSampleFlags();
    }

    public final ChunkOutput getOutput() {
        ChunkOutput mediaChunkOutput = this.mediaChunkOutput;
        Assertions.checkStateNotNull(mediaChunkOutput);
        return mediaChunkOutput;
    }
}

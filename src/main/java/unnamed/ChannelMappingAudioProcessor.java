/*
 * Rebuilds each audio frame from a chosen list of input channels, so channels can be reordered,
 * dropped or repeated. setChannelMap stores the request and configure checks it against the input
 * format. flushPendingMap copies it into pendingChannelMap, and remapChannels uses only that
 * pending copy, so a new map takes effect after the next flush.
 */
package unnamed;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.audio.AudioProcessor;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public final class ChannelMappingAudioProcessor extends BaseAudioProcessor {
    @Nullable
    public int[] channelMap;

    @Nullable
    public int[] pendingChannelMap;

    public void setChannelMap(@Nullable int[] channelMap) {
        this.channelMap = channelMap;
    }

    @Override
    public AudioProcessor.AudioFormat configure(AudioProcessor.AudioFormat inputAudioFormat)
            throws AudioProcessor.UnhandledAudioFormatException {
        int[] channelMap = this.channelMap;
        if (channelMap == null) {
            return AudioProcessor.AudioFormat.NOT_SET;
        }

        // Only encoding 2 is accepted, which matches the two-byte sample reads in remapChannels.
        if (inputAudioFormat.encoding != 2) {
            throw new AudioProcessor.UnhandledAudioFormatException(inputAudioFormat);
        }

        // The processor is active when the channel count changes or any slot takes a channel other
        // than its own index. E.g. the map {1, 0} on stereo input swaps channels and is active,
        // while {0, 1} is not.
        boolean active = inputAudioFormat.channelCount != channelMap.length;
        for (int i = 0; i < channelMap.length; i++) {
            int channelIndex = channelMap[i];
            // Every index must name an existing input channel, or configure throws.
            if (channelIndex >= inputAudioFormat.channelCount) {
                throw new AudioProcessor.UnhandledAudioFormatException(inputAudioFormat);
            }
            active |= (channelIndex != i);
        }

        return active
                ? new AudioProcessor.AudioFormat(inputAudioFormat.sampleRate, channelMap.length, 2)
                : AudioProcessor.AudioFormat.NOT_SET;
    }

    @Override
    public void flushPendingMap() {
        pendingChannelMap = channelMap;
    }

    @Override
    public void resetChannelMap() {
        pendingChannelMap = null;
        channelMap = null;
    }

    @Override
    public void remapChannels(ByteBuffer buffer) {
        int[] channelMap = Assertions.checkNotNull(pendingChannelMap);
        int position = buffer.position();
        int limit = buffer.limit();
        // The output holds as many frames as the input, sized by the output frame, so a map longer
        // than the input channel count grows the buffer.
        int frameCount = (limit - position) / inputAudioFormat.bytesPerFrame;
        int outputSize = frameCount * outputAudioFormat.bytesPerFrame;
        ByteBuffer outputBuffer = replaceOutputBuffer(outputSize);
        while (position < limit) {
            for (int channelIndex : channelMap) {
                // Samples are read by absolute offset, so the input position changes only when it
                // is set to limit afterwards, which marks all input consumed. flip then readies
                // the output for reading.
                outputBuffer.putShort(buffer.getShort(position + 2 * channelIndex));
            }
            position += inputAudioFormat.bytesPerFrame;
        }
        ((Buffer) buffer).position(limit);
        ((Buffer) outputBuffer).flip();
    }
}

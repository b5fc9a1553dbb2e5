/*
 * Repacks audio samples into two-byte output in one pass per input buffer. configure accepts six
 * encodings and reports encoding 2 as the output. process sizes the output from the input length,
 * then rewrites each sample.
 */
package unnamed;

import com.google.android.exoplayer2.audio.AudioProcessor;

import java.nio.ByteBuffer;

/* Converts the supported input encodings to 16-bit PCM. */
public final class PcmEncodingConverter extends BaseAudioProcessor {
    @Override
    public void process(ByteBuffer byteBuffer) {
        int position = byteBuffer.position();
        int limit = byteBuffer.limit();
        int resultSize = limit - position;
        // The output size follows bytes per input sample. Encoding 3 turns one byte into two,
        // encodings 4 and 805306368 turn four into two, encoding 536870912 turns three into two (9
        // bytes give 6), and encoding 268435456 keeps the size.
        switch (this.inputAudioFormat.encoding) {
            case 3:
                resultSize *= 2;
                break;
            case 4:
                resultSize /= 2;
                break;
            case 805306368:
                resultSize /= 2;
                break;
            case 536870912:
                resultSize = (resultSize / 3) * 2;
                break;
            case 268435456:
                break;
            default:
                throw new IllegalStateException();
        }
        ByteBuffer replaceOutputBuffer = replaceOutputBuffer(resultSize);
        switch (this.inputAudioFormat.encoding) {
            case 3:
                while (position < limit) {
                    replaceOutputBuffer.put((byte) 0);
                    // Writes a zero low byte and the sample minus 128 as the high byte, so 128
                    // becomes 0 and 255 becomes 32512.
                    replaceOutputBuffer.put((byte) ((byteBuffer.get(position) & 255) - 128));
                    position++;
                }
                break;
            case 4:
                while (position < limit) {
                    // Limits the float to -1..1 before scaling by 32767 so the short cannot
                    // overflow. 0.5 gives 16383, written low byte first.
                    short clamp = (short) ((int) (MediaUtil.clamp(byteBuffer.getFloat(position), -1.0f, 1.0f) * 32767.0f));
                    replaceOutputBuffer.put((byte) (clamp & 255));
                    replaceOutputBuffer.put((byte) ((clamp >> 8) & 255));
                    position += 4;
                }
                break;
            case 805306368:
                while (position < limit) {
                    // Keeps bytes 2 and 3 of each four-byte sample and drops bytes 0 and 1.
                    replaceOutputBuffer.put(byteBuffer.get(position + 2));
                    replaceOutputBuffer.put(byteBuffer.get(position + 3));
                    position += 4;
                }
                break;
            case 536870912:
                while (position < limit) {
                    // Keeps bytes 1 and 2 of each three-byte sample.
                    replaceOutputBuffer.put(byteBuffer.get(position + 1));
                    replaceOutputBuffer.put(byteBuffer.get(position + 2));
                    position += 3;
                }
                break;
            case 268435456:
                while (position < limit) {
                    // Swaps the two bytes of each sample.
                    replaceOutputBuffer.put(byteBuffer.get(position + 1));
                    replaceOutputBuffer.put(byteBuffer.get(position));
                    position += 2;
                }
                break;
            default:
                throw new IllegalStateException();
        }
        // Marks the whole input as consumed and flips the output so it is read from its start.
        byteBuffer.position(byteBuffer.limit());
        replaceOutputBuffer.flip();
    }

    @Override
    public AudioProcessor.AudioFormat configure(AudioProcessor.AudioFormat format) throws AudioProcessor.UnhandledAudioFormatException {
        if (format.encoding == 3 || format.encoding == 2 || format.encoding == 268435456 || format.encoding == 536870912 || format.encoding == 805306368 || format.encoding == 4) {
            // Input already in encoding 2 needs no change and gets NOT_SET. Every other accepted
            // encoding maps to the same rate and channel count with encoding 2.
            return format.encoding != 2 ? new AudioProcessor.AudioFormat(format.sampleRate, format.channelCount, 2) : AudioProcessor.AudioFormat.NOT_SET;
        }
        throw new AudioProcessor.UnhandledAudioFormatException(format);
    }
}

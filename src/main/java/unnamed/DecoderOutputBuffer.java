/*
 * Abstract output buffer holding timeUs and a skipped-buffer count, with release and its listener.
 */
package unnamed;

public abstract class DecoderOutputBuffer extends DecoderBuffer {

  public interface ReleaseListener<S extends DecoderOutputBuffer> {

    void onReleased(S outputBuffer);
  }

  public long timeUs;
  public int skippedOutputBufferCount;

  public abstract void release();
}

package unnamed;

import androidx.annotation.Nullable;

import java.io.IOException;

/** Seeks within a stream and provides its {@link SeekMap}. */
public interface DataSourceSeeker {

  /** Returns the seek map, or null if there is none. */
  @Nullable
  SeekMap getSeekMap();

  /** Starts a seek to the given position. */
  void seek(long seekTimeUs);

  /**
   * Reads from the given input.
   *
   * @param input The {@link ExtractorInput} from which data should be read.
   * @throws IOException If an error occurred reading from the input.
   */
  long read(ExtractorInput input) throws IOException;
}

package unnamed;

import com.google.android.exoplayer2.offline.StreamKey;

import java.util.List;

/** Creates an instance for the given stream keys. */
public interface StreamKeyMapper<T> {
  /**
   * The interface sets no rule for an empty list; each implementation decides.
   */
  T map(List<StreamKey> streamKeys);
}

/*
 * Looks up subtitle cues by time in microseconds, and lists event times by index.
 */
package unnamed;

import com.google.android.exoplayer2.text.Cue;

import java.util.List;

public interface SubtitleData {
    int getCueIndex(long timeUs);

    List<Cue> getCues(long timeUs);

    long getEventTime(int index);

    int getEventCount();
}

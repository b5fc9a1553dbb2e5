package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.datatransport.cct.internal.NetworkConnectionInfo;
import com.google.auto.value.AutoValue;

@AutoValue
public abstract class LogEvent {

  /**
   * Creates a new {@link Builder} of {@link LogEvent}.
   */
  public static LogEvent.Builder builder() {
    // AutoValue_LogEvent is the class AutoValue generates from this type and its nested Builder.
    return new AutoValue_LogEvent.Builder();
  }

  /**
   * Creates a {@link Builder} with a log source string.
   */
  @NonNull
  public static Builder ofString(@NonNull String logSource) {
    // Only the log source is set. The caller must still set event time, timezone offset and uptime
    // before build().
    Builder builder = LogEvent.builder();
    builder.setLogSource(logSource);
    return builder;
  }

  /**
   * Creates a {@link Builder} with a payload byte array.
   */
  @NonNull
  public static Builder ofBytes(@NonNull byte[] payload) {
    // Only the payload is set. Event time, timezone offset and uptime must still be set before
    // build().
    Builder builder = LogEvent.builder();
    builder.setPayload(payload);
    return builder;
  }

  /**
   * The log source of this log event, if any.
   */
  @Nullable
  public abstract String getLogSource();

  /**
   * The timestamp of the log event.
   */
  public abstract long getEventTimeMs();

  /**
   * The time zone offset in seconds.
   */
  public abstract long getTimezoneOffsetSeconds();

  /**
   * The payload of the log event, if any.
   */
  @Nullable
  public abstract byte[] getPayload();

  /**
   * A code associated with the log event, if any.
   */
  @Nullable
  public abstract Integer getCode();

  /**
   * The uptime at which the log event was created in milliseconds.
   */
  public abstract long getEventUptimeMs();

  /**
   * Information about the network connection, if any.
   */
  @Nullable
  public abstract NetworkConnectionInfo getNetworkConnectionInfo();

  /**
   * Setters return this builder, so calls chain up to build().
   */
  @AutoValue.Builder
  public abstract static class Builder {

    /**
     * Sets the log source for the {@link LogEvent}.
     */
    @NonNull
    public abstract Builder setLogSource(@Nullable String logSource);

    /**
     * Sets the timestamp of the {@link LogEvent}.
     */
    @NonNull
    public abstract Builder setEventTimeMs(long eventTimeMs);

    /**
     * Sets the timezone offset of the {@link LogEvent}.
     */
    @NonNull
    public abstract Builder setTimezoneOffsetSeconds(long timezoneOffsetSeconds);

    /**
     * Sets the payload for the {@link LogEvent}.
     */
    @NonNull
    public abstract Builder setPayload(@Nullable byte[] payload);

    /**
     * Sets the code for the {@link LogEvent}.
     */
    @NonNull
    public abstract Builder setCode(@Nullable Integer code);

    /**
     * Sets the uptime at which the event was recorded.
     */
    @NonNull
    public abstract Builder setEventUptimeMs(long eventUptimeMs);

    /**
     * Sets the {@link NetworkConnectionInfo} associated with this particular {@link LogEvent}
     */
    @NonNull
    public abstract Builder setNetworkConnectionInfo(@Nullable NetworkConnectionInfo network);

    /**
     * Builds the {@link LogEvent}.
     */
    @NonNull
    public abstract LogEvent build();
  }
}

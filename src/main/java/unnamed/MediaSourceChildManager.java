/*
 * Composite media source that owns child sources keyed by a caller-chosen id of type T.
 * addChildSource wires each child with a timeline listener that hands timelines to prepareChild.
 * It also attaches a ChildEventForwarder that translates the child's window index, media period id
 * and media times through the ForChild hooks, then re-dispatches the event as this source's own.
 * prepareSourceInternal must run first because it creates the handler that addChildSource
 * requires. Enable and disable are mirrored onto every child, and release detaches all listeners
 * and empties the map.
 */
package unnamed;

import android.os.Handler;

import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;

import com.google.android.exoplayer2.util.UnknownNull;

import java.io.IOException;
import java.util.HashMap;

public abstract class MediaSourceChildManager<T> extends AbstractMediaSource {
    /**
     * One holder per id; uniqueness is enforced in addChildSource.
     */
    public final HashMap<T, ChildSourceHolder> childSources;
    /**
     * Created in prepareSourceInternal; child events are delivered on it, and addChildSource fails
     * while it is null.
     */
    @Nullable
    public Handler eventHandler;
    /**
     * Kept so children added later are prepared with the same transfer listener.
     */
    @Nullable
    public TransferListener mediaTransferListener;

    public MediaSourceChildManager() {
        childSources = new HashMap<>();
    }

    /**
     * Overrides must call super, or addChildSource finds no handler.
     */
    @CallSuper
    @Override
    public void prepareSourceInternal(@Nullable TransferListener mediaTransferListener) {
        this.mediaTransferListener = mediaTransferListener;
        eventHandler = MediaUtil.createHandler();
    }

    @Override
    @CallSuper
    public void releaseSourceInternal() {
        // Releases each child with the listener it was prepared with, then removes both event
        // registrations.
        for (ChildSourceHolder source : childSources.values()) {
            source.mediaSource.releaseSource(source.sourceInfoListener);
            source.mediaSource.removeEventListener(source.eventListener);
            // The cast holds for listeners created by addChildSource, since ChildEventForwarder
            // implements both interfaces.
            source.mediaSource.removeDrmEventListener((DrmSessionEventListener) source.eventListener);
        }
        // Emptying the map lets the same ids be added again after a new prepare.
        childSources.clear();
    }

    private void invokePrepareChild(Object childId, MediaSource mediaSource, Timeline timeline) {
        // The id was passed to addChildSource as a T, so the unchecked cast restores its type.
        @SuppressWarnings("unchecked")
        T typedId = (T) childId;
        prepareChild(typedId, mediaSource, timeline);
    }

    /**
     * Called with the timeline of a child source.
     *
     * @param id The id the child source was added with.
     * @param mediaSource The child source.
     * @param timeline The timeline of the child source.
     */
    public abstract void prepareChild(
            @UnknownNull T id, MediaSource mediaSource, Timeline timeline);

    /**
     * Returns the media period id to propagate for a media period id of a child, or null if the
     * event should not be propagated.
     *
     * @param id The unique id of the child.
     * @param mediaPeriodId A media period id of the child to be converted.
     */
    @Nullable
    public abstract MediaSource.MediaPeriodId getMediaPeriodIdForChild(
            @UnknownNull T id, MediaSource.MediaPeriodId mediaPeriodId);

    /**
     * Returns the media time for a given child {@link MediaSource} media time. Returns it unchanged
     * by default.
     *
     * @param id The unique id of the child.
     * @param mediaTimeMs A media time of the child.
     */
    public long getMediaTimeForChild(@UnknownNull T id,
                                     long mediaTimeMs) {
        // Overrides are applied by adjustMediaLoadData to both start and end times of forwarded
        // load data.
        return mediaTimeMs;
    }

    /**
     * Returns the window index for a given child {@link MediaSource} window index. Returns it
     * unchanged by default.
     *
     * @param id The unique id of the child.
     * @param windowIndex A window index of the child source.
     */
    public int getWindowIndexForChild(@UnknownNull T id,
                                      int windowIndex) {
        // canHandleEvent uses the result as the window of the dispatchers.
        return windowIndex;
    }

    /**
     * Adds a child source with the specified id.
     *
     * @param id A unique id to identify the child source.
     * @param mediaSource The {@link MediaSource} to add as a child source.
     */
    public final void addChildSource(@UnknownNull T id,
                                     MediaSource mediaSource) {
        // A duplicate id fails this argument check before anything is registered.
        Assertions.checkArgument(!childSources.containsKey(id));
        // The lambda captures the id, so each timeline reaches prepareChild with its own child's
        // id.
        MediaSource.SourceInfoListener sourceListener =
                (source, timeline) -> invokePrepareChild(id, source, timeline);
        ChildEventForwarder eventListener = new ChildEventForwarder(id);
        // Stored before preparing, so release, enable and disable cover the child from here on.
        childSources.put(id, new ChildSourceHolder(mediaSource, sourceListener, eventListener));
        Handler handler = eventHandler;
        Assertions.checkNotNull(handler);
        // Listeners are added before prepareSource so events raised during preparation are
        // forwarded.
        mediaSource.addEventListener(handler, eventListener);
        handler = eventHandler;
        Assertions.checkNotNull(handler);
        mediaSource.addDrmEventListener(handler, eventListener);
        mediaSource.prepareSource(sourceListener, mediaTransferListener);
        // A child added while this source is disabled is disabled right after preparing, matching
        // what disableInternal did for the existing children.
        if (!isEnabled()) {
            mediaSource.disable(sourceListener);
        }
    }

    @CallSuper
    @Override
    public void disableInternal() {
        // Each child is disabled with the same listener it was prepared with.
        for (ChildSourceHolder childSource : childSources.values()) {
            childSource.mediaSource.disable(childSource.sourceInfoListener);
        }
    }

    @CallSuper
    @Override
    public void enableInternal() {
        // Each child is enabled with the same listener it was prepared with.
        for (ChildSourceHolder childSource : childSources.values()) {
            childSource.mediaSource.enable(childSource.sourceInfoListener);
        }
    }

    public static final class ChildSourceHolder {

        public final MediaSource mediaSource;
        public final MediaSource.SourceInfoListener sourceInfoListener;
        public final MediaSourceEventListener eventListener;

        public ChildSourceHolder(
                MediaSource mediaSource,
                MediaSource.SourceInfoListener sourceInfoListener,
                MediaSourceEventListener eventListener) {
            this.mediaSource = mediaSource;
            this.sourceInfoListener = sourceInfoListener;
            this.eventListener = eventListener;
        }
    }

    /**
     * Receives one child's media and DRM events and re-dispatches those that map onto this source.
     */
    public final class ChildEventForwarder implements MediaSourceEventListener, DrmSessionEventListener {

        @UnknownNull
        public final Object childId;
        public MediaSourceEventListener.EventDispatcher mediaEventDispatcher;
        public DrmSessionEventListener.EventDispatcher drmEventDispatcher;

        public ChildEventForwarder(@UnknownNull Object childId) {
            // Initial dispatchers carry no period id; canHandleEvent replaces them when an event's
            // window or period differs.
            mediaEventDispatcher = createEventDispatcher(null);
            drmEventDispatcher = createDrmEventDispatcher(null);
            this.childId = childId;
        }

        @Override
        public void onDrmSessionAcquired(
                int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId) {
            if (canHandleEvent(windowIndex, mediaPeriodId)) {
                drmEventDispatcher.drmSessionAcquired();
            }
        }

        @Override
        public void onDrmKeysLoaded(
                int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId) {
            if (canHandleEvent(windowIndex, mediaPeriodId)) {
                drmEventDispatcher.drmKeysLoaded();
            }
        }

        @Override
        public void onDrmKeysRestored(
                int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId) {
            if (canHandleEvent(windowIndex, mediaPeriodId)) {
                drmEventDispatcher.drmKeysRestored();
            }
        }

        @Override
        public void onLoadStarted(
                int windowIndex,
                @Nullable MediaSource.MediaPeriodId mediaPeriodId,
                LoadEventInfo loadEventData,
                MediaLoadData mediaLoadData) {
            if (canHandleEvent(windowIndex, mediaPeriodId)) {
                // Load events carry media times and pass through adjustMediaLoadData; DRM events
                // carry none and dispatch directly.
                mediaEventDispatcher.loadStarted(loadEventData, adjustMediaLoadData(mediaLoadData));
            }
        }

        @Override
        public void onDrmKeysRemoved(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId) {
            if (canHandleEvent(windowIndex, mediaPeriodId)) {
                drmEventDispatcher.drmKeysRemoved();
            }
        }

        @Override
        public void onLoadError(
                int windowIndex,
                @Nullable MediaSource.MediaPeriodId mediaPeriodId,
                LoadEventInfo loadEventData,
                MediaLoadData mediaLoadData,
                IOException error,
                boolean wasCanceled) {
            if (canHandleEvent(windowIndex, mediaPeriodId)) {
                mediaEventDispatcher.loadError(
                        loadEventData, adjustMediaLoadData(mediaLoadData), error, wasCanceled);
            }
        }

        @Override
        public void onDrmSessionReleased(
                int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId) {
            if (canHandleEvent(windowIndex, mediaPeriodId)) {
                drmEventDispatcher.drmSessionReleased();
            }
        }

        @SuppressWarnings("unchecked")
        public final boolean canHandleEvent(
                int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId) {
            // Holds the translated period id; a null incoming id stays null and the event still
            // passes.
            @Nullable MediaSource.MediaPeriodId unusedMediaPeriodId = null;
            if (mediaPeriodId != null) {
                unusedMediaPeriodId = getMediaPeriodIdForChild((T) childId, mediaPeriodId);
                // A subclass returning null for a child period id drops the event entirely.
                if (unusedMediaPeriodId == null) {
                    return false;
                }
            }
            windowIndex = getWindowIndexForChild((T) childId, windowIndex);
            // Dispatchers are rebuilt only when the translated window or period changes, so runs
            // of events for one period reuse them. For example, with window 0 mapped to 2 and the
            // dispatcher on window 0, a new one is made for window 2 with a zero time offset.
            if (mediaEventDispatcher.windowIndex != windowIndex
                    || !MediaUtil.areEqual(mediaEventDispatcher.mediaPeriodId, unusedMediaPeriodId)) {
                // Dispatcher is out of date, create a new one.
                mediaEventDispatcher =
                        createEventDispatcherForWindow(
                                windowIndex, unusedMediaPeriodId, 0L);
            }
            // Kept in step with the media dispatcher; each callback then dispatches on whichever
            // of the two it needs.
            if (drmEventDispatcher.windowIndex != windowIndex
                    || !MediaUtil.areEqual(drmEventDispatcher.mediaPeriodId, unusedMediaPeriodId)) {
                // Dispatcher is out of date, create a new one.
                drmEventDispatcher = createDrmEventDispatcherForWindow(windowIndex, unusedMediaPeriodId);
            }
            // Callers dispatch only after this returns true, because this is what points the
            // dispatchers at the translated ids.
            return true;
        }

        @SuppressWarnings("unchecked")
        public final MediaLoadData adjustMediaLoadData(MediaLoadData mediaLoadData) {
            long mediaStartTimeMs = mediaLoadData.mediaStartTimeMs;
            mediaStartTimeMs = getMediaTimeForChild((T) childId, mediaStartTimeMs);
            long mediaEndTimeMs = mediaLoadData.mediaEndTimeMs;
            mediaEndTimeMs = getMediaTimeForChild((T) childId, mediaEndTimeMs);
            // Returns the same object when both times are unchanged, which the default identity
            // hook always gives; otherwise it copies every other field. A hook adding 5000 turns
            // 0..10000 into a new object with 5000..15000.
            return (mediaStartTimeMs == mediaLoadData.mediaStartTimeMs
                    && mediaEndTimeMs == mediaLoadData.mediaEndTimeMs)
                    ? mediaLoadData
                    : new MediaLoadData(
                            mediaLoadData.dataType,
                            mediaLoadData.trackType,
                            mediaLoadData.trackFormat,
                            mediaLoadData.trackSelectionReason,
                            mediaLoadData.trackSelectionData,
                            mediaStartTimeMs,
                            mediaEndTimeMs);
        }

        @Override
        public void onDownstreamFormatChanged(
                int windowIndex,
                @Nullable MediaSource.MediaPeriodId mediaPeriodId,
                MediaLoadData mediaLoadData) {
            if (canHandleEvent(windowIndex, mediaPeriodId)) {
                mediaEventDispatcher.downstreamFormatChanged(adjustMediaLoadData(mediaLoadData));
            }
        }

        @Override
        public void onLoadCompleted(
                int windowIndex,
                @Nullable MediaSource.MediaPeriodId mediaPeriodId,
                LoadEventInfo loadEventData,
                MediaLoadData mediaLoadData) {
            if (canHandleEvent(windowIndex, mediaPeriodId)) {
                mediaEventDispatcher.loadCompleted(loadEventData, adjustMediaLoadData(mediaLoadData));
            }
        }

        @Override
        public void onUpstreamDiscarded(
                int windowIndex,
                @Nullable MediaSource.MediaPeriodId mediaPeriodId,
                MediaLoadData mediaLoadData) {
            if (canHandleEvent(windowIndex, mediaPeriodId)) {
                mediaEventDispatcher.upstreamDiscarded(adjustMediaLoadData(mediaLoadData));
            }
        }

        @Override
        public void onDrmSessionManagerError(
                int windowIndex,
                @Nullable MediaSource.MediaPeriodId mediaPeriodId,
                Exception error) {
            if (canHandleEvent(windowIndex, mediaPeriodId)) {
                drmEventDispatcher.drmSessionManagerError(error);
            }
        }

        @Override
        public void onLoadCanceled(
                int windowIndex,
                @Nullable MediaSource.MediaPeriodId mediaPeriodId,
                LoadEventInfo loadEventData,
                MediaLoadData mediaLoadData) {
            if (canHandleEvent(windowIndex, mediaPeriodId)) {
                mediaEventDispatcher.loadCanceled(loadEventData, adjustMediaLoadData(mediaLoadData));
            }
        }
    }
}

/*
 * Shows one Android view on a virtual display that renders into a texture. create sizes the
 * texture entry's SurfaceTexture, wraps it in a Surface and builds the display, and the
 * constructor shows a SingleViewPresentation of the view on it. Touch, input pause and resume,
 * focus and attach calls are forwarded to the presented view if there is one. resize rebuilds the
 * display at the new size on the same surface and moves the presentation state into a new
 * presentation; its callback runs through AttachDelayListener, RunOnceOnDrawListener and
 * DelayedRunnable after the view's next draw. dispose tears down the presentation, view, display
 * and texture entry.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import io.flutter.plugin.platform.SingleViewPresentation;

/**
 * Wraps and manages the life cycle of a virtual display and the external texture that is used by
 * the virtual display as the surface that it renders into.
 */
@TargetApi(20)
public class VirtualDisplayViewHolder {
    public final Context context;
    public final CreationParams params;
    public VirtualDisplay virtualDisplay;
    /**
     * Captured once at construction and reused by resize, so a later change in screen density is
     * not applied.
     */
    public final int densityDpi;
    /**
     * Its SurfaceTexture backs surface and each display's output; dispose releases it.
     */
    public final TextureRegistry.SurfaceTextureEntry surfaceProducer;
    public final View.OnFocusChangeListener focusListener;
    /**
     * Created in create and kept for the holder's lifetime; each display that resize creates draws
     * into this same Surface.
     */
    public Surface surface;
    /**
     * resize replaces it; the forwarding methods check it for null before use.
     */
    @VisibleForTesting public SingleViewPresentation presentation;

    public VirtualDisplayViewHolder(
            Context context,
            CreationParams params,
            VirtualDisplay virtualDisplay,
            PlatformViewArgs platformViewArgs,
            Surface surface,
            TextureRegistry.SurfaceTextureEntry surfaceProducer,
            View.OnFocusChangeListener focusListener,
            int viewId,
            Object createParams) {
        this.context = context;
        this.params = params;
        this.surfaceProducer = surfaceProducer;
        this.focusListener = focusListener;
        this.surface = surface;
        this.virtualDisplay = virtualDisplay;
        this.densityDpi = context.getResources().getDisplayMetrics().densityDpi;
        presentation =
                new SingleViewPresentation(
                        context,
                        this.virtualDisplay.getDisplay(),
                        platformViewArgs,
                        params,
                        viewId,
                        createParams,
                        focusListener);
        // Showing the presentation at once starts the view drawing into the virtual display and so
        // into the texture.
        presentation.show();
    }

    /**
     * Returns null if the display cannot be created; otherwise the returned holder owns the new
     * Surface and display.
     */
    public static VirtualDisplayViewHolder create(
            Context context,
            CreationParams params,
            PlatformViewArgs platformViewArgs,
            TextureRegistry.SurfaceTextureEntry surfaceProducer,
            int width,
            int height,
            int viewId,
            Object createParams,
            View.OnFocusChangeListener focusChangeListener) {
        final DisplayManager displayManager =
                (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        // Zero selects none of the DisplayManager virtual display flags.
        int flags = 0;
        // The texture's buffer is set to the display size before the Surface that wraps it is
        // given to the display.
        surfaceProducer.surfaceTexture().setDefaultBufferSize(width, height);
        Surface surface = new Surface(surfaceProducer.surfaceTexture());
        VirtualDisplay virtualDisplay =
                displayManager.createVirtualDisplay(
                        "flutter-vd",
                        width,
                        height,
                        context.getResources().getDisplayMetrics().densityDpi,
                        surface,
                        flags);

        // createVirtualDisplay returns null on failure. The Surface made above is then released
        // here, and callers must handle the null result.
        if (virtualDisplay == null) {
            surface.release();
            return null;
        }

        return new VirtualDisplayViewHolder(
                context,
                params,
                virtualDisplay,
                platformViewArgs,
                surface,
                surfaceProducer,
                focusChangeListener,
                viewId,
                createParams);
    }

    public void dispatchTouchEvent(MotionEvent event) {
        if (presentation == null) {
            return;
        }

        presentation.dispatchTouchEvent(event);
    }

    /**
     * The view is taken before cancel and detachState and disposed after the presentation is gone;
     * the display and the texture entry are released last.
     */
    public void dispose() {
        DisposableView view = presentation.getView();
        presentation.cancel();
        presentation.detachState();
        view.dispose();
        virtualDisplay.release();
        surfaceProducer.release();
    }

    /** Returns currently presented {@link View} */
    public View getView2() {
        if (presentation == null) return null;
        DisposableView presented = presentation.getView();
        return presented.getView();
    }

    /** Hands the given {@link View} to the presented view. */
    public void attachView(@NonNull View view) {
        if (presentation != null && presentation.getView() != null) {
            presentation.getView().onAttached(view);
        }
    }

    public void pauseInput() {
        if (presentation != null && presentation.getView() != null) presentation.getView().pauseInput();
    }

    public void resumeInput() {
        if (presentation != null && presentation.getView() != null) presentation.getView().resumeInput();
    }

    public void clearFocus() {
        if (presentation != null && presentation.getView() != null) presentation.getView().clearFocus();
    }

    /**
     * Recreates the virtual display at the new size on the same surface and moves the detached
     * presentation state into a new {@link SingleViewPresentation}. The callback runs shortly after
     * the view is drawn again.
     */
    public void resize(int width, int height, Runnable onResized) {
        // Focus is read before the old presentation is taken apart, so the new presentation can
        // restore it.
        boolean wasFocused = getView2().isFocused();
        // The detached state is moved into the new presentation below, so the view itself is
        // carried over.
        SingleViewPresentation.PresentationState currentState = presentation.detachState();

        // The surface is detached before the old display is released, since it is reused below.
        virtualDisplay.setSurface(null);
        virtualDisplay.release();
        // Example: resizing to 800 by 600 sets the texture buffer to 800 by 600 and creates an 800
        // by 600 display at the density captured at construction.
        surfaceProducer.surfaceTexture().setDefaultBufferSize(width, height);
        DisplayManager displayManager =
                (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);

        int flags = 0;
        virtualDisplay =
                displayManager.createVirtualDisplay(
                        "flutter-vd", width, height, densityDpi, surface, flags);

        // The listener acts when the view is attached inside the new presentation. It then waits
        // for the next draw and posts onResized 128 ms after it.
        final View embeddedView = getView2();
        embeddedView.addOnAttachStateChangeListener(
                new AttachDelayListener(this, embeddedView, onResized));

        SingleViewPresentation newPresentation =
                new SingleViewPresentation(
                        context, virtualDisplay.getDisplay(), params, currentState, focusListener, wasFocused);

        // The new presentation is shown before the old one is cancelled. The field is reassigned
        // last, so the forwarding methods keep using the old presentation until then.
        newPresentation.show();
        presentation.cancel();
        presentation = newPresentation;
    }

    /** Runs a callback once, on the next draw of the view. */
    @TargetApi(16)
    public static class RunOnceOnDrawListener implements ViewTreeObserver.OnDrawListener {
        /**
         * Cleared after its single run, so any draws before the posted removal do nothing.
         */
        public Runnable pendingAction;

        public final View view;

        public RunOnceOnDrawListener(View view, Runnable pendingAction) {
            this.view = view;
            this.pendingAction = pendingAction;
        }

        /**
         * Adds the listener to the view's current ViewTreeObserver. AttachDelayListener calls this
         * from its attach callback, so the view is attached at that point.
         */
        public static void register(View view, Runnable onDraw) {
            RunOnceOnDrawListener listener = new RunOnceOnDrawListener(view, onDraw);
            view.getViewTreeObserver().addOnDrawListener(listener);
        }

        @Override
        public void onDraw() {
            if (pendingAction == null) {
                return;
            }

            pendingAction.run();
            pendingAction = null;

            // The listener is removed in a posted task rather than inside onDraw.
            view.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            // The platform's ViewTreeObserver does not allow removing a draw
                            // listener while onDraw is being dispatched, so the removal waits for
                            // this posted task.
                            view.getViewTreeObserver().removeOnDrawListener(RunOnceOnDrawListener.this);
                        }
                    });
        }
    }
}

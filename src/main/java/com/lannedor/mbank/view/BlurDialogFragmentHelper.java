package com.lannedor.mbank.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

/**
 * Blurs the activity behind a DialogFragment. While the dialog shows, a blurred picture of the
 * activity's window, tinted with the background colour, lies over the activity's content in place
 * of the dialog's dim. The fragment forwards its lifecycle calls here.
 */
public class BlurDialogFragmentHelper {
    private static final int DOWN_SCALE = 8;

    private final DialogFragment fragment;
    private int bgColorResId = android.R.color.transparent;
    private ImageView blurView;

    public BlurDialogFragmentHelper(DialogFragment fragment) {
        this.fragment = fragment;
    }

    public void setBgColorResId(int bgColorResId) {
        this.bgColorResId = bgColorResId;
    }

    public void onCreate() {
        blurView = new ImageView(fragment.getActivity());
        blurView.setScaleType(ImageView.ScaleType.FIT_XY);
    }

    public void onActivityCreated() {
        // The blurred picture takes the place of the dim behind the dialog.
        fragment.getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    public void onStart() {
        if (blurView.getParent() != null) {
            return;
        }
        ViewGroup decorView = (ViewGroup) fragment.getActivity().getWindow().getDecorView();
        if (decorView.getWidth() == 0 || decorView.getHeight() == 0) {
            return;
        }
        Bitmap screen = Bitmap.createBitmap(decorView.getWidth(), decorView.getHeight(), Bitmap.Config.ARGB_8888);
        decorView.draw(new Canvas(screen));
        // Scaling down and back up with filtering averages neighbouring pixels: the blur.
        Bitmap small = Bitmap.createScaledBitmap(screen, Math.max(1, screen.getWidth() / DOWN_SCALE),
                Math.max(1, screen.getHeight() / DOWN_SCALE), true);
        Bitmap blurred = Bitmap.createScaledBitmap(small, screen.getWidth(), screen.getHeight(), true);
        new Canvas(blurred).drawColor(ContextCompat.getColor(fragment.getActivity(), bgColorResId));
        blurView.setImageBitmap(blurred);
        decorView.addView(blurView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void onDismiss() {
        ViewGroup parent = (ViewGroup) blurView.getParent();
        if (parent != null) {
            parent.removeView(blurView);
        }
        blurView.setImageDrawable(null);
    }
}

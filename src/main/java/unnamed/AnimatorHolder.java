package unnamed;

import android.animation.Animator;

import androidx.annotation.Nullable;

/**
 * Holds the current animator; setting a new one cancels the previous one first.
 */
public class AnimatorHolder {
  @Nullable public Animator animator;

  public void cancelAnimator() {
    if (animator != null) animator.cancel();
  }

  /**
   * Drops the reference without cancelling, so a running animator keeps running.
   */
  public void clearAnimator() {
    animator = null;
  }

  public void setAnimator(Animator animator) {
    cancelAnimator();
    this.animator = animator;
  }
}

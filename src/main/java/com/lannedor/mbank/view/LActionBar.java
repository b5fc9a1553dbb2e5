/*
 * Builds an abstract action bar entirely in code: a RelativeLayout holding a left container, a
 * centered plain title, a profile view (title plus avatar) placed between the containers, and a
 * right container. Callers add tagged image buttons to either side, and every tap reports a tag to
 * the abstract onActionSelected. The notification badge uses tag 11 and the profile view uses tag
 * 13. setTitle switches between the plain title and the profile view and cross-fades the text.
 * Both constructors call initLayout, which must run before any other method because it creates the
 * containers.
 */
package com.lannedor.mbank.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.DrawableRes;
import androidx.core.view.ViewCompat;

import com.lannedor.map.R;
import com.lannedor.mbank.enums.FontType;

import unnamed.DateUtils;
import unnamed.DeviceUtils;
import unnamed.ImageLoader;

/**
 * This class is the main action bar of application which can be used to add actions of left and right side.
 */

public abstract class LActionBar extends FrameLayout {
  /**
   * Whichever view setTitle last made visible, either defaultTitleView or profileView; it stays
   * null until the first setTitle.
   */
  public View titleContainer;
  public static int SIDE_LEFT = 1;
  /**
   * Left unset, so its value is 0; addAction places anything not equal to it, including
   * SIDE_LEFT's 1, on the left.
   */
  public static int SIDE_RIGHT;

  public at.markushi.ui.ActionView actionView;
  /**
   * Text view that receives the title; null until the first setTitle, which getTitle checks for.
   */
  public CustomTextView titleView;
  public View profileView;
  public CustomTextView defaultTitleView;
  public LinearLayout rightContainer;
  public LinearLayout leftContainer;
  public Context context;

  // region Constructors
  public LActionBar(Context context, AttributeSet attrs) {
    super(context, attrs);
    initLayout(context);
  }

  public LActionBar(Context context) {
    super(context);
    initLayout(context);
  }
  // endregion

  // region Public Methods
  /**
   * This method hides/shows an Action button.
   *
   * @param actionTag      tag of the action.
   * @param visibilityCode code of visibility.
   */
  public void setActionButtonVisibility(int actionTag, int visibilityCode) {
    // The int tag is boxed and matched by equality, so an action with that tag on either side, or
    // on both, gets the new visibility.
    View actionAtRight = rightContainer.findViewWithTag(actionTag);
    if (actionAtRight != null) {
      actionAtRight.setVisibility(visibilityCode);
    }

    View actionAtLeft = leftContainer.findViewWithTag(actionTag);
    if (actionAtLeft != null) {
      actionAtLeft.setVisibility(visibilityCode);
    }
  }

  /**
   * This method sets notification icon count.
   *
   * @param count notification count.
   */
  public void setNotificationIcon(int count) {
    // Tag 11 marks the badge. It is rebuilt with the new count rather than edited, and re-adding
    // puts it at the end of the left container. When no badge exists, nothing happens.
    View leftView = leftContainer.findViewWithTag(11);
    if (leftView != null) {
      RelativeLayout notifIconContainer = (RelativeLayout) leftView;
      leftContainer.removeView(notifIconContainer);
      addNotificationIcon(count);
    }
  }

  /**
   * This method is for adding an action item to actionbar.
   *
   * @param label       for set content description.
   * @param actionImage for setting image resource.
   * @param tag         for distinguishing clicks of each action.
   * @param side        for setting side of action.
   */
  public void addAction(String label, @DrawableRes int actionImage, final int tag, int side) {
    ImageView imageView = (ImageView) LayoutInflater.from(context).inflate(com.lannedor.mbank.sina.R.layout.actionbar_actionview, null).findViewById(R.id.image);

    imageView.setImageResource(actionImage);
    // The tag serves both to find the view later and as the value reported to onActionSelected.
    imageView.setTag(tag);
    DeviceUtils.setContentDescription(imageView, label, context);
    imageView.setOnClickListener(v -> onActionTapped(tag, v));
    if (side == SIDE_RIGHT) {
      rightContainer.addView(imageView);
    } else {
      leftContainer.addView(imageView);
    }
  }

  public void addNotificationIcon(int notificationCount) {
    // A square container, icon size on each side, holding the bell icon and the count badge
    // overlaid at its top-left.
    RelativeLayout notifIconContainer = new RelativeLayout(context);

    int iconSize = getResources().getDimensionPixelSize(com.lannedor.mbank.sina.R.dimen.action_bar_icon_size);

    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(iconSize, iconSize);
    notifIconContainer.setLayoutParams(lp);
    notifIconContainer.setTag(11);

    ImageView notifIcon = new ImageView(context);
    RelativeLayout.LayoutParams notifIconParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    notifIconParams.addRule(RelativeLayout.CENTER_IN_PARENT);

    notifIcon.setLayoutParams(notifIconParams);
    // The id is the current millis modulo 100, so 0 to 99; for example, a time ending in 1234
    // gives 34. The badge's alignment rules use this id as their anchor.
    notifIcon.setId((int) (DateUtils.nowMillis() % 100));
    notifIcon.setImageResource(com.lannedor.mbank.sina.R.drawable.ic_notifications);

    // With an icon size of 48 px, the padding is 12 px, leaving a 24 px bell, and the badge is 24
    // px square.
    int padding = iconSize / 4;
    notifIcon.setPadding(padding, padding, padding, padding);
    notifIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);

    notifIconContainer.addView(notifIcon);

    CustomTextView notifCount = new CustomTextView(context, FontType.MEDIUM);
    int notifCountSize = iconSize / 2;
    RelativeLayout.LayoutParams notifCountParams = new RelativeLayout.LayoutParams(notifCountSize, notifCountSize);
    notifCountParams.addRule(RelativeLayout.ALIGN_LEFT, notifIcon.getId());
    notifCountParams.addRule(RelativeLayout.ALIGN_TOP, notifIcon.getId());
    notifCount.setLayoutParams(notifCountParams);

    notifCount.setBackgroundResource(com.lannedor.mbank.sina.R.drawable.notification_badge);
    notifCount.setTextColor(getResources().getColor(com.lannedor.mbank.sina.R.color.notification_new_text));
    notifCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
    notifCount.setGravity(Gravity.CENTER);
    notifCount.setVisibility(GONE);

    // A positive count shows the badge at full icon opacity, and counts above 99 show a fixed
    // string resource instead of the number. Zero or a negative count hides the badge and dims the
    // bell to half opacity.
    if (notificationCount > 0) {
      notifCount.setVisibility(VISIBLE);
      notifCount.setText(String.valueOf(notificationCount));
      notifIcon.setAlpha(1.0f);
      if (notificationCount > 99) {
        notifCount.setText(com.lannedor.mbank.sina.R.string.notification_cnt_greater_than_99);
      }
    } else {
      notifCount.setText("");
      notifCount.setVisibility(GONE);
      notifIcon.setAlpha(0.5f);
    }

    notifIconContainer.addView(notifCount);

    notifIconContainer.setOnClickListener(v -> onNotificationTapped(v));

    leftContainer.addView(notifIconContainer);
  }

  private void onNotificationTapped(View v) {
    onActionSelected(11);
  }

  /**
   * This method is for defining views and layouts.
   *
   * @param ctx the context.
   */
  public final void initLayout(Context ctx) {
    context = ctx;
    actionView = new at.markushi.ui.ActionView(context);
    defaultTitleView = new CustomTextView(context, FontType.MEDIUM);
    rightContainer = new LinearLayout(context);
    leftContainer = new LinearLayout(context);

    // The bar height comes from an integer resource in dp converted to pixels; the action view
    // below uses that same value for both sides.
    int heightInPixels = DeviceUtils.dpIntToPx(getResources().getInteger(com.lannedor.mbank.sina.R.integer.action_bar_height), context);
    this.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, heightInPixels));

    this.setBackgroundColor(getResources().getColor(com.lannedor.mbank.sina.R.color.actionbar_color));

    // Generated ids are needed before the profile view's LEFT_OF and RIGHT_OF rules reference
    // these containers.
    rightContainer.setId(ViewCompat.generateViewId());
    leftContainer.setId(ViewCompat.generateViewId());

    RelativeLayout relativeLayout = new RelativeLayout(context);
    relativeLayout.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    relativeLayout.setGravity(Gravity.CENTER_VERTICAL);

    LinearLayout.LayoutParams actionViewLayoutParams = new LinearLayout.LayoutParams(DeviceUtils.dpIntToPx(getResources().getInteger(com.lannedor.mbank.sina.R.integer.action_bar_height), context), DeviceUtils.dpIntToPx(getResources().getInteger(com.lannedor.mbank.sina.R.integer.action_bar_height), context));
    actionView.setLayoutParams(actionViewLayoutParams);

    // The same 15 dp padding is reused as the title's horizontal padding.
    int padding = DeviceUtils.dpToPx(15.0f, context);
    actionView.setPadding(padding, padding, padding, padding);

    RelativeLayout.LayoutParams rightContainerLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
    rightContainerLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    rightContainer.setLayoutParams(rightContainerLP);
    rightContainer.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

    RelativeLayout.LayoutParams profileImageViewParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    profileImageViewParams.addRule(RelativeLayout.LEFT_OF, rightContainer.getId());
    profileImageViewParams.addRule(RelativeLayout.RIGHT_OF, leftContainer.getId());

    LayoutInflater inflater = LayoutInflater.from(context);
    profileView = inflater.inflate(com.lannedor.mbank.sina.R.layout.profile_actionbar, null);
    profileView.setLayoutParams(profileImageViewParams);
    profileView.setVisibility(View.GONE);
    profileView.setOnClickListener(v -> onProfileTapped(v));

    RelativeLayout.LayoutParams titleLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
    // The title is centered in the whole bar, regardless of how wide the side containers become.
    titleLP.addRule(RelativeLayout.CENTER_IN_PARENT);
    defaultTitleView.setLayoutParams(titleLP);
    defaultTitleView.setId(ViewCompat.generateViewId());

    defaultTitleView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
    defaultTitleView.setTextColor(getResources().getColor(com.lannedor.mbank.sina.R.color.actionbar_text_color));
    defaultTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

    defaultTitleView.setPadding(padding, 0, padding, 0);

    RelativeLayout.LayoutParams leftContainerLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
    leftContainerLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    leftContainer.setLayoutParams(leftContainerLP);
    leftContainer.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

    // Add order sets drawing order, so the right container is drawn over the title and profile if
    // they overlap.
    relativeLayout.addView(leftContainer);
    relativeLayout.addView(defaultTitleView);
    relativeLayout.addView(profileView);
    relativeLayout.addView(rightContainer);

    addView(relativeLayout);
  }

  private void onProfileTapped(View v) {
    onActionSelected(13);
  }

  public void setTitle(CharSequence title) {
    // An empty URL with placeholder 0 always selects the plain title branch.
    setTitle(title, "", 0);
  }

  /**
   * String which gets from external class for setting
   * on title of actionbar.
   *
   * @param title for setting to title view.
   */
  public void setTitle(CharSequence title, String userUrl, @DrawableRes int placeHolder) {
    // The profile view is used when either a URL or a placeholder is given. userUrl must not be
    // null, since isEmpty is called on it.
    if (userUrl.isEmpty() && placeHolder == 0) {
      defaultTitleView.setVisibility(View.VISIBLE);
      profileView.setVisibility(View.GONE);

      titleContainer = defaultTitleView;
      titleView = defaultTitleView;
    } else {
      defaultTitleView.setVisibility(View.GONE);
      profileView.setVisibility(View.VISIBLE);

      titleContainer = profileView;
      titleView = (CustomTextView) profileView.findViewById(com.lannedor.mbank.sina.R.id.profileActionbar_txtView);
    }

    final ImageView avatar = (ImageView) profileView.findViewById(com.lannedor.mbank.sina.R.id.profileActionbar_imgView);

    // When nothing is shown yet, the new text is set at once and fades in over 150 ms, with no
    // fade-out.
    if (titleView.getText() == null || titleView.getText().toString().equalsIgnoreCase("")) {
      AlphaAnimation animation1 = new AlphaAnimation(0.0f, 1.0f);
      animation1.setDuration(150);
      titleContainer.startAnimation(animation1);
      titleView.setText(title);

      // A URL is loaded into the avatar with the default avatar drawable passed to the loader;
      // otherwise the placeholder resource is shown.
      if (!userUrl.isEmpty()) {
        ImageLoader.loadImage(userUrl, avatar, getResources().getDrawable(com.lannedor.mbank.sina.R.drawable.avatar_default), true);
      } else {
        avatar.setImageResource(placeHolder);
      }

      return;
    }

    // No fade-out when the new title is empty.
    if (TextUtils.isEmpty(title)) {
      // No duration is set, so this animation has the default duration and the text is replaced
      // without a visible fade.
      AlphaAnimation animation1 = new AlphaAnimation(2.0f, 1.0f);
      titleContainer.startAnimation(animation1);
      titleView.setText(title);

      if (!userUrl.isEmpty()) {
        ImageLoader.loadImage(userUrl, avatar, getResources().getDrawable(com.lannedor.mbank.sina.R.drawable.avatar_default), true);
      } else {
        avatar.setImageResource(placeHolder);
      }

      return;
    }

    // A non-empty replacement fades out over 150 ms, then swaps text and avatar and fades in over
    // another 150 ms, 300 ms in all.
    AlphaAnimation animation1 = new AlphaAnimation(1.0f, 0.0f);
    animation1.setDuration(150);
    animation1.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {
      }

      @Override
      public void onAnimationEnd(Animation animation) {
        AlphaAnimation animation2 = new AlphaAnimation(0.0f, 1.0f);
        animation2.setDuration(150);

        // titleContainer is read when the fade-out ends, so if another setTitle switched modes in
        // the meantime, the newer container is animated.
        titleContainer.startAnimation(animation2);
        titleView.setText(title);

        if (!userUrl.isEmpty()) {
          ImageLoader.loadImage(userUrl, avatar, getResources().getDrawable(com.lannedor.mbank.sina.R.drawable.avatar_default), true);
        } else {
          avatar.setImageResource(placeHolder);
        }
      }

      @Override
      public void onAnimationRepeat(Animation animation) {
      }
    });
    titleContainer.startAnimation(animation1);
  }

  /**
   * Does nothing; this action bar shows no subtitle.
   *
   * @param subTitle ignored.
   */
  public void setSubTitle(CharSequence subTitle) {
  }

  /**
   * Change color of actionbar
   *
   * @param color for actionbar background.
   */
  public void setActionBarColor(int color) {
    this.setBackgroundColor(color);
  }

  /**
   * this method removes all actions of both side.
   */
  public void clearActions() {
    // This also removes the notification badge, so after clearing, addNotificationIcon has to be
    // called again for setNotificationIcon to find it.
    rightContainer.removeAllViews();
    leftContainer.removeAllViews();
  }
  // endregion

  // region Abstract and Listener methods

  public abstract void onActionSelected(int tag);
  // endregion

  // region Private Methods
  private void onActionTapped(int tag, View view) {
    onActionSelected(tag);
  }

  public String getTitle() {
    // Before the first setTitle there is no title view, so an empty string is returned.
    if (titleView != null) {
      return titleView.getText().toString();
    }

    return "";
  }

  // endregion
}

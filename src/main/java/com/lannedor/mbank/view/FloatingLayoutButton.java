/*
 * Shows a charity's backer count, successful project count and funded amount as three text views
 * inside a rounded card. Values arrive either from XML attributes during construction or later
 * through bind, and every setter writes both the backing field and the matching view, so the
 * getters always return what is displayed. The constructor has to run initViews first, then
 * readAttributes, then applyValues, because the setters write into the inflated views. Click and
 * long-click listeners go to the card, and the corner radius is set after layout so that the card
 * becomes a pill whose ends are half its height.
 */
package com.lannedor.mbank.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.RequiresApi;
import androidx.cardview.widget.CardView;

import com.lannedor.mbank.sina.R;

import unnamed.CharityInfo;
import unnamed.DisplayUtils;
import unnamed.MoneyFormatter;

/**
 * Presents a floating layout button that shows a charity's details like total backer count, total funded amount, ...
 */
public class FloatingLayoutButton extends FrameLayout {
  /**
   * The inflated card that holds the three text views; it receives the background color, content
   * padding, corner radius and click listeners.
   */
  public CardView container;
  public TextView backerCountView;
  public TextView successfulProjectsView;
  public TextView fundedAmountView;

  /**
   * These fields mirror the displayed values and are written only through the setters or
   * readAttributes, so the getters return the last value shown.
   */
  public String totalBackerCount;
  public String totalSuccessfulProjectCount;
  public String totalFundedAmount;
  public int textColor;
  public int backgroundColor;

  //region Initialization

  public FloatingLayoutButton(Context context, AttributeSet attrs) {
    super(context, attrs);

    // The views must exist before applyValues runs, because each setter writes straight into them.
    initViews(context);
    readAttributes(attrs);

    applyValues();
  }

  private void updateCornerRadius() {
    int height = container.getHeight();
    // Half the height rounds each end into a semicircle, for example height 48 px gives radius 24.
    // It runs only through scheduleRadiusUpdate, because before layout the height is 0, which
    // would give square corners.
    container.setRadius(height / 2); // make this perfectly `material` (pun intended!)
  }

  public void bind(CharityInfo charityInfo) {
    setVisibility(VISIBLE);

    // The backer count goes through MoneyFormatter.formatNumber before being inserted into the
    // string resource, while the successful project count is inserted unformatted.
    setTotalBackerCount(
      getContext().getString(R.string.charity_total_backer_count,
        MoneyFormatter.formatNumber(charityInfo.getBackerCount())));
    setTotalSuccessfulProjectCount(
      getContext().getString(R.string.charity_total_successful_projects_count,
        charityInfo.getSuccessfulProjectCount()));
    setTotalFundedAmount(MoneyFormatter.formatAmount(charityInfo.getFundedAmount()).toString());

    // Padding and radius are reapplied because the new texts can change the card's height after
    // the next layout.
    container.setContentPadding(dpToPxHalf(16), dpToPxQuarter(8), dpToPxHalf(16), dpToPxQuarter(8));
    scheduleRadiusUpdate();
  }

  public final int dpToPxHalf(int dp) {
    // Below Lollipop the converted value is halved; from Lollipop on it is used unchanged. If
    // dpToPx gives 32 for 16 dp, the result is 16 before Lollipop and 32 after. The cast truncates
    // any fraction.
    return (int) ((Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) ? DisplayUtils.dpToPx(getContext(), dp) / 2f : DisplayUtils.dpToPx(getContext(), dp));
  }

  public final int dpToPxQuarter(int dp) {
    // Same as dpToPxHalf, but divides by four below Lollipop: a converted 16 px becomes 4.
    return (int) ((Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) ? DisplayUtils.dpToPx(getContext(), dp) / 4f : DisplayUtils.dpToPx(getContext(), dp));
  }

  public void hide() {
    setVisibility(GONE);
  }

  public final void initViews(Context context) {
    LayoutInflater inflater = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
    // With attachToRoot set to true, the returned view is this layout itself, so the lookups
    // search the inflated children.
    View view = inflater.inflate(R.layout.widget_floating_layout_button, this, true);

    container = view.findViewById(R.id.layoutButton_container);
    backerCountView = view.findViewById(R.id.layoutButton_txtTotalBackerCount);
    successfulProjectsView = view.findViewById(R.id.layoutButton_txtTotalSuccessfulProjectCount);
    fundedAmountView = view.findViewById(R.id.layoutButton_txtTotalFundedAmount);
  }

  public final void readAttributes(AttributeSet attributeSet) {
    // The attributes are read by raw index into the FloatingLayoutButton styleable array, so each
    // index below must match that array's order: 0 background, 1 funded amount, 2 backer count, 3
    // successful projects, 4 text color.
    TypedArray typedArray = getContext().obtainStyledAttributes(attributeSet, com.lannedor.mbank.R.styleable.FloatingLayoutButton, 0, 0);

    totalBackerCount = typedArray.getString(2);
    totalSuccessfulProjectCount = typedArray.getString(3);
    totalFundedAmount = typedArray.getString(1);
    // Missing string attributes stay null; missing colors fall back to black text on a white card.
    textColor = typedArray.getColor(4, Color.BLACK);
    backgroundColor = typedArray.getColor(0, Color.WHITE);

    // Recycling has to come after the last read, because the TypedArray cannot be used once it is
    // recycled.
    typedArray.recycle();
  }

  public final void applyValues() {
    setTotalBackerCount(totalBackerCount);
    setTotalSuccessfulProjectCount(totalSuccessfulProjectCount);
    setTotalFundedAmount(totalFundedAmount);
    setTextColor(textColor);
    setBackgroundColor(backgroundColor);

    container.setContentPadding(dpToPxHalf(16), dpToPxQuarter(8), dpToPxHalf(16), dpToPxQuarter(8));
    scheduleRadiusUpdate();
  }

  //endregion Initialization

  //region Getters

  @ColorInt
  public int getBackgroundColor() {
    return backgroundColor;
  }

  @ColorInt
  public int getTextColor() {
    return textColor;
  }

  public String getTotalBackerCount() {
    return totalBackerCount;
  }

  public String getTotalFundedAmount() {
    return totalFundedAmount;
  }

  public String getTotalSuccessfulProjectCount() {
    return totalSuccessfulProjectCount;
  }

  //endregion Getters

  /**
   * Rounds the card's corners once it has been laid out, so that its final height is known.
   */
  public final void scheduleRadiusUpdate() {
    // post queues the update behind the pending layout pass, so updateCornerRadius sees the card's
    // measured height.
    container.post(this::updateCornerRadius);
  }

  //region View Overrides

  @Override
  @RequiresApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
  public boolean hasOnClickListeners() {
    // Reports the card's listener, since setOnClickListener attaches listeners to the card rather
    // than to this layout.
    return container.hasOnClickListeners();
  }

  public void show() {
    setVisibility(VISIBLE);
  }

  @Override
  public void setBackgroundColor(@ColorInt int color) {
    // The color tints the card, not this frame's own background, and is stored so that
    // getBackgroundColor returns it.
    backgroundColor = color;
    container.setCardBackgroundColor(color);
  }

  @Override
  public void setOnClickListener(View.OnClickListener onClickListener) {
    // Only touches on the card trigger the listener; the surrounding frame gets none.
    container.setOnClickListener(onClickListener);
  }

  @Override
  public void setOnLongClickListener(View.OnLongClickListener onLongClickListener) {
    container.setOnLongClickListener(onLongClickListener);
  }

  //region Setters

  public void setTextColor(@ColorInt int color) {
    // One color is applied to all three text views.
    textColor = color;

    backerCountView.setTextColor(textColor);
    fundedAmountView.setTextColor(textColor);
    successfulProjectsView.setTextColor(textColor);
  }

  public void setTotalBackerCount(String totalBackerCount) {
    this.totalBackerCount = totalBackerCount;

    backerCountView.setText(this.totalBackerCount);
  }

  public void setTotalFundedAmount(String totalFundedAmount) {
    this.totalFundedAmount = totalFundedAmount;

    fundedAmountView.setText(this.totalFundedAmount);
  }

  public void setTotalSuccessfulProjectCount(String totalSuccessfulProjectCount) {
    this.totalSuccessfulProjectCount = totalSuccessfulProjectCount;

    successfulProjectsView.setText(this.totalSuccessfulProjectCount);
  }

  //endregion Setters

  //endregion View Overrides
}

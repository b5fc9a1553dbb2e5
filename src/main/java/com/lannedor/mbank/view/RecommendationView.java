/*
 * Shows the stored daily recommendation as a single card, or keeps itself hidden. render rebuilds
 * the layout, binds its child views, sets the card elevation and calls populate. populate reads
 * the recommendation from PreferenceStore, fills the title, content and image, and wires the card
 * and its delete button to the RecommendationListener. Taps go straight to that listener, so
 * setListener has to be called before the card can be tapped.
 */
package com.lannedor.mbank.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.lannedor.mbank.core.pojo.dailyRecommends.DailyRecommendation;
import com.lannedor.mbank.sina.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import unnamed.PreferenceStore;
import unnamed.RecommendationListener;
import unnamed.ServerConfig;

public class RecommendationView extends FrameLayout {
    public final Context context;
    public RecommendationListener listener;

    public RecommendationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public ImageView imageView;
    public TextView titleTextView;
    public TextView contentTextView;
    public TextView widgetTitleView;
    public ViewGroup containerView;
    public CardView cardView;
    public ImageView deleteButton;

    /**
     * Each call discards the previous children before inflating, so repeated renders replace the
     * layout instead of stacking copies. elevate picks a raised card (11) over the flatter one
     * (3).
     */
    public RecommendationView render(boolean elevate) {
        removeAllViews();
        inflate(context, R.layout.recommendation_view, this);
        // Must run after inflate, because findViewById only sees the freshly inflated tree.
        bindViews();
        if (elevate) {
            cardView.setCardElevation(11);
        } else {
            cardView.setCardElevation(3);
        }
        populate();
        return this;
    }

    public final void bindViews() {
        containerView = findViewById(R.id.recommend_container_view);
        cardView = findViewById(R.id.crdView_recommend);
        widgetTitleView = findViewById(R.id.widget_title_tv);
        titleTextView = findViewById(R.id.title_text_view);
        contentTextView = findViewById(R.id.content_text_view);
        // The image view's id comes from the com.lannedor.map R class rather than this app's R
        // class.
        imageView = findViewById(com.lannedor.map.R.id.image);
        deleteButton = findViewById(R.id.btn_delete_recommendView);

    }

    public final void populate() {
        // Starts hidden, so a false recommend flag or a missing recommendation leaves the view
        // gone.
        setVisibility(GONE);
        boolean recommend = getResources().getBoolean(R.bool.recommend);

        if (recommend) {
            DailyRecommendation dailyRecommendation = PreferenceStore.getDailyRecommendation();
            if (dailyRecommendation != null && dailyRecommendation.getTitle() != null) {
                widgetTitleView.setText(dailyRecommendation.getWidgetTitle());
                if (dailyRecommendation.getTitle() != null) {
                    titleTextView.setVisibility(VISIBLE);
                    titleTextView.setText(dailyRecommendation.getTitle());
                } else {
                    titleTextView.setVisibility(INVISIBLE);
                }
                contentTextView.setText(dailyRecommendation.getContent());
                // The image is requested from the server by its name, and Picasso shows the gray
                // placeholder until it loads.
                String url = ServerConfig.BASE_URL + "download-offer-image?imageName=" + dailyRecommendation.getImageUrl();
                RequestCreator builder = Picasso.with(context)
                        .load(url);
                builder.placeholder(R.drawable.placeholder_gray);
                builder.into(imageView);
                containerView.setOnClickListener(v -> onRecommendationClicked(dailyRecommendation, v));
                // A dismissal reports only the recommendation's id, while a tap on the container
                // passes the whole object.
                deleteButton.setOnClickListener(v -> onRecommendationDismissed(dailyRecommendation, v));

                if (getVisibility() == GONE) {
                    setVisibility(VISIBLE);
                }
                // Stay hidden when this recommendation was the last one shown
                if (dailyRecommendation.id.intValue() == PreferenceStore.getLastShownRecommend()) {
                    setVisibility(GONE);
                }
            } else {
                setVisibility(GONE);
            }
        }
    }

    private void onRecommendationDismissed(DailyRecommendation recommendation, View v) {
        listener.onRecommendationDismissed(recommendation.id);
    }

    private void onRecommendationClicked(DailyRecommendation recommendation, View view) {
        listener.onRecommendationClicked(recommendation);
    }

    public void setListener(RecommendationListener listener) {
        this.listener = listener;
    }

}

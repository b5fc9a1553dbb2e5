/*
 * Builds the dashboard page: a tile menu and, on the home page only, a daily recommendation strip.
 * The layout is inflated once, and later onCreateView calls return that same view. Tile clicks are
 * logged and then dispatched by item type to page ids, fragments, the bottom bar or a transfer
 * action. A recommendation click is logged and then opens either an in-app page named by the URL
 * path, when the host is "fragment", or whatever intent AppUtils builds from the URL; a dismissal
 * records its index in PreferenceStore.
 */
package com.lannedor.mbank.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import com.google.android.material.snackbar.Snackbar;

import com.lannedor.mbank.R;
import com.lannedor.mbank.component.AppPageFragment;
import com.lannedor.mbank.component.BaseFragmentNavigator;
import com.lannedor.mbank.core.pojo.dailyRecommends.DailyRecommendation;
import com.lannedor.mbank.enums.MoneyTransferType;
import com.lannedor.mbank.enums.SnackType;
import com.lannedor.mbank.enums.TileItemType;
import com.lannedor.mbank.firebase.model.CustomEvent;
import com.lannedor.mbank.view.RecommendationView;
import com.lannedor.mbank.view.menuTileView.TileView;

import unnamed.AccountManager;
import unnamed.PreferenceStore;
import unnamed.AppUtils;
import unnamed.KeyboardUtil;
import unnamed.TileItem;
import unnamed.RecommendationListener;
import unnamed.SnackUtil;

/**
 * Dashboard page with menu tiles. Daily recommendations are shown only when the stored home page
 * id is this page's id, 1063.
 */
public class TileFragment extends AppPageFragment {

    protected TileView tileView;
    RecommendationView recommendationView;

    /**
     * Holds the inflated layout, so a recreated view hierarchy reuses it instead of inflating
     * again.
     */
    private View view;

    @Override
    protected void bindViews() {
        tileView = ((TileView) findViewById(R.id.dashboard_tile_view));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_menu_tile, container, false);
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tileView.setup(activity,
                       true,
                       false,
                       true,
                       3);
    }

    @Override
    public CharSequence getTitleText() {
        return getString(R.string.dashboard);
    }

    @Override
    public CharSequence getFooterText() {
        return null;
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();
        tileView.settileViewListener(this::onMenuTileClick);
        RecommendationListener recommendationListener = new RecommendationListener() {
            @Override
            public void onRecommendationClicked(DailyRecommendation dailyRecommendation) {
                try {
                    // The recommendation's id and category are logged before the URL is parsed, so
                    // a failed open is still logged.
                    logEvent(CustomEvent.EventLoggingLevel.HIGH,
                             new CustomEvent.CustomEvent("recommendation_listener",
                                                                String.valueOf(dailyRecommendation.getId()),
                                                                String.valueOf(dailyRecommendation.getCategory())));
                    Uri uri = Uri.parse(dailyRecommendation.getUrl());
                    // The host comparison ignores case. A path of "/1053" loses its leading slash
                    // to give page 1053, and each query parameter is copied as a string extra
                    // using its first value.
                    if ("fragment".equalsIgnoreCase(uri.getHost())) {
                        String fragmentNumber = uri.getPath();
                        if (fragmentNumber != null) {
                            Bundle bundle = new Bundle();
                            for (String key : uri.getQueryParameterNames()) {
                                bundle.putString(key, uri.getQueryParameter(key));
                            }
                            // A non-numeric path throws here. The catch below logs it, as it
                            // does every other failure in this click.
                            presenterHolder.openPage(Integer.parseInt(fragmentNumber.substring(1)), bundle);
                        }
                    } else {
                        // URLs with any other host go to AppUtils.createIntent; a null intent
                        // opens nothing.
                        Intent intent = AppUtils.createIntent(getContext(), dailyRecommendation.getUrl(), dailyRecommendation.getTitle());
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                } catch (Exception e) {
                    Log.e("TileFragment", "Could not open recommendation", e);
                }
            }

            @Override
            public void onRecommendationDismissed(int index) {
                KeyboardUtil.hideKeyboard(recommendationView);
                // Stores the hidden recommendation's index in PreferenceStore.
                PreferenceStore.setLastShownRecommend(index);
            }
        };
        // The view is looked up here rather than in bindViews, and the listener is attached even
        // when the view is hidden.
        recommendationView = ((RecommendationView) findViewById(R.id.recommendation_view));
        if (PreferenceStore.getHomeFragmentId() == 1063) {
            recommendationView.render(true);
        } else {
            recommendationView.setVisibility(View.GONE);
        }
        recommendationView.setListener(recommendationListener);
    }

    private void onMenuTileClick(TileItem i) {
        int id = i.getId();
        // The logged value is the fragment's toString for START_FRAGMENT tiles and the tile id for
        // every other type.
        logEvent(CustomEvent.EventLoggingLevel.HIGH,
                 new CustomEvent.CustomEvent("dashboard_menu_tile_view",
                                                    "dashboard",
                                                    i.getItemType() == TileItemType.START_FRAGMENT ? i.getFragment()
                                                                                                                                                   .toString() : String.valueOf(
                                                            id)));
        switch (i.getItemType()) {
            case OPEN_FRAGMENT:
                presenterHolder.openPageById(id);
                break;
            case START_FRAGMENT:
                getBaseActivity().showFragment(i.getFragment());
                break;
            case ACTION_CLICK:
                // Only the tile whose title matches the internal transfer string acts: it
                // refreshes accounts, then opens page 1053 when at least one card exists and shows
                // an error snackbar otherwise. Other ACTION_CLICK tiles do nothing.
                if (i.getTitle().equals(getString(R.string.title_activity_internal_transfer))) {
                    AccountManager.getInstance().refresh(false, true, false);
                    if (AccountManager.getInstance().getCards().size() > 0) {
                        activity.openPageById(1053);
                    } else {
                        SnackUtil.show(getContext(), contentView, Snackbar.LENGTH_LONG, SnackType.ERROR, getResources().getString(R.string.msg_no_valid_account));
                    }
                }
                break;
            case SELECT_NAVIGATION_BAR:
                // Selects the bottom bar tab at index 1, the second tab.
                BaseFragmentNavigator.bottomBar.selectTabAtPosition(1);
                break;
            case WITH_BUNDLE:
                Bundle data = new Bundle();
                // Page 1014 opens with an empty bundle and page 1003 with Money_Transfer_Type set
                // to TRANSFER; any other id does nothing.
                if (id == 1014) {
                    activity.openPage(id, data);
                } else if (id == 1003) {
                    data.putString("Money_Transfer_Type", MoneyTransferType.TRANSFER.name());
                    activity.openPage(id, data);
                }
                break;
        }
    }

    @Override
    public int getTitleResId() {
        return 1063;
    }
}

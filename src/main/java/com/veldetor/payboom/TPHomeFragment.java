/*
 * Shows promotions in a grid, with an optional header and scan button, for a host activity that
 * implements TPPayBoomInitializer. Every step gets the core through getTpCore, which casts the
 * activity and shows the error text when no core is available. onCreateView reads the arguments,
 * builds the views and registers a callback so the core can start getList; onResume asks the core
 * whether to fetch. getList loads promotions through Retrofit and fills the grid. A tap looks the
 * promotion up by id, notifies the core and opens an info dialog. EventBus events pass location
 * and scanned-URL requests to the core's listeners.
 */
package com.veldetor.payboom;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.core.widget.ContentLoadingProgressBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldetor.payboom.core.GetPromotionInterface;
import com.veldetor.payboom.core.ITPLocalListener;
import com.veldetor.payboom.core.TpCore;
import com.veldetor.payboom.models.ErrorModel;
import com.veldetor.payboom.models.Promotion;
import com.veldetor.payboom.models.PromotionsResponse;
import com.veldetor.payboom.ux.dialog.ShowInfoDialog;
import com.github.clans.fab.FloatingActionButton;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import java.net.HttpURLConnection;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TPHomeFragment extends Fragment {


    public static final String INITIAL_DATA = "initdata";

    /**
     * Argument key under which init stores the payment activity class; retrievePassedData reads it
     * back.
     */
    private static final String PAYMENT_ACTIVITY_KEY = "paymentActivity";
    // initial parameters
    private Class<Activity> paymentClass;
    public Context context;
    // adapter
    private GridAdapter adapter;
    // view
    private View view;
    private ImageView headerImage;
    private GridView grid;
    FloatingActionButton scanKey;
    private TextView errorText;
    private ContentLoadingProgressBar loadingProgress;
    private ImageView blur;
    private Animation fadeOut;
    // tp core
    public TpCore.CoreFactory tpCore;
    private Typeface typeface;
    public static final String INTENT_KEY_SIMORGH = "simorgIntent";
    public static final String INTENT_KEY_SCANNER = "scannerIntent";

    /**
     * Puts the activity class (a Class is Serializable) in the arguments bundle, which the
     * fragment framework restores when it re-creates the fragment.
     */
    public static <T extends Activity> TPHomeFragment init(Class<T> paymentActivity) {
        TPHomeFragment fragment = new TPHomeFragment();
        Bundle args = new Bundle();
        args.putSerializable(PAYMENT_ACTIVITY_KEY, paymentActivity);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Runs before inflation so that any typeface it loads is ready for showGridItems. The
        // views are still null here, so getTpCore's error-display branch does nothing yet.
        retrievePassedData(getArguments());

        view = inflater.inflate(R.layout.fragment_tp_home, container, false);

        // Order matters: initHeader and initScanKey use grid, headerImage and scanKey, which
        // initViews binds.
        initViews();
        initHeader();
        initScanKey();

        // The core later calls onReadyToGetPromotions once it is ready, and that starts getList.
        if (getTpCore() != null)
            getTpCore().setGetPromotionInterface(new GetPromotionInterface() {
                @Override
                public void onReadyToGetPromotions() {
                    getList();
                }
            });
        return view;
    }

    private void initScanKey() {
        // The scan button shows only when the core exists and its init settings ask for it;
        // otherwise it is GONE and no scroll listener is attached.
        if (getTpCore() != null && getTpCore().getTpInit().isShowScanKey()) {
            scanKey.setVisibility(View.VISIBLE);
            scanKey.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getTpCore() != null) {
                        getTpCore().callScanClicked(view);
                    }
                }
            });

            grid.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // Hides the button with animation while the grid scrolls and shows it again
                    // once scrolling stops.
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                        scanKey.show(true);
                    } else {
                        scanKey.hide(true);
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                }
            });
        } else {
            scanKey.setVisibility(View.GONE);
        }
    }

    /**
     * Each call casts the host activity to TPPayBoomInitializer, so a host that does not implement
     * it throws ClassCastException. When the host returns no core and the views are bound, it also
     * shows the error text and stops the spinner, so a caller that only tests for null still
     * updates the UI. It returns null while the fragment is detached.
     */
    public TpCore.CoreFactory getTpCore() {
        if (getActivity() != null && ((TPPayBoomInitializer) getActivity()).getTpCore() == null && errorText != null && loadingProgress != null) {
            errorText.setVisibility(View.VISIBLE);
            loadingProgress.hide();
        }
        if (getActivity() != null)
            return ((TPPayBoomInitializer) getActivity()).getTpCore();
        else return null;
    }


    /**
     * Loads imgUrl into imageView with memory and disk caching, EXIF rotation, subsampled decoding
     * and RGB_565 bitmaps, which use 2 bytes per pixel instead of 4. The shared ImageLoader is set
     * up with defaults on first use; placeHolder and loadingListener may be null.
     */
    public static void showImage(Context context, final ImageView imageView,
                                 String imgUrl, Integer placeHolder, ImageLoadingListener loadingListener) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.considerExifParams(true);
        builder.imageScaleType(ImageScaleType.IN_SAMPLE_INT);
        builder.bitmapConfig(Bitmap.Config.RGB_565);

        if (placeHolder != null) {
            builder.showStubImage(placeHolder);
        }

        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        }

        imageLoader.displayImage(imgUrl, imageView, builder.build(), loadingListener);

    }

    private void initHeader() {
        if (getTpCore() != null && getTpCore().getTpInit().isShowHeader()) {
            // The header comes from a fixed path under the core's endpoint.
            showImage(getActivity(), headerImage, getTpCore().getTpInit().getEndpoint() + "mediaAssets/images/header.png", null, null);
        } else {
            headerImage.setVisibility(View.GONE);
            grid.setPadding(grid.getPaddingLeft(), grid.getPaddingLeft(), grid.getPaddingRight(), grid.getPaddingBottom());
        }
    }

    private void initViews() {
        grid = view.findViewById(R.id.grid);
        scanKey = view.findViewById(R.id.scanKey);
        headerImage = view.findViewById(R.id.headerImage);
        loadingProgress = view.findViewById(R.id.loadingProgress);
        blur = view.findViewById(R.id.blur);
        errorText = view.findViewById(R.id.errorText);
        // Fades from fully opaque to transparent over 400 ms; onAnimationEnd then sets the blur
        // overlay to GONE so it no longer covers the grid.
        fadeOut = new AlphaAnimation(1.0f, 0.0f);
        fadeOut.setDuration(400);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                blur.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    private void retrievePassedData(final Bundle arguments) {
        if (arguments != null) {
            // Unchecked cast of the class stored by init. A typeface is loaded only when the core
            // supplies a font path; otherwise it stays null and the grid adapter receives null.
            paymentClass = (Class<Activity>) arguments.getSerializable(PAYMENT_ACTIVITY_KEY);
            if (getTpCore() != null && getTpCore().getTpInit().getFontPath() != null)
                typeface = Typeface.createFromAsset(getContext().getAssets(), getTpCore().getTpInit().getFontPath());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // On each resume the core decides whether promotions need loading, and it calls back
        // through the interface set in onCreateView.
        if (getTpCore() != null)
            getTpCore().checkDataToGetPromotions();
    }

    /**
     * Reached only through the grid listener set in showGridItems, after the adapter exists; id is
     * the tapped item's id, which getItemFromList matches against Promotion.id.
     */
    public void processClick(long id) {
        if (adapter.getPromotionList() != null) {
            Promotion p = getItemFromList(id);
            if (p != null) {
                getTpCore().getTpCoreExternalListener().onPromotionClicked(p);
                if (getTpCore() != null) {
                    // The dialog gets the promotion plus the font path, client and endpoint from
                    // the core's init settings.
                    ShowInfoDialog dialog = ShowInfoDialog.newInstance(p, getTpCore().getTpInit().getFontPath(), getTpCore().getTpInit().getClient(), getTpCore().getTpInit().getEndpoint());
                    // The androidx dialog cannot target this support fragment, so it gets no target
                    // (its scanner action, which needs a PBHomeFragment target, then does nothing) and
                    // is shown with the activity's androidx manager.
                    dialog.setTargetFragment(null, 100);
                    dialog.show(((androidx.fragment.app.FragmentActivity) (Activity) getActivity()).getSupportFragmentManager(), "dialog");
                }
            }
        }
    }

    public void getList() {
        // With no core nothing is fetched; if the fragment is attached, getTpCore has already
        // shown the error text.
        if (getTpCore() == null) return;
        ITPLocalListener tpCoreListener = getTpCore().getTpCoreListener();

        // The spinner shown here is hidden on every path: on success through showGridItems, on an
        // HTTP error and on a network failure.
        loadingProgress.show();
        tpCoreListener.getPromotions().enqueue(new Callback<PromotionsResponse>() {
            @Override
            public void onResponse(Call<PromotionsResponse> call, Response<PromotionsResponse> response) {
                // Only HTTP 200 with a body counts as success; 201 or any other code goes to the
                // error branch.
                if (response.code() == HttpURLConnection.HTTP_OK && response.body() != null) {

                    showGridItems(response.body().data);

                } else {
                    try {
                        // Parses the error body as an ErrorModel. A missing body, bad JSON or an
                        // empty errorMessages list throws and lands in the catch, which reports a
                        // generic error instead.
                        ErrorModel errorModel = new Gson().fromJson(response.errorBody().charStream(), ErrorModel.class);
                        // An invalid-token error clears the stored component data before the error
                        // is reported.
                        if (errorModel.errorCode.equals(TpCore.INVALID_TOKEN))
                            TpCore.clearComponentData(getActivity());

                        if (getTpCore() != null)
                            getTpCore().getTpCoreExternalListener().onError(TPLibErrorCodes.ERROR_IN_GET_PROMOTION, errorModel.errorMessages.get(0), errorModel.displayMessage);
                    } catch (Exception e) {
                        if (getTpCore() != null)
                            getTpCore().getTpCoreExternalListener().onError(TPLibErrorCodes.ERROR_IN_GET_PROMOTION, "Error", "Error In Login & Register");
                    }
                    loadingProgress.hide();
                    blur.startAnimation(fadeOut);
                }

            }

            @Override
            public void onFailure(Call<PromotionsResponse> call, Throwable t) {
                // Network or conversion failure: ends the loading state, then reports the
                // throwable's message together with a localized text.
                loadingProgress.hide();
                blur.startAnimation(fadeOut);
                if (getTpCore() != null)
                    getTpCore().getTpCoreExternalListener().onError(TPLibErrorCodes.ERROR_IN_GET_PROMOTION, t.getMessage(), getString(R.string.tpComponent_error_in_get_promotions));

            }
        });
    }

    public void showGridItems(final List<Promotion> promotions) {
        // A null or empty list, or a detached fragment, leaves the grid unchanged, but the loading
        // state still ends below.
        if (getActivity() != null && promotions != null && promotions.size() > 0) {
            // Each successful load creates a new adapter, replacing the previous list.
            adapter = new GridAdapter(getActivity(), promotions, this.typeface);
            grid.setAdapter(adapter);
            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    processClick(id);
                }
            });
        }
        loadingProgress.hide();
        blur.startAnimation(fadeOut);
    }

    /**
     * Linear search of the current adapter list that returns the first promotion with a matching
     * id, or null. For example, with ids [4, 9, 12], id 9 returns the second item and id 5 returns
     * null.
     */
    public Promotion getItemFromList(final long id) {
        for (int i = 0; i < adapter.getPromotionList().size(); i++)
            if (adapter.getPromotionList().get(i).id == id)
                return adapter.getPromotionList().get(i);
        return null;
    }

    /**
     * EventBus delivers this on the main thread while the fragment is registered, from onStart
     * until onDetach.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final OnGetLocationEvent event) {
        if (getTpCore() != null && getTpCore().getTpCoreExternalListener() != null)
            getTpCore().getTpCoreExternalListener().onGetLocation();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUrlDetected(final OnGetPayBoomUrl onGetPayBoomUrl) {
        // Passes the URL carried by the event to the core's payment listener to look up merchant
        // info.
        if (getTpCore() != null && getTpCore().getTpCoreExternalListener() != null)
            getTpCore().getTpPaymentListener().getMerchantInfo(onGetPayBoomUrl.url);
    }

    /**
     * Event with no data; posting it asks the core's external listener for a location.
     */
    public static class OnGetLocationEvent {
    }

    /**
     * Carries a URL; its field is package-private and read only by onUrlDetected.
     */
    public static class OnGetPayBoomUrl {
        String url;

        public OnGetPayBoomUrl(final String url) {
            this.url = url;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs every time the fragment becomes visible again, so the isRegistered check
        // prevents a second registration, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        // Registration is kept through onStop, so events still arrive while the fragment is
        // stopped but attached.
        super.onStop();
    }


    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }
}

/*
 * Shows a grid of promotions fetched through the host activity's core object, with an optional
 * remote header image and a scan button. The host activity must implement PayBoomInitializer,
 * because getPbCore casts the activity on each call and shows the error text when it gets no core.
 * onCreateView binds the views and registers a callback through which the core can trigger
 * getList. getList enqueues the request and, on success, hands the list to showGridItems; each
 * response or failure hides the progress bar and fades out the blur overlay. Grid taps go through
 * processClick to the external listener and an info dialog, and EventBus events posted by
 * WebViewActivity are forwarded to the core's listeners.
 */
package com.veldetor.payboom;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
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

import androidx.annotation.Nullable;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.Fragment;

import com.veldetor.payboom.core.GetPromotionInterface;
import com.veldetor.payboom.core.IPBLocalListener;
import com.veldetor.payboom.core.PBCore;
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

public class PBHomeFragment extends Fragment {
    /**
     * Preferences key under which WebViewActivity reads the stored initial data JSON.
     */
    public final static String INITIAL_DATA = "initdata";
    public final static String INTENT_KEY_SCANNER = "scannerIntent";
    /**
     * Argument key for the activity class that init stores and retrievePassedData reads back.
     */
    private static final String PAYMENT_ACTIVITY_KEY = "paymentActivity";

    private Class<Activity> paymentClass;
    /**
     * Built once in initViews, and its end listener hides the blur overlay, so starting this
     * animation is how every loading path finishes visually.
     */
    private Animation fadeOut;
    private GridView grid;
    /**
     * Null until showGridItems receives a non-empty list.
     */
    private GridAdapter adapter;
    /**
     * Stays null when there is no core or it has no font path, and is passed to GridAdapter as it
     * is.
     */
    private Typeface typeface;
    private ImageView headerImage;
    private ContentLoadingProgressBar loadingProgress;
    private ImageView blur;
    private TextView errorText;
    private View view;
    public FloatingActionButton scanKey;
    public Context context;
    public PBCore.CoreFactory pbCore;

    public PBHomeFragment() {
        // Required empty public constructor
    }

    /**
     * Creates the fragment with the activity class put into its arguments bundle as a Serializable
     * instead of a field, so it is read back from the arguments in onCreateView.
     */
    public static <T extends Activity> PBHomeFragment init(Class<T> paymentClass) {
        PBHomeFragment payBoomFragment = new PBHomeFragment();
        Bundle args = new Bundle();
        args.putSerializable(PAYMENT_ACTIVITY_KEY, paymentClass);
        payBoomFragment.setArguments(args);
        return payBoomFragment;
    }

    /**
     * Reads the class stored by init and, when the core supplies a font path, loads that typeface
     * from the app assets; a null bundle leaves both fields unset.
     */
    private void retrievePassedData(Bundle arguments) {
        if (arguments != null) {
            this.paymentClass = (Class<Activity>) arguments.getSerializable(PAYMENT_ACTIVITY_KEY);
            if (getPbCore() != null && getPbCore().getTpInit().getFontPath() != null)
                typeface = Typeface.createFromAsset(getContext().getAssets(), getPbCore().getTpInit().getFontPath());
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        retrievePassedData(getArguments());

        view = inflater.inflate(R.layout.fragment_tp_home, container, false);

        // initViews must run first, because initHeader and initScanKey use grid, headerImage and
        // scanKey, which are found there.
        initViews();
        initHeader();
        initScanKey();

        if (getPbCore() != null) {
            // The core triggers getList through this callback; onResume asks the core to check
            // whether promotions can be loaded.
            getPbCore().setGetPromotionInterface(new GetPromotionInterface() {
                @Override
                public void onReadyToGetPromotions() {
                    PBHomeFragment.this.getList();
                }
            });
        }

        return view;
    }


    private void initHeader() {

        // The header URL is the endpoint string with a fixed media path appended directly, so the
        // endpoint must end with a slash for the path to resolve.
        if (getPbCore() != null && getPbCore().getTpInit().isShowHeader()) {
            showImage(
                    getActivity(),
                    headerImage,
                    getPbCore().getTpInit().getEndpoint() + "mediaAssets/images/header.png",
                    null,
                    null
            );
        } else {
            headerImage.setVisibility(View.GONE);
            grid.setPadding(grid.getPaddingLeft(), grid.getPaddingLeft(), grid.getPaddingRight(), grid.getPaddingBottom());
        }
    }

    private void initScanKey() {
        if (getPbCore() != null && getPbCore().getTpInit().isShowScanKey()) {
            scanKey.setVisibility(View.VISIBLE);

            scanKey.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getPbCore() != null)
                        getPbCore().callScanClicked(v);
                }
            });

            // The scan button hides with animation while the grid scrolls and reappears once
            // scrolling returns to idle.
            grid.setOnScrollListener(new AbsListView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                    if (scrollState == SCROLL_STATE_IDLE) {
                        scanKey.show(true);
                    } else {
                        scanKey.hide(true);
                    }
                }

                @Override
                public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                }
            });
        } else {
            scanKey.setVisibility(View.GONE);
        }
    }

    private void initViews() {
        grid = view.findViewById(R.id.grid);
        scanKey = view.findViewById(R.id.scanKey);
        headerImage = view.findViewById(R.id.headerImage);
        loadingProgress = view.findViewById(R.id.loadingProgress);
        blur = view.findViewById(R.id.blur);
        errorText = view.findViewById(R.id.errorText);

        // Fades from fully opaque to fully transparent over 400 ms.
        fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setDuration(400);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // Set to GONE at the end so the overlay stays hidden rather than snapping back to
                // full alpha when the animation finishes.
                blur.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
    }

    /**
     * Loads an image URL into the view with memory and disk caching, EXIF orientation, sampled
     * scaling and RGB_565 bitmaps. The shared ImageLoader is initialised with the default
     * configuration on first use, so callers need no setup. defaultImage, if given, is shown while
     * loading, and the listener may be null.
     */
    public static void showImage(Context context, ImageView imageView, String address, Integer defaultImage, ImageLoadingListener imageCallback) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        DisplayImageOptions.Builder imageOptionsBuilder = new DisplayImageOptions.Builder();
        imageOptionsBuilder.cacheInMemory(true);
        imageOptionsBuilder.cacheOnDisk(true);
        imageOptionsBuilder.considerExifParams(true);
        imageOptionsBuilder.imageScaleType(ImageScaleType.IN_SAMPLE_INT);
        imageOptionsBuilder.bitmapConfig(Bitmap.Config.RGB_565);
        if (defaultImage != null) imageOptionsBuilder.showStubImage(defaultImage);
        if (!imageLoader.isInited()) {
            ImageLoaderConfiguration configuration = ImageLoaderConfiguration.createDefault(context);
            imageLoader.init(configuration);
        }
        imageLoader.displayImage(address, imageView, imageOptionsBuilder.build(), imageCallback);
    }


    /**
     * Linear search by promotion id that returns null when nothing matches; it reads the adapter,
     * so it only works after showGridItems has set a list.
     */
    public Promotion getItemFromList(long id) {
        for (int i = 0; i < adapter.getPromotionList().size(); i++) {
            Promotion promotion = adapter.getPromotionList().get(i);
            if (promotion.id == id)
                return adapter.getPromotionList().get(i);
        }
        return null;
    }

    public void getList() {
        if (getPbCore() == null) return;

        IPBLocalListener listener = getPbCore().getPbCoreListener();

        // The progress bar stays visible until showGridItems, the error branch or onFailure hides
        // it.
        loadingProgress.show();
        listener.getPromotions().enqueue(new Callback<PromotionsResponse>() {
            @Override
            public void onResponse(Call<PromotionsResponse> call, Response<PromotionsResponse> response) {
                // Only HTTP 200 with a body counts as success; any other code, such as 201 or 204,
                // goes to error parsing.
                if (response.code() == HttpURLConnection.HTTP_OK && response.body() != null) {
                    showGridItems(response.body().data);
                } else {
                    try {
                        // Parses the error body as ErrorModel; a missing body, unparsable JSON or
                        // an empty errorMessages list throws into the catch, which reports a
                        // generic message instead.
                        ErrorModel errorModel = new Gson().fromJson(response.errorBody().charStream(), ErrorModel.class);
                        // An invalid-token error also clears the stored component data before the
                        // error is reported.
                        if (errorModel.errorCode.equals(PBCore.INVALID_TOKEN))
                            PBCore.clearComponentData(getActivity());

                        if (getPbCore() != null)
                            getPbCore().getPbCoreExternalListener().onError(PBLibErrorCodes.ERROR_IN_GET_PROMOTION, errorModel.errorMessages.get(0), errorModel.displayMessage);
                    } catch (Exception ex) {
                        if (getPbCore() != null)
                            getPbCore().getPbCoreExternalListener().onError(PBLibErrorCodes.ERROR_IN_GET_PROMOTION, "Error", "Error In Login & Register");
                    }
                    loadingProgress.hide();
                    blur.startAnimation(fadeOut);
                }
            }

            @Override
            public void onFailure(Call<PromotionsResponse> call, Throwable t) {
                loadingProgress.hide();
                blur.startAnimation(fadeOut);
                if (getPbCore() != null)
                    getPbCore().getPbCoreExternalListener().onError(PBLibErrorCodes.ERROR_IN_GET_PROMOTION, t.getMessage(), getString(R.string.tpComponent_error_in_get_promotions));
            }
        });
    }

    /**
     * Forwards the location button press from the address dialog in WebViewActivity to the host's
     * external listener.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(OnGetLocationEvent event) {
        if (getPbCore() != null && getPbCore().getPbCoreExternalListener() != null)
            getPbCore().getPbCoreExternalListener().onGetLocation();
    }

    /**
     * Passes the payment URL posted by the web page to the payment listener so it can fetch
     * merchant information.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUrlDetected(OnGetPayBoomUrl event) {
        if (getPbCore() != null && getPbCore().getPbCoreExternalListener() != null) {
            getPbCore().getPbPaymentListener().getMerchantInfo(event.url);
        }
    }

    /**
     * Returns null before the fragment is attached. As a side effect, when the host returns no
     * core and the views exist, it shows the error text and hides the progress bar; a host that
     * does not implement PayBoomInitializer throws ClassCastException here.
     */
    public PBCore.CoreFactory getPbCore() {
        if (getActivity() != null && ((PayBoomInitializer) getActivity()).getPbCore() == null && errorText != null && loadingProgress != null) {
            errorText.setVisibility(View.VISIBLE);
            loadingProgress.hide();
        }
        return getActivity() != null ? ((PayBoomInitializer) getActivity()).getPbCore() : null;
    }

    /**
     * Event carrying the message from WebViewActivity.startPayment, used as a URL.
     */
    public static class OnGetPayBoomUrl {
        public String url;

        public OnGetPayBoomUrl(String url) {
            this.url = url;
        }
    }

    /**
     * Marker event with no data, posted when the address dialog's location button is pressed.
     */
    public static class OnGetLocationEvent {

    }

    @Override
    public void onStart() {
        super.onStart();
        // Guarded because EventBus throws when the same subscriber registers twice, and onStart
        // can run again without an unregister in between.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Unregistering only on detach means events are still delivered while the fragment is
        // stopped.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // On each resume the core is asked to check its data; when promotions can be loaded it
        // calls the callback set in onCreateView, which runs getList.
        if (getPbCore() != null) getPbCore().checkDataToGetPromotions();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Finds the tapped promotion by id, notifies the external listener, then shows ShowInfoDialog
     * with the font, client and endpoint from the core, targeting this fragment with request code
     * 100.
     */
    public void processClick(long id) {
        // Returns without a callback when no list is present, and the check below does the same
        // for an id that matches no promotion.
        if (adapter.getPromotionList() == null) {
            return;
        }

        final Promotion promotion = getItemFromList(id);
        if (promotion == null) return;
        getPbCore().getPbCoreExternalListener().onPromotionClicked(promotion);
        if (getPbCore() != null) {
            ShowInfoDialog infoDialog = ShowInfoDialog.newInstance(promotion, getPbCore().getTpInit().getFontPath(), getPbCore().getTpInit().getClient(), getPbCore().getTpInit().getEndpoint());
            infoDialog.setTargetFragment(PBHomeFragment.this, 100);
            infoDialog.show(getFragmentManager(), "dialog");
        }
    }

    /**
     * A null or empty list keeps any earlier adapter but still ends loading; a non-empty list
     * replaces the adapter, so later click ids refer to the new list.
     */
    public void showGridItems(List<Promotion> promotions) {
        if (getActivity() != null && promotions != null && promotions.size() > 0) {
            adapter = new GridAdapter(getActivity(), promotions, typeface);
            grid.setAdapter(adapter);
            // processClick matches the id reported by GridAdapter for the tapped cell against
            // promotion.id.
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
}

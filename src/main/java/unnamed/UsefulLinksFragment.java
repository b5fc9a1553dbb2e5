package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import com.google.android.material.snackbar.Snackbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lannedor.mbank.MBankApplication;
import com.lannedor.mbank.enums.SnackType;
import com.lannedor.mbank.sina.R;
import com.lannedor.mbank.view.usefulView.UsefulLinkView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Router 1045, the useful-links tile: the links from LinkRepository in UsefulLinkView, as the
 * support page UsefulLinksFragment shows them; a tapped link opens in an app that can view it.
 */
public class UsefulLinksFragment extends BaseFragment {

    private UsefulLinkView usefulLinkView;
    private Disposable linkSubscription;

    @Override
    public CharSequence getTitle() {
        return getString(R.string.useful_links);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_usefullinks, container, false);
    }

    @Override
    public void bindViews() {
        usefulLinkView = findView(R.id.link_view);
    }

    @Override
    public void setupListeners() {
        usefulLinkView.setusefulViewListener(link -> {
            if (!NetworkUtils.isNetworkAvailable(context, rootView) || link.getUrl() == null) return;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link.getUrl()));
            if (!context.getPackageManager().queryIntentActivities(intent, 0).isEmpty()) {
                startActivity(intent);
            } else {
                SnackUtil.show(context, rootView, Snackbar.LENGTH_INDEFINITE, SnackType.ERROR, getString(R.string.message_error_open_link_is_url));
            }
        });
    }

    @Override
    public void onReady() {
        if (!NetworkUtils.isNetworkAvailable(context, rootView)) return;
        startProgress();
        linkSubscription = MBankApplication.getAppComponent().getLinkRepository().getLink()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(links -> {
                    stopProgress();
                    if (links != null) usefulLinkView.setData(links);
                }, e -> {
                    stopProgress();
                    SnackUtil.show(context, rootView, Snackbar.LENGTH_INDEFINITE, SnackType.ERROR, getString(R.string.error_get_links));
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (linkSubscription != null) linkSubscription.dispose();
    }
}

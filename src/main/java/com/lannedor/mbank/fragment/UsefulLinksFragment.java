/*
 * Shows useful links fetched from LinkRepository and opens a tapped link in an outside app. The
 * fetch runs on the io scheduler and delivers on the main thread. Its observer fills
 * UsefulLinkView or shows an error snackbar. The subscription sits in a CompositeDisposable that
 * is replaced on each onViewCreated and disposed in onDestroy.
 */
package com.lannedor.mbank.fragment;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import androidx.annotation.NonNull;
import com.google.android.material.snackbar.Snackbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lannedor.mbank.MBankApplication;
import com.lannedor.mbank.R;
import com.lannedor.mbank.component.AppPageFragment;
import com.lannedor.mbank.enums.SnackType;
import com.lannedor.mbank.view.usefulView.UsefulLinkView;

import java.util.List;

import javax.inject.Inject;

import unnamed.Link;
import unnamed.LinkRepository;
import unnamed.NetworkUtils;
import unnamed.SnackUtil;

public class UsefulLinksFragment extends AppPageFragment {


    @Inject
    public LinkRepository linkRepository;
    private UsefulLinkView usefulLinkView;
    private CompositeDisposable disposables;
    private DisposableObserver<List<Link>> linkSubscriber;
    /**
     * Holds the state flipped by toggleLinksView; it starts false.
     */
    private boolean linksVisible = false;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_usefullinks, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Falls back to the application component when injection has not set the repository.
        if (linkRepository == null) {
            linkRepository = MBankApplication.getAppComponent().getLinkRepository();
        }
        if (disposables != null) {
            // Disposing the previous set stops a load started for an earlier view before a new one
            // begins.
            disposables.dispose();
        }
        disposables = new CompositeDisposable();
        loadLinks();

        // loadLinks stores the new observer in linkSubscriber, and adding it here lets onDestroy
        // stop it; with no network, loadLinks returns early and no new load starts.
        if (linkSubscriber != null) {
            disposables.add(linkSubscriber);
        }
    }

    @Override
    protected void bindViews() {
        usefulLinkView = (UsefulLinkView) findViewById(R.id.link_view);
    }

    @Override
    protected void setupListeners() {
        usefulLinkView.setusefulViewListener(new UsefulLinkView.UsefulLinkListener() {
            @Override
            public void onLinkClick(Link link) {
                if (!NetworkUtils.isNetworkAvailable(MBankApplication.appContext, contentView)) return;
                if (link.getUrl() != null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link.getUrl()));
                    // Checks that some activity can handle the URL, since startActivity would
                    // otherwise throw ActivityNotFoundException; when none can, an indefinite
                    // error snackbar is shown, and a null URL is ignored.
                    List<ResolveInfo> list = getContext().getPackageManager().queryIntentActivities(intent, 0);
                    if (list != null && list.size() > 0) {
                        startActivity(intent);
                    } else {
                        SnackUtil.show(getContext(), contentView, Snackbar.LENGTH_INDEFINITE, SnackType.ERROR, getString(R.string.message_error_open_link_is_url));
                    }
                }
            }
        });
    }

    public void toggleLinksView() {
        // The value passed is the flag before the flip: starting from false, the first call passes
        // false and sets the flag to true, and the next passes true and sets it back.
        if (linksVisible) {
            linksVisible = false;
            usefulLinkView.setupRecyclerUsefulViewItem(true);
        } else {
            linksVisible = true;
            usefulLinkView.setupRecyclerUsefulViewItem(false);
        }
    }

    private void loadLinks() {
        if (!NetworkUtils.isNetworkAvailable(getActivity(), contentView)) return;
        // startProgress runs only after the network check passes; onNext, onError and onComplete
        // each call resetActivityState.
        startProgress();

        this.linkSubscriber = getLink().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(createLinkSubscriber());
    }

    public Observable<List<Link>> getLink() {
        return linkRepository.getLink();
    }

    private DisposableObserver<List<Link>> createLinkSubscriber() {
        // A raw DisposableObserver, so onNext receives Object and casts it to List<Link>; a null
        // list leaves the view unchanged.
        return new DisposableObserver() {

            @Override
            public void onNext(Object o) {
                showLinks((List<Link>) o);
            }

            public void showLinks(List<Link> links) {
                resetActivityState();
                if (links != null)
                    usefulLinkView.setData(links);
            }

            @Override
            public void onError(Throwable e) {
                resetActivityState();
                // Every error from the repository ends in the same error_get_links message.
                showError(getString(R.string.error_get_links));
            }

            @Override
            public void onComplete() {
                resetActivityState();
            }
        };

    }

    public void showError(String error) {
        SnackUtil.show(getContext(), contentView, Snackbar.LENGTH_INDEFINITE, SnackType.ERROR, error);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (disposables != null) {
            disposables.dispose();
        }
    }

    @Override
    public CharSequence getTitleText() {
        return getString(R.string.title_activity_usful_links);
    }

    @Override
    public int getTitleResId() {
        return 1043;
    }

    @Override
    public CharSequence getFooterText() {
        return null;
    }
}

/*
 * Base for the app's MVI fragments. Its constructor takes a DataManager from the application
 * component. Once a view exists, it stores the view under three field names, then calls bindViews,
 * readArguments and setupListeners in that order. Subclasses override the empty hooks they need.
 * Resume logs the screen under the class's simple name, destroy disposes through RxDisposer, and
 * each logging helper forwards to DataManager.
 */
package com.lannedor.mbank.fragment;

import android.os.Bundle;
import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import android.view.View;

import com.lannedor.mbank.MBankApplication;
import com.lannedor.mbank.firebase.model.CustomEvent;
import com.hannesdorfmann.mosby3.mvi.MviFragment;

import javax.inject.Inject;

import com.lannedor.mbank.interfaces.FragmentCommandListener;
import unnamed.AppPresenter;
import unnamed.DataManager;
import unnamed.ParentCallback;
import com.hannesdorfmann.mosby3.mvi.MviPresenter;
import unnamed.RxDisposer;

public abstract class BaseFragment extends MviFragment {

    public View contentView;
    /** Second names that the pages read: the same view and the same host as contentView and presenterHolder. */
    public View mainView;
    public View rootView;
    public ParentCallback presenterHolder;
    public FragmentCommandListener fragmentCommandListener;
    /**
     * Marked for injection, but the constructor fills it straight from the app component, so it is
     * set even if no injection runs.
     */
    @Inject
    DataManager dataManager;

    public BaseFragment() {
        dataManager = MBankApplication.getAppComponent().getDataManager();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // bindViews runs first because findViewById searches contentView; readArguments follows,
        // and setupListeners runs last so it can use both views and arguments.
        contentView = mainView = rootView = view;
        bindViews();
        readArguments();
        setupListeners();
    }

    protected void readArguments() {
    }

    protected abstract void bindViews();

    protected void setupListeners() {
    }

    protected void onDataLoaded() {
    }

    protected void onDataError() {

    }

    protected void onDataEmpty() {

    }

    protected void onRefresh2() {
    }

    protected void setAdapter() {

    }

    /** Second names of the list hooks that the kartabl page overrides and calls. */
    protected void initRecycleView() {
    }

    protected void setRecycleAdapter() {
    }

    protected void notifyRecycleAdapter() {
    }

    @Override
    public void onResume() {
        super.onResume();

        // Logged on the UI thread and skipped while no activity is attached; the class's simple
        // name serves as both tag and screen name.
        if (getActivity() != null) getActivity().runOnUiThread(this::logCurrentScreen);
    }

    private void logCurrentScreen() {
        logScreen(getClass().getSimpleName(), getClass().getSimpleName());
    }

    @Override
    public void onDestroy() {
        // The static dispose call is not tied to this fragment instance; it runs on every
        // subclass's destroy.
        RxDisposer.dispose();
        super.onDestroy();
    }

    /**
     * Searches only inside contentView; before onViewCreated sets it, this throws
     * NullPointerException.
     */
    public <T extends View> T findViewById(@IdRes int id) {
        return contentView.findViewById(id);
    }

    @NonNull
    @Override
    public MviPresenter createPresenter() {
        // Each fragment gets its own new AppPresenter.
        return new AppPresenter();
    }

    public void logEvent(CustomEvent.EventLoggingLevel level, CustomEvent.AnalyticsEvent event) {
        dataManager.logEvent(level, event);
    }

    public void logEvent(CustomEvent.TypedEvent typedEvent) {
        dataManager.logEvent(typedEvent);
    }

    protected void logEvent(String categoryId, String actionId, String label) {
        dataManager.logEvent(categoryId, actionId, label);
    }

    protected void logScreen(String tag, String screenName) {
        dataManager.logScreen(getActivity(), tag, screenName);
    }
}

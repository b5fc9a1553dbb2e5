/*
 * Shows a result message passed in through setMessage and offers two ways out. Back unwinds the
 * back stack toward the dashboard. The button goes back once and opens a CartableFragment that
 * refreshes from the server.
 */
package com.lannedor.mbank.fragment;

import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lannedor.mbank.R;
import com.lannedor.mbank.component.AppPageFragment;
import com.lannedor.mbank.view.CustomTextView;

import java.util.List;

import unnamed.DashboardFragment;

public class CartableResultFragment extends AppPageFragment {

    private String message;
    private CustomTextView messageView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_cartable_result, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setMessage must be called before the view is created; String.valueOf turns a null
        // message into the text "null".
        messageView.setText(String.valueOf(message));
    }

    @Override
    public CharSequence getTitleText() {
        return getResources().getString(R.string.card_titile_assign_succeed);
    }

    @Override
    public int getTitleResId() {
        return 1034;
    }

    @Override
    public CharSequence getFooterText() {
        return null;
    }

    @Override
    protected void bindViews() {
        messageView = (CustomTextView) contentView.findViewById(R.id.message_text);
    }

    public void setMessage(String message) {

        this.message = message;
    }

    @Override
    public boolean handleBackPress() {
        popToDashboard();
        // Returning true consumes the back press, so the default back handling does not also run.
        return true;
    }

    /**
     * Pops entries from the top one at a time. When only the bottom entry is left and the first
     * fragment is a DashboardFragment, it stops; with three entries it pops two and then checks.
     * Returns at once if the manager gives no fragment list.
     */
    public void popToDashboard() {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        if (fragmentManager.getFragments() == null) return;
        for (int i = fragmentManager.getBackStackEntryCount() - 1; i >= 0; i--) {
            List<Fragment> topFragments = fragmentManager.getFragments();
            if (i == 0 && topFragments.size() > 0 && topFragments.get(0) instanceof DashboardFragment)
                break;

            FragmentManager.BackStackEntry firstFragment = fragmentManager.getBackStackEntryAt(i);
            if (firstFragment != null) {
                fragmentManager.popBackStackImmediate();
            }
        }
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();
        contentView.findViewById(R.id.pager_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
                // Passing true sets ShouldRefresh, so the new list reloads from the server even
                // when it has stored items.
                pushFragment(CartableFragment.newInstance(true));
            }
        });
    }
}

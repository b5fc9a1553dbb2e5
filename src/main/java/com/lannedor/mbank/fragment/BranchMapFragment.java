/*
 * Hosts the branch map page. onCreateView configures MapService with one layer id read from a
 * string resource and with a boolean resource flag. onViewCreated then adds a MapFragment for this
 * app's package as a child, tagged with this class's simple name, and only when no child with that
 * tag exists yet.
 */
package com.lannedor.mbank.fragment;

import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lannedor.map.MapFragment;
import com.lannedor.map.service.MapService;
import com.lannedor.mbank.R;
import com.lannedor.mbank.component.AppPageFragment;

import java.util.ArrayList;

import unnamed.MapOptionsBuilder;

public class BranchMapFragment extends AppPageFragment {
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ArrayList<Long> branchMarkers = new ArrayList<>();
        // The layer id comes from a string resource; Long.valueOf throws NumberFormatException if
        // it is not a whole number.
        branchMarkers.add(Long.valueOf(getString(R.string.firebase_map_layer_id_branch_marker)));
        MapService.initService(branchMarkers, getResources().getBoolean(R.bool.is_eghtesad_novin));
        return inflater.inflate(R.layout.activity_branch_map, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // After recreation the child manager has already restored the tagged map, so returning
        // here avoids adding a second map on top of it.
        if (getChildFragmentManager().findFragmentByTag(getClass().getSimpleName()) != null) {
            return;
        }
        MapFragment branchMapFragment = MapFragment.getInstance(
                new MapOptionsBuilder().withPackageName(getContext().getPackageName()),
                null
        );

        FragmentTransaction fragmentListener = getChildFragmentManager().beginTransaction();
        fragmentListener.add(R.id.map_fragments_container, branchMapFragment, getClass().getSimpleName());
        fragmentListener.commit();
    }

    @Override
    protected void bindViews() {

    }

    @Override
    public boolean handleBackPress() {
        return super.handleBackPress();
    }

    @Override
    public int getTitleResId() {
        return 1031;
    }

    @Override
    public CharSequence getTitleText() {
        return getString(R.string.map);
    }

    @Override
    public CharSequence getFooterText() {
        return null;
    }
}

/*
 * Shows a bottom-sheet fragment that lists PeopleEntities records for the user to choose from.
 * newInstance stores a request id in the fragment arguments under "accountCardBalanceRequestId".
 * onCreateView inflates the sheet layout and fills its ListView through AccountCardChooserAdapter.
 */
package com.lannedor.mbank.view;

import android.os.Bundle;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lannedor.mbank.R;
import com.lannedor.mbank.adapter.AccountCardChooserAdapter;
import com.lannedor.mbank.databaseModel.PeopleEntities;

import java.util.ArrayList;
import java.util.List;

public class BottomSheetDialog extends BottomSheetDialogFragment {

    private ListView lv;
    /**
     * Package-private factory that puts the id in the arguments Bundle, so it is kept when the
     * framework recreates the fragment.
     */
    static  BottomSheetDialogFragment newInstance(int accountCardBalanceRequestId) {
        BottomSheetDialogFragment d = new BottomSheetDialog();
        Bundle args = new Bundle();
        args.putInt("accountCardBalanceRequestId", accountCardBalanceRequestId);
        d.setArguments(args);
        return d;
    }
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.bottom_sheet_modal, container, false);

        lv = (ListView) v.findViewById(R.id.bottom_sheet_modal_list);
        List<PeopleEntities> list = new ArrayList<>();
        // find is called with null selection and arguments, and its results are copied into a
        // fresh list for the adapter.
        list.addAll(PeopleEntities.find(PeopleEntities.class, null,null));
        lv.setAdapter(new AccountCardChooserAdapter(getContext() , list));

        return v;
    }
}

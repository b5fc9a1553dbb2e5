/*
 * Lists people entities as rows showing a title and a number, with a pin icon marking the default
 * card. Each getView call inflates a row, binds it through fields shared across calls, and wires
 * both the pin and its holder to one listener. Tapping either clears the default flag on every
 * entity and saves each one. It then sets and saves the flag on the tapped row's entity and
 * refreshes the list, so exactly that one entity is left marked default.
 */
package com.lannedor.mbank.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lannedor.mbank.R;
import com.lannedor.mbank.databaseModel.PeopleEntities;
import com.lannedor.mbank.view.CustomTextView;

import java.util.List;

public class AccountCardChooserAdapter extends BaseAdapter {
    private final List<PeopleEntities> peopleEntities;
    private final Context context;
    private final LayoutInflater inflater;

    /**
     * These fields are overwritten by getView and registerViews for whichever row is being built.
     * They hold only the latest row's views, so they are read only within the same getView call.
     */
    private PeopleEntities peopleEntity;
    private ImageView leftImage;
    private ImageView rightImage;
    private CustomTextView bankTitle;
    private CustomTextView accountCardNumber;
    private RelativeLayout rightImageHolder;

    public AccountCardChooserAdapter(Context context, List<PeopleEntities> data) {
        peopleEntities = data;

        this.context = context;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return peopleEntities.size();
    }

    @Override
    public Object getItem(int position) {
        return peopleEntities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return peopleEntities.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call; convertView is never reused.
        final View vi = inflater.inflate(R.layout.account_card_chooser_item, null, false);

        // The tag keeps this row's position so the listener can find the tapped entity later. It
        // cannot rely on the shared peopleEntity field, because later getView calls overwrite it.
        vi.setTag(position);
        peopleEntity = peopleEntities.get(position);

        registerViews(vi);

        // The left image is hidden in every row of this list.
        leftImage.setVisibility(View.GONE);

        if (peopleEntity.getDefaultCard())
            rightImage.setImageResource(R.drawable.pinned);
        else
            rightImage.setImageResource(R.drawable.unpinned);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All entities are cleared and saved before the tapped one is set and saved. For
                // example, tapping row 2 of 3 leaves only row 2 default, even if several were
                // default before.
                for (PeopleEntities pe : peopleEntities) {
                    pe.setDefaultCard(false);
                    pe.save();
                }
                int position = (int) vi.getTag();
                peopleEntities.get(position).setDefaultCard(true);
                peopleEntities.get(position).save();
                // Redraws the rows so the pinned and unpinned icons follow the new flags.
                notifyDataSetChanged();
            }
        };

        rightImage.setOnClickListener(onClickListener);
        rightImageHolder.setOnClickListener(onClickListener);

        bankTitle.setText(peopleEntity.getTitle());
        accountCardNumber.setText(peopleEntity.getNumber());

        return vi;
    }

    private void registerViews(View vi) {
        leftImage = (ImageView) vi
                .findViewById(R.id.account_card_chooser_item_left_image);
        rightImage = (ImageView) vi
                .findViewById(R.id.account_card_chooser_item_right_image);
        bankTitle = (CustomTextView) vi
                .findViewById(R.id.account_card_chooser_item_title);
        accountCardNumber = (CustomTextView) vi
                .findViewById(R.id.account_card_chooser_item_number);
        rightImageHolder = (RelativeLayout) vi
                .findViewById(R.id.account_card_chooser_item_right_image_layout);
    }
}

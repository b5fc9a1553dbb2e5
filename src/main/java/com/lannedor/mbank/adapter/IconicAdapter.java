/*
 * Single-choice recycler list of People used to pick a transfer destination, built on
 * ChoiceCapableAdapter with a SingleChoiceMode. Each row shows a name, the default entity's number
 * and an avatar. The "more" button opens a bottom sheet that lists the person's PeopleEntities
 * through AccountCardChooserAdapter. Picking an entry there first checks the row via
 * holder.onClick if it is not checked yet, then passes the entry's id to
 * MyCallBack.onEntityItemSelected and closes the sheet.
 */
package com.lannedor.mbank.adapter;

import android.content.Context;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.lannedor.mbank.R;
import com.lannedor.mbank.databaseModel.People;
import com.lannedor.mbank.databaseModel.PeopleEntities;
import com.lannedor.mbank.interfaces.MyCallBack;
import com.lannedor.mbank.view.CustomTextView;
import com.lannedor.mbank.view.view_holder.RowController;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class IconicAdapter extends ChoiceCapableAdapter<RowController> {
    private final List<People> items;
    private final Context context;
    /**
     * These fields hold views of the most recently opened bottom sheet and are reassigned on each
     * "more" click.
     */
    private CustomTextView name;
    private ImageView save;
    private ImageView contactImage;
    MyCallBack callBack;


    public IconicAdapter(Context context,
                         RecyclerView rv, List<People> items, MyCallBack callBack) {

        // The RecyclerView and a SingleChoiceMode go to the ChoiceCapableAdapter base, whose
        // isChecked is queried later from the bottom sheet.
        super(rv, new SingleChoiceMode());
        this.items = items;
        this.context = context;
        this.callBack = callBack;
    }

    public MyCallBack getCallBack() {
        return callBack;
    }

    @Override
    public RowController onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RowController(context, this, LayoutInflater.from(context).inflate(R.layout.transfer_destination_view_holder, parent, false));
    }

    @Override
    public void onBindViewHolder(final RowController holder, int position) {
        if (items.get(position) != null) {
            final People p = items.get(position);

            // When the person has entities, the default entity's number is shown. If none is
            // marked default, the text is left unchanged, which on a recycled holder can be the
            // previous person's number. With no entities, the field is cleared.
            if (p.getPeopleEntities().size() != 0) {
                if (p.getDefaultPeopleEntity() != null)
                    holder.cardNumber.setText(p.getDefaultPeopleEntity().getNumber());
            } else {
                holder.cardNumber.setText("");
            }

            holder.name.setText(p.getName());
            // "EMPTY PATH" selects the bundled default avatar; any other value is loaded as an
            // image path with the avatar as placeholder.
            if (p.getImage().equals("EMPTY PATH")) {
                Picasso.with(context)
                        .load(R.drawable.avatar_default).fit()
                        .into(holder.imageView);
            } else {
                Picasso.with(context)
                        .load(p.getImage()).fit()
                        .placeholder(R.drawable.avatar_default)
                        .into(holder.imageView);

            }

            holder.more.setOnClickListener(new View.OnClickListener() {
                public ListView lv;

                @Override
                public void onClick(View v) {
                    final BottomSheetDialog dialog = new BottomSheetDialog(context);
                    View view = View.inflate(context, R.layout.bottom_sheet_modal, null);
                    name = view.findViewById(R.id.bottom_sheet_modal_contact_name);
                    save = view.findViewById(R.id.bottom_sheet_modal_save);
                    contactImage = view.findViewById(R.id.bottom_sheet_modal_contact_image);
                    name.setText(p.getName());
                    if (p.getImage().equals("EMPTY PATH")) {
                        Picasso.with(context)
                                .load(R.drawable.avatar_default).fit()
                                .into(contactImage);
                    } else {
                        // This load omits fit(), unlike the row image, so the picture is not
                        // resized to the view's bounds.
                        Picasso.with(context)
                                .load(p.getImage())
                                .placeholder(R.drawable.avatar_default)
                                .into(contactImage);
                    }
                    save.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    // The content view must be set before dialog.findViewById, otherwise the list
                    // view cannot be found.
                    dialog.setContentView(view);
                    lv = dialog.findViewById(R.id.bottom_sheet_modal_list);
                    // Entities are copied into a new ArrayList so the chooser adapter gets its own
                    // List instance.
                    List<PeopleEntities> list = new ArrayList<>();
                    list.addAll(p.getPeopleEntities());
                    lv.setAdapter(new AccountCardChooserAdapter(context, list));

                    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Choosing an entry also selects its row. holder.onClick runs only
                            // when the row is not already checked, so an already selected row is
                            // not clicked again.
                            if (!holder.getAdapter().isChecked(holder.getAdapterPosition())) {
                                holder.onClick(view);
                            }
                            // The id is whatever AccountCardChooserAdapter reports for the chosen
                            // entry.
                            callBack.onEntityItemSelected(id);
                            dialog.dismiss();
                        }
                    });

                    dialog.show();
                }
            });

            // bindModel runs after all fields and listeners above are set.
            holder.bindModel();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}

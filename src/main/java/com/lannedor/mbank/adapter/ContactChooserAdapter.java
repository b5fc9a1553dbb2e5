/*
 * Lists People as cards showing name, avatar and the default entity's number, and reports choices
 * to a MyCallBack. Tapping a card reports its position through onItemSelected; tapping its dots
 * opens a bottom sheet with the person's name, image and a list of their PeopleEntities, where
 * picking one reports that row's id through onEntityItemSelected and closes the sheet. Avatars
 * load through Picasso, with the default drawable used when the stored path is the "EMPTY PATH"
 * marker.
 */
package com.lannedor.mbank.adapter;

import android.content.Context;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import androidx.cardview.widget.CardView;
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
import com.lannedor.mbank.view.view_holder.ContactChooserViewHolder;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ContactChooserAdapter extends RecyclerView.Adapter<ContactChooserViewHolder> {
    private final LayoutInflater layoutInflater;
    private Context context;
    private List<People> list;
    /**
     * These three fields are reassigned from the bottom sheet layout each time a dots button is
     * tapped.
     */
    private CustomTextView name;
    private CardView root;
    private ImageView save;
    private ImageView contactImage;
    private MyCallBack callBack;


    public ContactChooserAdapter(Context context, List<People> list, MyCallBack myCallBack) {
        this.context = context;
        this.list = list;
        this.callBack = myCallBack;
        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public ContactChooserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        view = this.layoutInflater.inflate(R.layout.transfer_destination_view_holder, parent, false);
        return new ContactChooserViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ContactChooserViewHolder holder, final int position) {

        // A null entry skips all binding, so its holder keeps whatever text and listeners it had.
        if (list.get(position) != null) {
            final People p = list.get(position);
            // With entities but no default one, the number text is left unchanged; with no
            // entities it is cleared.
            if (p.getPeopleEntities().size() != 0) {
                if(p.getDefaultPeopleEntity() != null){
                    holder.cardNumber.setText(p.getDefaultPeopleEntity().getNumber());
                }
            } else {
                holder.cardNumber.setText("");
            }
            holder.name.setText(p.getName());
            // The "EMPTY PATH" marker means there is no stored image, so the default avatar is
            // loaded directly instead of trying that string as a path.
            if (p.getImage().equals("EMPTY PATH")) {
                Picasso.with(context).load(R.drawable.avatar_default).fit().into(holder.profileImage);
            } else {
                Picasso.with(context).load(p.getImage()).fit().placeholder(R.drawable.avatar_default).into(holder.profileImage);
            }

            holder.dots.setOnClickListener(new View.OnClickListener() {
                public ListView lv;

                @Override
                public void onClick(View v) {
                    // A new dialog and view are built on every tap, using the People object
                    // captured at bind time.
                    final BottomSheetDialog dialog = new BottomSheetDialog(context);
                    View view = View.inflate(context, R.layout.bottom_sheet_modal, null);

                    name = (CustomTextView) view.findViewById(R.id.bottom_sheet_modal_contact_name);
                    save = (ImageView) view.findViewById(R.id.bottom_sheet_modal_save);
                    contactImage = (ImageView) view.findViewById(R.id.bottom_sheet_modal_contact_image);

                    name.setText(p.getName());

                    if (p.getImage().equals("EMPTY PATH")) {
                        Picasso.with(context).load(R.drawable.avatar_default).fit().into(contactImage);
                    } else {
                        Picasso.with(context).load(p.getImage()).into(contactImage);
                    }

                    save.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    // The content view must be set before dialog.findViewById, which only searches
                    // the dialog's own content.
                    dialog.setContentView(view);
                    lv = (ListView) dialog.findViewById(R.id.bottom_sheet_modal_list);

                    // The entities are copied into a new list, which shadows the adapter's list
                    // field inside this method.
                    List<PeopleEntities> list = new ArrayList<>();
                    list.addAll(p.getPeopleEntities());

                    lv.setAdapter(new AccountCardChooserAdapter(context, list));
                    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Passes the id that AccountCardChooserAdapter reports for the row,
                            // not its position.
                            callBack.onEntityItemSelected(id);
                            dialog.dismiss();
                        }
                    });

                    dialog.show();
                }
            });

            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the position captured when this row was bound.
                    callBack.onItemSelected(position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

}

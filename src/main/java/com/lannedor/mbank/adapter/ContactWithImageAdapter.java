/*
 * Binds a list of People to recycler rows that show a name and a profile picture loaded with
 * Picasso. A tap on either view is reported to the supplied OnPersonClickListener as the person's
 * id. onCreateViewHolder inflates contact_with_image once per holder, and onBindViewHolder fills
 * that holder for each position. The list is held by reference, so the item count and row content
 * follow whatever the caller's list holds.
 */
package com.lannedor.mbank.adapter;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lannedor.mbank.R;
import com.lannedor.mbank.databaseModel.People;
import com.lannedor.mbank.interfaces.OnPersonClickListener;
import com.lannedor.mbank.view.view_holder.ContactWithImageViewHolder;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ContactWithImageAdapter extends RecyclerView.Adapter<ContactWithImageViewHolder> {
    private final List<People> list;
    private final Context context;
    private final OnPersonClickListener clickListener;
    private final LayoutInflater layoutInflater;
    public ContactWithImageAdapter(Context context, List<People> list, OnPersonClickListener onPersonClickListener) {
        this.context = context;
        this.list = list;
        // The inflater is fetched once from the context's system service and reused for every
        // holder created later.
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.clickListener = onPersonClickListener;
    }

    @Override
    public ContactWithImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = layoutInflater.inflate(R.layout.contact_with_image, parent, false);
        return new ContactWithImageViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ContactWithImageViewHolder holder, int position) {
        // Null entries are skipped entirely, so a recycled holder keeps whatever text, image and
        // listeners its previous binding set.
        if (list.get(position)!= null) {
            final People p = list.get(position);
            holder.name.setText(p.getName());
            // The literal "EMPTY PATH" marks a person with no picture; in that case the bundled
            // default avatar is loaded instead of a path.
            if (p.getImage().equals("EMPTY PATH")){
                Picasso.with(context)
                        .load(R.drawable.avatar_default).fit()
                        .into(holder.profileImage);
            }else {
                // Otherwise the stored image path is loaded, with the default avatar shown as a
                // placeholder until it arrives; fit() scales the image to the ImageView's bounds.
                Picasso.with(context)
                        .load(p.getImage()).fit()
                        .placeholder(R.drawable.avatar_default)
                        .into(holder.profileImage);
            }
            // One listener is shared by the name and the image so both report the same id; p is
            // final, so the anonymous class captures the person bound at this moment.
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickListener.onPersonClick(p.getId());
                }
            };
            holder.name.setOnClickListener(listener);
            holder.profileImage.setOnClickListener(listener);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

}

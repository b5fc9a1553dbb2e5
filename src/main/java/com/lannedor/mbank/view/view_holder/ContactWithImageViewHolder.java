/*
 * Plain list-row holder that finds the contact image and name views once, at construction, and
 * exposes them as public fields for the adapter to fill; it binds no data itself.
 */
package com.lannedor.mbank.view.view_holder;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import com.lannedor.mbank.R;
import com.lannedor.mbank.view.CircularImageView;
import com.lannedor.mbank.view.CustomTextView;

public class ContactWithImageViewHolder extends RecyclerView.ViewHolder {
    public CircularImageView profileImage;
    public CustomTextView name;

    public ContactWithImageViewHolder(View view) {
        super(view);
        profileImage = (CircularImageView) itemView.findViewById(R.id.contact_with_image_contact_image);
        name = (CustomTextView) itemView.findViewById(R.id.contact_with_image_contact_name);
    }
}

/*
 * Shows People in a RecyclerView for a ContactFragment and acts as the listener for every
 * ContactViewHolder it creates. When a holder reports a card click, the adapter looks up that
 * person's id and asks the fragment's presenterHolder to open a screen, passing the id under the
 * key "PEOPLE_ID".
 */
package com.lannedor.mbank.adapter;

import android.content.Context;
import android.os.Bundle;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.lannedor.mbank.R;
import com.lannedor.mbank.databaseModel.People;
import com.lannedor.mbank.fragment.ContactFragment;
import com.lannedor.mbank.interfaces.ContactViewHolderListener;
import com.lannedor.mbank.view.view_holder.ContactViewHolder;

import java.util.ArrayList;

public class ContactRecyclerAdapter extends RecyclerView.Adapter<ContactViewHolder> implements ContactViewHolderListener {


    private Context context;
    private LayoutInflater layoutInflater;
    private ArrayList<People> peoples;
    private ContactFragment contactFragment;

    /**
     * The context comes from getActivity() and is used at once to get the inflater, so the
     * fragment must already be attached to an activity when this runs.
     */
    public ContactRecyclerAdapter(ContactFragment contactFragment) {
        this.context = contactFragment.getActivity();
        this.contactFragment = contactFragment;
        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        peoples = new ArrayList<>();
    }


    /**
     * Keeps the given list itself without notifying observers; callers refresh the view
     * themselves.
     */
    public void setPeoples(ArrayList<People> peoples) {
        this.peoples = peoples;
    }


    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ContactViewHolder(this, layoutInflater.inflate(R.layout.contact_view_holder, null, false));
    }

    @Override
    public void onBindViewHolder(ContactViewHolder holder, int position) {
        holder.bind(peoples.get(position), position);
    }

    @Override
    public int getItemCount() {
        return peoples.size();
    }


    @Override
    public void onCardClick(int position) {
        // The position must still be valid in peoples, or the lookup throws.
        Bundle bundle = new Bundle();
        bundle.putLong("PEOPLE_ID", peoples.get(position).getId());
        // 1011: contact detail fragment
        contactFragment.presenterHolder.openFragment(1011, bundle);
    }

    public Context getContext() {
        return context;
    }
}

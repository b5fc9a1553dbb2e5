/*
 * Lists contacts for SelectContactFragment in a RecyclerView and acts as the click listener for
 * every row. Each ContactViewHolder gets this adapter as its listener and reports the clicked
 * position through onCardClick. The adapter then turns that position into a People id and hands it
 * to the fragment's callback after leaving the screen.
 */
package com.lannedor.mbank.adapter;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.lannedor.mbank.R;
import com.lannedor.mbank.databaseModel.People;
import com.lannedor.mbank.fragment.SelectContactFragment;
import com.lannedor.mbank.interfaces.ContactViewHolderListener;
import com.lannedor.mbank.view.view_holder.ContactViewHolder;

import java.util.ArrayList;

public class SelectContactRecyclerAdapter extends RecyclerView.Adapter<ContactViewHolder> implements ContactViewHolderListener {

    private Context context;
    private LayoutInflater layoutInflater;
    private ArrayList<People> people;
    private SelectContactFragment selectContactFragment;


    /**
     * The fragment must already be attached to an activity, because that activity supplies both
     * the context and the inflater here.
     */
    public SelectContactRecyclerAdapter(SelectContactFragment selectContactFragment) {
        this.context = selectContactFragment.getActivity();
        this.selectContactFragment = selectContactFragment;
        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.people = new ArrayList<>();
    }

    /**
     * Keeps the given list by reference and sends no change notification, so the caller must
     * notify the adapter afterwards; a null list would make getItemCount throw.
     */
    public void setPeople(ArrayList<People> people) {
        this.people = people;
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ContactViewHolder(this, layoutInflater.inflate(R.layout.contact_view_holder, null, false));
    }

    @Override
    public void onBindViewHolder(ContactViewHolder holder, int position) {
        holder.bind(people.get(position), position);
    }

    @Override
    public int getItemCount() {
        return people.size();
    }

    @Override
    public void onCardClick(int position) {
        // The screen is left through the back action first, and only then does the callback
        // receive the id of the person at the clicked position.
        selectContactFragment.getActivity().onBackPressed();
        selectContactFragment.getCallback().onContactSelect(people.get(position).getId());
    }

    public Context getContext() {
        return context;
    }
}

package com.lannedor.mbank.adapter;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A list adapter that keeps which rows are checked, by the rules of its choice mode.
 */
public abstract class ChoiceCapableAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {

    private final SingleChoiceMode choiceMode;

    public ChoiceCapableAdapter(RecyclerView recyclerView, SingleChoiceMode choiceMode) {
        this.choiceMode = choiceMode;
    }

    public void onChecked(int position, boolean isChecked) {
        choiceMode.setChecked(position, isChecked);
    }

    public boolean isChecked(int position) {
        return choiceMode.isChecked(position);
    }
}

package com.lannedor.mbank.interfaces;

/**
 * A tap on a person, by the person's id.
 */
public interface OnPersonClickListener {
    void onPersonClick(Long personId);
}

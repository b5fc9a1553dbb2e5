/*
 * A list entry that pairs a destination type description with a selected flag, passed between
 * Android components as a Parcelable and sorted by the description's destination order. The parcel
 * constructor must read fields in the same order writeToParcel writes them: the nested description
 * first, then one byte for the flag. The flag is exposed through two accessor pairs,
 * isSelected/setSelected and isEnable/setEnable, and both pairs read and write the same field.
 */
package com.lannedor.mbank.adapter;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.lannedor.mbank.databaseModel.DestinationTypeDescription;

public class DestinationTypeChooserItem implements Parcelable, Comparable<DestinationTypeChooserItem> {

    /**
     * Required by Parcelable so the framework can rebuild items and arrays of items from a Parcel.
     */
    public static final Creator<DestinationTypeChooserItem> CREATOR = new Creator<DestinationTypeChooserItem>() {
        @Override
        public DestinationTypeChooserItem createFromParcel(Parcel source) {
            return new DestinationTypeChooserItem(source);
        }

        @Override
        public DestinationTypeChooserItem[] newArray(int size) {
            return new DestinationTypeChooserItem[size];
        }
    };
    public DestinationTypeDescription destinationType;
    public boolean selected;

    public DestinationTypeChooserItem(DestinationTypeDescription destinationType, boolean selected) {
        this.destinationType = destinationType;
        this.selected = selected;
    }

    public DestinationTypeDescription getDestination() {
        return destinationType;
    }

    public DestinationTypeDescription getDescription() {
        return destinationType;
    }

    /**
     * The selected flag also tells whether the type can be chosen now.
     */
    public boolean isEnable() {
        return selected;
    }

    public void setEnable(boolean enable) {
        this.selected = enable;
    }

    public DestinationTypeChooserItem(Parcel in) {
        this.destinationType = in.readParcelable(DestinationTypeDescription.class.getClassLoader());
        // Any non-zero byte reads as true, matching the 1 or 0 written in writeToParcel.
        this.selected = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public int compareTo(@NonNull DestinationTypeChooserItem b) {
        int bDestinationOrder = b.getDestinationType().getDestinationOrder();
        // Gives a negative result when this item's order is lower, so sorting is ascending; for
        // example, orders 2 and 5 give -3. Both items need a non-null destination type, or this
        // throws.
        return (this.getDestinationType().getDestinationOrder()) - bDestinationOrder;
    }

    public DestinationTypeDescription getDestinationType() {
        return destinationType;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.destinationType, flags);
        // The flag is stored as a single byte, 1 for true and 0 for false.
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
    }
}

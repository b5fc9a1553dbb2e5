package com.lannedor.mbank.databaseModel;

import android.os.Parcel;
import android.os.Parcelable;

import com.orm.SugarRecord;

/**
 * A transfer route from a source account type to a destination account type (AccountType codes),
 * with its name, description, order and the floor and ceiling of the amount. The rows are seeded
 * from the bundled transfer limits.
 */
public class DestinationTypeDescription extends SugarRecord implements Parcelable {

    private int sourceType;
    private String sourceTypeName;
    private int destinationType;
    private String destinationTypeName;
    private String destinationTypeDescription;
    private long ceiling;
    private long floor;
    private int destinationOrder;
    private int code;

    public DestinationTypeDescription() {
    }

    protected DestinationTypeDescription(Parcel in) {
        setId((Long) in.readValue(Long.class.getClassLoader()));
        sourceType = in.readInt();
        sourceTypeName = in.readString();
        destinationType = in.readInt();
        destinationTypeName = in.readString();
        destinationTypeDescription = in.readString();
        ceiling = in.readLong();
        floor = in.readLong();
        destinationOrder = in.readInt();
        code = in.readInt();
    }

    public static final Creator<DestinationTypeDescription> CREATOR = new Creator<DestinationTypeDescription>() {
        @Override
        public DestinationTypeDescription createFromParcel(Parcel in) {
            return new DestinationTypeDescription(in);
        }

        @Override
        public DestinationTypeDescription[] newArray(int size) {
            return new DestinationTypeDescription[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(getId());
        dest.writeInt(sourceType);
        dest.writeString(sourceTypeName);
        dest.writeInt(destinationType);
        dest.writeString(destinationTypeName);
        dest.writeString(destinationTypeDescription);
        dest.writeLong(ceiling);
        dest.writeLong(floor);
        dest.writeInt(destinationOrder);
        dest.writeInt(code);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public int getDestinationType() {
        return destinationType;
    }

    public String getDestinationTypeName() {
        return destinationTypeName;
    }

    public String getDestinationTypeDescription() {
        return destinationTypeDescription;
    }

    public void setDestinationTypeDescription(String destinationTypeDescription) {
        this.destinationTypeDescription = destinationTypeDescription;
    }

    public long getCeiling() {
        return ceiling;
    }

    public void setCeiling(long ceiling) {
        this.ceiling = ceiling;
    }

    public long getFloor() {
        return floor;
    }

    public void setFloor(long floor) {
        this.floor = floor;
    }

    public int getDestinationOrder() {
        return destinationOrder;
    }

    public int getCode() {
        return code;
    }

    public static final class Builder {
        private final DestinationTypeDescription item = new DestinationTypeDescription();

        public Builder sourceType(int sourceType) {
            item.sourceType = sourceType;
            return this;
        }

        public Builder sourceTypeName(String sourceTypeName) {
            item.sourceTypeName = sourceTypeName;
            return this;
        }

        public Builder destinationType(int destinationType) {
            item.destinationType = destinationType;
            return this;
        }

        public Builder destinationTypeName(String destinationTypeName) {
            item.destinationTypeName = destinationTypeName;
            return this;
        }

        public Builder destinationTypeDescription(String destinationTypeDescription) {
            item.destinationTypeDescription = destinationTypeDescription;
            return this;
        }

        public Builder ceiling(long ceiling) {
            item.ceiling = ceiling;
            return this;
        }

        public Builder floor(long floor) {
            item.floor = floor;
            return this;
        }

        public Builder destinationOrder(int destinationOrder) {
            item.destinationOrder = destinationOrder;
            return this;
        }

        public Builder code(int code) {
            item.code = code;
            return this;
        }

        public DestinationTypeDescription build() {
            return item;
        }
    }
}

/*
 * Supplies info-window content and marker icons for branch and ATM points on a map. Each point
 * carries a JSON string in its additional data, which Gson parses into PointExtraData; its integer
 * type indexes PointType. getInfoContent fills name, code, tel and fax lines for a branch, or
 * shows only the name and hides the rest for an ATM. getMarkerIcon picks the branch icon only for
 * a parsed BRANCH type and uses the ATM icon otherwise, including when parsing yields null.
 */
package com.lannedor.mbank.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.lannedor.map.model.Point;
import com.lannedor.map.util.IMapAdapter;
import com.lannedor.mbank.MBankApplication;
import com.lannedor.mbank.R;
import com.lannedor.mbank.enums.PointType;
import com.lannedor.mbank.view.CustomTextView;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Branch/ATM map adapter
 */
public class BranchMapAdapter implements IMapAdapter {

    /**
     * Branch or ATM name view
     */
    private CustomTextView branchNameTextView;

    /**
     * Branch code view
     */
    private CustomTextView branchCodeTextView;

    /**
     * Tel view
     */
    private CustomTextView branchTelTextView;

    /**
     * Fax view
     */
    private CustomTextView branchFaxTextView;

    /**
     * Point extra data
     */
    private PointExtraData pointExtraData;

    @Override
    public View getInfoContent(LayoutInflater layoutInflater, Marker marker, Point point) {
        Gson gson = new Gson();
        // The parsed result goes into a field shared with getMarkerIcon, which reparses and
        // overwrites it on its own calls.
        pointExtraData = gson.fromJson(point.getAdditionalData(), PointExtraData.class);
        View holderView = layoutInflater.inflate(R.layout.branch_map_holder, null);
        // When the JSON parses to null, the inflated layout is returned without any text being
        // set.
        if (pointExtraData != null) {
            branchNameTextView = (CustomTextView) holderView.findViewById(R.id.branch_name_text_view);
            branchCodeTextView = (CustomTextView) holderView.findViewById(R.id.branch_code_text_view);
            branchTelTextView = (CustomTextView) holderView.findViewById(R.id.branch_tel_text_view);
            branchFaxTextView = (CustomTextView) holderView.findViewById(R.id.branch_fax_text_view);
            // getType indexes PointType.values() with the raw integer, so 0 maps to the first
            // constant. A value outside the enum's range throws.
            switch (pointExtraData.getType()) {
                case BRANCH:
                    // Each line formats the point's value into a string resource fetched from the
                    // application context.
                    branchNameTextView.setText(String.format(MBankApplication.appContext.getString(R.string.branch_name), point.getName()));
                    branchCodeTextView.setText(String.format(MBankApplication.appContext.getString(R.string.branch_code), pointExtraData.getBranchCode()));
                    branchTelTextView.setText(String.format(MBankApplication.appContext.getString(R.string.branch_tel), pointExtraData.getTel()));
                    branchFaxTextView.setText(String.format(MBankApplication.appContext.getString(R.string.branch_fax), pointExtraData.getFax()));
                    break;
                case ATM:
                    branchNameTextView.setText(String.format(MBankApplication.appContext.getString(R.string.atm_name), point.getName()));
                    // An ATM shows only its name; the code, tel and fax views are removed from the
                    // layout.
                    branchCodeTextView.setVisibility(View.GONE);
                    branchTelTextView.setVisibility(View.GONE);
                    branchFaxTextView.setVisibility(View.GONE);
                    break;
            }
        }
        return holderView;
    }

    @Override
    public void onInfoWindowClick(Context context, Point point) {

    }

    @Override
    public void getMarkerIcon(Context context, Point point, BitmapDescriptor bitmapDescriptor, int index, MarkerOptions positionMarkerOptions) {
        Gson gson = new Gson();
        pointExtraData = gson.fromJson(point.getAdditionalData(), PointExtraData.class);
        // Null-safe choice: a null parse result or any non-BRANCH type falls back to the ATM icon.
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(pointExtraData != null && PointType.BRANCH.equals(pointExtraData.getType()) ? R.drawable.branch_location : R.drawable.atm_location);
        positionMarkerOptions.icon(bitmap);
    }

    public class PointExtraData {

        /**
         * Point type
         */
        @SerializedName("type")
        @Expose
        private Integer type;

        /**
         * Tel
         */
        @SerializedName("tel")
        @Expose
        private String tel;

        /**
         * Fax
         */
        @SerializedName("fax")
        @Expose
        private String fax;

        /**
         * Branch code
         */
        @SerializedName("branch_code")
        @Expose
        private String branchCode;

        public PointType getType() {
            // Unboxes the Integer type, so a JSON object without a type field fails here.
            return PointType.values()[type];
        }

        public String getTel() {
            return tel;
        }

        public String getFax() {
            return fax;
        }

        public String getBranchCode() {
            return branchCode;
        }
    }
}

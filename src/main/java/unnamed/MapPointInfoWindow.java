/*
 * Fills a map info window and marker icon from a point's additional data, a JSON string parsed
 * with Gson into BranchInfo. When parsing gives null, both methods fall back to the base behavior.
 * Otherwise the type string picks the title format, which detail rows are filled or hidden, and
 * which drawable becomes the marker icon. Each call reparses and overwrites the shared branchInfo
 * field, which holds the last point handled.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.lannedor.map.model.Point;
import com.lannedor.mbank.MBankApplication;
import com.lannedor.mbank.sina.R;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MapPointInfoWindow extends BasePointInfoWindow {

    public BranchInfo branchInfo;

    @Override
    public View getInfoContent(LayoutInflater inflater, Marker marker, Point point) {
        View infoWindowLayout = super.getInfoContent(inflater, marker, point);

        // Parsed again here rather than reused from getMarkerIcon, since branchInfo holds
        // whichever point was parsed last.
        branchInfo = new Gson().fromJson(point.getAdditionalData(), BranchInfo.class);

        if (branchInfo == null) {
            return infoWindowLayout;
        }
        // getPointType uses Enum.valueOf, which needs the exact constant name: a type such as
        // "atm" throws IllegalArgumentException and a missing type throws NullPointerException,
        // both out of this method.
        switch (branchInfo.getPointType()) {
            case BRANCH:
                titleView.setText(MBankApplication.appContext.getString(R.string.branch_name, point.getName()));
                // An empty or null value skips setText, so that view keeps whatever text it
                // already has.
                if (!TextUtils.isEmpty(branchInfo.getBranchCode()))
                    branchCodeView.setText(MBankApplication.appContext.getString(R.string.branch_code, branchInfo.getBranchCode()));
                if (!TextUtils.isEmpty(branchInfo.getPhoneNumber()))
                    phoneView.setText(MBankApplication.appContext.getString(R.string.branch_tel, branchInfo.getPhoneNumber()));
                if (!TextUtils.isEmpty(branchInfo.getFax()))
                    faxView.setText(MBankApplication.appContext.getString(R.string.branch_fax, branchInfo.getFax()));
                break;

            case ATM:
                // The ATM title goes through String.format, and all three detail rows are hidden.
                titleView.setText(String.format(MBankApplication.appContext.getString(R.string.atm_name), point.getName()));
                branchCodeView.setVisibility(View.GONE);
                phoneView.setVisibility(View.GONE);
                faxView.setVisibility(View.GONE);
                break;

            case BRANCH_ATM:
                // Fills the same fields in the same way as BRANCH.
                titleView.setText(MBankApplication.appContext.getString(R.string.branch_name, point.getName()));
                if (!TextUtils.isEmpty(branchInfo.getBranchCode()))
                    branchCodeView.setText(MBankApplication.appContext.getString(R.string.branch_code, branchInfo.getBranchCode()));
                if (!TextUtils.isEmpty(branchInfo.getPhoneNumber()))
                    phoneView.setText(MBankApplication.appContext.getString(R.string.branch_tel, branchInfo.getPhoneNumber()));
                if (!TextUtils.isEmpty(branchInfo.getFax()))
                    faxView.setText(MBankApplication.appContext.getString(R.string.branch_fax, branchInfo.getFax()));
                break;

        }


        return infoWindowLayout;
    }

    @Override
    public void getMarkerIcon(Context context, Point point, BitmapDescriptor markerColor, int textColor, MarkerOptions markerOptions) {
        // Null or empty additional data parses to null, and then the marker keeps the base's
        // color, as the info window keeps the base layout.
        branchInfo = new Gson().fromJson(point.getAdditionalData(), BranchInfo.class);
        if (branchInfo == null) {
            super.getMarkerIcon(context, point, markerColor, textColor, markerOptions);
            return;
        }
        BitmapDescriptor markerIconResourceId;
        switch (branchInfo.getPointType()) {
            case ATM:
                markerIconResourceId = BitmapDescriptorFactory.fromResource(R.drawable.atm_location);
                break;

            case BRANCH_ATM:
                markerIconResourceId = BitmapDescriptorFactory.fromResource(R.drawable.branch_atm);
                break;

            // BRANCH and any other parsed type use the branch drawable; super.getMarkerIcon is not
            // called on this path.
            default:
                markerIconResourceId = BitmapDescriptorFactory.fromResource(R.drawable.branch_location);
        }
        markerOptions.icon(markerIconResourceId);
    }

    public enum PointType {
        BRANCH_ATM, ATM, BRANCH
    }

    public class BranchInfo {


        @Expose
        @SerializedName("branchCode")
        private String branchCode;
        @Expose
        @SerializedName("supervisedName")
        private String supervisorName;
        @Expose
        @SerializedName("address")
        private String address;
        @Expose
        @SerializedName("prePhoneNumber")
        private Integer prePhoneNumber;
        @Expose
        @SerializedName("phoneNumber")
        private String phoneNumber;
        @Expose
        @SerializedName("fax")
        private String fax;

        @Expose
        @SerializedName("type")
        private String type;


        public String getBranchCode() {
            return branchCode;
        }

        public String getFax() {
            return fax;
        }


        public String getPhoneNumber() {
            return phoneNumber;
        }

        public PointType getPointType() {
            return PointType.valueOf(type);
        }

    }
}

package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lannedor.map.model.Point;
import com.lannedor.map.util.IMapAdapter;
import com.lannedor.mbank.sina.R;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Info window of a map point on the branch_map_holder layout: the point's name in the title row;
 * subclasses fill the code, phone and fax rows. The marker gets the given color.
 */
public class BasePointInfoWindow implements IMapAdapter {

    public TextView titleView;
    public TextView branchCodeView;
    public TextView phoneView;
    public TextView faxView;

    @Override
    public View getInfoContent(LayoutInflater inflater, Marker marker, Point point) {
        View layout = inflater.inflate(R.layout.branch_map_holder, null);
        titleView = layout.findViewById(R.id.branch_name_text_view);
        branchCodeView = layout.findViewById(R.id.branch_code_text_view);
        phoneView = layout.findViewById(R.id.branch_tel_text_view);
        faxView = layout.findViewById(R.id.branch_fax_text_view);
        titleView.setText(point.getName());
        return layout;
    }

    @Override
    public void getMarkerIcon(Context context, Point point, BitmapDescriptor markerColor, int textColor, MarkerOptions markerOptions) {
        markerOptions.icon(markerColor);
    }

    @Override
    public void onInfoWindowClick(Context context, Point point) {
    }
}

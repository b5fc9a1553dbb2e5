package com.lannedor.map;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lannedor.map.model.Point;
import com.lannedor.map.model.PointListResponse;
import com.lannedor.map.service.MapService;
import com.lannedor.map.service.model.SearchTitlesResponse;
import com.lannedor.map.util.IViewsDecorator;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The owner's points on a Google map around Tehran, loaded from {@link MapService} (which must be
 * initialised first), with a search box that keeps the markers of the points whose titles the map
 * service finds for its text and a panel with the name and address of the tapped point. Fonts and
 * colors come from the decorator.
 */
public class MapFragment extends Fragment implements OnMapReadyCallback {
    private static final String ARG_MAP_KEY = "map_key";
    private static final LatLng TEHRAN = new LatLng(35.6892, 51.3890);
    private static final float POINTS_DISTANCE = 50000f;

    private IViewsDecorator viewsDecorator;
    private GoogleMap map;
    private final List<Point> points = new ArrayList<>();
    /** The titles found for the search text; null while the search box is empty. */
    private List<String> foundTitles;
    private EditText searchEditText;
    private TextView nameTextView;
    private TextView addressTextView;

    public static MapFragment getInstance(String mapKey, IViewsDecorator viewsDecorator) {
        MapFragment fragment = new MapFragment();
        Bundle arguments = new Bundle();
        arguments.putString(ARG_MAP_KEY, mapKey);
        fragment.setArguments(arguments);
        fragment.viewsDecorator = viewsDecorator;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        searchEditText = new EditText(getContext());
        searchEditText.setHint(R.string.search);
        root.addView(searchEditText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        FrameLayout mapContainer = new FrameLayout(getContext());
        mapContainer.setId(View.generateViewId());
        root.addView(mapContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        nameTextView = new TextView(getContext());
        addressTextView = new TextView(getContext());
        root.addView(nameTextView);
        root.addView(addressTextView);
        decorate();

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                searchTitles(s.toString().trim());
            }
        });

        SupportMapFragment mapFragment = SupportMapFragment.newInstance();
        getChildFragmentManager().beginTransaction().add(mapContainer.getId(), mapFragment).commit();
        mapFragment.getMapAsync(this);
        loadPoints(TEHRAN);
        return root;
    }

    private void decorate() {
        if (viewsDecorator == null) return;
        if (viewsDecorator.getSearchEditTextFont() != null) searchEditText.setTypeface(viewsDecorator.getSearchEditTextFont());
        if (viewsDecorator.getSearchEditTextTextColor() != null) searchEditText.setTextColor(viewsDecorator.getSearchEditTextTextColor());
        if (viewsDecorator.getSearchEditTextHintColor() != null) searchEditText.setHintTextColor(viewsDecorator.getSearchEditTextHintColor());
        if (viewsDecorator.getNameTextViewFont() != null) nameTextView.setTypeface(viewsDecorator.getNameTextViewFont());
        if (viewsDecorator.getNameTextColor() != null) nameTextView.setTextColor(viewsDecorator.getNameTextColor());
        if (viewsDecorator.getAddressTextViewFont() != null) addressTextView.setTypeface(viewsDecorator.getAddressTextViewFont());
        if (viewsDecorator.getAddressTextColor() != null) addressTextView.setTextColor(viewsDecorator.getAddressTextColor());
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(TEHRAN, 11f));
        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                showDetails((Point) marker.getTag());
                return false;
            }
        });
        showMarkers();
    }

    private void loadPoints(LatLng center) {
        MapService.getMapPoints(POINTS_DISTANCE, center.latitude, center.longitude).enqueue(new Callback<PointListResponse>() {
            @Override
            public void onResponse(Call<PointListResponse> call, Response<PointListResponse> response) {
                if (response.body() == null || response.body().getPointList() == null) return;
                points.clear();
                points.addAll(response.body().getPointList());
                showMarkers();
            }

            @Override
            public void onFailure(Call<PointListResponse> call, Throwable t) {
            }
        });
    }

    /**
     * Asks the map service for the titles that match the query; an answer for an older text is dropped.
     */
    private void searchTitles(final String query) {
        if (query.isEmpty()) {
            foundTitles = null;
            showMarkers();
            return;
        }
        MapService.getSearchTitles(query).enqueue(new Callback<SearchTitlesResponse>() {
            @Override
            public void onResponse(Call<SearchTitlesResponse> call, Response<SearchTitlesResponse> response) {
                if (!query.equals(searchEditText.getText().toString().trim())) return;
                foundTitles = response.body() == null || response.body().getSearchTitles() == null
                        ? new ArrayList<String>() : response.body().getSearchTitles();
                showMarkers();
            }

            @Override
            public void onFailure(Call<SearchTitlesResponse> call, Throwable t) {
                if (!query.equals(searchEditText.getText().toString().trim())) return;
                foundTitles = new ArrayList<String>();
                showMarkers();
            }
        });
    }

    /**
     * Points whose names the search found, or all while the search box is empty.
     */
    public List<Point> getShownPoints() {
        List<Point> shown = new ArrayList<>();
        for (Point point : points) {
            if (foundTitles == null || foundTitles.contains(point.getName())) shown.add(point);
        }
        return shown;
    }

    private void showMarkers() {
        if (map == null) return;
        map.clear();
        for (Point point : getShownPoints()) {
            Marker marker = map.addMarker(new MarkerOptions().position(new LatLng(point.getLat(), point.getLng())).title(point.getName()));
            if (marker != null) marker.setTag(point);
        }
    }

    private void showDetails(Point point) {
        if (point == null) return;
        nameTextView.setText(point.getName());
        String address = "";
        try {
            address = new JSONObject(point.getAdditionalData()).optString("address");
        } catch (Exception ignored) {
        }
        addressTextView.setText(address);
    }
}

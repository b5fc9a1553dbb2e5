/*
 * A dialog fragment that loads the user's saved addresses from the web service, lists them, and
 * lets the user add a new one with an optional location. onCreate reads the arguments and stored
 * initial data, and onCreateView wires the views and starts the first fetch. goToList and
 * goToAddAddress switch the same two buttons between list and form roles. While registered on
 * EventBus between onStart and onStop, the dialog keeps the latest LocationEvent, which
 * saveAddress attaches to the request. A picked address goes to the listener set with setListener.
 */
package com.veldetor.payboom.ux.dialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.DialogFragment;

import com.veldetor.payboom.PBHomeFragment;
import com.veldetor.payboom.R;
import com.veldetor.payboom.core.PBHomeInitialData;
import com.veldetor.payboom.models.AddressModel;
import com.veldetor.payboom.models.LocationEvent;
import com.veldetor.payboom.models.RegisterAddressRequest;
import com.veldetor.payboom.ux.adapter.AddressListAdapter;
import com.veldetor.payboom.webservice.ServiceHelper;
import java.net.HttpURLConnection;

import java.util.List;

import okhttp3.CertificatePinner;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;


public class AddressListDialog extends DialogFragment {
    /**
     * Keys for the argument bundle that newInstance fills and onCreate reads back.
     */
    public static final String FONT_PATH = "font";
    public static final String ENDPOINT = "endPoint";
    public static final String CLIENT = "client";
    public static final String USER_KEY = "userKey";

    public Typeface typeface;
    public String fontPath, endPoint, client, userKey;
    private AddressDialogListener listener;
    private PBHomeInitialData pbHomeInitialData;

    // views
    public ListView mainList;
    public LinearLayout formVisible;
    public EditText province, city, address;
    public AppCompatButton cancel, addAddress, selectLocation;
    public AppCompatTextView headerText;
    public ProgressBar progressBar;


    /**
     * Optional pinner passed to ServiceHelper.getInstance on each request; set it before
     * onCreateView if the first fetch should get it.
     */
    public CertificatePinner certificatePinner;

    //Location
    private Location selectedLocation;


    /**
     * Mind the parameter order here: client comes before endPoint.
     */
    public static AddressListDialog newInstance(String fontPath, String client, String endPoint, String userKey) {
        Bundle args = new Bundle();
        args.putString(FONT_PATH, fontPath);
        args.putString(ENDPOINT, endPoint);
        args.putString(CLIENT, client);
        args.putString(USER_KEY, userKey);
        AddressListDialog fragment = new AddressListDialog();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Loads the stored "initdata" preference into pbHomeInitialData, using empty text when the key
     * is absent. It must run before any request, because both service calls read the token and
     * device id from it.
     */
    public void checkAndFillInitialData() {
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
            String initialData = prefs.getString("initdata", "");
            pbHomeInitialData = new PBHomeInitialData();
            pbHomeInitialData.fromString(initialData);
        } catch (NullPointerException e) {
            checkAndFillInitialData();
        }
    }

    private void ConfigAddressList(List<AddressModel> addressList) {
        // The adapter gets a forwarding listener, so a row tap reaches whatever listener the
        // dialog holds at that moment, and a null listener just drops the tap.
        mainList.setAdapter(new AddressListAdapter(getContext(), addressList, typeface, new AddressDialogListener() {
            @Override
            public void onAddressSelected(AddressModel address) {
                if (listener != null) {
                    listener.onAddressSelected(address);
                }
            }

            @Override
            public void onLocationKeyClicked(View v) {
                if (listener != null) {
                    listener.onLocationKeyClicked(v);
                }
            }
        }));
    }

    public void getAddressList(Context context, String userKey) {
        startProgress();
        ServiceHelper.getInstance(endPoint, certificatePinner, pbHomeInitialData.getToken(),
                client, pbHomeInitialData.getDeviceId()).getAddressList(userKey).
                enqueue(new Callback<List<AddressModel>>() {
                    @Override
                    public void onResponse(Call<List<AddressModel>> call, Response<List<AddressModel>> response) {
                        endProgress();
                        // Only a 200 with a body changes the screen: a non-empty list shows list
                        // mode and an empty one opens the add form. Any other code, or a failure,
                        // just ends the progress and leaves the list view showing.
                        if (response.code() == HttpURLConnection.HTTP_OK && response.body() != null) {
                            if (response.body().size() > 0) {
                                goToList();
                                ConfigAddressList(response.body());
                            } else {
                                goToAddAddress();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<List<AddressModel>> call, Throwable t) {
                        endProgress();
                    }
                });
    }

    public void saveAddress() {
        // Only the street text is required; an empty province or city is sent as an empty string.
        if (address.getText().toString().isEmpty()) {
            Toast.makeText(getContext(), R.string.tpComponent_pleaseAddress, Toast.LENGTH_LONG).show();
            return;
        }
        startProgress();
        RegisterAddressRequest registerAddressRequest = new RegisterAddressRequest();
        registerAddressRequest.setAddress(address.getText().toString());
        registerAddressRequest.setProvince(province.getText().toString());
        registerAddressRequest.setCity(city.getText().toString());
        // Coordinates are sent only after a LocationEvent has been received.
        if (selectedLocation != null) {
            registerAddressRequest.setLat(selectedLocation.getLatitude());
            registerAddressRequest.setLng(selectedLocation.getLongitude());
        }
        ServiceHelper.getInstance(endPoint, certificatePinner, pbHomeInitialData.getToken(),
                client, pbHomeInitialData.getDeviceId()).saveAddress(registerAddressRequest).
                enqueue(new Callback<AddressModel>() {
                    @Override
                    public void onResponse(Call<AddressModel> call, Response<AddressModel> response) {
                        // Any non-null body counts as success: the form is cleared and the list is
                        // reloaded, which keeps the spinner up until that fetch ends.
                        if (response.body() != null) {
                            address.setText("");
                            province.setText("");
                            city.setText("");
                            getAddressList(getContext(), userKey);
                        } else {
                            // endProgress shows the list view and hides the form, so the typed
                            // text stays in the fields but is no longer visible.
                            endProgress();
                        }
                    }

                    @Override
                    public void onFailure(Call<AddressModel> call, Throwable t) {
                        endProgress();
                    }
                });
    }

    public void setListener(AddressDialogListener listener) {
        this.listener = listener;
    }

    public void initFont() {
        if (typeface != null) {
            province.setTypeface(typeface);
            city.setTypeface(typeface);
            address.setTypeface(typeface);
            headerText.setTypeface(typeface);
            addAddress.setTypeface(typeface);
            cancel.setTypeface(typeface);
            selectLocation.setTypeface(typeface);
        }
    }

    /**
     * Switches to form mode: the primary button saves and the secondary one returns to the list.
     * These listeners replace the list-mode ones because both modes share the same two buttons.
     */
    private void goToAddAddress() {
        headerText.setText(R.string.tpComponent_add_address_title);
        formVisible.setVisibility(View.VISIBLE);
        mainList.setVisibility(View.GONE);
        addAddress.setText(R.string.tpComponent_add);
        cancel.setText(R.string.tpComponent_back);

        addAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveAddress();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToList();
            }
        });
    }


    /**
     * List mode: the primary button opens the form and the secondary one closes the dialog, the
     * same wiring onCreateView sets at first.
     */
    private void goToList() {
        headerText.setText(R.string.tpComponent_your_address);
        formVisible.setVisibility(View.GONE);
        mainList.setVisibility(View.VISIBLE);
        addAddress.setText(R.string.tpComponent_addAddress);
        cancel.setText(R.string.tpComponent_cancel);

        addAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToAddAddress();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * Hides both list and form while a request runs. endProgress always returns to the list view,
     * so a caller that needs the form must switch back to it afterwards.
     */
    private void startProgress() {
        formVisible.setVisibility(View.GONE);
        mainList.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    private void endProgress() {
        formVisible.setVisibility(View.GONE);
        mainList.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Every id looked up here must exist in the layout; a missing one leaves a null field that the
     * later set calls fail on.
     */
    private void initViews(View view) {
        mainList = (ListView) view.findViewById(R.id.mainList);
        formVisible = (LinearLayout) view.findViewById(R.id.formVisible);
        province = (EditText) view.findViewById(R.id.province);
        city = (EditText) view.findViewById(R.id.city);
        address = (EditText) view.findViewById(R.id.address);
        cancel = (AppCompatButton) view.findViewById(R.id.cancel);
        addAddress = (AppCompatButton) view.findViewById(R.id.addAddress);
        selectLocation = (AppCompatButton) view.findViewById(R.id.selectLocation);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        headerText = (AppCompatTextView) view.findViewById(R.id.headerText);
    }

    public void setCertificatePinner(@Nullable CertificatePinner certificatePinner) {
        this.certificatePinner = certificatePinner;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_address, container, false);
        initViews(v);
        // Runs once the views exist; initFont does nothing when no font path was given.
        initFont();

        // Retrofit runs enqueued callbacks later on the main thread, so the list-mode listeners
        // set below are in place before goToList or goToAddAddress replaces them.
        getAddressList(getContext(), userKey);

        addAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToAddAddress();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        selectLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Posts a request event; a location reaches this dialog only if a LocationEvent is
                // posted while it is registered.
                EventBus.getDefault().post(new PBHomeFragment.OnGetLocationEvent());
            }
        });
        return v;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is non-null only when the fragment was made with newInstance, so a fragment
        // created any other way fails here.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.addressDialogTheme);
        Bundle args = getArguments();
        fontPath = args.getString(FONT_PATH);
        client = args.getString(CLIENT);
        endPoint = args.getString(ENDPOINT);
        userKey = args.getString(USER_KEY);

        if (fontPath != null) {
            // The font path is taken relative to the app's assets folder.
            typeface = Typeface.createFromAsset(getContext().getAssets(), fontPath);
        }
        checkAndFillInitialData();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration follows onStart and onStop, so a LocationEvent posted while the dialog is
        // stopped is missed, but selectedLocation keeps its last value.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * ThreadMode.MAIN delivers the event on the main thread, the same thread where saveAddress
     * reads selectedLocation.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LocationEvent location) {
        selectedLocation = location.getLocation();
    }
}

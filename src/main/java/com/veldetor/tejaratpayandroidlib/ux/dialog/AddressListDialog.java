/*
 * A dialog fragment that lists the user's saved addresses from a web service and lets the user add
 * a new one. onCreate reads the font, client, endpoint and user key from the fragment arguments,
 * and loads a token and device id from default shared preferences. onCreateView then fetches the
 * list and shows a progress bar while the request runs. A non-empty result switches to list mode,
 * where a tapped row is passed to the caller's listener, and an empty result opens the add form.
 * goToList and goToAddAddress rewire the same two buttons for each mode, and a location that
 * arrives over EventBus while the fragment is started is attached to the next saved address.
 */
package com.veldetor.tejaratpayandroidlib.ux.dialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.veldetor.tejaratpayandroidlib.R;
import com.veldetor.tejaratpayandroidlib.TPHomeFragment;
import com.veldetor.tejaratpayandroidlib.core.TPHomeInitialData;
import com.veldetor.tejaratpayandroidlib.models.AddressModel;
import com.veldetor.tejaratpayandroidlib.models.LocationEvent;
import com.veldetor.tejaratpayandroidlib.models.RegisterAddressRequest;
import com.veldetor.tejaratpayandroidlib.ux.adapter.AddressListAdapter;
import com.veldetor.tejaratpayandroidlib.webservice.ServiceHelper;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;


public class AddressListDialog extends DialogFragment {

    /**
     * Keys under which newInstance stores the values in the arguments Bundle and onCreate reads
     * them back.
     */
    public static final String FONT_PATH = "font";
    public static final String ENDPOINT = "endPoint";
    public static final String CLIENT = "client";
    /**
     * Holds the token and device id for service calls; checkAndFillInitialData fills it during
     * onCreate.
     */
    private TPHomeInitialData tpHomeInitialData;
    public static final String USER_KEY = "userKey";

    public ListView mainList;
    public LinearLayout formVisible;
    public EditText province;
    public EditText city;
    public EditText address;
    public AppCompatButton cancel;
    public AppCompatButton addAddress;
    public AppCompatButton selectLocation;
    public ProgressBar progressBar;
    public String endPoint;
    public String userKey;
    public String fontPath;
    public String client;
    public Typeface typeface;
    private AddressDialogListener listener;
    /**
     * The latest location from onMessageEvent. It is null until one arrives, and it is kept after
     * a save because only onMessageEvent assigns it.
     */
    private Location selectedLocation = null;
    AppCompatTextView headerText;

    /**
     * Puts the four values into the arguments Bundle instead of fields, so onCreate can read them
     * back from getArguments.
     */
    public static AddressListDialog newInstance(String fontPath, String client, String endPoint, String userKey) {
        AddressListDialog frag = new AddressListDialog();
        Bundle args = new Bundle();
        args.putString(FONT_PATH, fontPath);
        args.putString(ENDPOINT, endPoint);
        args.putString(CLIENT, client);
        args.putString(USER_KEY, userKey);
        frag.setArguments(args);
        return frag;
    }

    /**
     * The caller has to set this; it is held in a plain field and is not part of the arguments.
     */
    public void setListener(AddressDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called in onCreate, before the dialog is created, so that the theme applies to it.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.addressDialogTheme);
        fontPath = getArguments().getString(FONT_PATH);
        client = getArguments().getString(CLIENT);
        endPoint = getArguments().getString(ENDPOINT);
        userKey = getArguments().getString(USER_KEY);
        // Without a font path the typeface stays null, and every view keeps its default font.
        if (fontPath != null) {
            typeface = Typeface.createFromAsset(getContext().getAssets(), fontPath);
        }
        // This has to run before onCreateView, because getAddressList reads the token and device
        // id from tpHomeInitialData.
        checkAndFillInitialData();
    }

    /**
     * Runs on the main thread, and only while the fragment is registered between onStart and
     * onStop.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LocationEvent locationEvent) {
        selectedLocation = locationEvent.getLocation();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_address, container, false);
        // The views must be bound before initFont and getAddressList use them.
        initViews(view);
        initFont();
        getAddressList(getContext(), userKey);
        // These first handlers match list mode; goToAddAddress and goToList replace them whenever
        // the mode changes.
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
        // Only posts the request. selectedLocation changes only when a LocationEvent reaches
        // onMessageEvent.
        selectLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new TPHomeFragment.OnGetLocationEvent());
            }
        });

        return view;
    }

    private void initViews(View view) {
        mainList = view.findViewById(R.id.mainList);
        formVisible = view.findViewById(R.id.formVisible);
        province = view.findViewById(R.id.province);
        city = view.findViewById(R.id.city);
        address = view.findViewById(R.id.address);
        cancel = view.findViewById(R.id.cancel);
        addAddress = view.findViewById(R.id.addAddress);
        selectLocation = view.findViewById(R.id.selectLocation);
        progressBar = view.findViewById(R.id.progressBar);
        headerText = view.findViewById(R.id.headerText);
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
     * Hides both the form and the list while a request runs.
     */
    private void startProgress() {
        formVisible.setVisibility(View.GONE);
        mainList.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Always ends in list layout with the form hidden, so the response handler calls
     * goToAddAddress afterwards when the form is needed.
     */
    private void endProgress() {
        formVisible.setVisibility(View.GONE);
        mainList.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Shows the form and rewires the buttons: the add button now saves and the cancel button goes
     * back to the list.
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
     * The reverse of goToAddAddress: restores the list title and button texts, and wires the
     * buttons to open the form and to dismiss.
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
     * Shows progress, then fetches the addresses for the key in the background; the callback
     * chooses the mode from the result.
     */
    public void getAddressList(Context context, String key) {
        startProgress();
        Call<List<AddressModel>> observable =
                ServiceHelper.getInstance(endPoint, tpHomeInitialData.getToken(), client, tpHomeInitialData.getDeviceId()).
                        getAddressList(key);
        observable.enqueue(new Callback<List<AddressModel>>() {
            @Override
            public void onResponse(Call<List<AddressModel>> call, Response<List<AddressModel>> response) {
                endProgress();
                // If the code is not 200 or there is no body, the dialog stays in the list layout
                // set by endProgress and the adapter is left unchanged.
                if (response.code() != 200 || response.body() == null)
                    return;
                // For example, two addresses show the list, while zero opens the add form
                // directly.
                if (response.body().size() > 0) {
                    goToList();
                    ConfigAddressList(response.body());
                } else {
                    goToAddAddress();
                }

            }

            @Override
            public void onFailure(Call<List<AddressModel>> call, Throwable t) {
                endProgress();
                Log.d("asas", "onFailure: ");
            }
        });
    }

    /**
     * Wraps the caller's listener so that a null listener is tolerated; the adapter's rows call
     * only onAddressSelected.
     */
    private void ConfigAddressList(List<AddressModel> list) {
        mainList.setAdapter(new AddressListAdapter(getContext(), list, typeface, new AddressDialogListener() {
            @Override
            public void onLocationKeyClicked(View view) {
                if (listener != null) {
                    listener.onLocationKeyClicked(view);
                }
            }

            @Override
            public void onAddressSelected(AddressModel addressModel) {
                if (listener != null) {
                    listener.onAddressSelected(addressModel);
                }
            }
        }));
    }

    /**
     * Reads the stored "initdata" string and parses it into a new TPHomeInitialData. A
     * NullPointerException raised here is logged and not thrown again.
     */
    public void checkAndFillInitialData() {
        try {
            SharedPreferences shPref = PreferenceManager.getDefaultSharedPreferences(getContext());
            String token = shPref.getString("initdata", "");
            tpHomeInitialData = new TPHomeInitialData();
            tpHomeInitialData.fromString(token);
        } catch (NullPointerException e) {
            Log.e("AddressListDialog", "checkAndFillInitialData: ", e);
        }

    }

    public void saveAddress() {

        // Only the address field is required; province and city may be left blank.
        if (address.getText().toString().isEmpty()) {
            Toast.makeText(getContext(), R.string.tpComponent_pleaseAddress, Toast.LENGTH_LONG).show();
            return;
        }

        startProgress();
        RegisterAddressRequest registerAddressRequest = new RegisterAddressRequest();
        registerAddressRequest.setAddress(address.getText().toString());
        registerAddressRequest.setProvince(province.getText().toString());
        registerAddressRequest.setCity(city.getText().toString());
        // Coordinates are sent only once a location has been received.
        if (selectedLocation != null) {
            registerAddressRequest.setLat(selectedLocation.getLatitude());
            registerAddressRequest.setLng(selectedLocation.getLongitude());
        }
        Call<AddressModel> observable = ServiceHelper.getInstance(endPoint, tpHomeInitialData.getToken(), client, tpHomeInitialData.getDeviceId())
                .saveAddress(registerAddressRequest);
        observable.enqueue(new Callback<AddressModel>() {
            @Override
            public void onResponse(Call<AddressModel> call, Response<AddressModel> response) {
                // When a body comes back, the form is cleared and the list is fetched again, and
                // the progress bar stays up until that second request returns. With no body, the
                // dialog goes back to the list layout.
                if (response.body() != null) {
                    address.setText("");
                    province.setText("");
                    city.setText("");
                    getAddressList(getContext(), userKey);
                } else {
                    endProgress();
                }
            }


            @Override
            public void onFailure(Call<AddressModel> call, Throwable t) {
                endProgress();
            }
        });
    }

    /**
     * Registering here and unregistering in onStop means location events reach the fragment only
     * while it is started.
     */
    @Override
    public void onStart() {
        super.onStart();
        // Register receiver
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        // Unregister receiver
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
}

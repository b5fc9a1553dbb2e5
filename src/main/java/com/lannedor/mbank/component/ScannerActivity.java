/*
 * Scans a barcode with the camera and returns its text to the caller. Flash, auto-focus, format
 * list and camera id survive recreation through the saved-state bundle. The camera starts in
 * onResume and stops in onPause. The first decoded result goes into the "result" extra with
 * RESULT_OK and the activity finishes; the BaseActivity hooks are left empty.
 */
package com.lannedor.mbank.component;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import android.view.ViewGroup;

import com.google.zxing.Result;
import com.lannedor.mbank.R;

import java.util.ArrayList;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class ScannerActivity extends BaseActivity implements ZXingScannerView.ResultHandler {
    private ZXingScannerView scannerView;

    private boolean flashEnabled, autoFocusEnabled;
    private ArrayList<Integer> selectedFormats;
    /**
     * -1 is passed to startCamera as is, leaving the camera choice to the scanner library.
     */
    private int cameraId = -1;

    public void onCreate(Bundle state) {
        super.onCreate(state);
        if (state != null) {
            flashEnabled = state.getBoolean("FLASH_STATE", false);
            autoFocusEnabled = state.getBoolean("AUTO_FOCUS_STATE", true);
            selectedFormats = state.getIntegerArrayList("SELECTED_FORMATS");
            cameraId = state.getInt("CAMERA_ID", -1);
        } else {
            flashEnabled = false;
            autoFocusEnabled = true;
            selectedFormats = null;
            cameraId = -1;
        }
        setContentView(2131492901);
        ViewGroup container = (ViewGroup) findViewById(R.id.camera_container);

        // The scanner view is created in code and added to the layout's container.
        scannerView = new ZXingScannerView(this);
        container.addView(scannerView);
    }

    public void onResume() {
        super.onResume();

        // Set before starting the camera so decoded frames have a handler to reach.
        scannerView.setResultHandler(this);

        scannerView.startCamera(cameraId);
        scannerView.setFlash(flashEnabled);
        scannerView.setAutoFocus(autoFocusEnabled);
    }

    @Override
    public void onFragmentAdded(Fragment fragment) {

    }

    @Override
    public void showFragmentInTransaction(Fragment fragment, FragmentTransaction listener) {

    }

    @Override
    public void onCustomAction(int action, Bundle payload) {

    }

    @Override
    public int getLayoutResId() {
        return 0;
    }

    @Override
    public void onPageSelected(int firstNavigatorIndex) {

    }

    @Override
    public void onFragmentVisibilityChanged(Fragment fragment, boolean visible) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean("FLASH_STATE", flashEnabled);
        outState.putBoolean("AUTO_FOCUS_STATE", autoFocusEnabled);
        outState.putIntegerArrayList("SELECTED_FORMATS", selectedFormats);
        outState.putInt("CAMERA_ID", cameraId);
    }

    @Override
    public void onCloseRequested() {

    }

    @Override
    public void onSmsReceived() {
    }

    @Override
    public void handleResult(Result result) {
        // Any exception is swallowed, leaving the scanner open with no result set.
        try {
            Intent intent = new Intent();
            intent.putExtra("result", result.getText());
            setResult(Activity.RESULT_OK, intent);
            finish();
        } catch (Exception e) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The camera is released on every pause and reopened by onResume.
        scannerView.stopCamera();
    }
}

package unnamed;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.lannedor.mbank.enums.SnackType;
import com.lannedor.mbank.sina.R;

import java.util.List;

/**
 * Scans a bill barcode for the bill page (PaymentBillFragment): 26 characters, the bill id in the
 * first 13 and the payment id in the other 13, as BillPaymentFragment reads it. The pair goes back
 * to the bill page's startPayment; any other code gets the wrong-barcode snack.
 */
public class BillQrFragment extends BaseFragment implements BarcodeCallback {
    private static final int PERMISSIONS_REQUEST_ACCESS_CAMERA = 200;

    private DecoratedBarcodeView barcodeView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        barcodeView = new DecoratedBarcodeView(getContext());
        barcodeView.decodeSingle(this);
        return barcodeView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
            barcodeView.resume();
        else
            requestPermissions(new String[]{Manifest.permission.CAMERA}, PERMISSIONS_REQUEST_ACCESS_CAMERA);
    }

    @Override
    public void onPause() {
        barcodeView.pause();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSIONS_REQUEST_ACCESS_CAMERA && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            barcodeView.resume();
    }

    @Override
    public void barcodeResult(BarcodeResult result) {
        String code = result.getText();
        PaymentBillFragment billPage = (PaymentBillFragment) getParentFragmentManager()
                .findFragmentByTag(PaymentBillFragment.class.toString());
        try {
            if (code.length() != 26) throw new IllegalArgumentException(code);
            // Leading zeros are dropped, as BillPaymentFragment does.
            String billId = String.valueOf(Long.parseLong(code.substring(0, 13)));
            String payId = String.valueOf(Long.parseLong(code.substring(13, 26)));
            billPage.startPayment(new Bill(billId, payId, "", -1, -1));
        } catch (Exception e) {
            SnackbarHelper.showSnackbar(getHostActivity(), rootView, 0, SnackType.ERROR, getString(R.string.wrong_barcode_error));
            barcodeView.decodeSingle(this);
        }
    }

    @Override
    public void possibleResultPoints(List<ResultPoint> resultPoints) {
    }
}

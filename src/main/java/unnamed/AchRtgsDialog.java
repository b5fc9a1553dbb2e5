package unnamed;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.lannedor.mbank.sina.R;

/**
 * Asks how a transfer that may go either way is sent: by ACH or by RTGS. Closing it without a
 * choice reports nothing.
 */
public class AchRtgsDialog extends DialogFragment {
    private final TransferTypeListener listener;

    public AchRtgsDialog(TransferTypeListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setPositiveButton(R.string.ach, (dialog, which) -> listener.onAchSelected())
                .setNegativeButton(R.string.rtgs, (dialog, which) -> listener.onRtgsSelected())
                .create();
    }

    public interface TransferTypeListener {
        void onAchSelected();

        void onRtgsSelected();
    }
}

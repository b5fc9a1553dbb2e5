package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lannedor.mbank.sina.R;

/**
 * Tells that a transfer from a multi-signature source went to the cartable. The button leaves the
 * screen.
 */
public class CartableResultFragment extends BaseFragment {

    public String resultText;

    /**
     * Must be called before the view is created.
     */
    public void setResultText(String resultText) {
        this.resultText = resultText;
    }

    @Override
    public CharSequence getTitleText() {
        return getString(R.string.card_titile_assign_succeed);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cartable_result, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.message_text)).setText(resultText);
        view.findViewById(R.id.pager_button).setOnClickListener(v -> goBack());
    }
}

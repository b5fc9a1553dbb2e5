package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lannedor.mbank.sina.R;

/**
 * Screen 1050 of BaseActivity.openScreen. The code shows nothing of it but that case, so it shows
 * only its title.
 */
public class TicketFragment extends BaseFragment {

    @Override
    public CharSequence getTitle() {
        return getString(R.string.ticket);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ticket, container, false);
    }
}

package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.lannedor.mbank.databaseModel.KalaCard;
import com.lannedor.mbank.view.kalaCard.KalaCardView;

/**
 * A kala card page of the balance pager: the card set with setKalaCard, shown by a KalaCardView.
 */
public class KalaCardFragment extends BaseFragment {
    private KalaCard kalaCard;
    private KalaCardView kalaCardView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        kalaCardView = new KalaCardView(inflater.getContext());
        kalaCardView.findViews();
        return kalaCardView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshBalance();
    }

    public void setKalaCard(KalaCard kalaCard) {
        this.kalaCard = kalaCard;
    }

    /**
     * Shows the card's current balance again. Does nothing before the view is made.
     */
    public void refreshBalance() {
        if (kalaCardView != null && kalaCard != null)
            kalaCardView.setData(kalaCard);
    }
}

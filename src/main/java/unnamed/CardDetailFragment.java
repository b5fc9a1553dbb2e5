package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.lannedor.mbank.databaseModel.KalaCard;
import com.lannedor.mbank.view.kalaCard.KalaCardView;

/**
 * A kala card page of the balance preview: the card set with setKalaCard, shown by a KalaCardView.
 * A tap reports the page position to the card listener, if any.
 */
public class CardDetailFragment extends BaseFragment {
    private KalaCard kalaCard;
    private OnCardClickListener cardListener;
    private int pagePosition;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        KalaCardView kalaCardView = new KalaCardView(inflater.getContext());
        kalaCardView.findViews();
        kalaCardView.setData(kalaCard);
        kalaCardView.setOnClickListener(v -> {
            if (cardListener != null)
                cardListener.onClick(pagePosition);
        });
        return kalaCardView;
    }

    public void setKalaCard(KalaCard kalaCard) {
        this.kalaCard = kalaCard;
    }

    public void setCardListener(OnCardClickListener cardListener) {
        this.cardListener = cardListener;
    }

    public void setPagePosition(int pagePosition) {
        this.pagePosition = pagePosition;
    }
}

package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lannedor.mbank.enums.MoneyTransferType;
import com.lannedor.mbank.sina.R;
import com.lannedor.mbank.view.menuTileView.TileView;

/**
 * The tiles tab (tab 4, screen code 1063) of HomeFragment: TileBuilder's tiles in a TileView of
 * three columns. The support-library twin is com.lannedor.mbank.fragment.TileFragment (tab 4 of
 * BaseFragmentNavigator); a tile opens its page as that twin's onMenuTileClick does.
 */
public class TileFragment extends BaseFragment {

    private TileView tileView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_menu_tile, container, false);
    }

    @Override
    public void bindViews() {
        tileView = findView(R.id.dashboard_tile_view);
    }

    @Override
    public void setupListeners() {
        tileView.setup(activity, true, false, true, 3);
        tileView.settileViewListener(this::onMenuTileClick);
    }

    private void onMenuTileClick(TileItem tile) {
        int id = tile.getId();
        switch (tile.getItemType()) {
            case OPEN_FRAGMENT:
                navigator.openPageById(id);
                break;
            case START_FRAGMENT:
                openFragment(tile.getFragment());
                break;
            case SELECT_NAVIGATION_BAR:
                HomeFragment.tabLayout.selectTabAtPosition(1);
                break;
            case WITH_BUNDLE:
                Bundle data = new Bundle();
                if (id == 1014) {
                    activity.openScreen(id, data);
                } else if (id == 1003) {
                    data.putString("Money_Transfer_Type", MoneyTransferType.TRANSFER.name());
                    activity.openScreen(id, data);
                }
                break;
        }
    }
}

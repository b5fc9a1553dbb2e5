package unnamed;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.beloo.widget.chipslayoutmanager.anchor.AnchorViewState;

/**
 * This class is base to provide anchor relative to given layout manager.
 */
public abstract class AnchorLayoutHelper implements AnchorProvider {

    public RecyclerView.LayoutManager layoutManager;
    public TabLayoutDelegate anchorHelper;

    public AnchorLayoutHelper(RecyclerView.LayoutManager layoutManager, TabLayoutDelegate anchorHelper) {
        this.layoutManager = layoutManager;
        this.anchorHelper = anchorHelper;
    }

    @Override
    public AnchorViewState getAnchorViewState() {
       // Subclasses may override this. The base class never finds an anchor.
       return AnchorViewState.getNotFoundState();
    }

    /**
     * create anchor with the given view's position and its bounds
     *
     * @param firstChild the view to anchor on
     * @return new instance of anchor state
     */
    public AnchorViewState createAnchorViewState(View firstChild) {
        // The anchor pairs the view's adapter position with the bounds anchorHelper reports for
        // that view.
        int pos = layoutManager.getPosition(firstChild);

        return new AnchorViewState(pos, anchorHelper.getTabBounds(firstChild));
    }

    public TabLayoutDelegate getAnchorHelper() {
        return anchorHelper;
    }
}

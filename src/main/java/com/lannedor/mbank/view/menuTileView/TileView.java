package com.lannedor.mbank.view.menuTileView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannedor.mbank.component.BaseActivity;

import java.util.List;

import unnamed.TileBuilder;
import unnamed.TileItem;

/**
 * The menu tiles of the dashboard (TileBuilder.createHomeTiles), in rows of the given number of
 * columns, each an icon over its title; a tap goes to the listener.
 */
public class TileView extends LinearLayout {

    public interface TileViewListener {
        void onTileClick(TileItem tile);
    }

    private TileViewListener listener;

    public TileView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * Builds the tiles. What the three options select is not known from the callers; every tile is
     * drawn the same way whatever they are.
     */
    public void setup(BaseActivity activity, boolean option1, boolean option2, boolean option3, int columns) {
        removeAllViews();
        List<TileItem> tiles = TileBuilder.getInstance().createHomeTiles(activity);
        LinearLayout row = null;
        for (int i = 0; i < tiles.size(); i++) {
            if (i % columns == 0) {
                row = new LinearLayout(getContext());
                row.setOrientation(HORIZONTAL);
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            final TileItem tile = tiles.get(i);
            TextView tileText = new TextView(getContext());
            tileText.setText(tile.getTitle());
            tileText.setGravity(Gravity.CENTER);
            tileText.setCompoundDrawablesWithIntrinsicBounds(0, tile.getIcon(), 0, 0);
            tileText.setOnClickListener(v -> onTileClick(tile));
            row.addView(tileText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        // The last row keeps its cells the same width as the full rows.
        if (row != null) {
            for (int i = row.getChildCount(); i < columns; i++) {
                row.addView(new TextView(getContext()), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            }
        }
    }

    private void onTileClick(TileItem tile) {
        if (listener != null) {
            listener.onTileClick(tile);
        }
    }

    public void settileViewListener(TileViewListener listener) {
        this.listener = listener;
    }
}

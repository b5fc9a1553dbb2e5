/*
 * Stand-in for ChipsLayoutManager (com.beloo.widget.chipslayoutmanager; not served by Maven Central),
 * written from this project's calls.
 */
package com.beloo.widget.chipslayoutmanager.anchor;

import android.graphics.Rect;

public class AnchorViewState {
    private final Integer position;
    private final Rect anchorViewRect;

    public AnchorViewState(int position, Rect anchorViewRect) {
        this.position = position;
        this.anchorViewRect = anchorViewRect;
    }

    private AnchorViewState() {
        position = -1;
        anchorViewRect = null;
    }

    public static AnchorViewState getNotFoundState() {
        return new AnchorViewState();
    }

    public Rect getAnchorViewRect() {
        return anchorViewRect;
    }

    public Integer getPosition() {
        return position;
    }
}

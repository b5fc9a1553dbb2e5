/*
 * Stand-in for BottomBar (com.roughike.bottombar; not served by Maven Central), written from this
 * project's calls. A row of text tabs read, as in the library, from the XML resource named by
 * app:bb_tabXmlResource: <tabs><tab id="@+id/..." icon="@drawable/..." title="..."/></tabs>.
 */
package com.roughike.bottombar;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.xmlpull.v1.XmlPullParser;

public class BottomBar extends LinearLayout {
    private static final String RES_AUTO = "http://schemas.android.com/apk/res-auto";
    private OnTabSelectListener listener;
    private int currentTabPosition;

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        int tabsRes = attrs == null ? 0 : attrs.getAttributeResourceValue(RES_AUTO, "bb_tabXmlResource", 0);
        if (tabsRes != 0) {
            addTabs(context, tabsRes);
        }
    }

    private void addTabs(Context context, int tabsRes) {
        try (XmlResourceParser parser = context.getResources().getXml(tabsRes)) {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG || !"tab".equals(parser.getName())) {
                    continue;
                }
                final int position = getChildCount();
                TextView tab = new TextView(context);
                tab.setId(parser.getAttributeResourceValue(null, "id", NO_ID));
                int title = parser.getAttributeResourceValue(null, "title", 0);
                tab.setText(title != 0 ? context.getText(title) : parser.getAttributeValue(null, "title"));
                tab.setCompoundDrawablesWithIntrinsicBounds(0, parser.getAttributeResourceValue(null, "icon", 0), 0, 0);
                tab.setGravity(Gravity.CENTER);
                tab.setOnClickListener(v -> selectTabAtPosition(position));
                addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            }
        } catch (Exception e) {
            throw new IllegalStateException("bad bb_tabXmlResource", e);
        }
    }

    public int getCurrentTabPosition() {
        return currentTabPosition;
    }

    public void selectTabAtPosition(int position) {
        if (position < 0 || position >= getChildCount()) {
            return;
        }
        getChildAt(currentTabPosition).setSelected(false);
        getChildAt(position).setSelected(true);
        // The library updates the position after the listener runs, so the listener still sees
        // the previous tab.
        if (listener != null && position != currentTabPosition) {
            listener.onTabSelected(getChildAt(position).getId());
        }
        currentTabPosition = position;
    }

    /** As in the library, the listener is called at once with the current tab. */
    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
        if (listener != null && getChildCount() > 0) {
            listener.onTabSelected(getChildAt(currentTabPosition).getId());
        }
    }
}

/*
 * Shows a grid of 20 fixed card color resources in a bottom sheet and reports a tapped color to
 * the CardStateListener straight away. palette builds that list, and the static isInvalidColor
 * check uses the same list, so adding or removing a color changes what counts as valid.
 */
package com.lannedor.mbank.view.dialogs;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.lannedor.mbank.R;
import com.lannedor.mbank.adapter.CardColorGridAdapter;
import com.lannedor.mbank.interfaces.CardStateListener;
import com.lannedor.mbank.view.CustomButton;

import java.util.ArrayList;

public class CardColorDialog extends CustomBottomSheetDialog {

    private CardColorGridAdapter cardColorGridAdapter;
    /**
     * The list order defines which grid position maps to which color id.
     */
    private ArrayList<Integer> colorIds;

    //dependencies
    private CardStateListener cardStateListener;

    //ui
    private GridView gridView;
    private CustomButton commitButton;

    public CardColorDialog(Context context, int layoutId, boolean cancelable, CardStateListener cardStateListener) {
        super(context, layoutId, cancelable);
        this.cardStateListener = cardStateListener;
        this.colorIds = palette();
    }

    /**
     * True when a stored color id is none of this dialog's colors, e.g. an id kept by an older
     * build; callers then show their default color.
     */
    public static boolean isInvalidColor(int colorId) {
        return !palette().contains(colorId);
    }

    /**
     * A new list is built on every call, so isInvalidColor rebuilds all 20 entries each time it
     * runs. The double-brace form creates an anonymous ArrayList subclass.
     */
    private static ArrayList<Integer> palette() {
        return new ArrayList<Integer>() {{
            add(R.color.card_red);
            add(R.color.card_pink);
            add(R.color.card_purple);
            add(R.color.card_deep_purple);
            add(R.color.card_indigo);

            add(R.color.card_blue);
            add(R.color.card_light_blue);
            add(R.color.card_cyan);
            add(R.color.card_teal);
            add(R.color.card_green);

            add(R.color.card_light_green);
            add(R.color.card_lime);
            add(R.color.card_yellow);
            add(R.color.card_amber);
            add(R.color.card_orange);


            add(R.color.card_deep_orange);
            add(R.color.card_brown);
            add(R.color.card_gray);
            add(R.color.card_blue_gray);
            // White is the last of the 20 entries, at position 19.
            add(R.color.white);
        }};
    }

    @Override
    protected void registerWidgets() {
        gridView = (GridView) mainView.findViewById(R.id.card_color_grid_view);
        commitButton = (CustomButton) mainView.findViewById(R.id.commit_button);
    }

    @Override
    protected void setData() {
        super.setData();
        cardColorGridAdapter = new CardColorGridAdapter(context, colorIds);
        gridView.setAdapter(cardColorGridAdapter);
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position indexes colorIds, so position 5 reports card_blue. This
                // handler reports every tap and does not dismiss the sheet.
                cardStateListener.onCardColorChange(colorIds.get(position));
            }
        });
    }
}

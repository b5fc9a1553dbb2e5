/*
 * Tag picker page for a transaction: the user moves tags between a selected list and an available
 * list, adds typed text as a new tag, and then confirms or cancels. newInstance stores the current
 * tags as Gson JSON, along with the transaction's terminal id, PSP, category and the listener, and
 * readArguments restores them before onViewCreated builds a TagPresenter from those values with
 * this fragment as its TagView. The TagView callbacks fill availableTags. The chip handlers match
 * by text ignoring case and hand both lists back to the ChipViews. Confirm and cancel report to
 * the listener, then go back.
 */
package com.lannedor.mbank.fragment;

import android.os.Bundle;
import androidx.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lannedor.map.R;
import com.lannedor.mbank.component.AppPageFragment;
import com.lannedor.mbank.databaseModel.TransactionHistory;
import com.lannedor.mbank.interfaces.OnTagSelectionListener;
import com.lannedor.mbank.view.CustomButton;
import com.lannedor.mbank.view.CustomEditText;
import com.lannedor.mbank.view.chipview.ChipView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import unnamed.ChipClickListener;
import unnamed.Tag2;
import unnamed.TagChip;
import unnamed.TagPresenter;
import unnamed.TagView;

public class TagFragment extends AppPageFragment implements TagView {

    CustomEditText searchInput;
    ImageView clearButton;
    CustomButton confirmButton;
    CustomButton cancelButton;
    ChipView selectedChips;
    ChipView availableChips;

    /**
     * Each chip handler removes a tag from one of these lists before adding it to the other, then
     * passes both lists to the ChipViews to redraw.
     */
    List<Tag2> selectedTags = new ArrayList<>();
    List<Tag2> availableTags = new ArrayList<>();

    private String terminalId;
    private String psp;
    private String category;
    private OnTagSelectionListener selectionListener;

    TagPresenter presenter;

    /**
     * transactionHistory must not be null. A null selectedTags is written as the JSON text null,
     * which readArguments reads back as null and replaces with an empty list. putParcelable
     * requires OnTagSelectionListener to be a Parcelable type.
     */
    public static TagFragment newInstance(List<Tag2> selectedTags, TransactionHistory transactionHistory, final OnTagSelectionListener listener) {

        Gson selectedTagGson = new Gson();
        String selectedTagJson = selectedTagGson.toJson(selectedTags);

        Bundle args = new Bundle();
        args.putString("SelectedTags", selectedTagJson);
        args.putString("TerminalId", transactionHistory.getTerminalId());
        args.putString("PSP", transactionHistory.getPsp());
        args.putString("Category", transactionHistory.getCategory());
        args.putParcelable("TagSelectionListener", listener);

        TagFragment fragment = new TagFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public int getTitleResId() {
        return 1056;
    }

    @Override
    public CharSequence getTitleText() {
        return getString(R.string.personal_tag_screen_title);
    }

    @Override
    public CharSequence getFooterText() {
        return "";
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tag, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Uses the terminalId, psp and category read from the arguments in readArguments.
        presenter = new TagPresenter(getContext(), terminalId, psp, category, this);
        presenter.bindView(view);

        refreshChips();
    }

    private void refreshChips() {
        if (searchInput != null) {
            // Reapplies the search field's current text as the filter on the available chips, so
            // the shown list matches the field.
            String query = searchInput.getText().toString();
            availableChips.getAdapter().getFilter().filter(query);
        }

        if (selectedTags != null) {
            selectedChips.setChipList(selectedTags);
        }

        availableChips.setEmptyText(getString(R.string.empty_tag));
    }

    @Override
    protected void readArguments() {
        super.readArguments();

        Bundle bundle = getArguments();
        if (bundle != null) {
            String selectedTagJson = bundle.getString("SelectedTags", null);
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the generic List<Tag2> type that erasure
            // would drop, so Gson builds Tag2 elements.
            Type type = new TypeToken<List<Tag2>>() {
            }.getType();

            // A missing SelectedTags key gives a null string, which Gson turns into a null list;
            // the check below then substitutes an empty list.
            selectedTags = gson.fromJson(selectedTagJson, type);
            terminalId = bundle.getString("TerminalId");
            psp = bundle.getString("PSP");
            category = bundle.getString("Category", null);
            // With no arguments bundle, terminalId, psp, category and selectionListener stay null,
            // and the presenter is built with null values.
            selectionListener = bundle.getParcelable("TagSelectionListener");
        }

        if (selectedTags == null) {
            selectedTags = new ArrayList<>();
        }
    }

    @Override
    protected void bindViews() {
        searchInput = (CustomEditText) rootView.findViewById(R.id.search_input);
        clearButton = (ImageView) rootView.findViewById(R.id.clear_search);
        selectedChips = (ChipView) rootView.findViewById(R.id.selected_chips);
        availableChips = (ChipView) rootView.findViewById(R.id.available_chips);
        confirmButton = (CustomButton) rootView.findViewById(R.id.confirm_button);
        cancelButton = (CustomButton) rootView.findViewById(R.id.cancel_button);
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();

        searchInput.addTextChangedListener(searchTextWatcher);
        // The clear_search image is wired to addTagClickListener, so tapping it adds the typed
        // text as a tag.
        clearButton.setOnClickListener(addTagClickListener);
        selectedChips.setOnChipClickListener(selectedChipClickListener);
        availableChips.setOnChipClickListener(availableChipClickListener);
        confirmButton.setOnClickListener(confirmClickListener);
        cancelButton.setOnClickListener(cancelClickListener);
    }

    /**
     * Only a chip reported as not selected and found in selectedTags by text moves: the entry at
     * the found index is removed and the clicked chip object is appended to availableTags. With
     * Food and Taxi selected, a tap reporting taxi as unselected removes index 1. Both ChipViews
     * redraw even when nothing moved.
     */
    private ChipClickListener selectedChipClickListener = new ChipClickListener() {
        @Override
        public void onChipClick(Tag2 chip, boolean isSelected, int position) {
            boolean isFounded = false;
            // Read only after a match is found, so its starting 0 never picks an entry.
            int selectedPosition = 0;

            for (int index = 0; index < selectedTags.size(); index++) {
                if (selectedTags.get(index).getText().equalsIgnoreCase(chip.getText())) {
                    isFounded = true;
                    selectedPosition = index;
                    break;
                }
            }

            if (!isSelected && isFounded) {
                chip.setTarget(true);
                chip.setSelected(false);
                selectedTags.remove(selectedPosition);
                availableTags.add(chip);
            }

            selectedChips.setChipList(selectedTags);
            availableChips.setChipList(availableTags);
        }
    };

    /**
     * Mirrors the selected handler: a chip reported as selected and found in availableTags by text
     * is removed there, marked selected and appended to selectedTags.
     */
    private ChipClickListener availableChipClickListener = new ChipClickListener() {
        @Override
        public void onChipClick(Tag2 chip, boolean isSelected, int position) {
            boolean isFounded = false;
            int selectedPosition = 0;

            for (int index = 0; index < availableTags.size(); index++) {
                if (availableTags.get(index).getText().equalsIgnoreCase(chip.getText())) {
                    isFounded = true;
                    selectedPosition = index;
                    break;
                }
            }

            if (isSelected && isFounded) {
                chip.setTarget(true);
                chip.setSelected(true);
                availableTags.remove(selectedPosition);
                selectedTags.add(chip);
            }

            selectedChips.setChipList(selectedTags);
            availableChips.setChipList(availableTags);
        }
    };

    private TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            availableChips.getAdapter().getFilter().filter(charSequence);
            // The add button shows only for text longer than one character: "a" hides it and "ab"
            // shows it, so a one-letter tag cannot be added through it.
            clearButton.setVisibility(charSequence.length() > 1 ? View.VISIBLE : View.GONE);
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    private View.OnClickListener addTagClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String newTag = searchInput.getText().toString();

            boolean isFounded = false;
            for (int index = 0; index < selectedTags.size(); index++) {
                if (selectedTags.get(index).getText().equalsIgnoreCase(newTag)) {
                    isFounded = true;
                    break;
                }
            }

            // Text that matches an existing selected tag, ignoring case, is not added again. The
            // new tag goes into the selected list, and a matching available tag moves there with it.
            if (!isFounded) {
                // This new tag is kept only when no available tag has the same text; otherwise the
                // object removed from availableTags is reused.
                Tag2 tag = new Tag2(newTag, true, true);
                for (int index = 0; index < availableTags.size(); index++) {
                    if (availableTags.get(index).getText().equalsIgnoreCase(newTag)) {
                        tag = availableTags.remove(index);
                        tag.setTarget(true);
                        tag.setSelected(true);
                        break;
                    }
                }
                selectedTags.add(tag);
                // The available chips need redrawing only when a tag was added; the selected chips
                // redraw in every case below.
                availableChips.setChipList(availableTags);
            }

            selectedChips.setChipList(selectedTags);
        }
    };

    private View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Titles follow the order of selectedTags. The listener gets -1 as its first argument
            // along with the titles and the selectedTags list itself.
            ArrayList<String> titles = new ArrayList<>();
            for (Tag2 chip : selectedTags) {
                titles.add(chip.getText());
            }

            if (selectionListener != null) {
                selectionListener.onTagSelected(-1, titles, selectedTags);
            }

            // Going back happens after the listener call, and only while the fragment is attached
            // to an activity.
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        }
    };

    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (selectionListener != null) {
                // Cancel reports 0 with null titles and tags, where confirm reports -1 with both
                // lists.
                selectionListener.onTagSelected(0, null, null);
            }

            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        }
    };

    @Override
    public void showProgress() {
        // Progress display is delegated to the base page's startProgress and finishProgress.
        startProgress();
    }

    @Override
    public void hideProgress() {
        finishProgress();
    }

    @Override
    public void clearAvailableTags() {
        // Only the displayed chips are cleared: availableTags keeps its entries, so the next
        // onTagsLoaded appends to them.
        availableChips.setChipList(new ArrayList<Tag2>());
    }

    @Override
    public void onTagsLoaded(List<TagChip> tags) {
        // Loaded tags are appended to availableTags, without checking earlier loads. Tags already
        // selected are skipped.
        for (TagChip item : tags) {
            // Each loaded label is checked against every selected tag ignoring case; with Food
            // selected, loaded labels food and Rent add only Rent.
            boolean alreadySelected = false;
            for (Tag2 tag : selectedTags) {
                if (tag.getText().equalsIgnoreCase(item.getLabel())) {
                    alreadySelected = true;
                    break;
                }
            }
            if (!alreadySelected) {
                availableTags.add(new Tag2(item.getLabel(), item.getInfo(), false, false));
            }
        }

        availableChips.setChipList(availableTags);
    }
}

package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.lannedor.mbank.sina.R;

/**
 * Sheet for a transfer's notes: the source note, and the destination note when the destination
 * takes one. In forced mode the source note is required: save does nothing while it is empty.
 * Save hands both notes to the listener, which closes the sheet.
 */
public class NoteDialog extends BaseDialog {

    private final boolean hasDestinationNote;
    private final boolean sourceNoteForced;
    private final NoteSaveListener listener;
    private String sourceNote;
    private String destinationNote;

    private EditText sourceNoteEditText;
    private EditText destinationNoteEditText;
    private View destinationTitleView;
    private View forcedSourceNoteView;
    private View saveButton;

    public NoteDialog(Context context, int layoutId, boolean cancelable, boolean hasDestinationNote,
                      NoteSaveListener listener, boolean sourceNoteForced) {
        super(context, layoutId, cancelable);
        this.hasDestinationNote = hasDestinationNote;
        this.listener = listener;
        this.sourceNoteForced = sourceNoteForced;
    }

    public void setNotes(String sourceNote, String destinationNote) {
        this.sourceNote = sourceNote;
        this.destinationNote = destinationNote;
    }

    @Override
    public void registerWidgets() {
        sourceNoteEditText = findViewById(R.id.bottom_sheet_add_note_source_note);
        destinationNoteEditText = findViewById(R.id.bottom_sheet_add_note_destination_note);
        destinationTitleView = findViewById(R.id.bottom_sheet_add_note_destination_title);
        forcedSourceNoteView = findViewById(R.id.tv_forced_bottom_sheet_add_note_source_note);
        saveButton = findViewById(R.id.bottom_sheet_add_note_save_button);
    }

    @Override
    public void setData() {
        sourceNoteEditText.setText(sourceNote);
        destinationNoteEditText.setText(destinationNote);
        int destinationVisibility = hasDestinationNote ? View.VISIBLE : View.GONE;
        destinationNoteEditText.setVisibility(destinationVisibility);
        destinationTitleView.setVisibility(destinationVisibility);
        forcedSourceNoteView.setVisibility(sourceNoteForced ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setListeners() {
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String source = sourceNoteEditText.getText().toString().trim();
                if (sourceNoteForced && source.isEmpty()) {
                    sourceNoteEditText.requestFocus();
                    return;
                }
                String destination = hasDestinationNote ? destinationNoteEditText.getText().toString().trim() : "";
                listener.onNoteSaved(source, destination);
            }
        });
    }
}

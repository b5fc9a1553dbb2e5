package unnamed;

/**
 * The notes saved in a NoteDialog.
 */
public interface NoteSaveListener {
    void onNoteSaved(String sourceNote, String destinationNote);
}

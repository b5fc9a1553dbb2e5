package unnamed;

/**
 * The outcome of the category dialog: a category picked from the list, a new category name
 * typed, or the dialog cancelled.
 */
public interface CategoryDialogListener {
    void onCategorySelected(Category category);

    void onTextEntered(String text);

    void onCancel();
}

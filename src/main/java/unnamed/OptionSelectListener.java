package unnamed;

public interface OptionSelectListener {
    void onOptionSelected(String option);

    void onCancel();
}

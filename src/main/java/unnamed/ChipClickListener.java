package unnamed;

/**
 * A tap on a tag chip; isSelected is the state the chip asks for.
 */
public interface ChipClickListener {
    void onChipClick(Tag2 chip, boolean isSelected, int position);
}

package unnamed;

/** Told of the contact (people id) whose row was tapped. */
public interface OnContactItemClickListener {

    void onItemClick(long id);
}

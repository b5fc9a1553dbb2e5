package unnamed;

public interface OnProjectClickListener {
    void onProjectClick(int position);
}

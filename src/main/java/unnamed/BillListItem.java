package unnamed;

/**
 * A row of the bill lists; a Bill is one.
 */
public interface BillListItem {
}

package unnamed;

import com.lannedor.mbank.databaseModel.PeopleEntities;

/**
 * A row picked in the destination page's lists: a suggested person by position, a person's
 * account by its id. The page hands it to the people adapters as their CategoryListener.
 */
public interface RecyclerListener extends CategoryListener {
    void onPositionSelected(int position);

    void onIdSelected(long id);

    @Override
    default void onItemClick(int position) {
        onPositionSelected(position);
    }

    @Override
    default void onSelected(PeopleEntities people) {
        onIdSelected(people.getId());
    }
}

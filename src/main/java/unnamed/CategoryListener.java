package unnamed;

import com.lannedor.mbank.databaseModel.PeopleEntities;

/**
 * A tap on a row of a category list (its position) or of a people list (the person).
 */
public interface CategoryListener {
    void onItemClick(int position);

    void onSelected(PeopleEntities people);
}

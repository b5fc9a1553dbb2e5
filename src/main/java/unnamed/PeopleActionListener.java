package unnamed;

import com.lannedor.mbank.databaseModel.PeopleEntities;

/** Clicks on the people list of a destination screen. */
public interface PeopleActionListener {

    void onItemSelected(int position);

    void onPeopleEntitySelected(PeopleEntities entity);
}

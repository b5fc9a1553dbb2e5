package unnamed

import com.lannedor.mbank.databaseModel.People

/**
 * Notified when a person is saved, or deleted by id only.
 */
interface PersonListener {
    /**
     * Callback for Person that deleted
     * @param personID Deleted Person id.
     */
    fun onPersonDeleted(personID: Long)


    /**
     * Callback for Person that saved
     * @param person Saved Person.
     */
    fun onPersonSaved(person: People)
}

/*
 * Pairs a people entity with a mutable selected flag.
 */
package unnamed

import com.lannedor.mbank.databaseModel.PeopleEntities

class PeopleSelection(val entity: PeopleEntities, var selected: Boolean)

/*
 * Brings a person's stored PeopleEntities rows in line with a committed list, matching rows by
 * number. Stored rows whose number is missing from the list are deleted. Matching rows take over
 * the committed values, and committed entries with no stored match are saved as new rows. For
 * example, stored {A, B} and committed {B, C} delete A, update B and insert C.
 */
package unnamed

import com.lannedor.mbank.databaseModel.People
import com.lannedor.mbank.databaseModel.PeopleEntities
import com.orm.SugarRecord
import kotlin.jvm.JvmStatic

object PeopleAccountSaver {
    @JvmStatic
    fun savePeopleAccounts(people: People, peopleId: Long, committedAccounts: ArrayList<PeopleEntities>) {
      // The person is saved before any account row is touched.
      SugarRecord.save(people)
      val oldAccounts = SugarRecord.find(PeopleEntities::class.java,
          "PEOPLE_ID=?", peopleId.toString())
      val newCardNumbers = committedAccounts.map { it.number }

      // partition puts matches in the first list and the rest in the second.
      val (shouldBeSaved, shouldBeDeleted) = oldAccounts.partition { it.number in newCardNumbers }
      shouldBeDeleted.forEach { it.delete() }

      committedAccounts.forEach { committedAccount ->
        val existingAccount = shouldBeSaved.find { committedAccount.number == it.number }
        if (existingAccount != null) {
          existingAccount.apply {
            title = committedAccount.title
            this.peopleId = peopleId
            defaultCard = committedAccount.defaultCard
            bankId = committedAccount.bankId
            setType(committedAccount.getType())
          }.save()
        } else {
          // A new entry is saved as given, so its peopleId is not set from the argument here.
          committedAccount.save()
        }
      }
    }
}

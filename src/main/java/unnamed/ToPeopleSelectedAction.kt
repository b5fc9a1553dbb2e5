/*
 * Wraps a picked People in UiEvent.SelectPerson; its name, image and contactId seed the new
 * person.
 */
package unnamed

import io.reactivex.functions.Function
import com.lannedor.mbank.databaseModel.People

object ToPeopleSelectedAction : Function<People, UiEvent.SelectPerson> {
    override fun apply(value: People): UiEvent.SelectPerson = UiEvent.SelectPerson(value)
}

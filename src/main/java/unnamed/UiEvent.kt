/*
 * Groups event types under the UiEvent marker interface. Each nested class is one event, and an
 * event that has a payload takes it as a constructor value.
 */
package unnamed

import android.util.Pair
import com.lannedor.mbank.databaseModel.People
import com.lannedor.mbank.network.response.CancelAchTransferResponse
import com.lannedor.mbank.network.response.RequestStatusResponse

interface UiEvent {
    /**
     * Events with no fields, such as Retry, are plain classes, so equality is by identity and two
     * separately created instances never compare equal.
     */
    class Retry : UiEvent
    class Cancel : UiEvent
    class Refresh : UiEvent
    class Dismiss : UiEvent
    class Toggle(val value: Boolean) : UiEvent
    class SetTime(val value: Long) : UiEvent
    class ShowCount(val value: Int) : UiEvent
    class ShowName(val name: String) : UiEvent
    class ShowError(val errorMessage: String) : UiEvent
    class ShowTag(val tagText: String) : UiEvent
    class ShowTags(val tagChips: ArrayList<TagChip>) : UiEvent
    class ToggleTag(val selected: Boolean, val tagChip: TagChip) : UiEvent
    class ShowMessage(val errorMessage: String) : UiEvent
    class ShowCategories(val list: List<Category>) : UiEvent
    class SelectCategory(val category: Category) : UiEvent
    /**
     * The pair is android.util.Pair, whose two strings are read through its first and second
     * fields.
     */
    class ShowBillCode(val billCodeXPayCode: Pair<String, String>) : UiEvent
    class SelectTerminal(val terminal: String) : UiEvent
    class SelectPerson(val people: People) : UiEvent
    class Success(value: Boolean) : UiEvent
    class Done : UiEvent
    class Reset : UiEvent
    class ClearInput : UiEvent
    class ButtonEnabled(val value: Boolean) : UiEvent
    class ProgressVisibility(val value: Boolean) : UiEvent
    class CancelTransfer(responseBody: CancelAchTransferResponse) : UiEvent
    class ShowStatus(val responseBody: RequestStatusResponse) : UiEvent
    class ShowNote(val note: String) : UiEvent
}

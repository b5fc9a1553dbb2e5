package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Collections;
import java.util.List;

/** The contact history's reducer: a page of more history that arrives after the list was reset. */
public class ContactHistoryPresenterTest {

    @Test
    public void aPageAfterALoadErrorLeavesTheStateAsItIs() {
        ContactHistoryPresenter presenter = new ContactHistoryPresenter();
        ContactHistoryViewState state = presenter.viewStateReducer(new ContactHistoryViewState(),
                new ListState.ErrorState(new RuntimeException("offline")));
        List<ContactHistoryStateObject> page = Collections.singletonList(new ContactHistoryStateObject("TRANSACTION_CONTAINER_RIGHT", null, 2, false));
        assertEquals(state, presenter.viewStateReducer(state, new ListState.LoadMoreDataState(page)));
    }
}

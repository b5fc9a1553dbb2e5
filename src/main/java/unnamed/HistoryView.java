package unnamed;

import android.util.Pair;

import com.lannedor.mbank.databaseModel.SyncTransaction;
import com.lannedor.mbank.transaction.history.chips.SearchSelection;

import java.util.List;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

/**
 * The history screens: the month pager (HistoryFragment), a month page (SingleMonthHistoryFragment)
 * and the search (AllHistoryFragment). Each screen gives the streams and takes the results of its
 * own part; the others stay silent.
 */
public interface HistoryView extends MviView {

    // month pager

    /**
     * The transaction to show, when the pager was opened for one.
     */
    default Observable<Long> getTransactionIdObservable() {
        return Observable.never();
    }

    default Observable<Integer> getMonthIndexObservable() {
        return Observable.never();
    }

    /**
     * The start of the oldest month shown, when older months are asked for.
     */
    default Observable<Long> getMonthStartObservable() {
        return Observable.never();
    }

    default Observable<Boolean> getBackObservable() {
        return Observable.never();
    }

    /**
     * The sync rows of a month to load from the bank, with the subjects to tell when it is done.
     */
    default Observable<Pair<List<SyncTransaction>, Pair<BehaviorSubject<Boolean>, BehaviorSubject<Boolean>>>> getResultObservable() {
        return Observable.never();
    }

    default void onHistoryLoaded(HistoryResult result) {
    }

    // month page

    /**
     * The search text and the SQL condition of the rows to show.
     */
    default Observable<Pair<String, String>> getQuerySubject() {
        return Observable.never();
    }

    default Observable<Boolean> getRefreshSubject() {
        return Observable.never();
    }

    default Observable<Boolean> getLoadingStream() {
        return Observable.never();
    }

    /**
     * The first visible row, when the next unread transaction is asked for.
     */
    default Observable<Integer> getScrollSubject() {
        return Observable.never();
    }

    default void showHistory(HistoryResult result) {
    }

    // search

    default Observable<String> getSearchTextChanges() {
        return Observable.never();
    }

    default Observable<FilterQuery> getFilterQueryChanges() {
        return Observable.never();
    }

    default Observable<SearchSelection> getChipsAddEvents() {
        return Observable.never();
    }

    default Observable<SearchSelection> getChipsRemoveEvents() {
        return Observable.never();
    }

    default void showState(SearchFilter state) {
    }
}

/*
 * Drives a form screen in model-view-intent style. View intents become FormAction objects, which
 * are merged into one stream and folded by reduce into FormState values that the view renders. The
 * state holds two field values and three flags, and clicks toggle the flags.
 */
package unnamed;

import io.reactivex.Observable;

public class FormStateReducer extends BasePresenter<FormView, FormState> {
    /**
     * Starts with both field values null and all three hidden flags true. bindIntents reads this
     * field, so any replacement must be set before it runs.
     */
    public FormState initialState = new FormState(null, null, true, true, true);

    @Override
    public void bindIntents() {
        Observable<FormAction> firstFieldChanges = intent(FormView::accountCardIntent).map(FormAction.FirstFieldChanged::new);
        Observable<FormAction> secondFieldChanges = intent(FormView::bankInfoIntent).map(FormAction.SecondFieldChanged::new);
        Observable<FormAction> merge = Observable.merge(Observable.merge(
                intent(FormView::cardNumberClickIntent).map(b -> new FormAction.ToggleFirstFlag()),
                intent(FormView::cvv2ClickIntent).map(b -> new FormAction.ToggleSecondFlag()),
                intent(FormView::expireDateClickIntent).map(b -> new FormAction.ToggleThirdFlag()),
                firstFieldChanges), secondFieldChanges);
        // scan emits the seed first, so the view renders the initial state before any action, then
        // one new state per action.
        subscribeViewState(merge.scan(initialState, (state, action) -> reduce(state, action)),
                FormView::render);
    }


    /**
     * Each action yields a new state that copies every field except the one it changes. Two cvv2
     * clicks take isCvv2Hidden from true to false and back to true. An unknown action returns the
     * state unchanged.
     */
    public final FormState reduce(FormState state, FormAction action) {
        if (action instanceof FormAction.FirstFieldChanged) {
            return new FormState(((FormAction.FirstFieldChanged) action).getValue(), state.getBankInfo(), state.isCardNumberHidden(), state.isCvv2Hidden(), state.isExpireDateHidden());
        }
        else if (action instanceof FormAction.SecondFieldChanged) {
            return new FormState(state.getAccountCard(), ((FormAction.SecondFieldChanged) action).getValue(), state.isCardNumberHidden(), state.isCvv2Hidden(), state.isExpireDateHidden());
        }
        else if (action instanceof FormAction.ToggleFirstFlag) {
            return new FormState(state.getAccountCard(), state.getBankInfo(), !state.isCardNumberHidden(), state.isCvv2Hidden(), state.isExpireDateHidden());
        }
        else if (action instanceof FormAction.ToggleSecondFlag) {
            return new FormState(state.getAccountCard(), state.getBankInfo(), state.isCardNumberHidden(), !state.isCvv2Hidden(), state.isExpireDateHidden());
        }
        else if (action instanceof FormAction.ToggleThirdFlag) {
            return new FormState(state.getAccountCard(), state.getBankInfo(), state.isCardNumberHidden(), state.isCvv2Hidden(), !state.isExpireDateHidden());
        }
        return state;
    }
}

package unnamed;

import android.util.Pair;

import com.lannedor.mbank.component.AbstractActivity;
import com.lannedor.mbank.databaseModel.People;
import com.lannedor.mbank.databaseModel.TransactionHistory;
import com.lannedor.mbank.network.BaseModel.BaseRequest;
import com.lannedor.mbank.network.request.CancelAchTransferRequest;

import io.reactivex.Observable;

/**
 * Lets ReceiptPresenter drive the support-library receipt page (com.lannedor.mbank.fragment.ReceiptFragment):
 * each presenter stream reads the page stream declared in the same place, and each TransactionDetails is
 * drawn as the TransactionState with the same meaning (as the androidx ReceiptFragment draws it).
 * The page has no ACH cancel, so observeCancelRequest never emits.
 */
public class ReceiptViewBinder implements TransferViewModel2 {
    private final com.lannedor.mbank.fragment.ReceiptFragment page;

    public ReceiptViewBinder(com.lannedor.mbank.fragment.ReceiptFragment page) {
        this.page = page;
    }

    /** The loader for ReceiptPresenter: the page's activity, and pops from its own (support) manager. */
    public CategoryTagLoader createLoader() {
        return new CategoryTagLoader(null) {
            @Override
            public AbstractActivity getAbstractActivity() {
                return page.getBaseActivity();
            }

            @Override
            public void popBackStack() {
                page.getFragmentManager().popBackStack();
            }
        };
    }

    @Override
    public void setCallback(TransactionDetails details) {
        page.render(new TransactionState(details.getTransactionHistory(), details.getTitle(), details.getHideHeader(),
                details.getAllowEdit() || details.getAllowCancel(), details.getSubtitle(), details.getShowDetails(), details.getForceRefresh(),
                details.getDescription(), details.getLevel(), details.getItems(), details.getFooter(), details.getCloseOnFinish(), details.getOptions(),
                details.getShowFooter(), details.getShowBadge(), details.getSecure(), details.getBillCode()));
    }

    @Override
    public Observable<Boolean> observePause() {
        return page.observePause();
    }

    @Override
    public Observable<Boolean> observeBackPressed() {
        return page.observeBackPress();
    }

    @Override
    public Observable<Boolean> observeOnBack() {
        return page.observeRetry();
    }

    @Override
    public Observable<Boolean> observePermission() {
        return page.observeFinish();
    }

    @Override
    public Observable<String> observeNoteText() {
        return page.observeDescription();
    }

    @Override
    public Observable<Boolean> observeTerminalEdit() {
        return page.observeTerminalEditStart();
    }

    @Override
    public Observable<String> observeTerminalText() {
        return page.observeTerminalName();
    }

    @Override
    public Observable<String> observeTagsText() {
        return page.observeTarget();
    }

    @Override
    public Observable<TransactionHistory> observeTransaction() {
        return page.observeChipsEdit();
    }

    @Override
    public Observable<Pair<Boolean, TagChip>> observeTagChange() {
        return page.observeChipChange();
    }

    @Override
    public Observable<Category> observeCategory() {
        return page.observeCategory();
    }

    @Override
    public Observable<Integer> observeCategoryPosition() {
        return page.observeCategoryIndex();
    }

    @Override
    public Observable<String> observeNote() {
        return page.observeCategoryName();
    }

    @Override
    public Observable<Boolean> observeAddPerson() {
        return page.observeMore();
    }

    @Override
    public Observable<TransactionHistory> observeRefresh() {
        return page.observeTransactionLoaded();
    }

    @Override
    public Observable<Integer> observePaymentStatus() {
        return page.observeRetryCount();
    }

    @Override
    public Observable<People> observePerson() {
        return page.observeNewContact();
    }

    @Override
    public Observable<Long> observeContactId() {
        return page.observeContactId();
    }

    @Override
    public Observable<Boolean> observeLoading() {
        return page.observeReset();
    }

    @Override
    public Observable<Pair<BaseRequest.Builder, TransactionHistory>> observeShare() {
        return page.observeRequest();
    }

    @Override
    public Observable<CancelAchTransferRequest> observeCancelRequest() {
        return Observable.never();
    }

    @Override
    public Observable<Boolean> observeBackNavigation() {
        return page.observeClose();
    }

    @Override
    public Observable<Boolean> observeProgress() {
        return page.observeCapture();
    }

    @Override
    public Observable<Pair<String, String>> observeBillIdPair() {
        return page.observeBillPayment();
    }
}

package unnamed;

import android.content.Context;
import android.view.View;

import com.lannedor.mbank.databaseModel.TransactionHistory;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * TagFragment's loader: once the page's view is bound, asks the accounting server (through
 * CategoryTagLoader) for the tags of the transaction's terminal, psp and category, and hands them to
 * the page. A failed load leaves the available tags empty.
 */
public class TagPresenter {
    private final String terminalId;
    private final String psp;
    private final String category;
    private final TagView tagView;

    public TagPresenter(Context context, String terminalId, String psp, String category, TagView tagView) {
        this.terminalId = terminalId;
        this.psp = psp;
        this.category = category;
        this.tagView = tagView;
    }

    public void bindView(View view) {
        TransactionHistory history = new TransactionHistory();
        history.setTerminalId(terminalId);
        history.setPsp(psp);
        history.setCategory(category);
        tagView.clearAvailableTags();
        tagView.showProgress();
        new CategoryTagLoader(null).loadTags(history)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(tags -> {
                    tagView.hideProgress();
                    tagView.onTagsLoaded(tags);
                }, error -> tagView.hideProgress());
    }
}

package unnamed;

import android.util.Pair;

import com.lannedor.mbank.databaseModel.TransactionHistory;

import java.util.ArrayList;
import java.util.List;

/**
 * What the receipt screen draws: the transaction; a message (a warning or not) or an error
 * ("text,code"); whether the receipt is deleted and left, or left for a redirect URL with a result
 * code; contact chip suggestions and a new chip's text; the category list (while loading or
 * loaded); the details and pending-details modes; and a web page (title and URL) to open.
 */
public class TransactionState {
    private final TransactionHistory transaction;
    private final String message;
    private final boolean warning;
    private final boolean error;
    private final String errorMessage;
    private final boolean delete;
    private final boolean redirect;
    private final String redirectUrl;
    private final int resultCode;
    private final ArrayList<TagChip> suggestions;
    private final String newChipText;
    private final boolean categoriesLoading;
    private final List<Category> categories;
    private final boolean detailsMode;
    private final boolean pendingDetailsMode;
    private final boolean openWebPage;
    private final Pair<String, String> webPage;

    public TransactionState(TransactionHistory transaction, String message, boolean warning, boolean error,
                            String errorMessage, boolean delete, boolean redirect, String redirectUrl, int resultCode,
                            ArrayList<TagChip> suggestions, String newChipText, boolean categoriesLoading,
                            List<Category> categories, boolean detailsMode, boolean pendingDetailsMode,
                            boolean openWebPage, Pair<String, String> webPage) {
        this.transaction = transaction;
        this.message = message;
        this.warning = warning;
        this.error = error;
        this.errorMessage = errorMessage;
        this.delete = delete;
        this.redirect = redirect;
        this.redirectUrl = redirectUrl;
        this.resultCode = resultCode;
        this.suggestions = suggestions;
        this.newChipText = newChipText;
        this.categoriesLoading = categoriesLoading;
        this.categories = categories;
        this.detailsMode = detailsMode;
        this.pendingDetailsMode = pendingDetailsMode;
        this.openWebPage = openWebPage;
        this.webPage = webPage;
    }

    public TransactionHistory getTransaction() {
        return transaction;
    }

    public String getMessage() {
        return message;
    }

    public boolean isWarning() {
        return warning;
    }

    public boolean hasError() {
        return error;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public boolean shouldDelete() {
        return delete;
    }

    public boolean shouldRedirect() {
        return redirect;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public int getResultCode() {
        return resultCode;
    }

    public ArrayList<TagChip> getSuggestions() {
        return suggestions;
    }

    public String getNewChipText() {
        return newChipText;
    }

    public boolean isCategoriesLoading() {
        return categoriesLoading;
    }

    public List<Category> getCategories() {
        return categories;
    }

    public boolean isDetailsMode() {
        return detailsMode;
    }

    public boolean isPendingDetailsMode() {
        return pendingDetailsMode;
    }

    public boolean shouldOpenWebPage() {
        return openWebPage;
    }

    public Pair<String, String> getWebPage() {
        return webPage;
    }
}

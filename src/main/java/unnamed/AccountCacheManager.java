package unnamed;

import android.content.Context;

import com.lannedor.mbank.AppDataSource;
import com.lannedor.mbank.databaseModel.AccountCard;

/**
 * Stores an account card after it was added or changed from server data; the stored record is
 * also what the sync documents are built from.
 */
public class AccountCacheManager {

    private static AccountCacheManager instance;

    public static AccountCacheManager getInstance() {
        if (instance == null)
            instance = new AccountCacheManager();
        return instance;
    }

    public void save(Context context, AccountCard accountCard) {
        AppDataSource.getInstance().saveAccountCard(accountCard);
    }

    public void saveCard(Context context, AccountCard accountCard) {
        save(context, accountCard);
    }

    public void saveAccount(Context context, AccountCard accountCard) {
        save(context, accountCard);
    }

    public void updateCache(Context context, AccountCard accountCard) {
        save(context, accountCard);
    }

    public void updateCard(Context context, AccountCard accountCard) {
        save(context, accountCard);
    }
}

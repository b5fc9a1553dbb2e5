package unnamed;

import com.lannedor.mbank.AppDataSource;
import com.lannedor.mbank.databaseModel.AccountCard;

import java.util.ArrayList;
import java.util.List;

/**
 * The screens' view of the account cards. It keeps no list of its own: every call goes to
 * {@link com.lannedor.mbank.common.AccountManager}, so both names see the same cards and the same
 * filtered view. Positions and counts refer to the filtered view built by the last filter call
 * (after a filter that asks for nothing, that view holds every card).
 */
public class AccountManager {

    private static AccountManager instance;

    /**
     * The first call loads the stored cards into memory.
     */
    public static AccountManager getInstance() {
        if (instance == null) {
            instance = new AccountManager();
            store().loadAllAccount();
        }
        return instance;
    }

    private static com.lannedor.mbank.common.AccountManager store() {
        return com.lannedor.mbank.common.AccountManager.getInstance();
    }

    /**
     * Reloads the cards from storage.
     */
    public static void refreshSession() {
        store().loadAllAccount();
    }

    /**
     * The default card, or the first card with a PAN when none is marked default; null without
     * cards.
     */
    public static AccountCard getCurrentAccount() {
        AccountCard firstWithPan = null;
        for (AccountCard card : store().getAccountCards()) {
            if (card.getPan() == null || card.getPan().isEmpty()) continue;
            if (card.getDefaultCard()) return card;
            if (firstWithPan == null) firstWithPan = card;
        }
        return firstWithPan;
    }

    public static AccountCard getCurrentCard() {
        return getCurrentAccount();
    }

    // ---- filter: deposits, bank cards, Shetab cards ----

    public void setFilter(boolean deposits, boolean bankCards, boolean shetabCards) {
        store().filterList(deposits, bankCards, shetabCards);
    }

    public void refresh(boolean deposits, boolean bankCards, boolean shetabCards) {
        setFilter(deposits, bankCards, shetabCards);
    }

    /**
     * Reloads the cards from storage, after the synced documents changed.
     */
    public void refresh() {
        store().loadAllAccount();
    }

    public void init(boolean deposits, boolean bankCards, boolean shetabCards) {
        setFilter(deposits, bankCards, shetabCards);
    }

    public void load(boolean deposits, boolean bankCards, boolean shetabCards) {
        setFilter(deposits, bankCards, shetabCards);
    }

    public void loadCards(boolean deposits, boolean bankCards, boolean shetabCards) {
        setFilter(deposits, bankCards, shetabCards);
    }

    public void loadAccounts(boolean deposits, boolean bankCards, boolean shetabCards) {
        setFilter(deposits, bankCards, shetabCards);
    }

    public void loadAccountCards(boolean deposits, boolean bankCards, boolean shetabCards) {
        setFilter(deposits, bankCards, shetabCards);
    }

    public void refreshCards(boolean deposits, boolean bankCards, boolean shetabCards) {
        setFilter(deposits, bankCards, shetabCards);
    }

    public void refreshAccounts(boolean deposits, boolean bankCards, boolean shetabCards) {
        setFilter(deposits, bankCards, shetabCards);
    }

    public void reload(boolean deposits, boolean bankCards, boolean shetabCards) {
        setFilter(deposits, bankCards, shetabCards);
    }

    public void fetchAccounts(boolean deposits, boolean bankCards, boolean shetabCards) {
        setFilter(deposits, bankCards, shetabCards);
    }

    public void filterAccounts(boolean deposits, boolean bankCards, boolean shetabCards) {
        setFilter(deposits, bankCards, shetabCards);
    }

    public void setAccountFilter(boolean deposits, boolean bankCards, boolean shetabCards) {
        setFilter(deposits, bankCards, shetabCards);
    }

    public void setSourceFilter(boolean deposits, boolean bankCards, boolean shetabCards) {
        setFilter(deposits, bankCards, shetabCards);
    }

    /**
     * The list (cards, banks or accounts from the remote config) only decides, at the callers,
     * that these kinds are offered; the cards are filtered by kind alone.
     */
    public void setFilterWithCards(boolean deposits, boolean bankCards, boolean shetabCards, List<?> list) {
        setFilter(deposits, bankCards, shetabCards);
    }

    public void setFilterWithAccounts(boolean deposits, boolean bankCards, boolean shetabCards, List<?> list) {
        setFilter(deposits, bankCards, shetabCards);
    }

    public void initWithCards(boolean deposits, boolean bankCards, boolean shetabCards, List<?> list) {
        setFilter(deposits, bankCards, shetabCards);
    }

    public void setAccountFilterWithCards(boolean deposits, boolean bankCards, boolean shetabCards, List<?> list) {
        setFilter(deposits, bankCards, shetabCards);
    }

    public void filterAccountsByBanks(boolean deposits, boolean bankCards, boolean shetabCards, List<?> list) {
        setFilter(deposits, bankCards, shetabCards);
    }

    public void setSourceFilterWithBanks(boolean deposits, boolean bankCards, boolean shetabCards, List<?> list) {
        setFilter(deposits, bankCards, shetabCards);
    }

    /**
     * Called when the last filter let neither deposits nor cards through: an empty filter lets
     * every kind through again.
     */
    public void updateServices() {
        setFilter(false, false, false);
    }

    public boolean isDepositEnabled() {
        return store().isAccessAccount();
    }

    public boolean isDepositAllowed() {
        return store().isAccessAccount();
    }

    public boolean hasDepositService() {
        return store().isAccessAccount();
    }

    public boolean isCardEnabled() {
        return store().isAccessBankCard();
    }

    public boolean isCardAllowed() {
        return store().isAccessBankCard();
    }

    public boolean hasCardService() {
        return store().isAccessBankCard();
    }

    public boolean isPaymentCardEnabled() {
        return store().isAccessShetabCard();
    }

    public boolean isShetabCardAllowed() {
        return store().isAccessShetabCard();
    }

    /**
     * Cards are loaded synchronously, so there is never a load in progress.
     */
    public boolean isLoading() {
        return false;
    }

    /**
     * Nothing locks card editing.
     */
    public boolean isEditLocked() {
        return false;
    }

    // ---- the filtered view ----

    public List<AccountCard> getFilteredAccountCards() {
        List<AccountCard> cards = new ArrayList<>();
        for (int i = 0; i < store().getFilteredAccountSize(); i++)
            cards.add(store().getFilteredAccount(i));
        return cards;
    }

    public List<AccountCard> getCards() {
        return getFilteredAccountCards();
    }

    public int getCount() {
        return store().getFilteredAccountSize();
    }

    public int count() {
        return getCount();
    }

    public int getCardCount() {
        return getCount();
    }

    public int getAccountCount() {
        return getCount();
    }

    public int getAccountCardCount() {
        return getCount();
    }

    public int getSourceCount() {
        return getCount();
    }

    public boolean isEmpty() {
        return store().isFilteredAccountsEmpty();
    }

    public boolean hasNoAccount() {
        return isEmpty();
    }

    public AccountCard getFilteredAccountCard(int position) {
        return store().getFilteredAccount(position);
    }

    public AccountCard getCardAt(int position) {
        return store().getFilteredAccount(position);
    }

    public AccountCard getAccountCardAt(int position) {
        return store().getFilteredAccount(position);
    }

    public AccountCard getCard(int position) {
        return store().getFilteredAccount(position);
    }

    public AccountCard getAccountCard(int position) {
        return store().getFilteredAccount(position);
    }

    public AccountCard getAccount(int position) {
        return store().getFilteredAccount(position);
    }

    public AccountCard accountAt(int position) {
        return store().getFilteredAccount(position);
    }

    public int getPositionById(long id) {
        return store().getFilterAccountPositionById(id);
    }

    /**
     * Replaces the card in the filtered view only; nothing is saved.
     */
    public void notifyCardUpdated(AccountCard accountCard) {
        if (store().getAccountPositionById(accountCard.getId()) < 0) return;
        for (int i = 0; i < store().getFilteredAccountSize(); i++) {
            if (store().getFilteredAccount(i).getId().equals(accountCard.getId())) {
                store().updateFilterAccount(i, accountCard);
                return;
            }
        }
    }

    // ---- every card ----

    public ArrayList<AccountCard> getAccountCards() {
        return store().getAccountCards();
    }

    public List<AccountCard> getAllCards() {
        return store().getAccountCards();
    }

    public List<AccountCard> getAllAccountCards() {
        return store().getAccountCards();
    }

    public List<AccountCard> getAccounts() {
        return store().getAccountCards();
    }

    public boolean hasAccounts() {
        return !store().isAccountsEmpty();
    }

    public boolean isRegistered() {
        return hasAccounts();
    }

    /**
     * The cards that have a deposit number.
     */
    public List<AccountCard> getDepositCards() {
        List<AccountCard> deposits = new ArrayList<>();
        for (AccountCard card : store().getAccountCards()) {
            if (card.getDepositNumber() != null && !card.getDepositNumber().isEmpty())
                deposits.add(card);
        }
        return deposits;
    }

    public List<AccountCard> getDepositAccountCards() {
        return getDepositCards();
    }

    public List<String> getDepositNumbers() {
        List<String> numbers = new ArrayList<>();
        for (AccountCard card : getDepositCards())
            numbers.add(card.getDepositNumber());
        return numbers;
    }

    public List<String> getAllDeposits() {
        return getDepositNumbers();
    }

    public String getPan() {
        AccountCard card = getCurrentAccount();
        return card == null ? null : card.getPan();
    }

    public String getDefaultPan() {
        return getPan();
    }

    // ---- look-ups ----

    public AccountCard getAccountCard(Long id) {
        return id == null ? null : store().getAccount(id.longValue());
    }

    public AccountCard getAccountCard(String depositOrPan) {
        return store().getAccountByDepositOrPan(depositOrPan);
    }

    public AccountCard getAccountById(Long id) {
        return getAccountCard(id);
    }

    public AccountCard findAccountById(Long id) {
        return getAccountCard(id);
    }

    public AccountCard getCard(Long id) {
        return getAccountCard(id);
    }

    public AccountCard getCard(String depositNumber) {
        return store().getAccountByDepositNumber(depositNumber);
    }

    public AccountCard findByDepositNumber(String depositNumber) {
        return store().getAccountByDepositNumber(depositNumber);
    }

    public AccountCard getCardByDepositNumber(String depositNumber) {
        return store().getAccountByDepositNumber(depositNumber);
    }

    public AccountCard findAccountCardByNumber(String depositNumber) {
        return store().getAccountByDepositNumber(depositNumber);
    }

    public AccountCard getCardByNumber(String depositNumber) {
        return store().getAccountByDepositNumber(depositNumber);
    }

    public AccountCard findAccount(String depositOrPan) {
        return store().getAccountByDepositOrPan(depositOrPan);
    }

    public AccountCard findAccountCard(String depositOrPan) {
        return store().getAccountByDepositOrPan(depositOrPan);
    }

    public AccountCard findCardByNumber(String depositOrPan) {
        return store().getAccountByDepositOrPan(depositOrPan);
    }

    public AccountCard getCardByPan(String pan) {
        for (AccountCard card : store().getAccountCards()) {
            if (pan != null && pan.equals(card.getPan())) return card;
        }
        return null;
    }

    // ---- changes, saved at once ----

    public AccountCard addCard(AccountCard accountCard) {
        store().addAccount(accountCard);
        return accountCard;
    }

    public void addAccount(AccountCard accountCard) {
        store().addAccount(accountCard);
    }

    public void addAccountCard(AccountCard accountCard) {
        store().addAccount(accountCard);
    }

    /**
     * Saves the card and puts it in place of the in-memory card with the same id.
     */
    public void updateCard(AccountCard accountCard) {
        int position = store().getAccountPositionById(accountCard.getId());
        if (position >= 0)
            store().setAccount(position, accountCard);
        else
            AppDataSource.getInstance().saveAccountCard(accountCard);
    }

    public void refreshCard(AccountCard accountCard) {
        updateCard(accountCard);
    }

    public void updateCardBalance(AccountCard accountCard) {
        updateCard(accountCard);
    }

    public void saveCard(AccountCard accountCard) {
        AppDataSource.getInstance().saveAccountCard(accountCard);
    }

    public void saveAll() {
        for (AccountCard card : store().getAccountCards())
            AppDataSource.getInstance().saveAccountCard(card);
    }

    public void removeCard(AccountCard accountCard) {
        store().deleteAccountCard(accountCard);
    }

    public void deleteCard(AccountCard accountCard) {
        store().deleteAccountCard(accountCard);
    }

    public void removeAccountCard(AccountCard accountCard) {
        store().deleteAccountCard(accountCard);
    }

    /**
     * Deletes every card, stored and in memory.
     */
    public void clearAll() {
        store().deleteAllAccount();
    }

    public void clear() {
        clearAll();
    }

    public void clearAccounts() {
        clearAll();
    }

    /**
     * Reloads the cards from storage, after the stored documents changed underneath.
     */
    public void reset() {
        store().loadAllAccount();
    }
}

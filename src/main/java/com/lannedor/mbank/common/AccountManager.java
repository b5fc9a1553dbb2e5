/*
 * Keeps the app's account and card records in an in-memory list loaded from AppDataSource, plus a
 * second list that filterList fills with the cards matching the requested kinds, which the
 * position-based "filtered" methods read. Adding, replacing and deleting write through to
 * AppDataSource, while the reorder methods and updateFilterAccount change memory only. The
 * filtered list is not rebuilt when the main list changes, so filterList must be called again
 * after loadAllAccount or a delete to keep the two in step. getInstance lazily creates one shared
 * instance, though the public constructor allows others.
 */
package com.lannedor.mbank.common;

import com.lannedor.mbank.AppDataSource;
import com.lannedor.mbank.databaseModel.AccountCard;
import com.lannedor.mbank.enums.DepositType;
import unnamed.SettingManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class AccountManager {

    private static AccountManager instance;
    /**
     * Flags from the most recent filterList call, read back through the isAccess getters; all are
     * false until filterList first runs.
     */
    private boolean accessAccount = false;

    private boolean accessBankCard = false;
    private boolean accessShetabCard = false;

    /**
     * Main list, in display order; getAccountCards hands out this same list object, so changes
     * made by callers show up here.
     */
    private ArrayList<AccountCard> accountCards;
    /**
     * Filled by filterList with the same card objects as the main list, so indexOf on one list
     * finds entries of the other.
     */
    private ArrayList<AccountCard> filteredAccountCards;

    public AccountManager() {
        this.accountCards = new ArrayList<>();
        this.filteredAccountCards = new ArrayList<>();
    }

    public static AccountManager getInstance() {
        if (instance == null)
            instance = new AccountManager();

        return instance;
    }

    public ArrayList<AccountCard> getAccountCards() {
        return accountCards;
    }

    public void filterList(boolean accessAccount, boolean accessBankCard, boolean accessShetabCard) {
        filterList(accessAccount, false, accessBankCard, accessShetabCard);
    }

    public void filterList(boolean accessAccount, boolean accessJariAccount, boolean accessBankCard, boolean accessShetabCard) {

        this.accessAccount = accessAccount;
        this.accessBankCard = accessBankCard;
        this.accessShetabCard = accessShetabCard;

        // The stored flag is cleared while SettingManager is waiting for a username; the loop
        // below still tests the parameter, so only isAccessAccount sees the change.
        this.accessAccount = accessAccount ? !SettingManager.getInstance().isWaitingForUsername() : accessAccount;

        filteredAccountCards.clear();

        // Each card is added at most once, by the first branch whose condition holds. With
        // accessAccount, accessJariAccount and accessBankCard all true, a deposit-only card of
        // another deposit type enters the first branch, fails the JARI check and is skipped, even
        // if it also has a bank card. accessJariAccount alone adds nothing, since the first branch
        // also needs accessAccount.
        if (accessAccount || accessJariAccount || accessBankCard || accessShetabCard) {
            for (AccountCard accountCard : accountCards) {
                if (accessAccount && accountCard.isOnlyDepositAvailable()) {
                    if (accessJariAccount) {
                        if (DepositType.JARI_ACCOUNT.equals(accountCard.getDepositTypeEnum()))
                            filteredAccountCards.add(accountCard);
                    } else
                        filteredAccountCards.add(accountCard);

                } else if (accessBankCard && accountCard.isBankCardAvailable()) {
                    filteredAccountCards.add(accountCard);

                } else if (accessShetabCard && accountCard.isShetabCard()) {
                    filteredAccountCards.add(accountCard);
                }
            }
        } else {
            // With no kind requested, all flags are reported as true and the filtered list becomes
            // a fresh copy of every card.
            this.accessAccount = true;
            this.accessBankCard = true;
            this.accessShetabCard = true;
            filteredAccountCards = new ArrayList<>(accountCards);
        }
    }

    public void loadAllAccount() {
        // Clears and refills rather than replacing the list object, so references obtained from
        // getAccountCards stay current.
        accountCards.clear();
        accountCards.addAll(AppDataSource.getInstance().getAllAccountCard());
    }

    public AccountCard getAccount(int position) {
        // Throws IndexOutOfBoundsException for a position outside the main list.
        return accountCards.get(position);
    }

    public AccountCard getAccount(long id) {
        for (AccountCard accountCard : accountCards) {
            if (accountCard.getId() == id)
                return accountCard;
        }

        return null;
    }

    public AccountCard getAccountByDepositOrPan(String depositOrPan) {
        // A value holding a hyphen is matched against deposit numbers, any other against PANs; a
        // null argument throws here.
        boolean isCard = !depositOrPan.contains("-");

        for (AccountCard accountCard : accountCards) {
            if ((isCard ? accountCard.getPan() : accountCard.getDepositNumber()).equals(depositOrPan)) {
                return accountCard;
            }
        }

        return null;
    }

    public AccountCard getFilteredAccount(int position) {
        if (filteredAccountCards != null && !filteredAccountCards.isEmpty()) {
            // Positions at or past the end fall back to the first filtered card instead of
            // throwing; an empty list gives null.
            if (position >= filteredAccountCards.size())
                return filteredAccountCards.get(0);
            else
                return filteredAccountCards.get(position);
        } else
            return null;
    }

    public AccountCard getAccountByDepositNumber(String depositNumber) {
        for (AccountCard accountCard : accountCards) {
            // Cards without a deposit number are skipped, so a null argument never matches.
            if (accountCard.getDepositNumber() != null && accountCard.getDepositNumber().equals(depositNumber)) {
                return accountCard;
            }
        }

        return null;
    }

    public void addAccount(AccountCard accountCard) {
        // New cards go to the front of the list before being saved.
        accountCards.add(0, accountCard);
        AppDataSource.getInstance().saveAccountCard(accountCard);
    }

    public void setAccount(AccountCard accountCard) {
        // indexOf compares with equals; a card not in the list gives -1 and the set below throws.
        setAccount(accountCards.indexOf(accountCard), accountCard);
    }

    public void setAccount(int position, AccountCard accountCard) {
        accountCards.set(position, accountCard);
        AppDataSource.getInstance().saveAccountCard(accountCard);
    }

    public void updateFilterAccount(AccountCard accountCard) {
        updateFilterAccount(filteredAccountCards.indexOf(accountCard), accountCard);
    }

    public void updateFilterAccount(int position, AccountCard accountCard) {
        // Changes the filtered list only; nothing is saved and the main list keeps its entry.
        filteredAccountCards.set(position, accountCard);
    }

    public void deleteAccountCard(int position) {
        deleteAccountCard(accountCards.get(position));
    }

    public void deleteAccountCard(AccountCard accountCard) {
        // Storage is deleted first; the in-memory removal then drops the first equal entry.
        AppDataSource.getInstance().deleteAccountCard(accountCard);
        accountCards.remove(accountCard);
    }

    public void deleteAllAccount() {
        AppDataSource.getInstance().deleteAllAccountCard();
        accountCards.clear();
    }

    public int findIndexOfFilteredIndex(int filteredAccountIndex) {
        // Maps a filtered position to the main-list position of the same card, or -1 if that card
        // has since been removed.
        return accountCards.indexOf(filteredAccountCards.get(filteredAccountIndex));
    }

    public void deleteUnManualAccounts() {
        Iterator<AccountCard> iterator = accountCards.iterator();
        while (iterator.hasNext()) {
            AccountCard accountCard = iterator.next();
            if (!accountCard.isManual()) {
                AppDataSource.getInstance().deleteAccountCard(accountCard);
                // Removing through the iterator keeps the loop valid; removing from the list
                // directly would throw ConcurrentModificationException.
                iterator.remove();
            }
        }
    }

    public boolean isAccountsEmpty() {
        return accountCards.isEmpty();
    }

    public boolean isFilteredAccountsEmpty() {
        return filteredAccountCards.isEmpty();
    }

    public boolean isJariAccountExist() {
        for (AccountCard accountCard : accountCards) {
            if (DepositType.JARI_ACCOUNT.equals(accountCard.getDepositTypeEnum())) {
                return true;
            }
        }

        return false;
    }

    public int getAccountSize() {
        return accountCards.size();
    }

    public int getFilteredAccountSize() {
        return filteredAccountCards.size();
    }

    public int getAccountPositionById(long id) {
        for (int i = 0; i < accountCards.size(); i++) {
            if (accountCards.get(i).getId() == id)
                return i;
        }

        // Not found gives -2, unlike getFilterAccountPositionById.
        return -2;
    }

    public int getFilterAccountPositionById(long id) {
        for (int i = 0; i < filteredAccountCards.size(); i++) {
            if (filteredAccountCards.get(i).getId() == id)
                return i;
        }

        // Not found gives 0, which cannot be told apart from a match at the first position.
        return 0;
    }

    /**
     * Moves the card one step toward the end: its order goes up, the next card's goes down, and
     * the two swap places, e.g. position 2 of 5 trades with 3. The last position is left alone,
     * and nothing is saved to AppDataSource.
     */
    public void increaseOrder(int position) {
        if (position != accountCards.size() - 1) {
            accountCards.get(position).increaseOrder();

            if (position < accountCards.size() - 1)
                accountCards.get(position + 1).decreaseOrder();

            Collections.swap(accountCards, position, position + 1);
        }
    }

    /**
     * Moves the card one step toward the front, lowering its order and raising the previous
     * card's; position 0 is left alone.
     */
    public void decreaseOrder(int position) {
        if (position != 0) {
            accountCards.get(position).decreaseOrder();

            if (position > 0)
                accountCards.get(position - 1).increaseOrder();

            Collections.swap(accountCards, position - 1, position);
        }
    }

    public void setAccountOrder(int accountCurrentPosition, int accountNewPosition) {

        AppLog.logI("setAccountOrder", "accountCurrentPosition " + accountCurrentPosition + " accountNewPosition" + accountNewPosition);

        // Callers pass 1-based positions.
        accountCurrentPosition -= 1;
        accountNewPosition -= 1;

        if (accountCurrentPosition >= 0 && accountNewPosition <= accountCards.size() - 1) {
            // Only the two cards trade places; those between keep theirs. With four cards,
            // arguments 1 and 3 swap indices 0 and 2.
            Collections.swap(accountCards, accountCurrentPosition, accountNewPosition);

            // Orders are then renumbered from size down to 1, so four cards get 4, 3, 2, 1 and the
            // first card holds the highest order.
            for (int i = 0; i < accountCards.size(); i++)
                accountCards.get(i).setOrder(accountCards.size() - i);

        }
    }

    public ArrayList<AccountCard> getJariAccounts() {
        // A new list on each call; changing it does not touch the main list.
        ArrayList<AccountCard> jariAccounts = new ArrayList<>();

        for (AccountCard accountCard : accountCards) {
            if (DepositType.JARI_ACCOUNT.equals(accountCard.getDepositTypeEnum())) {
                jariAccounts.add(accountCard);
            }
        }

        return jariAccounts;
    }

    public boolean isCardExist(String pan) {
        boolean isCardExist = false;

        // A null or empty PAN is reported as not existing without scanning.
        if (pan != null && !pan.isEmpty()) {
            for (AccountCard accountCard : accountCards) {
                if (pan.equals(accountCard.getPan())) {
                    isCardExist = true;
                    break;
                }
            }
        }

        return isCardExist;
    }

    /**
     * True when no card offers a deposit or bank card, including when the list is empty.
     */
    public boolean isOnlyShetabCardAvailable() {
        for (AccountCard accountCard : accountCards) {
            if (accountCard.isOnlyDepositAvailable() || accountCard.isBankCardAvailable())
                return false;
        }

        return true;
    }


    public boolean isAccessAccount() {
        return accessAccount;
    }

    public boolean isAccessBankCard() {
        return accessBankCard;
    }

    public boolean isAccessShetabCard() {
        return accessShetabCard;
    }
}

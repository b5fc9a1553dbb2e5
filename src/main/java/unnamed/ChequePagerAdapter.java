/*
 * Supplies the cheque pages of a tabbed pager. Position 0 builds transfer-cheque management and
 * every other position builds cheque-book management, with titles taken from string resources.
 * Creating a page also records the listener the new fragment exposes. The two getters therefore
 * return the listener of the most recently created page of each kind, or null before one exists.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.lannedor.mbank.fragment.ChequeBookManagementFragment;
import com.lannedor.mbank.fragment.TransferChequeManagementFragment;
import com.lannedor.mbank.sina.R;

public class ChequePagerAdapter extends FragmentStatePagerAdapter {

    public Context context;
    public int count;
    public ChequeBookManagementListener chequeBookModel;
    public ChequeListener transferChequeModel;

    public ChequePagerAdapter(FragmentManager fm, Context context, int count) {
        super(fm);
        this.context = context;
        // The caller fixes the page count; positions past 1 still build cheque-book pages.
        this.count = count;
    }

    public ChequeBookManagementListener getChequeBookModel() {
        return chequeBookModel;
    }

    public ChequeListener getTransferChequeModel() {
        return transferChequeModel;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Fragment getItem(int position) {
            if (position == 0) {
                TransferChequeManagementFragment transferChequeFragment = new TransferChequeManagementFragment();
                // Overwritten each time the pager recreates this page, so the getter returns the
                // newest listener.
                transferChequeModel = transferChequeFragment.getChequeListener();
                transferChequeFragment.setArguments(new Bundle());
                return transferChequeFragment;
            } else {
                ChequeBookManagementFragment chequeBookFragment = new ChequeBookManagementFragment();
                chequeBookModel = chequeBookFragment.createListener();
                chequeBookFragment.setArguments(new Bundle());
                return chequeBookFragment;
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Any other position falls back to the transfer-cheque title.
        switch (position) {
            case 0:
                return context.getString(R.string.transfer_cheque);

            case 1:
                return context.getString(R.string.cheque_book);

            default:
                return context.getString(R.string.transfer_cheque);
        }
    }
}

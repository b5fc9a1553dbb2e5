/*
 * A page fragment that also listens for account view changes. Every hook is left empty: no views
 * are bound, the title resource is 0, and the title and footer text are null.
 */
package com.lannedor.mbank.fragment;

import com.lannedor.mbank.component.AppPageFragment;
import com.lannedor.mbank.interfaces.AccountViewListener;

public class BasePaymentConfirmation extends AppPageFragment implements AccountViewListener {
    @Override
    protected void bindViews() {

    }

    @Override
    public void onViewChanged(int fragmentID, boolean deposit) {

    }

    @Override
    public int getTitleResId() {
        return 0;
    }

    @Override
    public CharSequence getTitleText() {
        return null;
    }

    @Override
    public CharSequence getFooterText() {
        return null;
    }
}

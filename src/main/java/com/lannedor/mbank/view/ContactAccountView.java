/*
 * Shows one saved contact account as a name line and a number line for a PeopleDetailFragment. The
 * fragment constructor chains to the plain Context constructor and stores the context and entity.
 * It then inflates the layout, finds the two text views, and fills them in bindData according to
 * the account type.
 */
package com.lannedor.mbank.view;

import android.content.Context;
import android.widget.LinearLayout;

import com.lannedor.mbank.databaseModel.PeopleEntities;
import com.lannedor.mbank.sina.R;

import unnamed.MoneyFormatter;
import unnamed.PeopleDetailFragment;

public class ContactAccountView extends LinearLayout {

    public Context context;
    public PeopleEntities peopleEntities;
    public CustomTextView nameTextView;
    public CustomTextView numberTextView;

    public ContactAccountView(PeopleDetailFragment contactAccountListFragment, PeopleEntities peopleEntity) {
        this(contactAccountListFragment.getFragmentContext());
        context = contactAccountListFragment.getFragmentContext();
        peopleEntities = peopleEntity;

        initView();
    }

    /**
     * This constructor sets neither context nor entity and does not inflate the layout.
     */
    public ContactAccountView(Context context) {
        super(context);
    }

    private String getCardNumber() {
        StringBuilder builder = new StringBuilder(peopleEntities.getNumber());
        if (builder.length() > 4) {
            builder.insert(4, " ");
        }
        if (builder.length() > 9) {
            builder.insert(9, " ");
        }
        if (builder.length() > 14) {
            builder.insert(14, " ");
        }
        return builder.toString();
    }

    public final void initView(){
        inflate(context, R.layout.contact_account_view, this);

        findViews();

        setupExtras();

        bindData();
    }

    public final void setupExtras() {

    }

    public final void bindData(){
        String number = "";
        nameTextView.setText(peopleEntities.getTitle());
        // Account types with no case below leave the number line empty.
        switch (peopleEntities.getType()){
            case CARD: {
                number = MoneyFormatter.formatCardNumber(peopleEntities.getNumber());
                break;
            }
            case IBAN: {
                // IBANs are shown with an IR prefix, which is added only when the stored number
                // lacks it.
                number = peopleEntities.getNumber().startsWith("IR")? peopleEntities.getNumber() : "IR" + peopleEntities.getNumber();
                break;
            }
            case DEPOSIT: {
                number = peopleEntities.getNumber();
                break;
            }
            case LOAN_NUMBER: {
                number = peopleEntities.getNumber();
                // Loan entries replace the name set above with the loan_title pattern, with the
                // title filled into it.
                nameTextView.setText(String.format(context.getString(R.string.loan_title), peopleEntities.getTitle()));
                break;
            }
            case PHONE_NUMBER: {
                number = peopleEntities.getNumber();
                break;
            }
            case CARD_SHETAB: {
                // Cards of other banks get the same card formatting as CARD.
                number = MoneyFormatter.formatCardNumber(peopleEntities.getNumber());
                break;
            }
        }
        numberTextView.setText(number);
    }

    public final void findViews() {
        nameTextView = findViewById(R.id.account_name_text_view);
        numberTextView = findViewById(R.id.account_number_text_view);
    }

    /**
     * Only valid for a saved entity: the id is unboxed to long, so a null id throws.
     */
    public long getAccountId(){
        return peopleEntities.getId();
    }


}

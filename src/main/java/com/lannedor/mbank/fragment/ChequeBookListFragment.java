/*
 * Shows one cheque book: its number, issue date, page count and a row for each sheet status that
 * has any sheets. The book has to be given through setChequeBook before the view is created; with
 * none, the view stays as inflated. Placeholder numbers swap the details for a message and keep
 * the page count hidden. For a real book, eight status counts are read from TransactionRepository
 * by book number, and each non-zero one becomes a row inflated into statusContainer, in a fixed
 * order.
 */
package com.lannedor.mbank.fragment;

import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannedor.mbank.R;
import com.lannedor.mbank.databaseModel.ChequeBookList;
import com.lannedor.mbank.enums.TimeShowType;
import com.lannedor.mbank.view.CustomTextView;

import unnamed.TransactionRepository;
import unnamed.DateUtil;

public class ChequeBookListFragment extends BaseFragment {
    //Variable
    private ChequeBookList chequeBook;

    private RelativeLayout headerLayout;
    private CustomTextView numberText, issueDateText, pageCountText, pageCountLabel;
    private LinearLayoutCompat statusContainer;

    @Override
    protected void bindViews() {
        numberText = (CustomTextView) findViewById(R.id.fragment_cheque_number_text);
        issueDateText = (CustomTextView) findViewById(R.id.fragment_cheque_issue_date_text);

        headerLayout = (RelativeLayout) findViewById(R.id.fragment_cheque_header);
        pageCountText = (CustomTextView) findViewById(R.id.fragment_remaing_count_text);
        pageCountLabel = (CustomTextView) findViewById(R.id.fragment_remaing_count_label);
        statusContainer = (LinearLayoutCompat) findViewById(R.id.fragment_cheque_container);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cheque_book_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The body below uses the views from bindViews, so they need to be bound by the time
        // super.onViewCreated returns; without a book, nothing is filled in.
        if (chequeBook == null)
            return;

        // Hidden first so the placeholder branches, which return early, leave the page count
        // hidden.
        setCountVisible(false);

        long chequeBookNumber = chequeBook.getNumber();

        // -1 and -2 are placeholder numbers that show a message instead of a cheque book
        if (chequeBookNumber == -1) {
            numberText.setText(getString(R.string.text_account_cheque_in_chequebook_page));
            numberText.setVisibility(View.VISIBLE);
            issueDateText.setVisibility(View.GONE);
            return;
        }

        if (chequeBookNumber == -2) {
            numberText.setText(getString(R.string.text_account_cheque_book_available));
            numberText.setVisibility(View.VISIBLE);
            issueDateText.setVisibility(View.GONE);
            return;
        }

        // Only a real book shows its page count.
        setCountVisible(true);

        numberText.setText(String.valueOf(chequeBookNumber));

        // The issue date in short-date form is substituted into the resource's format string.
        issueDateText.setText(String.format(getString(R.string.text_account_cheque_issue_date),
                DateUtil.formatDate(chequeBook.getIssueDate(),
                        TimeShowType.SHORT_DATE)));

        pageCountText.setText(String.valueOf(chequeBook.getPageCount()));

        // Each status is counted by its own query on the book number; the status keys are plain
        // strings and have to match what the repository stores.
        int cashCount = TransactionRepository.getInstance().countChequeSheetsByBookAndStatus(chequeBookNumber, "CASH");
        int rejectCount = TransactionRepository.getInstance().countChequeSheetsByBookAndStatus(chequeBookNumber, "REJECT");
        int registerCount = TransactionRepository.getInstance().countChequeSheetsByBookAndStatus(chequeBookNumber, "REGISTER");
        int invalidCount = TransactionRepository.getInstance().countChequeSheetsByBookAndStatus(chequeBookNumber, "INVALID");
        int usedCount = TransactionRepository.getInstance().countChequeSheetsByBookAndStatus(chequeBookNumber, "USED");
        int returnCount = TransactionRepository.getInstance().countChequeSheetsByBookAndStatus(chequeBookNumber, "RETURN");
        int payCount = TransactionRepository.getInstance().countChequeSheetsByBookAndStatus(chequeBookNumber, "PAY");
        int holdCount = TransactionRepository.getInstance().countChequeSheetsByBookAndStatus(chequeBookNumber, "HOLD");

        // Rows appear in this order, and addStatusRow skips any status with zero sheets.
        addStatusRow(getString(R.string.status_cash), cashCount);
        addStatusRow(getString(R.string.status_reject), rejectCount);
        addStatusRow(getString(R.string.status_register), registerCount);
        addStatusRow(getString(R.string.status_invalid), invalidCount);
        addStatusRow(getString(R.string.status_to_used), usedCount);
        addStatusRow(getString(R.string.status_return), returnCount);
        addStatusRow(getString(R.string.status_pay), payCount);
        addStatusRow(getString(R.string.status_hold), holdCount);

    }

    public void setChequeBook(ChequeBookList chequeBook) {
        this.chequeBook = chequeBook;
    }

    private void addStatusRow(String status, int count) {
        // Zero counts add no row, so a book whose statuses all count zero shows an empty
        // container.
        if (count == 0)
            return;

        //add row
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_chequebook_status, statusContainer, false);

        TextView titleText = (TextView) view.findViewById(R.id.view_chequebook_status_title_text);
        TextView countText = (TextView) view.findViewById(R.id.view_chequebook_status_count_text);

        titleText.setText(status);
        // The count is followed by " :", e.g. 3 shows as "3 :".
        countText.setText(count + " :");
        statusContainer.addView(view);
    }

    /**
     * The label and its value are always toggled together.
     */
    public void setCountVisible(boolean isVisible) {
        if (isVisible) {
            pageCountText.setVisibility(View.VISIBLE);
            pageCountLabel.setVisibility(View.VISIBLE);
        } else {
            pageCountText.setVisibility(View.GONE);
            pageCountLabel.setVisibility(View.GONE);
        }
    }
}

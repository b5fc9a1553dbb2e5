/*
 * Shows up to five frequent top-up targets in one horizontal row and reports a tap together with
 * the latest saved purchases for that number. On construction it inflates its layout, binds the
 * list views, reads history rows from the SQLite file mbank_v1.db, and may put the user's own
 * number in front. It then creates the adapter, with a click handler that toggles one selection in
 * the shared items list. On a tap, the handler also queries the latest type 2 and type 7
 * transaction for the tapped number and passes them on to the FastChargeListener. Selection state
 * lives in the items' selected flags and in the selected field.
 */
package com.lannedor.mbank.view;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import androidx.recyclerview.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.LinearLayout;

import com.lannedor.mbank.MBankApplication;
import com.lannedor.mbank.R;
import com.lannedor.mbank.component.AppPageFragment;
import com.lannedor.mbank.fragment.chargeInternet.SimChargeInternetFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.Logger;
import com.lannedor.mbank.adapter.FastChargeRecyclerAdapter;
import unnamed.TopChargeItem;
import unnamed.ErrorLogger;
import unnamed.FastChargeListener;
import unnamed.ColorMapper;
import unnamed.ContactUtilsKt;
import com.lannedor.mbank.interfaces.FastChargeViewHolderListener;
import unnamed.SettingManager;

public class TopThreeChargeView extends LinearLayout {

    private Context mContext;
    private CustomRecycleView recyclerView;
    private FastChargeRecyclerAdapter adapter;
    private List<TopChargeItem> items;
    /**
     * Set in setupAdapter: true when no history item and no own-number item was loaded, false
     * otherwise.
     */
    public boolean empty = true;
    private FastChargeViewHolderListener itemClickListener;
    private AppPageFragment appPageFragment;
    private FastChargeListener fastChargeItemClickListener;
    /**
     * Holds whether the last tap left its item selected. It is passed to the listener and then
     * reset to false.
     */
    private boolean selected = false;
    private LinearLayout emptyView;

    public TopThreeChargeView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public TopThreeChargeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public TopThreeChargeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    /**
     * Takes only the fragment's context; the fragment itself is not stored.
     */
    public TopThreeChargeView(SimChargeInternetFragment fragment) {
        super(fragment.getContext());
        mContext = fragment.getContext();
        init();
    }

    public AppPageFragment getAppPageFragment() {
        return appPageFragment;
    }

    public void setAppPageFragment(AppPageFragment appPageFragment) {
        this.appPageFragment = appPageFragment;
    }

    public FastChargeListener getFastChargeItemClickListener() {
        return fastChargeItemClickListener;
    }

    public void setOnItemClickListener(FastChargeListener fastChargeItemClickListener) {
        this.fastChargeItemClickListener = fastChargeItemClickListener;
    }

    private void init() {
        // The layout must be inflated before bindViews can find its children, and both views must
        // be bound before history loading sets the adapter and the empty view's visibility.
        inflate(mContext, R.layout.top_three_charge_view, this);
        bindViews();
        getTopChargeHistory();
    }

    private void initItemClickListener() {
        // A FastChargeListener must be set with setOnItemClickListener before the first tap,
        // because the handler calls it without a check. Selection is updated first, so the
        // selected value passed along reflects this tap.
        itemClickListener = (position -> {
            Logger.debug("TopThreeCharge", "OnFastChargeItem Click position" + position);
            setItemSelection(position);
            final String phoneNumber = items.get(position).getPhoneNumber();
            fastChargeItemClickListener.onFastChargeItemClick(buildFastChargeItems(phoneNumber), phoneNumber, selected);
            selected = false;
        });

    }


    /**
     * Always returns two entries, type 2 first and type 7 second. Either entry may be null when
     * the number has no matching history.
     */
    private List<TopChargeItem> buildFastChargeItems(String phoneNumber) {
        List<TopChargeItem> items = new ArrayList<>();
        items.add(queryLatestItem(2, phoneNumber));
        items.add(queryLatestItem(7, phoneNumber));
        return items;
    }

    /**
     * Opens the database on each call and reads at most one row, because the query orders by ID
     * descending with LIMIT 1, so the loop body runs at most once. If no row matches, the empty
     * item keeps its default amount, and the method returns null.
     */
    private TopChargeItem queryLatestItem(int typeId, String phoneNumber) {

        String query = "SELECT `AMOUNT`,`DATA`,`TARGET`,`TARGET_NAME`,`TITLE`,`TYPE_ID` FROM " +
                "`TRANSACTION_HISTORY` WHERE " +
                "`TYPE_ID`=?" +
                " AND " +
                "`TARGET`=?" +
                " ORDER BY " +
                "`ID` DESC LIMIT 1";

        SQLiteDatabase db = mContext.openOrCreateDatabase("mbank_v1.db", Context.MODE_PRIVATE, null);
        TopChargeItem item = new TopChargeItem();
        if (db != null && db.isOpen()) {
            Cursor c = db.rawQuery(query, new String[]{String.valueOf(typeId), phoneNumber});
            if (c.moveToFirst()) {
                do {
                    String data = c.getString(c.getColumnIndex("DATA"));
                    item.setProductId(getProductId(data));
                    item.setVendorId(getVendorId(data));
                    item.setAmazing(isAmazing(data));
                    item.setOperator(getOperator(data));
                    item.setInternetTraffic(getInternetTraffic(data));
                    item.setOperatorSimType(getOperatorSimType(data));
                    item.setAmount(c.getLong(c.getColumnIndex("AMOUNT")));
                    item.setPhoneNumber(c.getString(c.getColumnIndex("TARGET")));
                    item.setName(ContactUtilsKt.getContactNameByNumber(item.getPhoneNumber(), MBankApplication.appContext));
                    item.setContactPhoto(ContactUtilsKt.getContactPhotoUri(ContactUtilsKt.findContactIdByNumber(item.getPhoneNumber(), MBankApplication.appContext), MBankApplication.appContext));

                    String note = "";
                    // Type id 2 maps to item type 1, with a note made of the title plus the amount
                    // and the rial label. For example, title "X" and amount 10000 give "X10000
                    // ریال". Type id 7 maps to item type 2, with the title alone.
                    if (c.getInt(c.getColumnIndex("TYPE_ID")) == 2) {
                        item.setType(1);
                        note = c.getString(c.getColumnIndex("TITLE")) + c.getString(c.getColumnIndex("AMOUNT")) + " ریال";
                    } else if (c.getInt(c.getColumnIndex("TYPE_ID")) == 7) {
                        item.setType(2);
                        note = c.getString(c.getColumnIndex("TITLE"));
                    }

                    item.setNote(note);
                } while (c.moveToNext());
            }
            try {
                c.close();
            } catch (Exception e) {
                Log.e("cursor error", "executeQuery: " + e);
            }
            db.close();
        }

        // A stored amount of 0 is treated the same as no row, so such a transaction also yields
        // null.
        return item.getAmount() == 0 ? null : item;
    }


    /**
     * Resets every flag and the selected field, then rebinds the adapter so all rows redraw
     * unselected.
     */
    public void clearSelection() {
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setSelected(false);
        }
        this.selected = false;
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns an empty string when nothing is selected; at most one item is selected, because
     * setItemSelection clears the others.
     */
    public String getSelectedPhoneNumber() {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isSelected())
                return items.get(i).getPhoneNumber();
        }
        return "";
    }

    /**
     * Clears all other items, then flips the tapped one. Tapping an unselected item selects it and
     * sets selected to true; tapping the same item again unselects it and sets selected to false.
     */
    private void setItemSelection(int position) {
        for (int i = 0; i < items.size(); i++) {
            if (i != position)
                items.get(i).setSelected(false);
        }
        selected = false;

        // toggle
        if (!items.get(position).isSelected()) {
            items.get(position).setSelected((true));
            selected = true;
        } else {
            items.get(position).setSelected(false);
            selected = false;
        }

        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    private void getTopChargeHistory() {
        items = new ArrayList<>();

        // The inner query takes the 30 newest DONE transactions of type 2 or 7 that have a
        // non-empty target. The outer query groups them by target and keeps the five targets with
        // the highest count. For example, if number A appears 12 times and B 8 times, A comes
        // first. The other columns come from one of that target's rows.
        String query = "SELECT `AMOUNT`,`DATA`,`TARGET`,`TARGET_NAME`,`TITLE`,`TYPE_ID`,COUNT(`ID`) AS 'C' FROM " +
                "(SELECT * FROM 'TRANSACTION_HISTORY'   where (TYPE_ID=2 OR TYPE_ID=7) AND STATUS='DONE' AND TARGET IS NOT NULL AND TARGET <> '' ORDER BY DATE DESC LIMIT 30)  GROUP BY `TARGET` ORDER BY C DESC LIMIT 5";

        loadHistory(query);

        setupRecyclerView();
    }

    private void setupRecyclerView() {
        // Uses one span in horizontal orientation, so all items sit in a single scrolling row.
        RtlGridLayoutManager layoutManager = new RtlGridLayoutManager(mContext, 1, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(null);
        setupAdapter();
    }

    private void setupAdapter() {
        // The click handler must exist before the adapter is built, because the adapter receives
        // it in its constructor.
        initItemClickListener();
        adapter = new FastChargeRecyclerAdapter(mContext, items, itemClickListener);
        recyclerView.setAdapter(adapter);
        // The empty view is hidden when there are no items and shown otherwise.
        if (items.isEmpty()) {
            emptyView.setVisibility(GONE);
            empty = true;
        } else {
            emptyView.setVisibility(VISIBLE);
            empty = false;
        }
    }

    private void bindViews() {
        this.recyclerView = (CustomRecycleView) findViewById(R.id.recyclerView);
        this.emptyView = (LinearLayout) findViewById(R.id.emptyView);
    }

    /**
     * Unlike queryLatestItem, this fills items in place, and it appends the amount to the note for
     * type 7 too.
     */
    private void loadHistory(String query) {
        SQLiteDatabase db = mContext.openOrCreateDatabase("mbank_v1.db", Context.MODE_PRIVATE, null);
        if (db != null && db.isOpen()) {
            Cursor cursor = db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    TopChargeItem item = new TopChargeItem();
                    String data = cursor.getString(cursor.getColumnIndex("DATA"));
                    item.setProductId(getProductId(data));
                    item.setVendorId(getVendorId(data));
                    item.setAmazing(isAmazing(data));
                    item.setOperator(getOperator(data));
                    item.setAmount(cursor.getLong(cursor.getColumnIndex("AMOUNT")));
                    item.setPhoneNumber(cursor.getString(cursor.getColumnIndex("TARGET")));
                    item.setName(ContactUtilsKt.getContactNameByNumber(item.getPhoneNumber(), MBankApplication.appContext));
                    item.setContactPhoto(ContactUtilsKt.getContactPhotoUri(ContactUtilsKt.findContactIdByNumber(item.getPhoneNumber(), MBankApplication.appContext), MBankApplication.appContext));

                    String note = "";
                    if (cursor.getInt(cursor.getColumnIndex("TYPE_ID")) == 2) {
                        item.setType(1);
                        note = cursor.getString(cursor.getColumnIndex("TITLE")) + cursor.getString(cursor.getColumnIndex("AMOUNT")) + " ریال";
                    } else if (cursor.getInt(cursor.getColumnIndex("TYPE_ID")) == 7) {
                        item.setType(2);
                        note = cursor.getString(cursor.getColumnIndex("TITLE")) + cursor.getString(cursor.getColumnIndex("AMOUNT")) + " ریال";
                    }

                    item.setNote(note);

                    items.add(item);
                } while (cursor.moveToNext());
            }

            // put the user's own number first when it is not among the recent targets
            if (items.size() < 5 && !containsCurrentNumber()) {
                addCurrentNumberItem();
            }

            try {
                cursor.close();
            } catch (Exception e) {
                Log.e("cursor error", "executeQuery: " + e);
            }
            db.close();
        }
    }

    /**
     * Builds a type 3 item with amount 0 and empty product and vendor ids. The operator is derived
     * from the normalized form of the number returned by getPinNumber.
     */
    private void addCurrentNumberItem() {
        TopChargeItem item = new TopChargeItem();
        final String phoneNumber = SettingManager.getInstance().getPinNumber();
        item.setProductId("");
        item.setVendorId("");
        item.setAmazing(false);
        item.setOperator(ColorMapper.getOperatorName(ColorMapper.getOperatorNameByNumber(ContactUtilsKt.normalizePhoneNumber(phoneNumber), 1)));
        item.setAmount(0);
        item.setPhoneNumber(phoneNumber);
        item.setName(ContactUtilsKt.getContactNameByNumber(item.getPhoneNumber(), MBankApplication.appContext));
        item.setContactPhoto(ContactUtilsKt.getContactPhotoUri(ContactUtilsKt.findContactIdByNumber(item.getPhoneNumber(), MBankApplication.appContext), MBankApplication.appContext));
        item.setType(3);
        item.setNote("");
        insertItem(item);

    }

    /**
     * Replaces the items field with a new list rather than changing the old one. This must happen
     * before setupAdapter hands items to the adapter, or the adapter would keep the old list.
     */
    private void insertItem(TopChargeItem item){
        List<TopChargeItem> newList = new ArrayList<>();
        newList.add(item);
        // Inserts the old items at index 1, after the single new element, so the new item ends up
        // first.
        newList.addAll(1,items);
        this.items = newList;
    }

    private boolean containsCurrentNumber() {
        for (TopChargeItem item : items) {
            // Compares exact strings with no normalizing, so the same number stored in another
            // format does not count as present.
            if (item.getPhoneNumber().equals(SettingManager.getInstance().getPinNumber())) {
                return true;
            }
        }
        return false;
    }


    /**
     * When data is not valid JSON, parseJson returns an empty object, so getString throws, and the
     * method logs the error and returns null. The same holds when the key is missing.
     */
    public String getProductId(String data) {
        try {
            JSONObject jsonObject = parseJson(data);
            return jsonObject.getString("product_id");
        } catch (JSONException e) {
            ErrorLogger.log(e);
            return null;
        }
    }

    public String getVendorId(String data) {
        try {
            JSONObject jsonObject = parseJson(data);
            return jsonObject.getString("vendor_id");
        } catch (JSONException e) {
            ErrorLogger.log(e);
            return null;
        }
    }

    /**
     * Never returns null. Bad input gives an empty object, so callers only see a missing key.
     */
    public JSONObject parseJson(String data) {
        try {
            return new JSONObject(data);
        } catch (JSONException e) {
            ErrorLogger.log(e);
            return new JSONObject();
        }
    }

    public String getOperator(String data) {
        try {
            JSONObject jsonObject = parseJson(data);
            return jsonObject.getString("Operator");
        } catch (JSONException e) {
            ErrorLogger.log(e);
            return null;
        }
    }

    public boolean isAmazing(String data) {
        try {
            JSONObject jsonObject = parseJson(data);
            return jsonObject.getBoolean("is_amazing");
        } catch (JSONException e) {
            ErrorLogger.log(e);
            return false;
        }
    }

    /**
     * Returns an empty string, not null, when the key is missing or the data is not valid JSON.
     */
    public String getOperatorSimType(String data) {
        try {
            JSONObject jsonObject = parseJson(data);
            return jsonObject.getString("Operator_sim_type");
        } catch (JSONException e) {
            ErrorLogger.log(e);
            return "";
        }
    }

    /**
     * Returns an empty string on failure, like getOperatorSimType.
     */
    public String getInternetTraffic(String data) {
        try {
            JSONObject jsonObject = parseJson(data);
            return jsonObject.getString("internet_traffic");
        } catch (JSONException e) {
            ErrorLogger.log(e);
            return "";
        }
    }
}

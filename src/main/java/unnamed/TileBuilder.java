package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.lannedor.mbank.fragment.CartableFragment;
import com.lannedor.mbank.fragment.UsefulLinksFragment;
import com.lannedor.mbank.enums.TileItemType;
import com.lannedor.mbank.sina.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the tile lists for the main and home screens. Each optional tile is gated by a boolean
 * resource or a ChargeStatus flag, and its stored state is read from PreferenceStore under the
 * same string that is used as its tag.
 */
public class TileBuilder {

    public static TileBuilder instance;

    public static int version = 1 ;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static TileBuilder getInstance() {

        if (instance == null)
            instance = new TileBuilder();
        return instance;
    }

    /**
     * Returns tiles in the order they are added. The people and bill tiles are appended whatever
     * the flags, so the list always holds at least two items and always ends with those two.
     */
    public List<TileItem> createMainTiles(Context context) {
        List<TileItem> tileItems = new ArrayList<>();
        // Resource flags are read on every call, so each new list reflects the current
        // configuration values.
        if (context.getResources().getBoolean(R.bool.transfer_money_enable)) {
            TileItem tileItem = new TileItem();
            tileItem.setId(1003);
            tileItem.setIcon(R.drawable.money_transfer);
            tileItem.setTitle(context.getString(R.string.money_transfer_title));
            // The preference key and the tag are the same string. Renaming one without the other
            // makes the tile read a different stored state.
            tileItem.setStoredState(PreferenceStore.getStoredBoolean("TILE_Money_transfer"));
            tileItem.setTag("TILE_Money_transfer");
            tileItem.setType(TileItemType.WITH_BUNDLE);
            tileItems.add(tileItem);
        }
        if (context.getResources().getBoolean(R.bool.loan_enable)) {
            TileItem tileItem = new TileItem();
            tileItem.setId(1018);
            tileItem.setIcon(R.drawable.installment);
            // A separate flag picks the title resource; whether the tile appears depends on
            // loan_enable alone.
            tileItem.setTitle(context.getString(context.getResources().getBoolean(R.bool.use_tashilat_title) ? R.string.loan_fragment_title_tashilat : R.string.loan_fragment_title));
            tileItem.setStoredState(PreferenceStore.getStoredBoolean("TILE_LOAN"));
            tileItem.setTag("TILE_LOAN");
            tileItem.setType(TileItemType.OPEN_FRAGMENT);
            tileItems.add(tileItem);
        }
        // One charge tile covers both charge modes. It appears when either flag is set, and never
        // twice.
        if (context.getResources().getBoolean(R.bool.charge_available) || context.getResources().getBoolean(R.bool.charge_pin_available)) {
            TileItem tileItem = new TileItem();
            tileItem.setId(1006);
            tileItem.setIcon(R.drawable.charge);
            tileItem.setTitle(context.getString(R.string.sim_charge_title));
            tileItem.setStoredState(PreferenceStore.getStoredBoolean("TILE_sim_charge"));
            tileItem.setTag("TILE_sim_charge");
            tileItem.setType(TileItemType.OPEN_FRAGMENT);
            tileItems.add(tileItem);
        }
        if (context.getResources().getBoolean(R.bool.cheque_enable)) {
            TileItem tileItem = new TileItem();
            tileItem.setId(1028);
            tileItem.setIcon(R.drawable.cheque_management);
            tileItem.setTitle(context.getString(R.string.cheque_management_title));
            tileItem.setStoredState(PreferenceStore.getStoredBoolean("TILE_CHEQUE_MANAGEMENT"));
            tileItem.setTag("TILE_CHEQUE_MANAGEMENT");
            tileItem.setType(TileItemType.OPEN_FRAGMENT);
            tileItems.add(tileItem);
        }

        // Added whatever the flags.
        TileItem tileItem = new TileItem();
        tileItem.setId(1005);
        tileItem.setIcon(R.drawable.ic_payment_method);
        tileItem.setTitle(context.getString(R.string.people_with_hint));
        tileItem.setStoredState(PreferenceStore.getStoredBoolean("TILE_ACCOUNTs"));
        tileItem.setTag("TILE_ACCOUNTs");
        tileItem.setType(TileItemType.OPEN_FRAGMENT);
        tileItems.add(tileItem);

        TileItem tileItemBill = new TileItem();
        tileItemBill.setId(1004);
        tileItemBill.setIcon(R.drawable.bill);
        tileItemBill.setTitle(context.getString(R.string.bills));
        tileItemBill.setStoredState(PreferenceStore.getStoredBoolean("TILE_bill"));
        tileItemBill.setTag("TILE_bill");
        tileItemBill.setType(TileItemType.OPEN_FRAGMENT);
        tileItems.add(tileItemBill);
        return tileItems;
    }

    /**
     * Builds the same tile definitions as createMainTiles, with more optional entries and a
     * different order. The people, bill and transaction history tiles are always present, so the
     * list is never empty.
     */
    public List<TileItem> createHomeTiles(Context context) {
        List<TileItem> tileItems = new ArrayList<>();
        // Read once and reused for the bill inquiry, car services, pay boom, club and sejam checks
        // below.
        ChargeStatus chargeStatus = PreferenceStore.getResourceConfig(context.getResources());

        // Each tile keeps the same id, icon, tag and type in both lists, so edit the two
        // definitions together.
        if (context.getResources().getBoolean(R.bool.transfer_money_enable)) {
            TileItem tileItem = new TileItem();
            tileItem.setId(1003);
            tileItem.setIcon(R.drawable.money_transfer);
            tileItem.setTitle(context.getString(R.string.money_transfer_title));
            tileItem.setStoredState(PreferenceStore.getStoredBoolean("TILE_Money_transfer"));
            tileItem.setTag("TILE_Money_transfer");
            tileItem.setType(TileItemType.WITH_BUNDLE);
            tileItems.add(tileItem);
        }

        if (context.getResources().getBoolean(R.bool.charge_available) || context.getResources().getBoolean(R.bool.charge_pin_available)) {
            TileItem tileItem = new TileItem();
            tileItem.setId(1006);
            tileItem.setIcon(R.drawable.charge);
            tileItem.setTitle(context.getString(R.string.sim_charge_title));
            tileItem.setStoredState(PreferenceStore.getStoredBoolean("TILE_sim_charge"));
            tileItem.setTag("TILE_sim_charge");
            tileItem.setType(TileItemType.OPEN_FRAGMENT);
            tileItems.add(tileItem);
        }

        if (context.getResources().getBoolean(R.bool.account_balance_enable)) {
            TileItem tileItem = new TileItem();
            tileItem.setId(1002);
            tileItem.setIcon(R.drawable.account_balance);
            tileItem.setTitle(context.getString(R.string.balance_title));
            tileItem.setStoredState(PreferenceStore.getStoredBoolean("TILE_balance"));
            tileItem.setTag("TILE_balance");
            tileItem.setType(TileItemType.OPEN_FRAGMENT);
            tileItems.add(tileItem);
        }

        TileItem tileItem = new TileItem();
        tileItem.setId(1005);
        tileItem.setIcon(R.drawable.ic_payment_method);
        tileItem.setTitle(context.getString(R.string.people_with_hint));
        tileItem.setStoredState(PreferenceStore.getStoredBoolean("TILE_ACCOUNTs"));
        tileItem.setTag("TILE_ACCOUNTs");
        tileItem.setType(TileItemType.OPEN_FRAGMENT);
        tileItems.add(tileItem);

        TileItem tileItemBill = new TileItem();
        tileItemBill.setId(1004);
        tileItemBill.setIcon(R.drawable.bill);
        tileItemBill.setTitle(context.getString(R.string.bills));
        tileItemBill.setStoredState(PreferenceStore.getStoredBoolean("TILE_bill"));
        tileItemBill.setTag("TILE_bill");
        tileItemBill.setType(TileItemType.OPEN_FRAGMENT);
        tileItems.add(tileItemBill);

        // Tiles built with setFragment get a new fragment instance each time this method runs.
        if (chargeStatus.isBillInquiryEnabled()) {
            TileItem tileItemBill2 = new TileItem();
            tileItemBill2.setId(1047);
            tileItemBill2.setIcon(R.drawable.ic_download2);
            tileItemBill2.setStoredState(PreferenceStore.getStoredBoolean("TILE_INQUERY_BILL"));
            tileItemBill2.setTag("TILE_INQUERY_BILL");
            tileItemBill2.setType(TileItemType.OPEN_FRAGMENT);
            tileItemBill2.setTitle(context.getString(R.string.inquiry_bill));
            tileItemBill2.setFragment(new InquiryBillFragment());
            tileItems.add(tileItemBill2);
        }

        if (context.getResources().getBoolean(R.bool.loan_enable)) {
            TileItem tileItem2 = new TileItem();
            tileItem2.setId(1018);
            tileItem2.setIcon(R.drawable.installment);
            tileItem2.setTitle(context.getString(context.getResources().getBoolean(R.bool.use_tashilat_title) ? R.string.loan_fragment_title_tashilat : R.string.loan_fragment_title));
            tileItem2.setStoredState(PreferenceStore.getStoredBoolean("TILE_LOAN"));
            tileItem2.setTag("TILE_LOAN");
            tileItem2.setType(TileItemType.OPEN_FRAGMENT);
            tileItems.add(tileItem2);
        }

        if (context.getResources().getBoolean(R.bool.calender_enable)) {
            TileItem tileItem2 = new TileItem();
            tileItem2.setId(1014);
            tileItem2.setIcon(R.drawable.calendar);
            tileItem2.setTitle(context.getString(R.string.calender));
            tileItem2.setStoredState(PreferenceStore.getStoredBoolean("TILE_CALENDER"));
            tileItem2.setTag("TILE_CALENDER");
            // Like money transfer, the calendar tile uses WITH_BUNDLE rather than OPEN_FRAGMENT.
            tileItem2.setType(TileItemType.WITH_BUNDLE);
            tileItems.add(tileItem2);
        }

        if (context.getResources().getBoolean(R.bool.gift)) {
            TileItem tileItem2 = new TileItem();
            tileItem2.setId(1066);
            tileItem2.setIcon(R.drawable.giftcard);
            tileItem2.setStoredState(PreferenceStore.getStoredBoolean("TILE_GIFT"));
            tileItem2.setTag("TILE_GIFT");
            tileItem2.setType(TileItemType.OPEN_FRAGMENT);
            tileItem2.setTitle(context.getString(R.string.issuance_gift_card));
            tileItem2.setFragment(new GiftCardFragment());
            tileItems.add(tileItem2);
        }
        // Needs both the resource flag and the ChargeStatus flag. useful_links_enable also gates
        // the hamyaran_mehr tile and the useful links tile below.
        if (context.getResources().getBoolean(R.bool.useful_links_enable) && chargeStatus.isSejamEnabled()) {
            TileItem tileItem2 = new TileItem();
            // Id 0 is shared by several tiles in this list, so only the tag tells them apart.
            tileItem2.setId(0);
            tileItem2.setIcon(R.drawable.ic_sejam);
            tileItem2.setStoredState(PreferenceStore.getStoredBoolean("sejam"));
            tileItem2.setTag("sejam");
            tileItem2.setType(TileItemType.ACTION_CLICK);
            tileItem2.setTitle(context.getString(R.string.sejam_auth));
            tileItems.add(tileItem2);
        }
        // Always added. Its type selects a navigation bar entry instead of opening a fragment.
        TileItem tileItem2 = new TileItem();
        tileItem2.setId(0);
        tileItem2.setIcon(R.drawable.chart_pie);
        tileItem2.setTitle(context.getString(R.string.transaction_history_title));
        tileItem2.setStoredState(PreferenceStore.getStoredBoolean("TILE_hesabet"));
        tileItem2.setTag("TILE_hesabet");
        tileItem2.setType(TileItemType.SELECT_NAVIGATION_BAR);
        tileItems.add(tileItem2);

        // TextUtils.isEmpty treats null as empty, so a missing owner detail hides this tile. No
        // stored state is set here, so the tile keeps TileItem's default.
        if (UserSessionHelper.isOpenDepositEnabled() && !TextUtils.isEmpty(SettingManager.getInstance().getOwnerDetailEncrypted())) {
            TileItem tileItem3 = new TileItem();
            tileItem3.setId(0);
            tileItem3.setIcon(R.drawable.ic_action_deposit);
            tileItem3.setTitle(context.getString(R.string.open_online_deposit));
            tileItem3.setTag("OPEN_DEPOSIT");
            tileItem3.setType(TileItemType.ACTION_CLICK);
            tileItems.add(tileItem3);
        }

        if (context.getResources().getBoolean(R.bool.deposit_average)) {
            TileItem tileItem4 = new TileItem();
            tileItem4.setId(0);
            tileItem4.setIcon(R.drawable.deposit_average);
            tileItem4.setTitle(context.getString(R.string.deposit_average));
            tileItem4.setStoredState(PreferenceStore.getStoredBoolean("TILE_deposit_average"));
            tileItem4.setTag("TILE_deposit_average");
            tileItem4.setType(TileItemType.ACTION_CLICK);
            tileItems.add(tileItem4);
        }

        if (context.getResources().getBoolean(R.bool.useful_links_enable)) {
            TileItem tileItem5 = new TileItem();
            tileItem5.setId(0);
            tileItem5.setIcon(R.drawable.icon_help);
            tileItem5.setStoredState(PreferenceStore.getStoredBoolean("hamyaran_mehr"));
            tileItem5.setTag("hamyaran_mehr");
            tileItem5.setType(TileItemType.ACTION_CLICK);
            tileItem5.setTitle(context.getString(R.string.hamyaran));
            tileItems.add(tileItem5);
        }

        if (chargeStatus.isCarServicesEnabled()) {
            TileItem tileItemBill2 = new TileItem();
            tileItemBill2.setId(1049);
            tileItemBill2.setIcon(R.drawable.ic_car);
            tileItemBill2.setStoredState(PreferenceStore.getStoredBoolean("TILE_INQUERY_BILL_CAR"));
            tileItemBill2.setTag("TILE_INQUERY_BILL_CAR");
            tileItemBill2.setType(TileItemType.OPEN_FRAGMENT);
            tileItemBill2.setTitle(context.getString(R.string.car_services));
            tileItemBill2.setFragment(new CarServiceFragment());
            tileItems.add(tileItemBill2);
        }

        if (context.getResources().getBoolean(R.bool.cartable_enable)) {
            TileItem tileItemBill2 = new TileItem();
            tileItemBill2.setId(1031);
            tileItemBill2.setIcon(R.drawable.cartable_logo);
            tileItemBill2.setTitle(context.getString(R.string.cartable));
            tileItemBill2.setFragment(CartableFragment.newInstance(true));
            tileItemBill2.setStoredState(PreferenceStore.getStoredBoolean("TILE_cartable"));
            tileItemBill2.setTag("TILE_cartable");
            tileItemBill2.setType(TileItemType.OPEN_FRAGMENT);
            tileItems.add(tileItemBill2);
        }

        if (context.getResources().getBoolean(R.bool.ussd_enable)) {
            TileItem tileItemBill2 = new TileItem();
            tileItemBill2.setId(1032);
            tileItemBill2.setIcon(R.drawable.ussd);
            tileItemBill2.setType(TileItemType.OPEN_FRAGMENT);
            tileItemBill2.setStoredState(PreferenceStore.getStoredBoolean("TILE_ussd"));
            tileItemBill2.setTag("TILE_ussd");
            tileItemBill2.setTitle(context.getString(R.string.ussd));
            tileItems.add(tileItemBill2);
        }

        if (context.getResources().getBoolean(R.bool.cheque_enable)) {
            TileItem tileItemBill2 = new TileItem();
            tileItemBill2.setId(1028);
            tileItemBill2.setIcon(R.drawable.cheque_management);
            tileItemBill2.setTitle(context.getString(R.string.cheque_management_title));
            tileItemBill2.setStoredState(PreferenceStore.getStoredBoolean("TILE_CHEQUE_MANAGEMENT"));
            tileItemBill2.setTag("TILE_CHEQUE_MANAGEMENT");
            tileItemBill2.setType(TileItemType.OPEN_FRAGMENT);
            tileItems.add(tileItemBill2);
        }

        // Uses the cheque icon but is a click action keyed by "pichak", separate from the cheque
        // management tile.
        if (context.getResources().getBoolean(R.bool.pichak_extra_shortcut)) {
            TileItem tileItemBill2 = new TileItem();
            tileItemBill2.setId(0);
            tileItemBill2.setIcon(R.drawable.cheque_management);
            tileItemBill2.setStoredState(PreferenceStore.getStoredBoolean("pichak"));
            tileItemBill2.setTag("pichak");
            tileItemBill2.setType(TileItemType.ACTION_CLICK);
            tileItemBill2.setTitle(context.getString(R.string.pichak));
            tileItems.add(tileItemBill2);
        }

        if (chargeStatus.isPayBoomEnabled()) {
            TileItem tileItemBill2 = new TileItem();
            tileItemBill2.setId(1034);
            tileItemBill2.setIcon(R.drawable.ic_basket);
            tileItemBill2.setTitle(context.getString(R.string.pay_boom_title));
            tileItemBill2.setFragment(new PayBoomFragment());
            tileItemBill2.setStoredState(PreferenceStore.getStoredBoolean("TILE_PAYBOOM"));
            tileItemBill2.setTag("TILE_PAYBOOM");
            tileItemBill2.setType(TileItemType.OPEN_FRAGMENT);
            tileItems.add(tileItemBill2);
        }

        if (context.getResources().getBoolean(R.bool.map_service_enable)) {
            TileItem tileItemBill2 = new TileItem();
            tileItemBill2.setId(1029);
            tileItemBill2.setIcon(R.drawable.branch_map);
            tileItemBill2.setType(TileItemType.OPEN_FRAGMENT);
            tileItemBill2.setStoredState(PreferenceStore.getStoredBoolean("TILE_MAP"));
            tileItemBill2.setTag("TILE_MAP");
            tileItemBill2.setTitle(context.getString(R.string.branch_map_title));
            tileItems.add(tileItemBill2);
        }

        if (context.getResources().getBoolean(R.bool.suspend_card_enable)) {
            TileItem tileItemBill2 = new TileItem();
            tileItemBill2.setId(0);
            tileItemBill2.setIcon(R.drawable.ic_suspend_card);
            tileItemBill2.setTitle(context.getString(R.string.suspend_card));
            tileItemBill2.setStoredState(PreferenceStore.getStoredBoolean("TILE_suspend_card"));
            tileItemBill2.setTag("TILE_suspend_card");
            tileItemBill2.setType(TileItemType.ACTION_CLICK);
            tileItems.add(tileItemBill2);
        }

        if (chargeStatus.isClubEnabled()) {
            TileItem tileItemBill2 = new TileItem();
            tileItemBill2.setId(1048);
            tileItemBill2.setIcon(R.drawable.coin_large);
            tileItemBill2.setStoredState(PreferenceStore.getStoredBoolean("TILE_CLUB"));
            tileItemBill2.setTag("TILE_CLUB");
            tileItemBill2.setType(TileItemType.OPEN_FRAGMENT);
            // The title comes from ClubTokenManager rather than from a string resource.
            tileItemBill2.setTitle(ClubTokenManager.getClubTitle());
            tileItemBill2.setFragment(new ClubFragment());
            tileItems.add(tileItemBill2);
        }

        if (context.getResources().getBoolean(R.bool.useful_links_enable)) {
            TileItem tileItemBill2 = new TileItem();
            tileItemBill2.setId(1045);
            tileItemBill2.setIcon(R.drawable.bank_services);
            tileItemBill2.setStoredState(PreferenceStore.getStoredBoolean("TILE_useful_links"));
            tileItemBill2.setTag("TILE_useful_links");
            tileItemBill2.setType(TileItemType.OPEN_FRAGMENT);
            tileItemBill2.setTitle(context.getString(R.string.useful_links));
            tileItemBill2.setFragment(new UsefulLinksFragment());
            tileItems.add(tileItemBill2);
        }

        // Always contains at least the people, bill and transaction history tiles.
        return tileItems;
    }


    /**
     * Returns null when kif_card_enable is false, so callers must check for null. This tile uses
     * the "TILE_Money_transfer" tag and so reads the same stored state as the money transfer tile.
     */
    public TileItem createCardTile(Context context) {
        TileItem tileItemListener = null;
        if (context.getResources().getBoolean(R.bool.kif_card_enable)) {
            tileItemListener = new TileItem();
            tileItemListener.setId(1068);
            tileItemListener.setIcon(R.drawable.wallet);
            tileItemListener.setTitle(context.getString(R.string.kala_card));
            tileItemListener.setDescription(context.getString(R.string.kif_card));
            tileItemListener.setStoredState(PreferenceStore.getStoredBoolean("TILE_Money_transfer"));
            tileItemListener.setTag("TILE_Money_transfer");
            tileItemListener.setType(TileItemType.WITH_BUNDLE);
        }

        return tileItemListener;
    }
}

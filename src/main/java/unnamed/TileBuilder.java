/*
 * Builds the tile lists the app offers as shortcuts: createMainTiles returns a short list,
 * createHomeTiles a long one and createCardTile a single optional tile. Each tile is a TileItem
 * given an id, a drawable icon, a title and a TileItemType. Except for open deposit, each tile
 * also gets a stored state read from PreferenceStore under the same string that becomes its tag.
 * Boolean resources decide which tiles appear, and in createHomeTiles so do flags of a
 * ChargeStatus and values from UserSessionHelper and SettingManager. List order follows the order
 * of the add calls, and callers reach the builder through a lazily created shared instance.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.lannedor.mbank.fragment.CartableFragment;
import com.lannedor.mbank.fragment.UsefulLinksFragment;
import com.lannedor.mbank.enums.TileItemType;
import com.lannedor.mbank.sina.R;

import java.util.ArrayList;
import java.util.List;

public class TileBuilder {

    /**
     * Shared instance, null until the first getInstance call.
     */
    public static TileBuilder instance;

    public static int version = 1 ;

    public static TileBuilder getInstance() {

        // The instance is created on the first call, and later calls return that same object.
        if (instance == null)
            instance = new TileBuilder();
        return instance;
    }

    /**
     * Builds the short list. Up to four resource-gated tiles come first, in this order: money
     * transfer, loan, SIM charge and cheque management. The accounts and bills tiles always
     * follow, so the result holds between two and six tiles.
     */
    public List<TileItem> createMainTiles(Context context) {
        List<TileItem> tileItems = new ArrayList<>();
        if (context.getResources().getBoolean(R.bool.transfer_money_enable)) {
            TileItem tileItem = new TileItem();
            tileItem.setId(1003);
            tileItem.setIcon(R.drawable.money_transfer);
            tileItem.setTitle(context.getString(R.string.money_transfer_title));
            // The preference key read here is the same string set as the tag on the next line.
            // Keep the two identical when renaming, or the stored state will come from a different
            // key than the tag names.
            tileItem.setStoredState(PreferenceStore.getStoredBoolean("TILE_Money_transfer"));
            tileItem.setTag("TILE_Money_transfer");
            // Money transfer is the only WITH_BUNDLE tile in this list; every other tile here is
            // OPEN_FRAGMENT.
            tileItem.setType(TileItemType.WITH_BUNDLE);
            tileItems.add(tileItem);
        }
        if (context.getResources().getBoolean(R.bool.loan_enable)) {
            TileItem tileItem = new TileItem();
            tileItem.setId(1018);
            tileItem.setIcon(R.drawable.installment);
            // A second resource flag picks the title. When use_tashilat_title is true the title is
            // loan_fragment_title_tashilat, otherwise it is loan_fragment_title.
            tileItem.setTitle(context.getString(context.getResources().getBoolean(R.bool.use_tashilat_title) ? R.string.loan_fragment_title_tashilat : R.string.loan_fragment_title));
            tileItem.setStoredState(PreferenceStore.getStoredBoolean("TILE_LOAN"));
            tileItem.setTag("TILE_LOAN");
            tileItem.setType(TileItemType.OPEN_FRAGMENT);
            tileItems.add(tileItem);
        }
        // Either flag is enough. For example, with charge_available false and charge_pin_available
        // true, the SIM charge tile is still added.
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

        // No flag is checked from here on, so accounts and bills always end the list, with bills
        // last.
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
     * Builds the full home list, which holds between 3 and 24 tiles. Accounts, bills and
     * transaction history are added unconditionally, and every other tile depends on a resource
     * flag, a ChargeStatus flag or both. Ids 1003, 1006, 1018, 1028, 1005 and 1004 repeat the
     * values createMainTiles uses for the same features, but loan and cheque come later here,
     * after bills.
     */
    public List<TileItem> createHomeTiles(Context context) {
        List<TileItem> tileItems = new ArrayList<>();
        // Fetched once per call and reused by the bill inquiry, sejam, car services, pay boom and
        // club checks below, so all five query the same ChargeStatus object.
        ChargeStatus chargeStatus = PreferenceStore.getResourceConfig(context.getResources());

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

        // The balance tile exists only in this list; createMainTiles never adds it.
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

        // Accounts and bills are added without any check. Together with transaction history, they
        // are the three tiles that appear on every call.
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

        // Bill inquiry is gated only by ChargeStatus, with no resource flag. It is the first tile
        // in this list to carry a fragment, and a new InquiryBillFragment is created on each call.
        if (chargeStatus.isBillInquiryEnabled()) {
            TileItem inquiryBillTile = new TileItem();
            inquiryBillTile.setId(1047);
            inquiryBillTile.setIcon(R.drawable.ic_download2);
            inquiryBillTile.setStoredState(PreferenceStore.getStoredBoolean("TILE_INQUERY_BILL"));
            inquiryBillTile.setTag("TILE_INQUERY_BILL");
            inquiryBillTile.setType(TileItemType.OPEN_FRAGMENT);
            inquiryBillTile.setTitle(context.getString(R.string.inquiry_bill));
            inquiryBillTile.setFragment(new InquiryBillFragment());
            tileItems.add(inquiryBillTile);
        }

        if (context.getResources().getBoolean(R.bool.loan_enable)) {
            TileItem loanTile = new TileItem();
            loanTile.setId(1018);
            loanTile.setIcon(R.drawable.installment);
            // The title is chosen by the same use_tashilat_title rule as in createMainTiles.
            loanTile.setTitle(context.getString(context.getResources().getBoolean(R.bool.use_tashilat_title) ? R.string.loan_fragment_title_tashilat : R.string.loan_fragment_title));
            loanTile.setStoredState(PreferenceStore.getStoredBoolean("TILE_LOAN"));
            loanTile.setTag("TILE_LOAN");
            loanTile.setType(TileItemType.OPEN_FRAGMENT);
            tileItems.add(loanTile);
        }

        if (context.getResources().getBoolean(R.bool.calender_enable)) {
            TileItem calendarTile = new TileItem();
            calendarTile.setId(1014);
            calendarTile.setIcon(R.drawable.calendar);
            calendarTile.setTitle(context.getString(R.string.calender));
            calendarTile.setStoredState(PreferenceStore.getStoredBoolean("TILE_CALENDER"));
            calendarTile.setTag("TILE_CALENDER");
            calendarTile.setType(TileItemType.WITH_BUNDLE);
            tileItems.add(calendarTile);
        }

        if (context.getResources().getBoolean(R.bool.gift)) {
            TileItem giftCardTile = new TileItem();
            giftCardTile.setId(1066);
            giftCardTile.setIcon(R.drawable.giftcard);
            giftCardTile.setStoredState(PreferenceStore.getStoredBoolean("TILE_GIFT"));
            giftCardTile.setTag("TILE_GIFT");
            giftCardTile.setType(TileItemType.OPEN_FRAGMENT);
            giftCardTile.setTitle(context.getString(R.string.issuance_gift_card));
            giftCardTile.setFragment(new GiftCardFragment());
            tileItems.add(giftCardTile);
        }
        // Sejam needs both useful_links_enable and the ChargeStatus sejam flag. With useful links
        // on but sejam off, the hamyaran and useful links tiles further down still appear.
        if (context.getResources().getBoolean(R.bool.useful_links_enable) && chargeStatus.isSejamEnabled()) {
            TileItem sejamTile = new TileItem();
            // Seven tiles in this method use id 0: sejam, transaction history, open deposit,
            // deposit average, hamyaran, pichak and suspend card. Only their tags tell them apart.
            sejamTile.setId(0);
            sejamTile.setIcon(R.drawable.ic_sejam);
            sejamTile.setStoredState(PreferenceStore.getStoredBoolean("sejam"));
            sejamTile.setTag("sejam");
            sejamTile.setType(TileItemType.ACTION_CLICK);
            sejamTile.setTitle(context.getString(R.string.sejam_auth));
            tileItems.add(sejamTile);
        }
        TileItem transactionHistoryTile = new TileItem();
        transactionHistoryTile.setId(0);
        transactionHistoryTile.setIcon(R.drawable.chart_pie);
        transactionHistoryTile.setTitle(context.getString(R.string.transaction_history_title));
        transactionHistoryTile.setStoredState(PreferenceStore.getStoredBoolean("TILE_hesabet"));
        transactionHistoryTile.setTag("TILE_hesabet");
        // Transaction history is the only tile given SELECT_NAVIGATION_BAR.
        transactionHistoryTile.setType(TileItemType.SELECT_NAVIGATION_BAR);
        tileItems.add(transactionHistoryTile);

        // Open deposit needs UserSessionHelper's flag and a non-empty encrypted owner detail, and
        // TextUtils.isEmpty treats null and an empty string alike. This tile is the only one given
        // no stored state.
        if (UserSessionHelper.isOpenDepositEnabled() && !TextUtils.isEmpty(SettingManager.getInstance().getOwnerDetailEncrypted())) {
            TileItem openDepositTile = new TileItem();
            openDepositTile.setId(0);
            openDepositTile.setIcon(R.drawable.ic_action_deposit);
            openDepositTile.setTitle(context.getString(R.string.open_online_deposit));
            openDepositTile.setTag("OPEN_DEPOSIT");
            openDepositTile.setType(TileItemType.ACTION_CLICK);
            tileItems.add(openDepositTile);
        }

        if (context.getResources().getBoolean(R.bool.deposit_average)) {
            TileItem depositAverageTile = new TileItem();
            depositAverageTile.setId(0);
            depositAverageTile.setIcon(R.drawable.deposit_average);
            depositAverageTile.setTitle(context.getString(R.string.deposit_average));
            depositAverageTile.setStoredState(PreferenceStore.getStoredBoolean("TILE_deposit_average"));
            depositAverageTile.setTag("TILE_deposit_average");
            depositAverageTile.setType(TileItemType.ACTION_CLICK);
            tileItems.add(depositAverageTile);
        }

        if (context.getResources().getBoolean(R.bool.useful_links_enable)) {
            TileItem hamyaranTile = new TileItem();
            hamyaranTile.setId(0);
            hamyaranTile.setIcon(R.drawable.icon_help);
            hamyaranTile.setStoredState(PreferenceStore.getStoredBoolean("hamyaran_mehr"));
            hamyaranTile.setTag("hamyaran_mehr");
            hamyaranTile.setType(TileItemType.ACTION_CLICK);
            hamyaranTile.setTitle(context.getString(R.string.hamyaran));
            tileItems.add(hamyaranTile);
        }

        if (chargeStatus.isCarServicesEnabled()) {
            TileItem carServicesTile = new TileItem();
            carServicesTile.setId(1049);
            carServicesTile.setIcon(R.drawable.ic_car);
            carServicesTile.setStoredState(PreferenceStore.getStoredBoolean("TILE_INQUERY_BILL_CAR"));
            carServicesTile.setTag("TILE_INQUERY_BILL_CAR");
            carServicesTile.setType(TileItemType.OPEN_FRAGMENT);
            carServicesTile.setTitle(context.getString(R.string.car_services));
            // A new CarServiceFragment is created each time this tile is built.
            carServicesTile.setFragment(new CarServiceFragment());
            tileItems.add(carServicesTile);
        }

        if (context.getResources().getBoolean(R.bool.cartable_enable)) {
            TileItem cartableTile = new TileItem();
            cartableTile.setId(1031);
            cartableTile.setIcon(R.drawable.cartable_logo);
            cartableTile.setTitle(context.getString(R.string.cartable));
            // Cartable gets its fragment from CartableFragment.newInstance(true) rather than from
            // a constructor.
            cartableTile.setFragment(CartableFragment.newInstance(true));
            cartableTile.setStoredState(PreferenceStore.getStoredBoolean("TILE_cartable"));
            cartableTile.setTag("TILE_cartable");
            cartableTile.setType(TileItemType.OPEN_FRAGMENT);
            tileItems.add(cartableTile);
        }

        // Like charge, balance, accounts, bills, loan, cheque and branch map, this OPEN_FRAGMENT
        // tile is built without setFragment. Only inquiry, gift, car services, cartable, pay boom,
        // club and useful links set one.
        if (context.getResources().getBoolean(R.bool.ussd_enable)) {
            TileItem ussdTile = new TileItem();
            ussdTile.setId(1032);
            ussdTile.setIcon(R.drawable.ussd);
            ussdTile.setType(TileItemType.OPEN_FRAGMENT);
            ussdTile.setStoredState(PreferenceStore.getStoredBoolean("TILE_ussd"));
            ussdTile.setTag("TILE_ussd");
            ussdTile.setTitle(context.getString(R.string.ussd));
            tileItems.add(ussdTile);
        }

        if (context.getResources().getBoolean(R.bool.cheque_enable)) {
            TileItem chequeManagementTile = new TileItem();
            chequeManagementTile.setId(1028);
            chequeManagementTile.setIcon(R.drawable.cheque_management);
            chequeManagementTile.setTitle(context.getString(R.string.cheque_management_title));
            chequeManagementTile.setStoredState(PreferenceStore.getStoredBoolean("TILE_CHEQUE_MANAGEMENT"));
            chequeManagementTile.setTag("TILE_CHEQUE_MANAGEMENT");
            chequeManagementTile.setType(TileItemType.OPEN_FRAGMENT);
            tileItems.add(chequeManagementTile);
        }

        if (context.getResources().getBoolean(R.bool.pichak_extra_shortcut)) {
            TileItem pichakTile = new TileItem();
            pichakTile.setId(0);
            // Pichak reuses the cheque management icon but is an ACTION_CLICK tile with id 0, and
            // it can appear together with the cheque tile when both flags are true.
            pichakTile.setIcon(R.drawable.cheque_management);
            pichakTile.setStoredState(PreferenceStore.getStoredBoolean("pichak"));
            pichakTile.setTag("pichak");
            pichakTile.setType(TileItemType.ACTION_CLICK);
            pichakTile.setTitle(context.getString(R.string.pichak));
            tileItems.add(pichakTile);
        }

        if (chargeStatus.isPayBoomEnabled()) {
            TileItem payBoomTile = new TileItem();
            payBoomTile.setId(1034);
            payBoomTile.setIcon(R.drawable.ic_basket);
            payBoomTile.setTitle(context.getString(R.string.pay_boom_title));
            payBoomTile.setFragment(new PayBoomFragment());
            payBoomTile.setStoredState(PreferenceStore.getStoredBoolean("TILE_PAYBOOM"));
            payBoomTile.setTag("TILE_PAYBOOM");
            payBoomTile.setType(TileItemType.OPEN_FRAGMENT);
            tileItems.add(payBoomTile);
        }

        if (context.getResources().getBoolean(R.bool.map_service_enable)) {
            TileItem branchMapTile = new TileItem();
            branchMapTile.setId(1029);
            branchMapTile.setIcon(R.drawable.branch_map);
            branchMapTile.setType(TileItemType.OPEN_FRAGMENT);
            branchMapTile.setStoredState(PreferenceStore.getStoredBoolean("TILE_MAP"));
            branchMapTile.setTag("TILE_MAP");
            branchMapTile.setTitle(context.getString(R.string.branch_map_title));
            tileItems.add(branchMapTile);
        }

        if (context.getResources().getBoolean(R.bool.suspend_card_enable)) {
            TileItem suspendCardTile = new TileItem();
            suspendCardTile.setId(0);
            suspendCardTile.setIcon(R.drawable.ic_suspend_card);
            suspendCardTile.setTitle(context.getString(R.string.suspend_card));
            suspendCardTile.setStoredState(PreferenceStore.getStoredBoolean("TILE_suspend_card"));
            suspendCardTile.setTag("TILE_suspend_card");
            suspendCardTile.setType(TileItemType.ACTION_CLICK);
            tileItems.add(suspendCardTile);
        }

        if (chargeStatus.isClubEnabled()) {
            TileItem clubTile = new TileItem();
            clubTile.setId(1048);
            clubTile.setIcon(R.drawable.coin_large);
            clubTile.setStoredState(PreferenceStore.getStoredBoolean("TILE_CLUB"));
            clubTile.setTag("TILE_CLUB");
            clubTile.setType(TileItemType.OPEN_FRAGMENT);
            // Club is the only tile whose title does not come from a string resource; it comes
            // from ClubTokenManager.
            clubTile.setTitle(ClubTokenManager.getClubTitle());
            clubTile.setFragment(new ClubFragment());
            tileItems.add(clubTile);
        }

        // useful_links_enable gates three tiles in this method: sejam (together with
        // ChargeStatus), hamyaran and this one.
        if (context.getResources().getBoolean(R.bool.useful_links_enable)) {
            TileItem usefulLinksTile = new TileItem();
            usefulLinksTile.setId(1045);
            usefulLinksTile.setIcon(R.drawable.bank_services);
            usefulLinksTile.setStoredState(PreferenceStore.getStoredBoolean("TILE_useful_links"));
            usefulLinksTile.setTag("TILE_useful_links");
            usefulLinksTile.setType(TileItemType.OPEN_FRAGMENT);
            usefulLinksTile.setTitle(context.getString(R.string.useful_links));
            usefulLinksTile.setFragment(new UsefulLinksFragment());
            tileItems.add(usefulLinksTile);
        }

        // Each call returns a new list, and every fragment created with new above is a new
        // instance per call.
        return tileItems;
    }


    /**
     * Returns one tile, or null when kif_card_enable is false, so callers must check for null
     * before using the result.
     */
    public TileItem createCardTile(Context context) {
        TileItem kalaCardTile = null;
        if (context.getResources().getBoolean(R.bool.kif_card_enable)) {
            kalaCardTile = new TileItem();
            kalaCardTile.setId(1068);
            kalaCardTile.setIcon(R.drawable.wallet);
            kalaCardTile.setTitle(context.getString(R.string.kala_card));
            kalaCardTile.setDescription(context.getString(R.string.kif_card));
            // The stored state and tag reuse the money transfer key, so this tile shares both with
            // the money transfer tile even though its id, 1068, differs.
            kalaCardTile.setStoredState(PreferenceStore.getStoredBoolean("TILE_Money_transfer"));
            kalaCardTile.setTag("TILE_Money_transfer");
            kalaCardTile.setType(TileItemType.WITH_BUNDLE);
        }

        return kalaCardTile;
    }
}

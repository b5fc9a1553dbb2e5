package unnamed;

import org.json.JSONObject;

/**
 * A bank of the Shetab network from info/bank.json (id, code (card BIN), title) with
 * the resources that draw its cards: logo, logo on a background, name image, card background
 * drawable and colour, and the card text colour.
 */
public class BankInfo {
    private final String id;
    private final String code;
    private final String title;
    private final int logoRes;
    private final int logoWithBackgroundRes;
    private final int nameImageRes;
    private final int backgroundRes;
    private final int colorIndex;
    private final String textColor;

    public BankInfo(JSONObject item, int logoRes, int logoWithBackgroundRes, int nameImageRes,
                    int backgroundRes, int colorIndex, String textColor) {
        this.id = item.optString("id");
        this.code = item.optString("code");
        this.title = item.optString("title");
        this.logoRes = logoRes;
        this.logoWithBackgroundRes = logoWithBackgroundRes;
        this.nameImageRes = nameImageRes;
        this.backgroundRes = backgroundRes;
        this.colorIndex = colorIndex;
        this.textColor = textColor;
    }

    public String getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The bank's logo drawable.
     */
    public int getBalance() {
        return logoRes;
    }

    public int getBankLogoRes() {
        return logoRes;
    }

    /**
     * The logo drawn on its own background, for receipts.
     */
    public int getLogoResId() {
        return logoWithBackgroundRes;
    }

    public int getBankNameImageRes() {
        return nameImageRes;
    }

    /**
     * The card background drawable.
     */
    public int getSortIndex() {
        return backgroundRes;
    }

    /**
     * The card colour resource.
     */
    public int getColorIndex() {
        return colorIndex;
    }

    /**
     * The colour of the text on the card, for Color.parseColor.
     */
    public String getTag() {
        return textColor;
    }
}

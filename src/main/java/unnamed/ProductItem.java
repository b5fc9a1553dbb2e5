package unnamed;

import com.lannedor.mbank.network.response.ChargeProductResponse;

/**
 * A row of a charge or internet-package list: a product (null for a header row) with the row type,
 * title and subtitle.
 */
public class ProductItem {
    private ChargeProductResponse.Product product;
    private int type;
    private String title;
    private String subtitle;

    public ChargeProductResponse.Product getProduct() {
        return product;
    }

    public void setProduct(ChargeProductResponse.Product product) {
        this.product = product;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }
}

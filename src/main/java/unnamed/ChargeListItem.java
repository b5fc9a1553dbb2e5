package unnamed;

import com.lannedor.mbank.network.response.ChargeProductResponse;

/**
 * One row of a charge or internet product list: a header (no product) or a product.
 * Types: 1 charge header, 2 suggested internet package, 3 amazing charge, 4 charge,
 * 5 pin charge header, 6 internet header, 7 and 8 charge header with the amazing switch off / on.
 */
public class ChargeListItem {
    private ChargeProductResponse.Product product;
    private String title;
    private int type;

    public ChargeProductResponse.Product getProduct() {
        return product;
    }

    public void setProduct(ChargeProductResponse.Product product) {
        this.product = product;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setViewType(int viewType) {
        this.type = viewType;
    }
}

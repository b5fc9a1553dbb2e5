package unnamed;

import com.lannedor.mbank.network.response.ChargeProductResponse;

/**
 * Internet packages of an operator as BaseActivity caches them: the charge-product answer.
 */
public class InternetProductResponse extends ChargeProductResponse {
}

/*
 * Request type adding nothing to BaseRequest; its constructor passes the Builder unchanged to the
 * parent constructor.
 */
package com.lannedor.mbank.network.request;

import com.lannedor.mbank.network.BaseModel.BaseRequest;

public class GenerateTicketMainRequest extends BaseRequest {

    public GenerateTicketMainRequest(Builder builder) {
        super(builder);
    }
}

package unnamed;

/**
 * The bank response base as the unnamed classes name it; same fields as
 * com.lannedor.mbank.network.BaseModel.BaseResponse.
 */
public class BaseResponse extends com.lannedor.mbank.network.BaseModel.BaseResponse {
}

package unnamed;

/**
 * Answer to the e-mailed deposit statement; only the base fields.
 */
public class EmailDepositStatementResponse extends BaseResponse {
}

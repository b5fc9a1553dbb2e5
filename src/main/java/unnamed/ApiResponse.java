package unnamed;

/**
 * Base of the club and subscription servers' answers, which the token-renewing callbacks take.
 */
public class ApiResponse {
}

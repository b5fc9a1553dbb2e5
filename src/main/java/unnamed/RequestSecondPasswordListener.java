package unnamed;

/**
 * The payment confirmation screen as the listener of its transaction's authentication
 * (BaseTransaction.setAuthenticationListener), which also asks for the second password.
 */
public interface RequestSecondPasswordListener extends AuthenticationCallback {
}

package unnamed;

/**
 * The same answer as AuthenticationCallback, under the name some pages implement.
 */
public interface AuthenticationListener extends AuthenticationCallback {
}

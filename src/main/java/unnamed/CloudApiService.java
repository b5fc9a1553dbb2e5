package unnamed;

/**
 * Retrofit service the application component provides; no request of it is made in this code.
 */
public interface CloudApiService {
}

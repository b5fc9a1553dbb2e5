package unnamed;

/**
 * A fine as the fines inquiry lists it (ApiData.getFines()).
 */
public class Fine extends FineItem {
}

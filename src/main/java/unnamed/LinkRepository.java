package unnamed;

import java.util.List;

import io.reactivex.Observable;

/**
 * The useful links, read from the main server.
 */
public class LinkRepository {
    private final ApiInterface apiInterface;

    public LinkRepository(ApiInterface apiInterface) {
        this.apiInterface = apiInterface;
    }

    public Observable<List<Link>> getLink() {
        return apiInterface.getUsefulLinks();
    }
}

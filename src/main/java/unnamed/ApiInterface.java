package unnamed;

import com.lannedor.mbank.core.pojo.dailyRecommends.DailyRecommends;
import com.lannedor.mbank.core.pojo.issuanceCard.IssueListRequest;
import com.lannedor.mbank.network.openDeposit.setupMobileBank.SetupMobileBankRequest;
import com.lannedor.mbank.network.openDeposit.setupMobileBank.SetupMobileBankResponse;

import java.util.List;

import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Main-server requests that the application component hands out: the daily recommendation and the
 * "do you know" tips newer than the last one saved (SplashActivity), the mobile-bank setup of a
 * deposit opened online (SetupMobileBank) and the issued cards and their state (IssuanceCardManager), and the useful links (LinkRepository).
 */
public interface ApiInterface {

    @GET("user/daily-recommendation")
    Observable<DailyRecommends> getDailyRecommendation();

    @GET("user/do-you-know")
    Observable<List<TipItem>> getDoYouKnow(@Query("lastTipId") long lastTipId);

    @POST("v2/user/open-deposit/setup-mobile-bank")
    Observable<SetupMobileBankResponse> setupMobileBank(@Body SetupMobileBankRequest body);

    @POST("user/issuance-card/list")
    Observable<IssuanceCardListResponse> getAllIssuanceCardList(@Body IssueListRequest body);

    @GET("user/issuance-card/status")
    Observable<IssuanceStatus> getStatusIssuanceCard(@Query("issuanceId") int issuanceId);

    @GET("user/useful-links")
    Observable<List<Link>> getUsefulLinks();
}

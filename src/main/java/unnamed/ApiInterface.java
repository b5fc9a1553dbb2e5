package unnamed;

import com.lannedor.mbank.core.pojo.dailyRecommends.DailyRecommends;

import java.util.List;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Main-server requests that the application component hands out (SplashActivity): the daily
 * recommendation and the "do you know" tips newer than the last one saved.
 */
public interface ApiInterface {

    @GET("user/daily-recommendation")
    Observable<DailyRecommends> getDailyRecommendation();

    @GET("user/do-you-know")
    Observable<List<TipItem>> getDoYouKnow(@Query("lastTipId") long lastTipId);
}

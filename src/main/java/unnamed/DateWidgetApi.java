package unnamed;

import retrofit2.Call;
import retrofit2.http.POST;

/**
 * Id of the current date-widget image, a JSON string.
 */
public interface DateWidgetApi {

    @POST("public/date-widget-image-id")
    Call<String> getLastDateWidgetImageId();
}

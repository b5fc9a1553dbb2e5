package unnamed;

import com.lannedor.mbank.network.request.CategoryRequest;
import com.lannedor.mbank.network.request.TagRequest;
import com.lannedor.mbank.network.response.CategoryResponse;
import com.lannedor.mbank.network.response.TagResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * Categories and tags of the transaction server's accounting service, for a transaction's terminal.
 * The token is "Bearer &lt;accounting token&gt;".
 */
public interface CategoryApi {

    @POST("category/list")
    Call<CategoryResponse> getCategoryList(@Header("Authorization") String token, @Body CategoryRequest body);

    @POST("tag/list")
    Call<TagResponse> getTagList(@Header("Authorization") String token, @Body TagRequest body);
}

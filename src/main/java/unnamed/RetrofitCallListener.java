package unnamed;

import retrofit2.Call;

/**
 * Given a prepared transfer call and the id of its history row, to send it.
 */
public interface RetrofitCallListener {

    <T> void enqueueTransfer(Call<T> call, long historyId);
}

package com.lannedor.mbank.interfaces;

import retrofit2.Call;

/**
 * A transaction hands over its prepared network call, or reports an amount out of range.
 */
public interface OnCallReady {
    <T> void callReady(Call<T> call, long transactionId);

    void amountIsNotInRange(long ceiling, long floor);
}

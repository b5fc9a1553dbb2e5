/*
 * Receives a click on a kartabl list item, passing its bean.
 */
package com.lannedor.mbank.interfaces;

import com.lannedor.mbank.network.response.KartablListResponse;

public interface KartablViewHolderListener {
    void onKartablClick(KartablListResponse.KartablBean kartabl);
}

/*
 * Four actions on a KartablListResponse.KartablBean: execute, deny, cancel and approve, each
 * passing the clicked bean.
 */
package com.lannedor.mbank.interfaces;

import com.lannedor.mbank.network.response.KartablListResponse;

public interface KartablActionListener {
    void onKartablExecuteClick(KartablListResponse.KartablBean kartabl);

    void onKartablDenyClick(KartablListResponse.KartablBean kartabl);

    void onKartablCancelClick(KartablListResponse.KartablBean kartabl);

    void onKartablApproveClick(KartablListResponse.KartablBean kartabl);
}

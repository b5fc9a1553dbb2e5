package com.lannedor.mbank.network.request

/**
 * Why transaction data is sent: to have it enriched by the server, or because the user changed it.
 */
enum class EnrichType {
    ENRICH_TRANSACTION, USER_CHANGED_DATA
}

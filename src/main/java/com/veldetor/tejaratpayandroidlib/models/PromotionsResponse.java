package com.veldetor.tejaratpayandroidlib.models;

import java.util.List;

/**
 * Paging counters are long. data stays null until something assigns it.
 */
public class PromotionsResponse {

    public long totalSize;
    public long totalPages;
    public long pageSize;
    public List<Promotion> data;
}

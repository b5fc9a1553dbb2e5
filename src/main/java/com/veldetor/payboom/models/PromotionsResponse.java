/*
 * Holds one page of Promotion items with paging counts.
 */
package com.veldetor.payboom.models;

import java.util.List;

public class PromotionsResponse {
    public long totalPages;
    public long totalSize;
    public long pageSize;
    public List<Promotion> data;
}

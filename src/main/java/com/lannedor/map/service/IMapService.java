/*
 * Declares the Retrofit endpoints of the map backend. Each method returns an unexecuted Call,
 * which the caller runs synchronously or enqueues. Most queries carry the owner id list, which
 * Retrofit sends as a repeated ownerIdList parameter. The paths are absolute, so they resolve
 * against the host root of the base URL.
 */
package com.lannedor.map.service;

import com.lannedor.map.model.PointListResponse;
import com.lannedor.map.model.PointResponse;
import com.lannedor.map.model.PointTag;
import com.lannedor.map.model.PointTagsResponse;
import com.lannedor.map.service.model.SearchTitlesResponse;
import com.lannedor.map.model.TagListResponse;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface IMapService {
    /**
     * distance is a boxed Float, so a null leaves the parameter out of the request, while lat and
     * lng are always sent.
     */
    @GET("/map/v2/points")
    Call<PointListResponse> getMapPoints(@Query("ownerIdList") List<Long> ownerIdList,
                                   @Query("distance") Float distance,
                                   @Query("lat") double lat,
                                   @Query("lng") double lng);

    @GET("/map/v2/point")
    Call<PointResponse> getMapPoint(@Query("id") long id);

    @GET("/map/v2/tags")
    Call<TagListResponse> getMapTags(@Query("ownerIdList") List<Long> ownerIdList,
                                     @Query("requiredTitle") String requiredTitle);

    @GET("/map/v2/allTags")
    Call<List<PointTag>> allTags();

    @GET("/map/v2/pointTags")
    Call<PointTagsResponse> pointTags(@Query("ownerIdList") List<Long> ownerIdList);

    @GET("/map/v2/searchTitles")
    Call<SearchTitlesResponse> getSearchTitles(
            @Query("ownerIdList") List<Long> ownerIdList,
            @Query("requiredTitle") String titleQuery);



}

/*
 * Wraps IMapService behind static methods that fill in a shared owner id list. initService builds
 * an OkHttp client with full body logging and optional certificate pinning, plus a Gson-backed
 * Retrofit instance for the map host. It stores the Retrofit proxy and the owner ids in static
 * fields. Every static call reads those fields, so initService or the constructor must run first;
 * otherwise service is null and the call throws NullPointerException.
 */
package com.lannedor.map.service;

import android.content.Context;

import com.lannedor.map.model.PointListResponse;
import com.lannedor.map.model.PointResponse;
import com.lannedor.map.model.PointTag;
import com.lannedor.map.model.PointTagsResponse;
import com.lannedor.map.service.model.SearchTitlesResponse;
import com.lannedor.map.model.TagListResponse;
import com.google.gson.GsonBuilder;

import java.util.List;

import okhttp3.CertificatePinner;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MapService {

    /**
     * Shared by every instance and static call, and replaced on each initService.
     */
    private static List<Long> ownerIdList;
    private static IMapService service;

    /**
     * Rebuilds the client with whatever owner list is already stored, which is null on first
     * construction; the context is not used.
     */
    public MapService(Context context) {
        initService(ownerIdList);
    }

    public static Call<List<PointTag>> allTags() {
        return service.allTags();
    }

    private static Retrofit createRestAdapter(boolean pinnedCert) {
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        httpClient.addInterceptor(logging);


        // With pinning on, connections to the map host must present a certificate chain that
        // matches at least one of the listed SHA-256 pins, or the request fails.
        if (pinnedCert) {
            httpClient.certificatePinner(new CertificatePinner.Builder()
                    .add(
                            "map.service.example",
                            "sha256/x6VTJ7C/vRPrEoPNWTcpVL7z8w+Ud9M3PngEEGn3mF8="
                    )
                    .add(
                            "map.service.example",
                            "sha256/klO23nT2ehFDXCfx3eHTDRESMz3asj1muO+4aIdjiuY="
                    )
                    .add(
                            "map.service.example",
                            "sha256/grX4Ta9HpZx6tSHkmCrvpApTQGo67CYDnvprLg5yRME="
                    )
                    .build());
        }


        GsonBuilder gsonBuilder = new GsonBuilder();
        Retrofit.Builder restAdapter = new Retrofit.Builder()
                .baseUrl("https://map.service.example/")
                .client(httpClient.build())
                .addConverterFactory(GsonConverterFactory.create(gsonBuilder.create()));


        return restAdapter.build();
    }

    public static Call<PointResponse> getMapPoint(long id) {
        return service.getMapPoint(id);
    }

    public static Call<PointListResponse> getMapPoints(float distance, double lat, double lng) {
        return service.getMapPoints(ownerIdList, distance, lat, lng);
    }

    public static Call<TagListResponse> getMapTags(String query) {
        return service.getMapTags(ownerIdList,query);
    }

    public static Call<PointTagsResponse> getPointTags() {
        return service.pointTags(ownerIdList);
    }

    public static Call<SearchTitlesResponse> getSearchTitles(String terminalId){
        return service.getSearchTitles(ownerIdList, terminalId);
    }

    public static void initService(List<Long> ownerIds) {
        initService(ownerIds, false);
    }

    /**
     * Passing true as useDefaultCert enables pinning in createRestAdapter; the single-argument
     * form passes false.
     */
    public static void initService(List<Long> ownerIds, boolean useDefaultCert) {
        Retrofit retrofit = createRestAdapter(useDefaultCert);
        ownerIdList = ownerIds;
        service = retrofit.create(IMapService.class);
    }

}

/*
 * Retrofit description of the requests sent to the skin server's single api.php endpoint, which
 * tells them apart by the act query value. getData fetches one skin's statistics and getTopLikes a
 * list of GetTopSkins capped by limit. setData and updateData send changes and are answered with a
 * ServerResponse, and every parameter goes out as a string query value.
 */
package com.norlavik.skinsyoutubersforminecraftpe.data.network;

import com.norlavik.skinsyoutubersforminecraftpe.data.dto.GetTopSkins;
import com.norlavik.skinsyoutubersforminecraftpe.data.dto.SkinsInfoData;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface Api {
    @GET("/project/api.php")
    Call<ServerResponse> updateData(@Query("act") String act, @Query("id") String id, @Query("type") String type, @Query("likes") String likes, @Query("downloads") String downloads, @Query("views") String views, @Query("author") String author, @Query("msg") String msg, @Query("date") String date);

    @GET("/project/api.php")
    Call<SkinsInfoData> getData(@Query("act") String act, @Query("id") String id, @Query("type") String type);

    @GET("/project/api.php")
    Call<ArrayList<GetTopSkins>> getTopLikes(@Query("act") String gettoplikes, @Query("type") String type, @Query("limit") String limit);

    @GET("/project/api.php")
    Call<ServerResponse> setData(@Query("act") String act, @Query("id") String id, @Query("type") String type);
}

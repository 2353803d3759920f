/*
 * Reports a like for a skin to the server only while PreferencesManager has no like mark for that
 * id, so each skin is sent once per mark.
 */
package com.norlavik.skinsyoutubersforminecraftpe.data.network;

import com.norlavik.skinsyoutubersforminecraftpe.data.managers.PreferencesManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ControllerApi {
    private static final String UPDATE_LIKE = "likes";

    public static void setLikes(int id) {
        if (!PreferencesManager.getInstance().checkLikesForServer(id)) {
            ApiClient.getApiClient().create(Api.class).setData(UPDATE_LIKE, String.valueOf(id), "Youtubers2021").enqueue(new Callback<ServerResponse>() {
                @Override
                public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {
                    if (response.body() != null) {
                        if (Integer.parseInt(response.body().getResponse()) != 200) {
                            PreferencesManager.getInstance().cancelLikesForServer(id);
                        }
                    }
                }

                @Override
                public void onFailure(Call<ServerResponse> call, Throwable t) {
                    PreferencesManager.getInstance().cancelLikesForServer(id);
                }
            });
            // The mark is set right after enqueueing, before any reply, so a repeated tap sends
            // nothing more. A non-200 code or a network failure removes the mark, while a null
            // body keeps it.
            PreferencesManager.getInstance().setLikesForServer(id);
        }
    }
}

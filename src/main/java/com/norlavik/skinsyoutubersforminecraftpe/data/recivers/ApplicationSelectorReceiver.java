/*
 * Handles the broadcast that follows a pick in an app chooser. If the intent names the chosen
 * component and carries a skin_id, it reports one download for that skin to the server. A 200
 * reply posts true to a static LiveData that screens observe through updateDownloadCount.
 * resetDownloadCount posts null to clear that value, as MainViewModel.clearData does.
 */
package com.norlavik.skinsyoutubersforminecraftpe.data.recivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.norlavik.skinsyoutubersforminecraftpe.data.network.Api;
import com.norlavik.skinsyoutubersforminecraftpe.data.network.ApiClient;
import com.norlavik.skinsyoutubersforminecraftpe.data.network.ServerResponse;
import com.norlavik.skinsyoutubersforminecraftpe.data.viewmodel.MainViewModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ApplicationSelectorReceiver extends BroadcastReceiver {
    /**
     * Static, so the posted value does not depend on any one receiver instance and observers can
     * read it through the static getter.
     */
    private static final MutableLiveData<Boolean> updateDownloads = new MutableLiveData<>();

    public static LiveData<Boolean> updateDownloadCount() {
        return updateDownloads;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent.getExtras().get(Intent.EXTRA_CHOSEN_COMPONENT) != null
                && intent.getExtras().get("skin_id") != null) {
            // The skin_id extra has to be stored as an Integer, because this cast unboxes it.
            int skinId = (int) intent.getExtras().get("skin_id");
            //send result downloads
            ApiClient.getApiClient().create(Api.class).setData(MainViewModel.UPDATE_DOWNLOADS, String.valueOf(skinId), "Youtubers2021").enqueue(new Callback<ServerResponse>() {
                @Override
                public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {
                    if (response.body() != null) {
                        if (Integer.parseInt(response.body().getResponse()) == 200) {
                            updateDownloads.postValue(true);
                        }
                    }
                }

                // Failures are ignored, so no value is posted and the flag keeps its previous
                // state.
                @Override
                public void onFailure(Call<ServerResponse> call, Throwable t) {

                }
            });
        }
    }

    public static void resetDownloadCount() {
        updateDownloads.postValue(null);
    }

}

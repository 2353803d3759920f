/*
 * Lazily builds the single Retrofit instance for MyConfig.ServerIp, with Gson turning JSON into
 * objects. Its callback executor posts every response to the main looper, so LiveData.setValue can
 * be called straight from the callbacks.
 */
package com.norlavik.skinsyoutubersforminecraftpe.data.network;

import android.os.Handler;
import android.os.Looper;

import com.norlavik.skinsyoutubersforminecraftpe.utils.MyConfig;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {
    private static Retrofit mRetrofit;

    /**
     * One Retrofit for the skins server. Callbacks run on the main thread, as the callers'
     * setValue calls need.
     */
    public static Retrofit getApiClient() {
        if (mRetrofit == null) {
            mRetrofit = new Retrofit.Builder()
                    .baseUrl(MyConfig.ServerIp)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(new Executor() {
                        // Created once per executor and bound to the main looper, whatever thread
                        // the network call ran on.
                        private final Handler mHandler = new Handler(Looper.getMainLooper());

                        @Override
                        public void execute(Runnable command) {
                            mHandler.post(command);
                        }
                    })
                    .build();
        }
        return mRetrofit;
    }
}

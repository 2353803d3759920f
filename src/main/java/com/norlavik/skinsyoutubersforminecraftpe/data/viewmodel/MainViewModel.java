/*
 * Holds the state of a skin detail screen as LiveData: the skin's server statistics, its texture
 * and rendered head bitmaps, a top-likes list, and loaded native and rewarded ads. Each data
 * holder is created lazily by its getDataMain, initMain or getTopSkins call, which starts one
 * request, and the Reconnect methods repeat that request into the existing holder. clearData drops
 * the per-skin holders, cancels the pending statistics call, shuts down the download executor and
 * releases the ads, so the next initMain and getDataMain start fresh. Like and download counts are
 * sent with setData and bumped locally on a 200 reply.
 */
package com.norlavik.skinsyoutubersforminecraftpe.data.viewmodel;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.norlavik.skinsyoutubersforminecraftpe.data.dto.GetTopSkins;
import com.norlavik.skinsyoutubersforminecraftpe.data.dto.SkinsInfoData;
import com.norlavik.skinsyoutubersforminecraftpe.data.managers.PreferencesManager;
import com.norlavik.skinsyoutubersforminecraftpe.data.network.Api;
import com.norlavik.skinsyoutubersforminecraftpe.data.network.ApiClient;
import com.norlavik.skinsyoutubersforminecraftpe.data.network.ServerResponse;
import com.norlavik.skinsyoutubersforminecraftpe.data.recivers.ApplicationSelectorReceiver;
import com.norlavik.skinsyoutubersforminecraftpe.ui.views.minecraftskinrender.SkinRender;
import com.norlavik.skinsyoutubersforminecraftpe.utils.MyConfig;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.nativeads.NativeAdLoadListener;
import com.yandex.mobile.ads.nativeads.NativeAdLoader;
import com.yandex.mobile.ads.nativeads.NativeAdRequestConfiguration;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainViewModel extends ViewModel {
    /**
     * Public so ApplicationSelectorReceiver sends the same act value when it reports a download.
     */
    public static final String UPDATE_DOWNLOADS = "downloads";
    private static final String UPDATE_LIKE = "likes";
    private static final String GET_TOPS_SKINS = "gettoplikes";
    private static final String GET_ALL_DATA_FROM_SKIN_NEW = "get_new";
    private static final long LIMIT_TOP_ITEMS = 100;
    /**
     * These holders are created lazily and set back to null by clearData or clearTopSkins, so
     * their getters can return null.
     */
    private MutableLiveData<Bitmap> mMainBitmap, mAvatarBitmap;
    private MutableLiveData<SkinsInfoData> mSkinInfo;
    private MutableLiveData<ArrayList<GetTopSkins>> mTopSkins;
    private final MutableLiveData<NativeAd> mNativeAd = new MutableLiveData<>();
    private final MutableLiveData<NativeAd> mNativeAdInstall = new MutableLiveData<>();
    private final MutableLiveData<com.yandex.mobile.ads.nativeads.NativeAd> mNativeAdYandex = new MutableLiveData<>();
    private final MutableLiveData<RewardedAd> mRewardedAd = new MutableLiveData<>();
    private ExecutorService executor;
    private Call<SkinsInfoData> call;
    private AdLoader adLoader;
    /**
     * These flags stop repeated loads. The native flags are reset only by clearData and the reward
     * flag by clearData or resetRewardedAds, and a failed load leaves them set.
     */
    private boolean isLoadingNative = false, isLoadingNativeYandex = false, isLoadingReward = false;

    public void clearData() {
        mMainBitmap = null;
        mAvatarBitmap = null;
        mSkinInfo = null;
        // shutdown stops new tasks from starting but does not stop a download that is already
        // running.
        if (executor != null)
            executor.shutdown();
        // Cancelling makes Retrofit call onFailure, and its null check then finds mSkinInfo
        // already cleared, so nothing is posted.
        if (call != null)
            call.cancel();
        isLoadingNativeYandex = false;
        isLoadingNative = false;
        if (mNativeAdYandex.getValue() != null) {
            mNativeAdYandex.setValue(null);
        }
        // The AdMob ads are destroyed before their holders are emptied, while the Yandex ad is
        // only dropped.
        if (mNativeAd.getValue() != null) {
            mNativeAd.getValue().destroy();
        }
        if (mNativeAdInstall.getValue() != null) {
            mNativeAdInstall.getValue().destroy();
        }
        mNativeAdInstall.setValue(null);
        mNativeAd.setValue(null);
        isLoadingReward = false;
        mRewardedAd.setValue(null);
        // Clears the receiver's shared flag so that a later screen does not see a stale true.
        ApplicationSelectorReceiver.resetDownloadCount();
    }

    public void clearTopSkins() {
        // A holder whose value is still null, whether it is loading or came back null, is kept, so
        // getTopSkins will not request again.
        if (mTopSkins != null && mTopSkins.getValue() != null) {
            mTopSkins = null;
        }
    }

    /**
     * Parses the string count, adds one and sets the same object again so observers are notified;
     * for example "41" becomes "42". Because setValue is used, this must run on the main thread,
     * which is where Retrofit on Android delivers the setDownloads callback.
     */
    public void increaseDownloads() {
        if (mSkinInfo != null && mSkinInfo.getValue() != null) {
            SkinsInfoData skinsInfoData = mSkinInfo.getValue();
            skinsInfoData.downloads = String.valueOf(Integer.parseInt(skinsInfoData.downloads) + 1);
            mSkinInfo.setValue(skinsInfoData);
        }
    }

    /**
     * Likes counterpart of increaseDownloads, called only from setLikes after a 200 reply.
     */
    private void increaseLikes() {
        if (mSkinInfo != null && mSkinInfo.getValue() != null) {
            SkinsInfoData skinsInfoData = mSkinInfo.getValue();
            skinsInfoData.likes = String.valueOf(Integer.parseInt(skinsInfoData.likes) + 1);
            mSkinInfo.setValue(skinsInfoData);
        }
    }

    //native yandex
    public void loadNativeAdYandex(Activity activity) {
        // Success posts the ad and failure posts null, and neither outcome clears the flag.
        if (!isLoadingNativeYandex) {
            isLoadingNativeYandex = true;
            NativeAdLoader nativeAdLoader = new NativeAdLoader(activity);
            // Setting an ad listener.
            nativeAdLoader.setNativeAdLoadListener(new NativeAdLoadListener() {
                @Override
                public void onAdLoaded(@NonNull com.yandex.mobile.ads.nativeads.NativeAd nativeAd) {
                    mNativeAdYandex.postValue(nativeAd);
                }

                @Override
                public void onAdFailedToLoad(@NonNull AdRequestError adRequestError) {
                    mNativeAdYandex.postValue(null);
                }
            });
            nativeAdLoader.loadAd(new NativeAdRequestConfiguration.Builder("YOUR_YANDEX_NATIVE_AD_UNIT_ID").build());
        }
    }

    //native google
    public void loadNativeAd(Activity activity) {
        if (!isLoadingNative) {
            isLoadingNative = true;
            adLoader = new AdLoader.Builder(activity, "YOUR_ADMOB_NATIVE_AD_UNIT_ID")
                    .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                        @Override
                        public void onNativeAdLoaded(NativeAd nativeAd) {
                            // Two ads are requested below. One that arrives while the loader still
                            // reports loading goes to mNativeAd, and one that arrives after
                            // loading has ended goes to mNativeAdInstall.
                            if (adLoader.isLoading())
                                mNativeAd.setValue(nativeAd);
                            else
                                mNativeAdInstall.setValue(nativeAd);
                            Log.e("MAIN NATIVE", "LOAD");
                        }
                    })
                    .withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            super.onAdFailedToLoad(loadAdError);
                        }
                    })
                    .withNativeAdOptions(new NativeAdOptions.Builder()
                            // Methods in the NativeAdOptions.Builder class can be
                            // used here to specify individual options settings.
                            .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_BOTTOM_RIGHT)
                            .build())
                    .build();
            // Requests two ads using the shared ad request built by MyConfig.getAds.
            adLoader.loadAds(MyConfig.getAds(activity), 2);
        }
    }

    /**
     * Only the first call after creation or after clearTopSkins sends a request, with the limit
     * sent as the string "100". A null body or a failure posts null.
     */
    public void getTopSkins() {
        if (mTopSkins == null) {
            mTopSkins = new MutableLiveData<>();
            ApiClient.getApiClient().create(Api.class).getTopLikes(GET_TOPS_SKINS, "Youtubers2021", String.valueOf(LIMIT_TOP_ITEMS)).enqueue(new Callback<ArrayList<GetTopSkins>>() {
                @Override
                public void onResponse(Call<ArrayList<GetTopSkins>> call, Response<ArrayList<GetTopSkins>> response) {
                    if (response.body() != null) {
                        mTopSkins.postValue(response.body());
                    } else {
                        mTopSkins.postValue(null);
                    }
                }

                @Override
                public void onFailure(Call<ArrayList<GetTopSkins>> call, Throwable t) {
                    Log.e("Response getAll Error", t.getMessage());
                    mTopSkins.postValue(null);
                }
            });
        }
    }

    /**
     * Sends the like and, on a 200 reply, bumps the shown count. Any other code or a failure
     * removes the local like mark in PreferencesManager, and a null body changes nothing. This
     * method never sets that mark itself.
     */
    public void setLikes(int id) {
        ApiClient.getApiClient().create(Api.class).setData(UPDATE_LIKE, String.valueOf(id), "Youtubers2021").enqueue(new Callback<ServerResponse>() {
            @Override
            public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {
                if (response.body() != null) {
                    if (Integer.parseInt(response.body().getResponse()) == 200) {
                        increaseLikes();
                    } else {
                        PreferencesManager.getInstance().cancelLikesForServer(id);
                    }
                }
            }

            @Override
            public void onFailure(Call<ServerResponse> call, Throwable t) {
                PreferencesManager.getInstance().cancelLikesForServer(id);
            }
        });
    }

    /**
     * Download counterpart of setLikes: only a 200 reply bumps the local count, and failures are
     * ignored.
     */
    public void setDownloads(int id) {
        ApiClient.getApiClient().create(Api.class).setData(UPDATE_DOWNLOADS, String.valueOf(id), "Youtubers2021").enqueue(new Callback<ServerResponse>() {
            @Override
            public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {
                if (response.body() != null) {
                    if (Integer.parseInt(response.body().getResponse()) == 200) {
                        increaseDownloads();
                    }
                }
            }

            @Override
            public void onFailure(Call<ServerResponse> call, Throwable t) {

            }
        });
    }

    /**
     * Creates the statistics holder and fetches once, and further calls do nothing until clearData
     * nulls it.
     */
    public void getDataMain(int id) {
        if (mSkinInfo == null) {
            mSkinInfo = new MutableLiveData<>();
            getDataReconnect(id);
        }
    }

    /**
     * Refetches into the existing holder and does nothing if the holder was never created or has
     * been cleared. The call is stored so that clearData can cancel it.
     */
    public void getDataReconnect(int id) {
        if (mSkinInfo != null) {
            call = ApiClient.getApiClient().create(Api.class).getData(GET_ALL_DATA_FROM_SKIN_NEW, String.valueOf(id), "Youtubers2021");
            call.enqueue(new Callback<SkinsInfoData>() {
                @Override
                public void onResponse(Call<SkinsInfoData> call, Response<SkinsInfoData> response) {
                    if (response.body() != null) {
                        // A body without an id is ignored and leaves the previous value. Every
                        // mSkinInfo check guards against clearData having nulled the holder while
                        // the request was pending.
                        if (response.body().id != null && mSkinInfo != null)
                            mSkinInfo.postValue(response.body());
                    } else {
                        if (mSkinInfo != null)
                            mSkinInfo.postValue(null);
                    }
                }

                @Override
                public void onFailure(Call<SkinsInfoData> call, Throwable t) {
                    if (mSkinInfo != null)
                        mSkinInfo.postValue(null);
                    Log.e("Response getData Error", t.getMessage());
                }
            });
        }
    }

    public void initMain(final String urlSkin) {
        // Both bitmap holders must be null, which is true at the start and after clearData.
        if (mMainBitmap == null && mAvatarBitmap == null) {
            mMainBitmap = new MutableLiveData<>();
            mAvatarBitmap = new MutableLiveData<>();
            initReconnect(urlSkin);
        }
    }

    public void initReconnect(final String urlSkin) {
        if (mMainBitmap != null && mAvatarBitmap != null) {
            // Each call creates a new executor and replaces the stored one, so clearData shuts
            // down only the latest.
            executor = Executors.newSingleThreadExecutor();
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The texture URL is MyConfig.URL_SKINS followed by the skin name and
                        // ".png".
                        URL url = new URL(MyConfig.URL_SKINS
                                + urlSkin + ".png");
                        // For error codes such as 404, HttpURLConnection throws an IOException
                        // from getInputStream, which the catch below turns into a null main
                        // bitmap.
                        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                        urlConnection.connect();

                        int response = urlConnection.getResponseCode();
                        //if skin not found else load skin
                        Bitmap mainTexture = BitmapFactory.decodeStream(urlConnection.getInputStream());
                        // clearData may null the fields meanwhile on the main thread: each is read once
                        MutableLiveData<Bitmap> main = mMainBitmap, avatar = mAvatarBitmap;
                        if (mainTexture != null) {
                            // Textures for which SkinRender.isOldSkin is true are converted before
                            // checkSameParts, and the avatar is rendered from the processed
                            // bitmap.
                            if (SkinRender.isOldSkin(mainTexture)) {
                                mainTexture = SkinRender.convertSkin(mainTexture);
                            }
                            //if found bitmap
                            Bitmap newSkin = SkinRender.checkSameParts(mainTexture);
                            // Both bitmaps are posted only while both holders still exist. A
                            // failed decode posts null to the main bitmap only and leaves the
                            // avatar untouched.
                            if (main != null && avatar != null) {
                                main.postValue(newSkin);
                                avatar.postValue(SkinRender.renderFrontHead(newSkin));
                            }
                        } else {
                            if (main != null)
                                main.postValue(null);
                        }
                        if (response == HttpURLConnection.HTTP_NOT_FOUND) {
                            if (main != null)
                                main.postValue(null);
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                        MutableLiveData<Bitmap> main = mMainBitmap;
                        if (main != null)
                            main.postValue(null);
                    }
                }
            });
        }
    }

    /**
     * Lets loadRewardedAds request again but does not clear the current ad.
     */
    public void resetRewardedAds() {
        isLoadingReward = false;
    }

    public LiveData<RewardedAd> getRewardedAd() {
        return mRewardedAd;
    }

    /**
     * Loads once per flag reset. A loaded ad is set on mRewardedAd, and a failure only logs and
     * keeps the flag set.
     */
    public void loadRewardedAds(Activity activity) {
        if (!isLoadingReward) {
            isLoadingReward = true;
            RewardedAd.load(activity, "YOUR_ADMOB_REWARDED_AD_UNIT_ID",
                    MyConfig.getAds(activity), new RewardedAdLoadCallback() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            Log.e("rewared", "bad");
                        }

                        @Override
                        public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                            mRewardedAd.setValue(rewardedAd);
                            Log.e("rewared", "good");
                        }
                    });
        }
    }

    /**
     * These getters return null until initMain or getDataMain creates the holders, and again after
     * clearData.
     */
    public LiveData<Bitmap> getMainBitmap() {
        return mMainBitmap;
    }

    public LiveData<Bitmap> getAvatarBitmap() {
        return mAvatarBitmap;
    }

    public LiveData<SkinsInfoData> getData() {
        return mSkinInfo;
    }

    public LiveData<NativeAd> getNativeAd() {
        return mNativeAd;
    }

    public LiveData<com.yandex.mobile.ads.nativeads.NativeAd> getNativeAdYandex() {
        return mNativeAdYandex;
    }

    public LiveData<NativeAd> getNativeAdInstall() {
        return mNativeAdInstall;
    }

    /**
     * Returns null until getTopSkins runs, and again after clearTopSkins drops a filled holder.
     */
    public LiveData<ArrayList<GetTopSkins>> getTopSkinsData() {
        return mTopSkins;
    }
}

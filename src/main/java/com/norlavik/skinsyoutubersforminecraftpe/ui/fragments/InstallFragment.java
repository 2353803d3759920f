/*
 * Shows a non-cancelable dialog that offers three actions on one skin bitmap: install it as a
 * pack, save it to the gallery, or open it in an external editor. Install and download are gated
 * by a rewarded ad: the Yandex ad when MyApp.getCheckRus() is true, and otherwise the Google
 * RewardedAd supplied by the activity-scoped MainViewModel. If the chosen ad is not ready, the
 * action runs at once. Downloads run as WorkManager unique work named
 * DownloadBitmapToGallery.CHANNEL plus timeStamp. A LiveData observer on that work turns the
 * download button into an "open gallery" button and stores the resulting URI. timeStamp and
 * isDownloading are saved across recreation, so a rebuilt dialog observes the same work.
 */
package com.norlavik.skinsyoutubersforminecraftpe.ui.fragments;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.norlavik.skinsyoutubersforminecraftpe.MyApp;
import com.norlavik.skinsyoutubersforminecraftpe.R;
import com.norlavik.skinsyoutubersforminecraftpe.data.managers.AdShowManager;
import com.norlavik.skinsyoutubersforminecraftpe.data.viewmodel.MainViewModel;
import com.norlavik.skinsyoutubersforminecraftpe.jobs.DownloadBitmapToGallery;
import com.norlavik.skinsyoutubersforminecraftpe.jobs.MakeSkinPack;
import com.norlavik.skinsyoutubersforminecraftpe.ui.views.ads.TemplateViewAdmobVideo;
import com.norlavik.skinsyoutubersforminecraftpe.ui.views.minecraftskinrender.MinecraftUtils;
import com.norlavik.skinsyoutubersforminecraftpe.ui.views.photoview.fragment.PreviewPhoto;
import com.norlavik.skinsyoutubersforminecraftpe.utils.Base64Util;
import com.norlavik.skinsyoutubersforminecraftpe.utils.MyConfig;
import com.norlavik.skinsyoutubersforminecraftpe.utils.RequestPermission;
import com.norlavik.skinsyoutubersforminecraftpe.utils.ShowOnMarket;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.ImpressionData;
import com.yandex.mobile.ads.rewarded.Reward;
import com.yandex.mobile.ads.rewarded.RewardedAdEventListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Dialog fragment whose state is split between arguments (the bitmaps, id and name), saved state
 * (timestamp and download flag) and ad callbacks that run the deferred action after an ad closes.
 */
public class InstallFragment extends AppCompatDialogFragment {

    /**
     * Bundle keys used by newInstance to write the arguments and by onCreate to read them back;
     * the two must match.
     */
    private static final String SKIN_BITMAP = "skin_bitmap";
    private static final String AVATAR_BITMAP = "avatar_bitmap";
    private static final String SKIN_ID = "skin_id";
    private static final String SKIN_NAME = "skin_name";

    /**
     * Records which action a Google reward was earned for, so the dismissal callback in
     * loadRewardedAds knows whether to install, download or do nothing.
     */
    public enum REWARD_STATUS {
        INSTALL,
        DOWNLOAD,
        BLANK
    }

    /**
     * Current Google rewarded ad, or null when none is loaded; it is cleared after each show or
     * failed show because a new ad must come from the view model.
     */
    private RewardedAd mRewardedAd;
    /**
     * Content URI of the saved image, set by the work observer on success; once it is non-null,
     * the download button opens this URI instead of downloading again.
     */
    private String skinUri;
    private MainViewModel mSkinViewModel;
    private TextView mTextViewDownload;
    private ImageView mImageIconDownload;
    private LinearLayoutCompat mContainerAdInstall;
    /**
     * True once a successful download has been seen; restored after recreation so the download ad
     * container stays hidden and the success toast is not repeated.
     */
    private boolean isDownloading;
    private LinearLayoutCompat mContainerAdDownload;
    private ImageView mSkinIcon;
    private CardView mNativeCardView;
    private TemplateViewAdmobVideo mAdView;
    /**
     * Suffix of the unique work name; it must survive recreation, otherwise the observer would
     * watch a new name and never see the running download.
     */
    private String timeStamp;
    private Bitmap mSkinBitmap;
    private Bitmap mAvatarBitmap;
    private int mSkinId;
    private ShimmerFrameLayout mShimmer;
    /**
     * Null until the first reward, which the dismissal callback treats the same as BLANK, so
     * closing an ad early runs no action.
     */
    private REWARD_STATUS mStatus;
    private ImageView mImageIconEdit;
    private String mSkinName;
    private com.yandex.mobile.ads.rewarded.RewardedAd rewardedAdYandex;
    /**
     * Last reward amount from the Yandex ad; 0 means no reward is pending. Install clears it on
     * dismissal, and the work observer clears it when a download finishes.
     */
    private int rewardedYandex = 0;

    /**
     * The only supported constructor path: onCreate reads every value from these arguments, so a
     * fragment built without them would fail on the null getArguments().
     */
    public static InstallFragment newInstance(Bitmap skinBitmap, Bitmap avatarBitmap, int skinId, String skinName) {
        InstallFragment fragment = new InstallFragment();
        Bundle args = new Bundle();
        args.putParcelable(SKIN_BITMAP, skinBitmap);
        args.putInt(SKIN_ID, skinId);
        args.putParcelable(AVATAR_BITMAP, avatarBitmap);
        args.putString(SKIN_NAME, skinName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE together with the custom floating style; onCreateDialog also removes the
        // window title.
        setStyle(STYLE_NO_TITLE, R.style.FloatingDialog);
        mSkinBitmap = getArguments().getParcelable(SKIN_BITMAP);
        mAvatarBitmap = getArguments().getParcelable(AVATAR_BITMAP);
        mSkinId = getArguments().getInt(SKIN_ID);
        mSkinName = getArguments().getString(SKIN_NAME);
        // With cancel disabled, back and outside taps do not dismiss, so only the close button
        // ends the dialog.
        setCancelable(false);
        // The Yandex ad object is created here, before onCreateView calls loadAd on it, and it is
        // reused for both the install and download buttons.
        rewardedAdYandex = new com.yandex.mobile.ads.rewarded.RewardedAd(requireActivity());
        rewardedAdYandex.setAdUnitId("YOUR_YANDEX_REWARDED_AD_UNIT_ID");
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestFeature has to run before the dialog's content is set, which is why it is done on
        // the fresh dialog returned by super and not later.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    /**
     * Sends the skin as a Base64 string to an activity matched only by an action string; if
     * starting it throws, for example because no app handles the action, a dialog offers to open
     * the editor's store page instead.
     */
    private void editSkin(Bitmap skinBitmap) {
        if (skinBitmap == null) return;
        try {
            Intent skinEditor = new Intent("com.norlavik.skineditorforminecraftpe.Skins");
            skinEditor.putExtra("from_other_app_intent", true);
            // The extras carry a flag marking the call as external plus the encoded bitmap; the
            // receiving app reads them under these exact keys.
            skinEditor.putExtra("from_other_b64", Base64Util.encodeBase64(skinBitmap));
            skinEditor.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(skinEditor);
        } catch (Exception e) {
            // The negative button has an empty listener, so it only closes the dialog.
            MaterialAlertDialogBuilder alert = new MaterialAlertDialogBuilder(getContext(), R.style.MyDialogTheme);
            alert.setMessage(getString(R.string.install_skin_editor))
                    .setPositiveButton(R.string.edit_install, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            ShowOnMarket.show(getActivity(), "com.norlavik.skineditorforminecraftpe");
                        }
                    }).setNegativeButton(R.string.edit_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
            AlertDialog alertDialog = alert.create();
            alertDialog.show();
            // button1 is the positive button; it exists only after show(), so the restyle comes
            // after that call, and any failure here only prints a stack trace.
            try {
                ((Button) alertDialog.findViewById(android.R.id.button1)).setBackgroundColor(resolveColor(R.attr.colorAccentTheme));
                ((Button) alertDialog.findViewById(android.R.id.button1)).setTextColor(Color.WHITE);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Resolves a theme attribute, following references, and returns the raw data word, which for a
     * color attribute is the ARGB int used for backgrounds and tints.
     */
    private int resolveColor(int attr) {
        TypedValue typedValue = new TypedValue();
        getActivity().getTheme().resolveAttribute(attr, typedValue, true);
        return typedValue.data;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only these two values are saved; the bitmaps and id come back from the arguments, and
        // the ad state is rebuilt.
        outState.putString("timestamp", timeStamp);
        outState.putBoolean("download", isDownloading);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.card_skin_install, container, false);

        mContainerAdDownload = v.findViewById(R.id.card_skin_container_ad);
        mContainerAdInstall = v.findViewById(R.id.card_skin_container_ad_install);
        mSkinIcon = v.findViewById(R.id.skin_preview_download);
        mNativeCardView = v.findViewById(R.id.native_ad_container);
        mAdView = v.findViewById(R.id.template_view_native);
        mImageIconDownload = v.findViewById(R.id.card_skin_install_image);
        mTextViewDownload = v.findViewById(R.id.card_skin_install_text);
        mImageIconEdit = v.findViewById(R.id.card_skin_edit_image);
        mShimmer = v.findViewById(R.id.shimmer_install_card);
        // Scoped to the activity, so the rewarded and native ads and the download counter are
        // shared with the activity and outlive this dialog.
        mSkinViewModel = new ViewModelProvider(getActivity()).get(MainViewModel.class);
        // The Yandex ad is loaded only on the path that will show it.
        if (MyApp.getCheckRus()) {
            rewardedAdYandex.loadAd(new AdRequest.Builder().build());
        }

        // On recreation the saved timestamp is reused so the WorkManager observer below watches
        // the existing download; otherwise a fresh one is made.
        if (savedInstanceState != null) {
            timeStamp = savedInstanceState.getString("timestamp");
            isDownloading = savedInstanceState.getBoolean("download");
        } else {
            // The pattern yields 8 digits, an underscore, 6 digits, an underscore and 3
            // millisecond digits, 19 characters in all, so two dialogs opened in different
            // milliseconds get distinct work names.
            timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US)
                    .format(new Date());
        }

        if (mAvatarBitmap != null) mSkinIcon.setImageBitmap(mAvatarBitmap);

        setCancelable(false);
        // Must run after mSkinViewModel is assigned, since it observes that view model's rewarded
        // ad.
        loadRewardedAds();

        mShimmer.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tag check keeps repeated taps from stacking several preview
                        // fragments on top of each other.
                        if (getChildFragmentManager()
                                .findFragmentByTag("preview_photo")
                                == null) {
                            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                            ArrayList<String> strings = new ArrayList<>();
                            // i runs from 1 to 7, giving seven image URLs, teach/1.jpg to
                            // teach/7.jpg, under the configured server address.
                            for (int i = 1; i < 8; i++) {
                                strings.add(MyConfig.ServerIp + "sfm/teach/" + i + ".jpg");
                            }
                            PreviewPhoto previewPhoto = PreviewPhoto.newInstance(strings, 0);
                            ft.add(previewPhoto, "preview_photo");
                            // commitAllowingStateLoss avoids an exception when the tap lands after
                            // the state has been saved, at the cost of losing the transaction on
                            // recreation.
                            ft.commitAllowingStateLoss();
                        }
                    }
                });

        v.findViewById(R.id.close_skin_install).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing also uses the state-loss variant, so a late tap cannot throw.
                dismissAllowingStateLoss();
            }
        });
        v.findViewById(R.id.install_card).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without write permission the click only asks for it and returns; the user has to
                // tap again after granting it.
                if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    RequestPermission.setWriteExternalPermission(getContext());
                    return;
                }
                // isJobDoing keeps a second pack from starting while one is still being built;
                // each start path calls setJobDoing before makePack.
                if (mSkinBitmap != null && !MakeSkinPack.isJobDoing()) {

                    if (MyApp.getCheckRus()) {
                        if (rewardedAdYandex.isLoaded()) {
                            // The listener is attached on each tap, which replaces the one a
                            // download tap may have set on the same ad object.
                            rewardedAdYandex.setRewardedAdEventListener(new RewardedAdEventListener() {
                                @Override
                                public void onAdLoaded() {

                                }

                                @Override
                                public void onAdFailedToLoad(AdRequestError adRequestError) {

                                }

                                @Override
                                public void onAdShown() {
                                    // As soon as this ad is shown the next one is requested, so a
                                    // later tap has a loaded ad.
                                    rewardedAdYandex.loadAd(new AdRequest.Builder().build());
                                }

                                @Override
                                public void onAdDismissed() {
                                    // The pack is built only when onRewarded stored exactly 1. For
                                    // example, reward amount 1 builds the pack and resets the
                                    // field to 0, while 0 means the ad closed without a reward and
                                    // nothing happens.
                                    if (rewardedYandex == 1) {
                                        MakeSkinPack.setJobDoing();
                                        MinecraftUtils.killMinecraft(getActivity());
                                        Toast.makeText(getContext(), R.string.collect_pack, Toast.LENGTH_SHORT).show();
                                        ArrayList<Bitmap> bitmaps = new ArrayList<>();
                                        bitmaps.add(mSkinBitmap);
                                        MakeSkinPack.makePack("Youtubers2021", String.valueOf(mSkinId), MyApp.getAppContext(), bitmaps);
                                        rewardedYandex = 0;
                                    }
                                }

                                @Override
                                public void onRewarded(Reward reward) {
                                    // Arrives before onAdDismissed, which reads this value to
                                    // decide whether to run the action.
                                    rewardedYandex = reward.getAmount();
                                }

                                @Override
                                public void onAdClicked() {

                                }

                                @Override
                                public void onLeftApplication() {

                                }

                                @Override
                                public void onReturnedToApplication() {

                                }

                                @Override
                                public void onImpression(ImpressionData impressionData) {

                                }
                            });
                            // The install itself is deferred to onAdDismissed above.
                            rewardedAdYandex.show();
                        } else {
                            // No Yandex ad ready: the pack is built at once, then AdShowManager is
                            // asked to show an ad immediately.
                            MakeSkinPack.setJobDoing();
                            MinecraftUtils.killMinecraft(getActivity());
                            Toast.makeText(getContext(), R.string.collect_pack, Toast.LENGTH_SHORT).show();
                            ArrayList<Bitmap> bitmaps = new ArrayList<>();
                            bitmaps.add(mSkinBitmap);
                            MakeSkinPack.makePack("Youtubers2021", String.valueOf(mSkinId), MyApp.getAppContext(), bitmaps);
                            AdShowManager.showAds(AdShowManager.STATUS.IMMEDIATELY);
                        }
                    } else {

                        // The Google ad only records INSTALL in mStatus; the pack is built in the
                        // dismissal callback set up in loadRewardedAds.
                        if (mRewardedAd != null) {
                            mRewardedAd.show(requireActivity(), new OnUserEarnedRewardListener() {
                                @Override
                                public void onUserEarnedReward(@NonNull com.google.android.gms.ads.rewarded.RewardItem rewardItem) {
                                    mStatus = REWARD_STATUS.INSTALL;
                                }
                            });
                        } else {
                            // No Google ad loaded, so the pack is built directly with no ad shown.
                            MakeSkinPack.setJobDoing();
                            MinecraftUtils.killMinecraft(getActivity());
                            Toast.makeText(getContext(), R.string.collect_pack, Toast.LENGTH_SHORT).show();
                            ArrayList<Bitmap> bitmaps = new ArrayList<>();
                            bitmaps.add(mSkinBitmap);
                            MakeSkinPack.makePack("Youtubers2021", String.valueOf(mSkinId), MyApp.getAppContext(), bitmaps);
                        }
                    }
                }
            }
        });
        // After a completed download, which is restored from saved state, the download ad
        // container stays hidden.
        if (!isDownloading) mContainerAdDownload.setVisibility(View.VISIBLE);
        mContainerAdInstall.setVisibility(View.VISIBLE);

        v.findViewById(R.id.download_card).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    RequestPermission.setWriteExternalPermission(getContext());
                    return;
                }
                // After a successful download this button opens the saved image in a viewer,
                // granting read access to the URI.
                if (skinUri != null) {
                    Uri uri = Uri.parse(skinUri);
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setData(uri);
                    startActivity(intent);
                    return;
                }

                // The download follows the same ad split as install, but here the work start is
                // the deferred action.
                if (mSkinBitmap != null) {
                    if (MyApp.getCheckRus()) {
                        if (rewardedAdYandex.isLoaded()) {
                            rewardedAdYandex.setRewardedAdEventListener(new RewardedAdEventListener() {
                                @Override
                                public void onAdLoaded() {

                                }

                                @Override
                                public void onAdFailedToLoad(AdRequestError adRequestError) {

                                }

                                @Override
                                public void onAdShown() {
                                    rewardedAdYandex.loadAd(new AdRequest.Builder().build());
                                }

                                @Override
                                public void onAdDismissed() {
                                    // Any non-zero reward starts the download. rewardedYandex is
                                    // left as is so the work observer can show the success toast
                                    // and then reset it.
                                    if (rewardedYandex != 0) {
                                        DownloadBitmapToGallery.startDownload(mSkinName, MyApp.getAppContext(), mSkinBitmap, timeStamp);
                                        mSkinViewModel.setDownloads(mSkinId);
                                        mContainerAdDownload.setVisibility(View.GONE);
                                    }
                                }

                                @Override
                                public void onRewarded(Reward reward) {
                                    // Stored for onAdDismissed, and later for the completion toast
                                    // in the work observer.
                                    rewardedYandex = reward.getAmount();
                                }

                                @Override
                                public void onAdClicked() {

                                }

                                @Override
                                public void onLeftApplication() {

                                }

                                @Override
                                public void onReturnedToApplication() {

                                }

                                @Override
                                public void onImpression(ImpressionData impressionData) {

                                }
                            });
                            rewardedAdYandex.show();
                        } else {
                            // No Yandex ad loaded: the download starts at once, the counter is
                            // updated through the view model, and AdShowManager shows an ad
                            // immediately.
                            DownloadBitmapToGallery.startDownload(mSkinName, MyApp.getAppContext(), mSkinBitmap, timeStamp);
                            mSkinViewModel.setDownloads(mSkinId);
                            mContainerAdDownload.setVisibility(View.GONE);
                            AdShowManager.showAds(AdShowManager.STATUS.IMMEDIATELY);
                        }
                    } else {
                        // Only records DOWNLOAD; the download is started in the dismissal callback
                        // once the ad closes.
                        if (mRewardedAd != null) {
                            mRewardedAd.show(requireActivity(), new OnUserEarnedRewardListener() {
                                @Override
                                public void onUserEarnedReward(@NonNull com.google.android.gms.ads.rewarded.RewardItem rewardItem) {
                                    mStatus = REWARD_STATUS.DOWNLOAD;
                                }
                            });
                        } else {
                            // Without a Google ad the download starts right away.
                            DownloadBitmapToGallery.startDownload(mSkinName, MyApp.getAppContext(), mSkinBitmap, timeStamp);
                            mSkinViewModel.setDownloads(mSkinId);
                        }
                    }
                }
            }
        });
        v.findViewById(R.id.edit_card).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        editSkin(mSkinBitmap);
                    }
                });
        // The install button is made visible only when getPackageGids finds this package.
        if (isPackageInstalled("com.mojang.minecraftpe", getActivity().getPackageManager()))
            v.findViewById(R.id.install_card).setVisibility(View.VISIBLE);

        // Observed with the view lifecycle owner, so the observer is removed when the view is
        // destroyed and added again for the restored timeStamp.
        WorkManager.getInstance(getActivity()).getWorkInfosForUniqueWorkLiveData(DownloadBitmapToGallery.CHANNEL + timeStamp).observe(getViewLifecycleOwner(), new Observer<List<WorkInfo>>() {
            @Override
            public void onChanged(List<WorkInfo> workInfos) {

                // Only the first WorkInfo of the unique work is used, and only once it has reached
                // a finished state; running or queued states are ignored.
                if (workInfos != null && workInfos.size() > 0 && workInfos.get(0).getState().isFinished()) {
                    WorkInfo workInfo = workInfos.get(0);
                    if (workInfo.getState() == WorkInfo.State.SUCCEEDED) {
                        // The toast and the flag change happen only on the first success seen. For
                        // example, a later redelivery of the same SUCCEEDED info skips them but
                        // still refreshes the views below.
                        if (!isDownloading) {
                            if (rewardedYandex != 0) {
                                Toast.makeText(getContext(), R.string.download_skin, Toast.LENGTH_SHORT).show();
                                rewardedYandex = 0;
                            }
                            isDownloading = true;
                        }
                        mShimmer.setVisibility(View.VISIBLE);
                        mShimmer.startShimmer();
                        // The worker is expected to put the saved image's URI under this output
                        // key; this value switches the download button to open the image.
                        skinUri = workInfo.getOutputData().getString("uriString");
                        mTextViewDownload.setText(getString(R.string.open_gallery));
                        mImageIconDownload.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_check_mark));
                        int color = resolveColor(R.attr.colorDarkTheme);
                        ImageViewCompat.setImageTintList(mImageIconDownload, ColorStateList.valueOf(color));
                        mContainerAdDownload.setVisibility(View.GONE);
                    } else {
                        // Covers both FAILED and CANCELLED, since each is a finished state that is
                        // not SUCCEEDED.
                        Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT).show();
                        // the reward was spent on the failed download
                        rewardedYandex = 0;
                    }
                }
            }
        });

        // A null native ad leaves the card hidden; a non-null one shows the card and fills the
        // template.
        mSkinViewModel.getNativeAdInstall().observe(this, new Observer<NativeAd>() {
            @Override
            public void onChanged(NativeAd nativeAd) {
                if (nativeAd != null) {
                    mNativeCardView.setVisibility(View.VISIBLE);
                    mAdView.setNativeAd(nativeAd);
                }
            }
        });

        return v;
    }

    /**
     * Each non-null ad from the view model replaces mRewardedAd and gets a callback that runs the
     * action recorded in mStatus when the ad closes.
     */
    private void loadRewardedAds() {
        mSkinViewModel.getRewardedAd().observe(this, new Observer<RewardedAd>() {
            @Override
            public void onChanged(RewardedAd ad) {
                if (ad != null) {
                    mRewardedAd = ad;
                    mRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // The ad cannot be shown again, so the field is cleared before the
                            // pending action runs.
                            mRewardedAd = null;
                            if (mStatus == REWARD_STATUS.DOWNLOAD) {
                                DownloadBitmapToGallery.startDownload(mSkinName, MyApp.getAppContext(), mSkinBitmap, timeStamp);
                                mSkinViewModel.setDownloads(mSkinId);
                            } else if (mStatus == REWARD_STATUS.INSTALL) {
                                MakeSkinPack.setJobDoing();
                                MinecraftUtils.killMinecraft(requireActivity());
                                Toast.makeText(getContext(), R.string.collect_pack, Toast.LENGTH_SHORT).show();
                                ArrayList<Bitmap> bitmaps = new ArrayList<>();
                                bitmaps.add(mSkinBitmap);
                                MakeSkinPack.makePack("Youtubers2021", String.valueOf(mSkinId), MyApp.getAppContext(), bitmaps);
                            }
                            // Resetting to BLANK keeps a later ad that closes without a reward
                            // from repeating this action.
                            mStatus = REWARD_STATUS.BLANK;
                            // The view model's ad is reset and a new one loaded; the observer then
                            // delivers it here and attaches a new callback.
                            mSkinViewModel.resetRewardedAds();
                            mSkinViewModel.loadRewardedAds(requireActivity());
                        }


                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError e) {
                            // An ad that can't show is dropped and another loaded, as on
                            // dismissal, so the next tap doesn't retry it.
                            mRewardedAd = null;
                            mSkinViewModel.resetRewardedAds();
                            mSkinViewModel.loadRewardedAds(requireActivity());
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {

                        }


                    });
                }
            }
        });
    }

    /**
     * getPackageGids throws NameNotFoundException when the package is absent, so a normal return
     * means it is installed.
     */
    private boolean isPackageInstalled(String packageName, PackageManager packageManager) {
        try {
            packageManager.getPackageGids(packageName);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

}

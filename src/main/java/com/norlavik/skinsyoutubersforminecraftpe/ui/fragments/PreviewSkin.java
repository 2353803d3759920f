/*
 * Shows one skin in a full-screen dialog: an OpenGL character model that spins on its own, the
 * skin's like, view and download counts, a top-100 badge and a native ad, with buttons to like,
 * zoom, change running mode, toggle touch rotation and install. onCreateView wires the views,
 * builds the renderer and subscribes to MainViewModel LiveData, and the mode buttons act only
 * after the skin texture arrives through getMainBitmap. Automatic rotation is a self-reposting
 * runnable on a main-looper handler, and the flags checkRotate, mModeRotate and isVisible decide
 * when it may be posted. Rotation, modes and name survive recreation through onSaveInstanceState.
 * Cancelling or closing clears the view model data and preloads the next ad.
 */
package com.norlavik.skinsyoutubersforminecraftpe.ui.fragments;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.norlavik.skinsyoutubersforminecraftpe.MyApp;
import com.norlavik.skinsyoutubersforminecraftpe.R;
import com.norlavik.skinsyoutubersforminecraftpe.data.dto.SkinsInfoData;
import com.norlavik.skinsyoutubersforminecraftpe.data.managers.AdShowManager;
import com.norlavik.skinsyoutubersforminecraftpe.data.managers.PreferencesManager;
import com.norlavik.skinsyoutubersforminecraftpe.data.recivers.ApplicationSelectorReceiver;
import com.norlavik.skinsyoutubersforminecraftpe.data.viewmodel.MainViewModel;
import com.norlavik.skinsyoutubersforminecraftpe.ui.activities.MainActivity;
import com.norlavik.skinsyoutubersforminecraftpe.ui.views.ads.TemplateViewAdmobVideo;
import com.norlavik.skinsyoutubersforminecraftpe.ui.views.ads.TemplateViewYandex;
import com.norlavik.skinsyoutubersforminecraftpe.ui.views.minecraftskinrender.MinecraftSkinRenderer;
import com.norlavik.skinsyoutubersforminecraftpe.ui.views.minecraftskinrender.SkinGLSurfaceView;
import com.norlavik.skinsyoutubersforminecraftpe.ui.views.minecraftskinrender.SkinRender;
import com.norlavik.skinsyoutubersforminecraftpe.utils.AnimUtils;
import com.norlavik.skinsyoutubersforminecraftpe.utils.MyConfig;
import com.facebook.shimmer.Shimmer;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.button.MaterialButton;
import com.yandex.mobile.ads.nativeads.NativeAd;

import java.util.Locale;

public class PreviewSkin extends AppCompatDialogFragment {

    /**
     * Rotation angles in degrees for the renderer; onCreateView overwrites all three from saved
     * state, and the spin runnable adds 0.5 to Y on each tick.
     */
    private float X = 0, Y = -30, Z = 0;

    private String mName;

    /**
     * mModeRun is cycled through 0, 1 and 2 by toggleRun; mPos is the skin number used for
     * preferences and view model calls, and mPosAdapter is the list position handed to
     * MainActivity in onDetach.
     */
    private int mModeRun = 0, mPos, mPosAdapter, mCurrentAds = -1;

    /**
     * checkRotate is set while the spin runnable is posted, mModeRotate while the model follows
     * touch instead of spinning, and isVisible while the surface is hidden behind the full zoom
     * child; together they gate every post of runnableCountTime.
     */
    private boolean checkRotate, mModeRotate, isVisible, checkRus;

    private TextView mTitle;
    private AppCompatTextView mCountLikes, mCountDownloads, mCountViews, mTopPlace;
    private AppCompatImageView mDownloadImage, mViewsImage, mLikeImage, mStar1, mStar2, mStar3;
    private MaterialButton mDownload, mRun, mRotate;
    private AppCompatImageButton mClose, mZoom, mLike;
    private Bitmap mMainBitmap, mAvatarBitmap;
    private SkinGLSurfaceView mGLSurfaceView;
    private MinecraftSkinRenderer mRenderer;
    /**
     * Main-looper handler that runs runnableCountTime; posting and removal happen in several
     * places, each guarded by the flags above.
     */
    private Handler handlerCountTime = new Handler(Looper.getMainLooper());
    private ContentLoadingProgressBar progressBar;
    private MainViewModel mSkinViewModel;
    private ShimmerFrameLayout mShimmer1, mShimmer2, mShimmer3;
    private LinearLayoutCompat mNativeLayout;

    /**
     * Tint from the theme attribute colorDarkTheme, resolved once in onCreateView and applied to
     * icons, text, strokes, stars and the progress bar.
     */
    private int buttonColor;

    /**
     * pos is the skin number; posItem is the adapter position reported back to MainActivity when
     * the dialog detaches.
     */
    public static PreviewSkin newInstance(int pos, int posItem) {
        PreviewSkin fragment = new PreviewSkin();
        Bundle args = new Bundle();
        args.putInt("pos", pos);
        args.putInt("posItem", posItem);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Makes the dialog window fill the screen; onStart repeats this before the dialog is
        // shown.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return dialog;
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        // The view model is reset and the next ad queued before the default cancel handling runs.
        onCancelFragment();
        super.onCancel(dialog);
    }

    /**
     * Shared by cancel and the close button. The view model belongs to the activity and outlives
     * this dialog, so its data is cleared here; then a native ad is preloaded from the provider
     * picked by MyApp.getCheckRus, and AdShowManager is asked to show an ad with STATUS.STANDARD.
     */
    private void onCancelFragment() {
        mSkinViewModel.clearData();
        if (MyApp.getCheckRus()) {
            mSkinViewModel.loadNativeAdYandex(requireActivity());
        } else {
            mSkinViewModel.loadNativeAd(requireActivity());
        }
        AdShowManager.showAds(AdShowManager.STATUS.STANDARD);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Title-less style; pos and posItem are read from the arguments set by newInstance, so
        // creating the fragment any other way leaves getArguments null.
        setStyle(STYLE_NO_TITLE, R.style.PreviewSkinStyle);
        mPos = getArguments().getInt("pos");
        mPosAdapter = getArguments().getInt("posItem");
        checkRus = Locale.getDefault().getLanguage().equals("ru");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.preview_skin, container, false);
        // Restores the values written in onSaveInstanceState, so the keys must match there;
        // "pause" carries checkRotate and "mode" carries isVisible.
        if (savedInstanceState != null) {
            checkRotate = savedInstanceState.getBoolean("pause");
            X = savedInstanceState.getFloat("degressX");
            Y = savedInstanceState.getFloat("degressY");
            Z = savedInstanceState.getFloat("degressZ");
            mModeRun = savedInstanceState.getInt("run");
            mModeRotate = savedInstanceState.getBoolean("rotate");
            isVisible = savedInstanceState.getBoolean("mode");
            mName = savedInstanceState.getString("name");
            mCurrentAds = savedInstanceState.getInt("ads");
        }
        buttonColor = resolveColor(R.attr.colorDarkTheme);
        mNativeLayout = view.findViewById(R.id.container_for_native_ads);
        mClose = view.findViewById(R.id.close_preview_skin);
        mRun = view.findViewById(R.id.preview_button_run);
        mRotate = view.findViewById(R.id.preview_button_rotate);
        mShimmer1 = view.findViewById(R.id.preview_skin_shimmer_1);
        mShimmer2 = view.findViewById(R.id.preview_skin_shimmer_2);
        mShimmer3 = view.findViewById(R.id.preview_skin_shimmer_3);
        progressBar = view.findViewById(R.id.progressBar);
        mGLSurfaceView = view.findViewById(R.id.skinRender);
        mTitle = view.findViewById(R.id.title_preview_name);
        mLike = view.findViewById(R.id.preview_set_like);
        mDownload = view.findViewById(R.id.preview_button_download);
        mZoom = view.findViewById(R.id.preview_zoom);

        mStar1 = view.findViewById(R.id.content_top_image);
        mStar2 = view.findViewById(R.id.content_top_star_1);
        mStar3 = view.findViewById(R.id.content_top_star_2);
        mTopPlace = view.findViewById(R.id.content_top_skin);

        mLikeImage = view.findViewById(R.id.count_image_likes_card_item);
        mViewsImage = view.findViewById(R.id.count_image_views_card_item);
        mDownloadImage = view.findViewById(R.id.count_image_downloads_card_item);

        mCountLikes = view.findViewById(R.id.count_likes_card_item);
        mCountViews = view.findViewById(R.id.count_views_card_item);
        mCountDownloads = view.findViewById(R.id.count_download_card_item);

        // The heart starts filled or outlined from the locally stored favorite for this skin
        // number.
        boolean check = PreferencesManager.getInstance().checkFavoritesLike(mPos);
        if (check) {
            mLike.setImageResource(R.drawable.ic_favorite_white_24dp);
        } else {
            mLike.setImageResource(R.drawable.ic_favorite_border_black_24dp);
        }

        // mName is set only after a restore or after the data observer found an author; otherwise
        // the title is the skin_number string, a space and pos, so pos 42 gives that label
        // followed by " 42".
        if (mName != null) {
            mTitle.setText(mName);
        } else {
            String string = getString(R.string.skin_number) + " " + String.valueOf(mPos);
            mTitle.setText(string);
        }

        // The renderer starts from raw resource nullchar; the downloaded skin replaces it through
        // updateTextureExtras when the bitmap observer fires.
        mRenderer = new MinecraftSkinRenderer(getContext(), R.raw.nullchar);

        // 8 bits per RGBA channel, 16-bit depth, no stencil; with the RGBA_8888 surface format and
        // setZOrderOnTop the surface is drawn above the window, so pixels the renderer leaves
        // transparent show the dialog behind it.
        mGLSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        mGLSurfaceView.getHolder().setFormat(PixelFormat.RGBA_8888);
        mGLSurfaceView.setZOrderOnTop(true);
        mGLSurfaceView.setRenderer(mRenderer, getResources().getDisplayMetrics().density);
        // Continuous mode redraws every frame, so angle changes from the runnable or from touch
        // appear without more requestRender calls.
        mGLSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        mGLSurfaceView.requestRender();

        // Restored while the full zoom child was showing: the surface stays hidden until
        // onInvisibleEnd makes it visible.
        if (isVisible) {
            mGLSurfaceView.setVisibility(View.INVISIBLE);
        }

        // Both calls use the views found above, so they must follow the findViewById block; the
        // listeners reach mSkinViewModel only when clicked, after it is assigned below.
        clicks();
        setTheme();

        // Because the view model is activity-scoped, initMain and getDataMain receive this skin
        // number before the observers below are attached.
        mSkinViewModel = new ViewModelProvider(getActivity()).get(MainViewModel.class);
        mSkinViewModel.initMain(String.valueOf(mPos));
        mSkinViewModel.getDataMain(mPos);
        // Null info means the request failed: getDataAgain retries in four seconds, and each
        // further null schedules another retry. Otherwise the three shimmer placeholders are
        // stopped and cleared and the counts shown through MyConfig.format.
        mSkinViewModel.getData().observe(this, new Observer<SkinsInfoData>() {
            @Override
            public void onChanged(SkinsInfoData infoData) {
                if (infoData == null) {
                    getDataAgain();
                } else {
                    Log.e("check", "data");
                    mShimmer1.stopShimmer();
                    mShimmer1.setBackground(null);
                    mShimmer1.setShimmer(null);

                    mShimmer2.stopShimmer();
                    mShimmer2.setBackground(null);
                    mShimmer2.setShimmer(null);

                    mShimmer3.stopShimmer();
                    mShimmer3.setBackground(null);
                    mShimmer3.setShimmer(null);

                    mCountLikes.setVisibility(View.VISIBLE);
                    mCountLikes.setText(MyConfig.format(Integer.valueOf(infoData.likes)));
                    mCountDownloads.setVisibility(View.VISIBLE);
                    mCountDownloads.setText(MyConfig.format(Integer.valueOf(infoData.downloads)));
                    mCountViews.setVisibility(View.VISIBLE);
                    mCountViews.setText(MyConfig.format(Integer.valueOf(infoData.views)));

                    mDownloadImage.setVisibility(View.VISIBLE);
                    mViewsImage.setVisibility(View.VISIBLE);
                    mLikeImage.setVisibility(View.VISIBLE);

                    // An author of "unknown" in any letter case is ignored and the current title
                    // kept; any other author replaces it and is stored in mName for the install
                    // name and saved state.
                    if (infoData.author != null && !infoData.author.toLowerCase().equals("unknown")) {
                        mName = infoData.author;
                        mTitle.setText(mName);
                    }
                }
            }
        });
        // Null means a failed load and schedules downloadAgain. A bitmap becomes the texture, the
        // saved X, Y and Z are reapplied, and the spin starts unless touch mode is on, the
        // runnable is already posted, or the surface is hidden.
        mSkinViewModel.getMainBitmap().observe(this, new Observer<Bitmap>() {
            @Override
            public void onChanged(Bitmap bitmap) {
                if (bitmap == null) {
                    Log.e("Reconnect", "yes");
                    downloadAgain();
                } else {
                    mMainBitmap = bitmap;
                    progressBar.setVisibility(View.INVISIBLE);
                    Log.e("Load Bitmap", "Source");
                    mRenderer.updateTextureExtras(bitmap);
                    mRenderer.setYRotate(Y);
                    mRenderer.setXRotate(X);
                    mRenderer.setZRotate(Z);
                    if (mModeRotate || checkRotate || isVisible) {

                    } else {
                        // checkRotate is set before toggleRotate because disableTouch posts the
                        // runnable only when checkRotate is false; in the other order two chains
                        // would each repost and the model would turn twice as fast.
                        checkRotate = true;
                        handlerCountTime.post(runnableCountTime);
                    }
                    // Reapplies the restored modes now that the renderer has a texture: touch or
                    // spin, then the running state.
                    toggleRotate();
                    toggleRun();
                }
            }
        });
        // The avatar is kept for InstallFragment; a null value leaves any earlier avatar in place,
        // and a download started before it arrives passes null.
        mSkinViewModel.getAvatarBitmap().observe(this, new Observer<Bitmap>() {
            @Override
            public void onChanged(Bitmap bitmap) {
                if (bitmap != null) {
                    mAvatarBitmap = bitmap;
                }
            }
        });

        // The pair holds whether the skin is ranked and its place counted from zero, so place 0 is
        // shown as "TOP 1" and place 9 as "TOP 10".
        Pair<Boolean, Integer> pairIf = PreferencesManager.getInstance().ifSkinInTop100(mPos);
        if (pairIf != null && pairIf.first) {
            mStar1.setVisibility(View.VISIBLE);
            mStar2.setVisibility(View.VISIBLE);
            mStar3.setVisibility(View.VISIBLE);
            mTopPlace.setVisibility(View.VISIBLE);

            changeColor(mStar1, buttonColor);
            changeColor(mStar2, buttonColor);
            changeColor(mStar3, buttonColor);

            mTopPlace.setText("TOP " + String.valueOf(pairIf.second + 1));
            mTopPlace.setTextColor(buttonColor);
        }

        // The ad provider follows MyApp.getCheckRus, the same choice onCancelFragment uses for
        // preloading.
        if (MyApp.getCheckRus()) {
            // Each non-null ad adds another template view to the container rather than replacing
            // an earlier one.
            mSkinViewModel.getNativeAdYandex().observe(this, new Observer<NativeAd>() {
                @Override
                public void onChanged(NativeAd nativeAd) {
                    if (nativeAd != null) {
                        TemplateViewYandex view = new TemplateViewYandex(requireContext());
                        mNativeLayout.addView(view, new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        mNativeLayout.setVisibility(View.VISIBLE);
                        view.setNativeAd(nativeAd);
                    }
                }
            });
        } else {
            // Same handling for the other provider's native ad type: every non-null value appends
            // a new template view.
            mSkinViewModel.getNativeAd().observe(this, new Observer<com.google.android.gms.ads.nativead.NativeAd>() {
                @Override
                public void onChanged(com.google.android.gms.ads.nativead.NativeAd nativeAd) {
                    if (nativeAd != null) {
                        TemplateViewAdmobVideo view = new TemplateViewAdmobVideo(requireContext());
                        mNativeLayout.addView(view, new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        mNativeLayout.setVisibility(View.VISIBLE);
                        view.setNativeAd(nativeAd);
                    }
                }
            });
        }

        // A true value counts one download and is reset at once, so the same signal is not counted
        // again by this or a later observer.
        ApplicationSelectorReceiver.updateDownloadCount().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean check) {
                if (check != null && check) {
                    mSkinViewModel.increaseDownloads();
                    ApplicationSelectorReceiver.resetDownloadCount();
                }
            }
        });

        return view;
    }

    private void clicks() {

        // Returning true consumes every touch so the surface's own onTouchEvent never sees it;
        // enabledTouch installs a listener returning false to let drags through.
        mGLSurfaceView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        mZoom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Zoom only shows a toast until the texture is loaded, and it is ignored while a
                // full_zoom child already exists.
                if (mMainBitmap == null) {
                    Toast.makeText(getContext(), R.string.error_action_upload_skin, Toast.LENGTH_SHORT).show();
                    return;
                }
                Fragment fragment = getChildFragmentManager().findFragmentByTag("full_zoom");
                if (fragment == null) {

                    PropertyValuesHolder propertyValuesHolder = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 0.1f);
                    PropertyValuesHolder propertyValuesHolder2 = PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 0.1f);

                    // Spin stops and isVisible is set before animating so that onStart and the
                    // bitmap observer do not restart it while the child covers the surface;
                    // onInvisibleEnd undoes both.
                    checkRotate = false;
                    isVisible = true;
                    // In touch mode enabledTouch has already removed the runnable.
                    if (!mModeRotate) {
                        handlerCountTime.removeCallbacks(runnableCountTime);
                    }
                    // Shrinks the surface to a tenth of its size on both axes over
                    // MyConfig.ANIM_ZOOM_TIME.
                    ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(mGLSurfaceView, propertyValuesHolder2, propertyValuesHolder);
                    animator.setDuration(MyConfig.ANIM_ZOOM_TIME);
                    animator.addListener(new Animator.AnimatorListener() {
                        FragmentTransaction transaction;

                        @Override
                        public void onAnimationStart(Animator animator) {

                            // The child is built when the animation starts, from the current
                            // texture and a flag that is true when SkinRender.isSteveSkin returns
                            // false, but it is committed only when the animation ends.
                            transaction = getChildFragmentManager().beginTransaction()
                                    .add(FullSkinFragment.newInstance(mMainBitmap, !SkinRender.isSteveSkin(mMainBitmap)), "full_zoom");

                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            // The surface is hidden and returned to full scale so it reappears at
                            // normal size when onInvisibleEnd shows it; commitAllowingStateLoss
                            // lets the commit go through even after state was saved.
                            mGLSurfaceView.setVisibility(View.INVISIBLE);
                            mGLSurfaceView.setScaleX(1f);
                            mGLSurfaceView.setScaleY(1f);
                            transaction.commitAllowingStateLoss();
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    });
                    animator.start();

                }
            }
        });
        mLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Liking needs a loaded texture, like zoom and download.
                if (mMainBitmap == null) {
                    Toast.makeText(getContext(), R.string.error_action_upload_skin, Toast.LENGTH_SHORT).show();
                    return;
                }
                boolean check = PreferencesManager.getInstance().checkFavoritesLike(mPos);
                if (check) {
                    PreferencesManager.getInstance().setFavoritesDislike(mPos);
                    mLike.setImageResource(R.drawable.ic_favorite_border_black_24dp);
                    changeColor(mLike, buttonColor);
                } else {
                    // The server like is sent only the first time this skin is liked, as recorded
                    // by setLikesForServer, so unliking and liking again sends nothing more.
                    if (!PreferencesManager.getInstance().checkLikesForServer(mPos)) {
                        mSkinViewModel.setLikes(mPos);
                        PreferencesManager.getInstance().setLikesForServer(mPos);
                    }
                    PreferencesManager.getInstance().setFavoritesLike(mPos);
                    AnimUtils.AnimZooming(mLike, R.drawable.ic_favorite_white_24dp);
                    changeColor(mLike, buttonColor);
                }
            }
        });
        // Each click advances mModeRun and toggleRun wraps 3 back to 0, so successive clicks give
        // 0, 1, 2, 0; clicks before the texture loads are ignored.
        mRun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMainBitmap == null) {
                    return;
                }
                mModeRun++;
                toggleRun();
            }
        });
        // Flips between touch rotation and automatic spin once the texture exists.
        mRotate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMainBitmap == null) {
                    return;
                }
                mModeRotate = !mModeRotate;
                toggleRotate();
            }
        });
        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismissAllowingStateLoss does not call onCancel, so the same cleanup is run
                // directly before dismissing.
                onCancelFragment();
                dismissAllowingStateLoss();
            }
        });
        mDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mMainBitmap == null) {
                    Toast.makeText(getContext(), R.string.error_action_upload_skin, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Only one install child at a time; its name is the author when known, otherwise
                // the skin number as text, e.g. "42".
                Fragment fragment = getChildFragmentManager().findFragmentByTag("install_fragment");
                if (fragment == null) {
                    FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                    if (mName != null) {
                        transaction.add(InstallFragment.newInstance(mMainBitmap, mAvatarBitmap, mPos, mName), "install_fragment");
                    } else {
                        transaction.add(InstallFragment.newInstance(mMainBitmap, mAvatarBitmap, mPos, String.valueOf(mPos)), "install_fragment");
                    }
                    transaction.commitAllowingStateLoss();
                }
            }
        });
    }

    /**
     * mModeRotate true lets touches drag the model and stops the spin; false blocks touch and
     * resumes it.
     */
    private void toggleRotate() {
        if (mModeRotate) {
            enabledTouch();
        } else {
            disableTouch();
        }
    }

    /**
     * The counter is wrapped first, so a value of 3 from a click becomes 0; mode 1 sets the
     * character running, and mode 2 also turns on the renderer's super run.
     */
    private void toggleRun() {
        if (mModeRun >= 3) {
            mModeRun = 0;
        }
        switch (mModeRun) {
            case 0:
                mRenderer.mCharacter.setRunning(false);
                mRenderer.setSuperRun(false);
                break;
            case 1:
                mRenderer.mCharacter.setRunning(true);
                mRenderer.setSuperRun(false);
                break;
            case 2:
                mRenderer.mCharacter.setRunning(true);
                mRenderer.setSuperRun(true);
                break;
        }
    }

    private void changeColor(AppCompatImageButton button, int color) {
        // SRC_ATOP paints the color only over the drawable's opaque pixels, keeping its shape and
        // transparency.
        button.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
    }

    private void changeColor(AppCompatImageView view, int color) {
        view.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
    }

    /**
     * Applies buttonColor to the buttons, icons, counts and progress bar, and builds one shimmer
     * shared by the three placeholders.
     */
    private void setTheme() {
        ColorStateList stateList = ColorStateList.valueOf(buttonColor);
        changeColor(mLike, buttonColor);
        mRun.setStrokeColor(stateList);
        mRun.setTextColor(buttonColor);
        mRun.setRippleColor(stateList);
        mRun.getIcon().setColorFilter(buttonColor, PorterDuff.Mode.SRC_ATOP);

        int colorShim = resolveColor(R.attr.colorBackgroundGravView);

        int shimmerColor = resolveColor(R.attr.colorBackgroundCardSkin);

        int baseColor;
        // For any stored mode other than MODE_NIGHT_YES the shimmer base is a fixed gray; in
        // forced night mode it is the theme's colorBackgroundGravView.
        if (PreferencesManager.getInstance().getCurrentNightMode() != AppCompatDelegate.MODE_NIGHT_YES)
            baseColor = Color.parseColor("#D1D1D1");
        else
            baseColor = colorShim;

        Shimmer shimmer = new Shimmer.ColorHighlightBuilder()
                .setHighlightColor(shimmerColor)
                .setBaseColor(baseColor)
                .build();

        mShimmer1.setShimmer(shimmer);
        mShimmer2.setShimmer(shimmer);
        mShimmer3.setShimmer(shimmer);


        mRotate.setStrokeColor(stateList);
        mRotate.setTextColor(buttonColor);
        mRotate.setRippleColor(stateList);
        mRotate.getIcon().setColorFilter(buttonColor, PorterDuff.Mode.SRC_ATOP);

        changeColor(mLikeImage, buttonColor);
        changeColor(mViewsImage, buttonColor);
        changeColor(mDownloadImage, buttonColor);
        changeColor(mZoom, buttonColor);

        mCountLikes.setTextColor(buttonColor);
        mCountViews.setTextColor(buttonColor);
        mCountDownloads.setTextColor(buttonColor);

        // SRC_IN replaces the spinner's color while keeping its alpha.
        progressBar.getIndeterminateDrawable().setColorFilter(buttonColor, PorterDuff.Mode.SRC_IN);
    }

    @Override
    public void onStart() {
        // Sets the full-screen size again before super.onStart shows the dialog.
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        super.onStart();

        // Restarts the spin after onStop only when the texture is loaded and none of touch mode,
        // an already posted chain or the hidden state applies; before the texture arrives the
        // bitmap observer starts it instead.
        if (mModeRotate || checkRotate || isVisible) {

        } else {
            if (mMainBitmap != null) {
                checkRotate = true;
                handlerCountTime.post(runnableCountTime);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // In touch mode the runnable is already removed; otherwise clearing checkRotate lets
        // onStart post it again.
        if (!mModeRotate) {
            checkRotate = false;
            handlerCountTime.removeCallbacks(runnableCountTime);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Angles are taken from the renderer rather than X, Y and Z, so positions reached by
        // dragging in touch mode are kept.
        outState.putFloat("degressX", mRenderer.getXRotation());
        outState.putFloat("degressY", mRenderer.getYRotation());
        outState.putFloat("degressZ", mRenderer.getZRotation());
        outState.putInt("run", mModeRun);
        outState.putBoolean("rotate", mModeRotate);
        outState.putBoolean("mode", isVisible);
        outState.putString("name", mName);
        outState.putInt("ads", mCurrentAds);
        outState.putBoolean("pause", checkRotate);
    }

    @Override
    public void onDetach() {
        // Stops the spin and asks the host to refresh list item mPosAdapter; the cast requires the
        // host activity to be MainActivity.
        handlerCountTime.removeCallbacks(runnableCountTime);
        ((MainActivity) getActivity()).updateItem(mPosAdapter);
        super.onDetach();
    }

    /**
     * Leaves touch mode: keeps the Y angle reached by dragging but resets X and Z to 0, resumes
     * the spin unless hidden or already posted, shows the pause icon and blocks touches again.
     */
    private void disableTouch() {
        Y = mRenderer.getYRotation();
        mRenderer.setXRotate(0);
        mRenderer.setYRotate(Y);
        mRenderer.setZRotate(0);

        if (isVisible || checkRotate) {

        } else {
            handlerCountTime.post(runnableCountTime);
        }
        checkRotate = true;
        mRotate.setIcon(ContextCompat.getDrawable(getContext(), R.drawable.ic_pause_black_24dp));
        mRotate.getIcon().setColorFilter(buttonColor, PorterDuff.Mode.SRC_ATOP);
        mGLSurfaceView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    /**
     * Enters touch mode: stops the spin, shows the play icon and lets touches reach the surface's
     * own handler by returning false.
     */
    private void enabledTouch() {
        checkRotate = false;
        handlerCountTime.removeCallbacks(runnableCountTime);
        mRotate.setIcon(ContextCompat.getDrawable(getContext(), R.drawable.ic_play_arrow_black_24dp));
        mRotate.getIcon().setColorFilter(buttonColor, PorterDuff.Mode.SRC_ATOP);
        mGLSurfaceView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
    }

    /**
     * Shows the surface again and clears isVisible; outside touch mode it marks the chain as
     * posted and restarts the spin.
     */
    public void onInvisibleEnd() {
        mGLSurfaceView.setVisibility(View.VISIBLE);
        isVisible = false;
        if (!mModeRotate) {
            checkRotate = true;
            handlerCountTime.post(runnableCountTime);
        }
    }

    // turns the model half a degree around Y on every tick while the fragment is added
    private Runnable runnableCountTime = new Runnable() {
        @Override
        public void run() {
            // Each tick adds 0.5 degrees and reposts after 9 ms; from -30 it takes 780 ticks, at
            // least about 7 seconds, to reach exactly 360, where Y resets to 0. Once the fragment
            // is no longer added the chain ends by not reposting.
            if (isAdded()) {
                Y += 0.5f;
                if (Y == 360) {
                    Y = 0;
                }
                mRenderer.setYRotate(Y);
                handlerCountTime.postDelayed(runnableCountTime, 9);
            }
        }
    };

    /**
     * Retries the info request after 4000 ms on a fresh main-looper handler; the isAdded and null
     * checks skip the retry if the dialog has gone in the meantime.
     */
    private void getDataAgain() {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAdded() && mSkinViewModel != null) {
                    mSkinViewModel.getDataReconnect(mPos);
                }
            }
        }, 4 * 1000);
    }

    /**
     * Same four-second retry for the texture, through initReconnect.
     */
    private void downloadAgain() {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAdded() && mSkinViewModel != null) {
                    mSkinViewModel.initReconnect(String.valueOf(mPos));
                }
            }
        }, 4 * 1000);
    }

    /**
     * Resolves a theme attribute, following references, and returns its data field, which for a
     * color attribute is the ARGB color value.
     */
    private int resolveColor(int resId) {
        TypedValue typedValue = new TypedValue();
        getActivity().getTheme().resolveAttribute(resId, typedValue, true);
        return typedValue.data;
    }

}

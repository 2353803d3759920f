/*
 * Hosts the main skin browser: a grid that switches between three collections (all skins,
 * favorites, top skins) through a side drawer, with mCurrentItem holding 1, 2 or 3. A top-skin
 * refresh runs from the card button to MainViewModel, then back through observeTopSkins, which
 * stores the ids in PreferencesManager, redraws the grid when it is on screen and updates the
 * drawer badge. Ads wait until acceptedAge has set an age-based request configuration. loadAds
 * then takes the Yandex or the Google path by MyApp.getCheckRus(), and showAds is driven by
 * AdShowManager events. The collection, scroll state, update flag, ad click count and banner flag
 * survive recreation through the saved-state Bundle.
 */
package com.norlavik.skinsyoutubersforminecraftpe.ui.activities;

import android.Manifest;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.norlavik.skinsyoutubersforminecraftpe.MyApp;
import com.norlavik.skinsyoutubersforminecraftpe.R;
import com.norlavik.skinsyoutubersforminecraftpe.data.dto.GetTopSkins;
import com.norlavik.skinsyoutubersforminecraftpe.data.managers.AdShowManager;
import com.norlavik.skinsyoutubersforminecraftpe.data.managers.BackgroundManager;
import com.norlavik.skinsyoutubersforminecraftpe.data.managers.PreferencesManager;
import com.norlavik.skinsyoutubersforminecraftpe.data.recivers.ApplicationSelectorReceiver;
import com.norlavik.skinsyoutubersforminecraftpe.data.viewmodel.MainViewModel;
import com.norlavik.skinsyoutubersforminecraftpe.jobs.MakeSkinPack;
import com.norlavik.skinsyoutubersforminecraftpe.ui.adapters.ItemAdapter;
import com.norlavik.skinsyoutubersforminecraftpe.ui.fragments.PreviewSkin;
import com.norlavik.skinsyoutubersforminecraftpe.ui.fragments.RateDialog;
import com.norlavik.skinsyoutubersforminecraftpe.ui.fragments.SetAgeDialog;
import com.norlavik.skinsyoutubersforminecraftpe.ui.views.RecyclerViewFastScroller;
import com.norlavik.skinsyoutubersforminecraftpe.ui.views.photoview.fragment.PreviewPhoto;
import com.norlavik.skinsyoutubersforminecraftpe.utils.MyConfig;
import com.norlavik.skinsyoutubersforminecraftpe.utils.RequestPermission;
import com.norlavik.skinsyoutubersforminecraftpe.utils.ShowOnMarket;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.AccountHeaderBuilder;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.holder.BadgeStyle;
import com.mikepenz.materialdrawer.holder.StringHolder;
import com.mikepenz.materialdrawer.interfaces.OnCheckedChangeListener;
import com.mikepenz.materialdrawer.model.DividerDrawerItem;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.ProfileDrawerItem;
import com.mikepenz.materialdrawer.model.SwitchDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.yandex.metrica.YandexMetrica;
import com.yandex.mobile.ads.banner.AdSize;
import com.yandex.mobile.ads.banner.BannerAdView;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.ImpressionData;
import com.yandex.mobile.ads.interstitial.InterstitialAdEventListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class MainActivity extends AppCompatActivity {

    /**
     * Play Core update manager and its install-state listener. The listener is registered in
     * onCreate and unregistered in onDestroy, so both fields must stay set for the whole life of
     * the activity.
     */
    private AppUpdateManager appUpdateManager;
    private InstallStateUpdatedListener listener;

    private FrameLayout mFrameLayout;
    private AdView mAdView;
    private BannerAdView mAdViewYandex;

    /**
     * Three separate Google interstitial slots. showAds shows the first non-null one. A slot goes
     * back to null when its ad fails to show or is dismissed, and loadInterstitial requests ads
     * only for slots that are null.
     */
    private InterstitialAd mInterstitialAd, mInterstitialAd2, mInterstitialAd3;
    private com.yandex.mobile.ads.interstitial.InterstitialAd mInterstitialYandexAd;

    /**
     * Selected collection: 1 is all skins, 2 is favorites, 3 is top skins. It is restored from
     * saved state before the UI is built, so initToolbar, initDrawer and initRecycle pick the
     * title, the selected drawer item and the list from it.
     */
    private int mCurrentItem = 1;
    /**
     * Counts STANDARD ad events from AdShowManager. Even values show an interstitial, and odd
     * values above 8 schedule the rate dialog, which sets the count back to 5. Saved under
     * "count_clicks", so recreation does not restart the sequence.
     */
    private int mCountAds  = 0;
    /**
     * Set by loadAdaptiveBanner. Banners load only while it is true, and it is saved under
     * "adaptive_ads" so a recreated activity can load its banner again as soon as loadAds runs.
     */
    private boolean needShowAdaptive = false;

    /**
     * First visible adapter position from the last completed layout. whenActionEnd stores it as
     * the remembered position of the all-skins grid after a fast-scroll drag.
     */
    private int mCounter;
    /**
     * Layout-manager state of the all-skins grid, captured when switching to favorites or top and
     * applied again when switching back. It is also written to the saved-state Bundle.
     */
    private Parcelable listState;
    private RecyclerView mRecycleView;

    /**
     * Observe changes the number of skins
     */
    private MainViewModel mSkinViewModel;

    /**
     * Recycle adapter
     */
    private ItemAdapter mAdapter;

    /**
     * Used for detect update top skins and start update
     */
    private boolean ifDoingUpdate;

    /**
     * Card for update top items
     */
    private MaterialButton mButtonUpdateTop;
    /**
     * Card offering a manual refresh of the top list. showUpdatePanel makes it visible only when a
     * refresh is allowed. It is hidden when new data arrives or when another collection is chosen.
     */
    private CardView mUpdateLayout;
    private AppCompatTextView mLastUpdateTextView;
    private ContentLoadingProgressBar mLoadingUpdate;

    /**
     * Toolbar menu and drawer items
     */
    private Toolbar mToolbar;
    /**
     * The drawer click listener compares items by reference, so each field must stay the same
     * instance that was passed to the DrawerBuilder.
     */
    private IDrawerItem mDrawerAllSkins, mDrawerFavorites, mDrawerTop100, mDrawerOpenSkin, mDrawerFeedBack,
            mDrawerInstructions, mDrawerTheme, mDrawerExit, mDrawerGDPR;

    /**
     * Handler used for delay show rate dialog
     */
    private Handler mHandler;
    /**
     * Runs the delayed rate prompt scheduled in onCreate. onDestroy removes it through mHandler so
     * it cannot fire for a destroyed activity.
     */
    private Runnable mRunnable;

    /**
     * Drawer and its account header. The header's background view receives generated backgrounds,
     * both at build time and when the WorkManager job succeeds, and its click shares that
     * background.
     */
    private Drawer mDrawer;
    private AccountHeader header;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //Reset system UI visibility flags
        Window window = getWindow();
        // Passing 0 clears every system UI visibility flag on the decor view, so the status and
        // navigation bars start from default styling.
        window.getDecorView().setSystemUiVisibility(0);

        //Take accent color
        int colorAccent = resolveColor(R.attr.colorAccentTheme);

        //Set background navbar
        if (PreferencesManager.getInstance().getCurrentNightMode() == AppCompatDelegate.MODE_NIGHT_NO && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            window.setNavigationBarColor(colorAccent);

        // ViewModelProvider returns the same MainViewModel across configuration changes. A
        // top-skins request started before a rotation is therefore still reachable through
        // getTopSkinsData at the end of onCreate.
        mSkinViewModel = new ViewModelProvider(this).get(MainViewModel.class);

        // Restored values must be read before initToolbar, initDrawer and initRecycle, because
        // those methods use mCurrentItem and ifDoingUpdate to choose the title, the selected item,
        // the list and the panel state.
        if (savedInstanceState != null) {
            ifDoingUpdate = savedInstanceState.getBoolean("update");
            mCurrentItem = savedInstanceState.getInt("pos_drawer");
            listState = savedInstanceState.getParcelable("parcelable_list");
            mCountAds = savedInstanceState.getInt("count_clicks");
            needShowAdaptive = savedInstanceState.getBoolean("adaptive_ads");
        } else {
            //If first update always true
            if (PreferencesManager.getInstance().getTimeUpdateTop() == 0L)
                mSkinViewModel.getTopSkins();

            //Launch update background from skins
            if (availableUpdateBackground())
                BackgroundManager.generateBackground();

            // These steps run only on a fresh start, with no saved state. A stored top-update time
            // of 0 triggers the first fetch, a stale background is regenerated,
            // MyApp.getOpenAds().destroyAds() runs, and a "skinOpen" extra in the launch intent
            // opens its preview.
            MyApp.getOpenAds().destroyAds();

            //Open skin from the new skins notification
            openSkin(getIntent());
        }

        //Init main update card panel
        mButtonUpdateTop = findViewById(R.id.card_update_button);
        // When a refresh is allowed, the flag lets showUpdatePanel keep the spinner after
        // recreation, and observation is attached right after the request so the result reaches
        // observeTopSkins. Otherwise a toast shows the time left, from availableUpdateTime.
        mButtonUpdateTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (availableUpdateTop()) {
                    ifDoingUpdate = true;

                    mButtonUpdateTop.setVisibility(View.GONE);
                    mLoadingUpdate.setVisibility(View.VISIBLE);
                    mSkinViewModel.getTopSkins();

                    observeTopSkins();
                } else {
                    String waitTime = getString(R.string.available_updates)+ " " + availableUpdateTime();
                    Toast.makeText(MainActivity.this, waitTime, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // These views must be assigned before initRecycle, which calls showUpdatePanel for the top
        // collection. mFrameLayout must also be set before acceptedAge runs loadAds, which adds
        // banners to it.
        mLastUpdateTextView = findViewById(R.id.items_text_message_card);
        mUpdateLayout = findViewById(R.id.type_info_card);
        mLoadingUpdate = findViewById(R.id.card_update_load);
        mFrameLayout = findViewById(R.id.frame_layout_ads);

        //Toolbar setting
        initToolbar();

        //Drawer setting
        initDrawer();

        //Recycle setting
        initRecycle(colorAccent);

        //Init appUpdateManger
        appUpdateManager  = AppUpdateManagerFactory.create(this);

        //Init update play store
        if (savedInstanceState == null) {
            // Runs only on a fresh start, so a rotation does not relaunch the flow. When Play
            // reports an update, a flexible update starts with request code 25. A failure to send
            // the intent is only printed.
            appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                    try {
                        appUpdateManager.startUpdateFlowForResult(
                                appUpdateInfo, AppUpdateType.FLEXIBLE, this, 25);
                    } catch (IntentSender.SendIntentException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        // Once the flexible download finishes, completeUpdate asks Play Core to install the update
        // and restart the app. The other two statuses only show a toast.
        listener = state -> {
            if (state.installStatus() == InstallStatus.DOWNLOADED){
                //CHECK THIS if AppUpdateType.FLEXIBLE, otherwise you can skip
                Toast.makeText(this, "Downloaded Update", Toast.LENGTH_SHORT).show();
                appUpdateManager.completeUpdate();
            }else if (state.installStatus() == InstallStatus.INSTALLED){
                Toast.makeText(this, "Successful Update", Toast.LENGTH_SHORT).show();
            }
            else if (state.installStatus() == InstallStatus.INSTALLING){
                Toast.makeText(this, "Installing Update", Toast.LENGTH_SHORT).show();
            }
        };
        // The registration lasts until onDestroy, which unregisters this same listener instance.
        appUpdateManager.registerListener(listener);

        //Rate us hello
        mHandler = new Handler(Looper.getMainLooper());
        // Rate prompt after 54.2 seconds (54200 ms). The isFinishing check skips it when the
        // activity is closing, and showRateDialog adds its own checks on the preference and on an
        // existing dialog.
        mRunnable = new Runnable() {
            @Override
            public void run() {
                if (!isFinishing())
                    showRateDialog();
            }
        };
        mHandler.postDelayed(mRunnable, 54200L);

        // Asks the consent SDK for the current consent status. Both callbacks in loadConsent are
        // empty, so nothing in this class reacts to the answer.
        loadConsent();

        //SetAgeDialog
        if (MyApp.getSharedPreferences().getBoolean(MyConfig.SHOW_AGE_DIALOG, true)) {
            // The age dialog is added 500 ms later, and only when no "set_age" fragment exists, so
            // a dialog restored after recreation is not doubled. commitAllowingStateLoss avoids an
            // exception if state was already saved when the delay ends. When SHOW_AGE_DIALOG is
            // false, the stored age is applied at once (18 if none is stored), and that also
            // starts ad loading.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        if (getSupportFragmentManager().findFragmentByTag("set_age") == null) {
                            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                            ft.add(new SetAgeDialog(), "set_age");
                            ft.commitAllowingStateLoss();
                        }
                    }
                }
            }, 500L);
        } else {
            //If not first start
            acceptedAge(MyApp.getSharedPreferences().getInt(MyConfig.CURRENT_AGE, 18));
        }

        //Observe successful each create background
        WorkManager.getInstance(this).getWorkInfosByTagLiveData("generate_preview_image").observe(this, new Observer<List<WorkInfo>>() {
            @Override
            public void onChanged(List<WorkInfo> workInfos) {
                // Only the first WorkInfo with the tag is checked. On success the new background
                // goes into the drawer header and the temporary bitmaps are cleared. The time
                // stored here makes availableUpdateBackground false until
                // MyConfig.TIME_OF_UPDATE_BACKGROUND passes. pruneWork deletes finished work
                // records, so a later observer is not handed the same success again.
                if (workInfos != null) {
                    if (workInfos.size() > 0) {
                        if (workInfos.get(0).getState().isFinished()) {
                            if (workInfos.get(0).getState() == WorkInfo.State.SUCCEEDED) {
                                BackgroundManager.putBackgroundInToHeader(getApplicationContext(), header.getHeaderBackgroundView());
                                BackgroundManager.clearBitmaps(getApplicationContext());
                                PreferencesManager.getInstance().setTimeUpdateBackground(System.currentTimeMillis());
                                WorkManager.getInstance(MainActivity.this).pruneWork();
                                Log.e("GetHeadFromSkin", "Clear bitmap");
                            }
                        }
                    }
                }
            }
        });

        //Launch package skin with content uri
        MakeSkinPack.getUriAfterCreatePack().observe(this, new Observer<Pair<Uri, Integer>>() {
            @Override
            public void onChanged(final Pair<Uri, Integer> uriIntegerPair) {
                // A null pair means no pack is waiting. The reset at the end clears the value, so
                // observing again after recreation does not reopen the chooser for the same pack.
                if (uriIntegerPair != null) {
                    try {
                        //Make intent with package type
                        Intent startIntent = new Intent();
                        startIntent.setAction(Intent.ACTION_VIEW);
                        // The target app receives read and write access to the pack URI only
                        // through these flags.
                        startIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        startIntent.setDataAndType(uriIntegerPair.first, ".mcpack");

                        //Launch package installation
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                            // From API 22 the chooser takes an IntentSender, and the system sends
                            // this broadcast to ApplicationSelectorReceiver once the user picks a
                            // target. The broadcast carries the skin id as "skin_id". Request code
                            // 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
                            // extras with the latest id.
                            Intent intent = new Intent(MainActivity.this, ApplicationSelectorReceiver.class);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            intent.putExtra("skin_id", uriIntegerPair.second);

                            PendingIntent pendingIntent;
                            // From API 31 a PendingIntent must declare its mutability.
                            // FLAG_MUTABLE lets the system add the chosen component to the
                            // broadcast.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                                pendingIntent = PendingIntent.getBroadcast(MainActivity.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                            else
                                pendingIntent = PendingIntent.getBroadcast(MainActivity.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                            startActivity(Intent.createChooser(startIntent, getString(R.string.choose_minecraft), pendingIntent.getIntentSender()));
                        } else {
                            startActivity(Intent.createChooser(startIntent, getString(R.string.choose_minecraft)));
                        }

                        Toast.makeText(MainActivity.this, R.string.skin_collected, Toast.LENGTH_SHORT).show();
                    } catch (ActivityNotFoundException ex) {
                        // When no activity can show the chooser, the error toast replaces the
                        // success toast. The pack value is still reset below.
                        ex.printStackTrace();
                        Toast.makeText(MainActivity.this, R.string.error_install_pack, Toast.LENGTH_SHORT).show();
                    }

                    MakeSkinPack.resetUriAfterCreatePack();
                }
            }
        });

        //If top item downloaded but didn't observed
        if (mSkinViewModel.getTopSkinsData() != null) {
            // The view model may already hold a top-skins LiveData, for example from a request
            // made before a rotation. Observing it again here keeps that result from being lost.
            observeTopSkins();
        }
    }

    /**
     * Reset mutable data update_top
     * Update data-nd clear old
     */
    private void observeTopSkins() {
        // The observer is bound to this activity's lifecycle. It handles one result, then
        // clearTopSkins lets the view model drop it.
        mSkinViewModel.getTopSkinsData().observe(this, new Observer<ArrayList<GetTopSkins>>() {
            @Override
            public void onChanged(ArrayList<GetTopSkins> getTopSkins) {
                Log.e("GET TOP SKINS", "LOAD");
                // Null means the request failed: the button comes back and the user is told to try
                // later. In both cases ifDoingUpdate is reset and clearTopSkins is called
                // afterwards.
                if (getTopSkins != null) {
                    //If data ready hide update panel
                    mUpdateLayout.setVisibility(View.GONE);

                    //First update top skins reset array
                    if (PreferencesManager.getInstance().getTimeUpdateTop() != 0L) {
                        // A stored time of 0 means this is the first fetch, which onCreate made
                        // silently. Later refreshes show a toast and clear the old ids before the
                        // new ones are added.
                        Toast.makeText(MainActivity.this, R.string.successful_update, Toast.LENGTH_SHORT).show();
                        PreferencesManager.getInstance().clearTopItems();
                        Log.i("First Update Top Skins", "Successfull");
                    }
                    // Storing the time now makes availableUpdateTop false until
                    // MyConfig.TIME_OF_UPDATE has passed, so the next showUpdatePanel leaves the
                    // card hidden.
                    PreferencesManager.getInstance().setTimeUpdateTop(System.currentTimeMillis());

                    //Save new top skins
                    ArrayList<Integer> topSkins = new ArrayList<>();
                    // Only the ids are kept, in the order received. For example, items with ids
                    // 12, 40 and 7 become [12, 40, 7].
                    for (GetTopSkins item : getTopSkins) {
                        topSkins.add(item.id);
                    }
                    PreferencesManager.getInstance().addTopSkins(topSkins);

                    //If current collection top skins
                    if (mCurrentItem == 3) {
                        // The grid is replaced only when the top collection is on screen. In any
                        // other collection the drawer handler reads the stored ids when the user
                        // switches to top.
                        mAdapter.clearItems();
                        mAdapter.addCustomItems(topSkins);
                        mAdapter.notifyDataSetChanged();
                    }

                    //Update number count of top skins
                    mDrawer.updateBadge(mDrawerTop100.getIdentifier(), new StringHolder(String.valueOf(getTopSkins.size())));
                } else {
                    mButtonUpdateTop.setVisibility(View.VISIBLE);
                    mLoadingUpdate.setVisibility(View.GONE);
                    Toast.makeText(MainActivity.this, R.string.try_later, Toast.LENGTH_SHORT).show();
                }

                //Set didn't update top skins
                ifDoingUpdate = false;

                //Clear top skins
                mSkinViewModel.clearTopSkins();
            }
        });
    }

    /**
     * Init adapter, fast scroller, dynamic span
     */
    private void initRecycle(final int colorAccent) {
        //Set adaptive span count
        int spanCount = 2;
        // Two columns in portrait and four in landscape. Rotation recreates the activity, so the
        // count is chosen again.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            spanCount = 4;

        mRecycleView = findViewById(R.id.recycle);
        final RecyclerViewFastScroller fastScroller = findViewById(R.id.fast_scroller);

        // GridLayoutManager subclass, so that scroll-idle and layout-complete events can record
        // the all-skins position and show or hide the fast scroller.
        final GridLayoutManager layoutManager = new GridLayoutManager(this, spanCount) {
            @Override
            public void onScrollStateChanged(int state) {
                super.onScrollStateChanged(state);
                // Only idle states are recorded, and only for the all-skins grid (mCurrentItem 1).
                // initRecycle scrolls back to that position on the next start. Favorites and top
                // are not tracked.
                if (state == RecyclerView.SCROLL_STATE_IDLE) {
                    //only first collection to track
                    if (mCurrentItem == 1) {
                        PreferencesManager.getInstance().setCurrentPosition(findFirstVisibleItemPosition());
                    }
                }
            }

            @Override
            public void onLayoutCompleted(RecyclerView.State state) {
                super.onLayoutCompleted(state);
                mCounter =  findFirstVisibleItemPosition();

                // -1 means no item is laid out, as with an empty list, so the scroller is hidden.
                // Otherwise, if the first visible item is 10 and the last is 17, 8 are on screen:
                // with 100 items the scroller shows, and with 8 or fewer it hides.
                if (mCounter == -1) {
                    fastScroller.setVisibility(View.GONE);
                } else {
                    //items on screen
                    int items = findLastVisibleItemPosition()  - mCounter + 1;

                    //if items on screen less absolute count items
                    if (mAdapter.getItemCount() > items) {
                        //Show scroller
                        fastScroller.setVisibility(View.VISIBLE);
                    } else {
                        //Hide scroller
                        fastScroller.setVisibility(View.GONE);
                    }
                }
            }
        };

        // The fast scroller is wired to this RecyclerView. The bubble text is the raw adapter
        // position, for example "42".
        mRecycleView.setLayoutManager(layoutManager);
        fastScroller.setRecyclerView(mRecycleView);
        fastScroller.setViewsToUse(R.layout.recycler_view_fast_scroller__fast_scroller, R.id.fastscroller_bubble, R.id.fastscroller_handle, colorAccent);
        fastScroller.setActions(new RecyclerViewFastScroller.BubbleTextGetter() {
            @Override
            public String getTextToShowInBubble(int pos) {
                return String.valueOf(pos);
            }

            @Override
            public void whenActionStart() {
                // While the handle is dragged, MyApp.onPicassoHolderLocker is active.
                // whenActionEnd undoes it, saves mCounter for the all-skins grid, then rebinds
                // every item with notifyDataSetChanged.
                MyApp.onPicassoHolderLocker();
            }

            @Override
            public void whenActionEnd() {
                MyApp.offPicassoHolderLocker();

                if (mCurrentItem == 1)
                    PreferencesManager.getInstance().setCurrentPosition(mCounter);

                mAdapter.notifyDataSetChanged();
            }
        });

        //Show items
        if (mCurrentItem == 3) {
            // The starting list follows mCurrentItem: top ids from preferences (also drawing the
            // update panel), all favorites, or the full skin count for the all-skins grid.
            mAdapter = new ItemAdapter(this, PreferencesManager.getInstance().getTopSkins());
            mRecycleView.setAdapter(mAdapter);

            showUpdatePanel();
        } else if (mCurrentItem == 2) {
            mAdapter = new ItemAdapter(this, PreferencesManager.getInstance().getAllFavorites());
            mRecycleView.setAdapter(mAdapter);
        } else {
            // Calling scrollToPosition before setAdapter stores a pending position, which the
            // layout manager applies at the first layout once the adapter is attached.
            mRecycleView.scrollToPosition(PreferencesManager.getInstance().getCurrentPosition());
            mAdapter = new ItemAdapter(this, PreferencesManager.getInstance().getMaxSkins());
            mRecycleView.setAdapter(mAdapter);
        }

        // AdShowManager reports ad events through LiveData. Each handled status is followed by
        // resetAds, so the same status is not handled again on a later delivery.
        AdShowManager.getShowAds().observe(this, new Observer<AdShowManager.STATUS>() {
            @Override
            public void onChanged(AdShowManager.STATUS status) {
                // IMMEDIATELY shows an interstitial at once and leaves the click counter
                // unchanged.
                if (status == AdShowManager.STATUS.IMMEDIATELY) {
                    showAds();
                    AdShowManager.resetAds();
                }

                if (status == AdShowManager.STATUS.STANDARD) {
                    // Sequence: counts 2, 4, 6 and 8 show an ad, while 1, 3, 5 and 7 do nothing.
                    // Count 9 schedules the rate dialog 2.5 s later, which sets the count to 5.
                    // The next events then give 6 (ad), 7 (nothing), 8 (ad) and 9 (rate dialog)
                    // again.
                    mCountAds++;

                    if (mCountAds % 2 == 0) {
                        showAds();
                    } else if (mCountAds > 8) {
                        //Show delay rate us
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The count is reset only when the rate path actually runs. If the
                                // activity is finishing, the count stays as it was.
                                if (!isFinishing()) {
                                    showRateDialog();
                                    mCountAds = 5;
                                }
                            }
                        }, 2500L);
                    }

                    AdShowManager.resetAds();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        //Close drawer if expanded
        if (mDrawer.isDrawerOpen()) {
            mDrawer.closeDrawer();
        } else {
            //Show exit dialog with choose
            showExitDialog();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Handles a skin id arriving in an intent while this activity is already running, the same
        // way onCreate handles the launch intent.
        openSkin(intent);
    }

    /**
     * Opens the preview of the skin named by the notification's "skinOpen" extra
     */
    private void openSkin(Intent intent) {
        // The "preview" tag check keeps at most one preview. The second argument is -1, the same
        // value the open-skin dialog passes outside the all-skins grid.
        if (intent.hasExtra("skinOpen") && getSupportFragmentManager().findFragmentByTag("preview") == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(PreviewSkin.newInstance(intent.getIntExtra("skinOpen", 0), -1), "preview");
            ft.commitAllowingStateLoss();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The keys match the reads in onCreate. listState is written even when it is null.
        outState.putInt("pos_drawer", mCurrentItem);
        outState.putParcelable("parcelable_list", listState);
        outState.putBoolean("update", ifDoingUpdate);
        outState.putInt("count_clicks", mCountAds);
        outState.putBoolean("adaptive_ads", needShowAdaptive);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        // Removes only the 54.2-second rate callback. The delayed rate dialog from the ad counter
        // and the age dialog use their own Handler instances and rely on their isFinishing checks.
        if (mHandler != null)
            mHandler.removeCallbacks(mRunnable);

        appUpdateManager.unregisterListener(listener);
        super.onDestroy();
    }

    /**
     * Show full screen ad for each 2 download
     */
    private void showAds() {
        // On the getCheckRus path, the Yandex interstitial is shown only when it exists and has
        // loaded. On the Google path the first filled slot of the three is shown, and
        // loadInterstitial runs only when all three are empty.
        if (MyApp.getCheckRus()) {
            if (mInterstitialYandexAd != null) {
                if (mInterstitialYandexAd.isLoaded()) {
                    mInterstitialYandexAd.show();
                } else {
                    loadInterstitialYandex();
                }
            }
        } else {
            if (mInterstitialAd != null) {
                mInterstitialAd.show(this);
            } else if (mInterstitialAd2 != null) {
                mInterstitialAd2.show(this);
            } else if (mInterstitialAd3 != null) {
                mInterstitialAd3.show(this);
            } else {
                loadInterstitial();
            }
        }
    }

    /**
     * Apply night or day mode
     */
    private void setNightMode(int mode) {
        // Local night mode applies to this activity's delegate. AppCompat applies a changed mode
        // by recreating the activity, which is why the UI state is also kept in
        // onSaveInstanceState.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            getDelegate().setLocalNightMode(mode);
    }

    /**
     * @param attr attribute color_theme
     * @return Take color
     */
    private int resolveColor(int attr) {
        // With resolveRefs true, references are followed, so data holds the final value of the
        // theme attribute. Callers pass color attributes and use the result as a color int.
        TypedValue typedValue = new TypedValue();
        getTheme().resolveAttribute(attr, typedValue, true);
        return typedValue.data;
    }

    /**
     * Notify new like adapter
     */
    public void updateItem(int id) {
        // The argument is passed to notifyItemChanged as an adapter position, so callers must give
        // the item's position in the current list.
        mAdapter.notifyItemChanged(id);
    }



    /**
     * @return Time allow update top skins list - 12 hours
     */
    private boolean availableUpdateTop() {
        // True once more than MyConfig.TIME_OF_UPDATE ms have passed since the stored refresh
        // time. A stored 0, which means never refreshed, makes it true at once.
        return System.currentTimeMillis() - PreferencesManager.getInstance().getTimeUpdateTop() > MyConfig.TIME_OF_UPDATE;
    }

    /**
     * @return Time allow update background header - one 1 day
     */
    private boolean availableUpdateBackground() {
        // Same test as availableUpdateTop, against the background time written by the WorkManager
        // observer and MyConfig.TIME_OF_UPDATE_BACKGROUND.
        return System.currentTimeMillis() - PreferencesManager.getInstance().getTimeUpdateBackground() > MyConfig.TIME_OF_UPDATE_BACKGROUND;
    }

    /**
     * @return Diff current time and update time
     */
    private String availableUpdateTime() {
        // While waiting, diff is negative and its absolute value is the time left. For example, 1
        // h 2 min 3 s left gives diff = -3,723,000 ms, formatted as "01:02:03".
        long diff = System.currentTimeMillis() - PreferencesManager.getInstance().getTimeUpdateTop() - MyConfig.TIME_OF_UPDATE;

        Date dateDiff = new Date(Math.abs(diff));
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        // a duration, not a time of day
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        return dateFormat.format(dateDiff);
    }

    private String lastUpdateTime() {
        // A stored 0 means the top list was never fetched, shown as "-". Otherwise the stored time
        // is formatted in the device time zone as hours and minutes, then day, short month and
        // year.
        if (PreferencesManager.getInstance().getTimeUpdateTop() == 0L)
            return "-";

        Date dateDiff = new Date(PreferencesManager.getInstance().getTimeUpdateTop());

        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm - dd MMM yyyy", Locale.getDefault());
        return dateFormat.format(dateDiff);
    }

    /**
     * Draw update panel
     */
    private void showUpdatePanel() {
        // Does nothing while a refresh is not allowed, so the card keeps its current visibility.
        // The drawer handlers hide it before switching away.
        if (availableUpdateTop()) {
            mUpdateLayout.setVisibility(View.VISIBLE);
            mLastUpdateTextView.setText(lastUpdateTime());

            // ifDoingUpdate, restored from saved state, keeps the spinner in place of the button
            // while a refresh is still running.
            if (ifDoingUpdate) {
                mButtonUpdateTop.setVisibility(View.GONE);
                mLoadingUpdate.setVisibility(View.VISIBLE);
            } else {
                mButtonUpdateTop.setVisibility(View.VISIBLE);
                mLoadingUpdate.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Init toolbar
     */
    private void initToolbar() {
        mToolbar = findViewById(R.id.toolbar);
        //Change toolbar name
        setNameToolbar();
    }

    /**
     * Select toolbar title
     */
    private void setNameToolbar() {
        // Values other than 1, 2 and 3 leave the title unchanged.
        switch (mCurrentItem) {
            case 1:
                mToolbar.setTitle(getString(R.string.title_name));
                break;
            case 2:
                mToolbar.setTitle(getString(R.string.title_favorites));
                break;
            case 3:
                mToolbar.setTitle(getString(R.string.title_top));
                break;
            default:
                break;
        }
    }

    /**
     * =================
     * MENU AND DRAWER
     * =================
     */

    /**
     * Init left drawer menu
     */
    private void initDrawer() {
        //taking theme tags
        int colorActive = resolveColor(R.attr.colorDarkTheme);
        // colorDarkTheme marks selected items and badge backgrounds. colorAccentTheme colors the
        // rest of the items and the header background.
        int colorInactive = resolveColor(R.attr.colorAccentTheme);
        int colorSelected = resolveColor(R.attr.colorBackgroundDrawerItem);
        int colorBadgeText = resolveColor(R.attr.colorTextDrawer);

        //Theme item
        mDrawerTheme = new SwitchDrawerItem().withName(getString(R.string.theme_title))
                .withSelectedTextColor(colorActive)
                .withDisabledTextColor(colorInactive)
                .withDisabledIconColor(colorInactive)
                .withSelectedIconColor(colorActive)
                .withIconColor(colorInactive)
                .withTextColor(colorInactive)
                .withSelectedColor(colorSelected)
                .withIcon(ContextCompat.getDrawable(this, R.drawable.ic_brightness_6_black_24dp))
                .withChecked(PreferencesManager.getInstance().getCurrentNightMode() == AppCompatDelegate.MODE_NIGHT_YES)
                .withOnCheckedChangeListener(new OnCheckedChangeListener() {
                    // The mode is stored before it is applied. onCreate and
                    // manipulateWithTextHeader read the stored value, so they see the new mode
                    // when the activity is rebuilt.
                    @Override
                    public void onCheckedChanged(IDrawerItem drawerItem, CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            PreferencesManager.getInstance().setCurrentNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                            setNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                        } else {
                            PreferencesManager.getInstance().setCurrentNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                            setNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                        }
                    }
                })
                .withIconTintingEnabled(true)
                .withSelectable(false);

        //Badge style item theme
        BadgeStyle drawerBadge = new BadgeStyle().withTextColor(colorBadgeText).withColor(colorActive);

        //All skins item theme
        mDrawerAllSkins = new PrimaryDrawerItem().withIcon(ContextCompat.getDrawable(this, R.drawable.ic_wb_sunny_black_24px))
                .withBadge(String.valueOf(PreferencesManager.getInstance().getMaxSkins()))
                .withName(R.string.drawer_skins)
                .withBadgeStyle(drawerBadge)
                .withIconTintingEnabled(true)
                .withSelectedTextColor(colorActive)
                .withDisabledTextColor(colorInactive)
                .withDisabledIconColor(colorInactive)
                .withSelectedIconColor(colorActive)
                .withIconColor(colorInactive)
                .withTextColor(colorInactive)
                .withSelectedColor(colorSelected);

        //All favorites item theme
        mDrawerFavorites = new PrimaryDrawerItem().withIcon(ContextCompat.getDrawable(this, R.drawable.ic_favorite_black_24px))
                .withBadge(String.valueOf(PreferencesManager.getInstance().getAllFavorites().size()))
                .withName(R.string.drawer_favorites)
                .withBadgeStyle(drawerBadge)
                .withIconTintingEnabled(true)
                .withSelectedTextColor(colorActive)
                .withDisabledTextColor(colorInactive)
                .withDisabledIconColor(colorInactive)
                .withSelectedIconColor(colorActive)
                .withIconColor(colorInactive)
                .withTextColor(colorInactive)
                .withSelectedColor(colorSelected);

        //Top 100 item drawer
        mDrawerTop100 = new PrimaryDrawerItem().withIcon(ContextCompat.getDrawable(this, R.drawable.ic_star_black_24dp))
                .withBadge(String.valueOf(PreferencesManager.getInstance().getTopCountSkins()))
                .withName(R.string.drawer_top)
                .withBadgeStyle(drawerBadge)
                .withIconTintingEnabled(true)
                .withSelectedTextColor(colorActive)
                .withDisabledTextColor(colorInactive)
                .withDisabledIconColor(colorInactive)
                .withSelectedIconColor(colorActive)
                .withIconColor(colorInactive)
                .withTextColor(colorInactive)
                .withSelectedColor(colorSelected);

        //Open skin drawer item
        mDrawerOpenSkin = new PrimaryDrawerItem().withIcon(ContextCompat.getDrawable(this, R.drawable.ic_open_in_new_black_24dp))
                .withName(R.string.drawer_open)
                .withIconTintingEnabled(true)
                .withSelectedColor(colorSelected)
                .withSelectable(false)
                .withIconColor(colorInactive)
                .withTextColor(colorInactive);

        //Inctructions
        mDrawerInstructions = new PrimaryDrawerItem().withIcon(ContextCompat.getDrawable(this, R.drawable.ic_live_help_black_24px))
                .withName(R.string.drawer_instr)
                .withIconTintingEnabled(true)
                .withSelectedColor(colorSelected)
                .withSelectable(false)
                .withIconColor(colorInactive)
                .withTextColor(colorInactive);

        //Info consent google ads
        mDrawerGDPR = new PrimaryDrawerItem().withIcon(ContextCompat.getDrawable(this, R.drawable.ic_language_white_24dp))
                .withName(R.string.drawer_conset)
                .withIconTintingEnabled(true)
                .withSelectedColor(colorSelected)
                .withSelectable(false)
                .withIconColor(colorInactive)
                .withTextColor(colorInactive);

        //Just exit item
        mDrawerExit = new PrimaryDrawerItem().withIcon(ContextCompat.getDrawable(this, R.drawable.ic_power_settings_new_black_24px))
                .withName(R.string.exit_dialog)
                .withIconTintingEnabled(true)
                .withSelectedColor(colorSelected)
                .withSelectable(false)
                .withIconColor(colorInactive)
                .withTextColor(colorInactive);

        //Send message feedback
        mDrawerFeedBack = new PrimaryDrawerItem().withIcon(ContextCompat.getDrawable(this, R.drawable.ic_create_black_24dp))
                .withName(R.string.make_feedback)
                .withIconTintingEnabled(true)
                .withSelectedColor(colorSelected)
                .withSelectable(false)
                .withIconColor(colorInactive)
                .withTextColor(colorInactive);

        //Profile item header
        ProfileDrawerItem drawerProfileVector = new ProfileDrawerItem().withEmail("www.site.example").withName(getString(R.string.title_nav_bar))
                .withTypeface(Typeface.DEFAULT_BOLD);

        // The header is built before the drawer because DrawerBuilder takes it through
        // withAccountHeader. Its background view receives the stored generated background right
        // away.
        header = new AccountHeaderBuilder()
                .withActivity(this)
                .withHeaderBackground(new ColorDrawable(colorInactive))
                .withSelectionListEnabledForSingleProfile(false)
                .withThreeSmallProfileImages(true)
                .withOnlySmallProfileImagesVisible(true)
                .withTextColor(Color.WHITE)
                .addProfiles(drawerProfileVector).build();

        //Put background with account header
        BackgroundManager.putBackgroundInToHeader(this, header.getHeaderBackgroundView());
        // Must run after the header is built, since it looks up the header's name and email views
        // and its background's parent.
        manipulateWithTextHeader();

        header.getHeaderBackgroundView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares the cached background image through the app's FileProvider authority. The
                // receiving app gets read permission on that URI, and the MIME type comes from the
                // content resolver.
                File imagePath = new File(getCacheDir(), "background.jpg");
                Uri bitmapUri = FileProvider.getUriForFile(MainActivity.this, "com.norlavik.skinsyoutubersforminecraftpe.provider", imagePath);

                if (bitmapUri != null) {
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    shareIntent.setDataAndType(bitmapUri, getContentResolver().getType(bitmapUri));
                    shareIntent.putExtra(Intent.EXTRA_STREAM, bitmapUri);
                    startActivity(Intent.createChooser(shareIntent, "Choose an app"));
                }
            }
        });

        // The items are added in a fixed order, and the click handler relies on positions 1, 2 and
        // 3 being all skins, favorites and top.
        mDrawer = new DrawerBuilder()
                .withActivity(this)
                .withToolbar(mToolbar)
                .withAccountHeader(header)
                .withSliderBackgroundColor(resolveColor(R.attr.colorSkinItem))
                .addDrawerItems(
                        mDrawerAllSkins,
                        mDrawerFavorites,
                        mDrawerTop100,
                        mDrawerOpenSkin,
                        mDrawerInstructions,
                        new DividerDrawerItem(),
                        mDrawerTheme,
                        mDrawerGDPR,
                        mDrawerFeedBack,
                        new DividerDrawerItem(),
                        mDrawerExit)
                .withOnDrawerListener(new Drawer.OnDrawerListener() {
                    // Favorites can change while the drawer is closed, so their badge is recounted
                    // each time it opens. The all-skins and top badges are set at build time, and
                    // the top badge is also updated in observeTopSkins.
                    @Override
                    public void onDrawerOpened(View drawerView) {
                        //Update number count of favorites
                        mDrawer.updateBadge(mDrawerFavorites.getIdentifier(), new StringHolder(String.valueOf(PreferencesManager.getInstance().getAllFavorites().size())));
                    }

                    @Override
                    public void onDrawerClosed(View drawerView) {

                    }

                    @Override
                    public void onDrawerSlide(View drawerView, float slideOffset) {

                    }
                })
                .withOnDrawerItemLongClickListener(new Drawer.OnDrawerItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(View view, int position, IDrawerItem drawerItem) {
                        // Long-pressing the exit item starts a new background generation.
                        // Returning false leaves the long click unconsumed.
                        if (drawerItem == mDrawerExit)
                            BackgroundManager.generateBackground();
                        return false;
                    }
                })
                .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                    // Item handlers run before mCurrentItem is updated at the end, so inside them
                    // mCurrentItem still names the collection being left. Only positions 1, 2 and
                    // 3 then change it. Other items keep the current collection and title, and
                    // returning true marks the click as handled.
                    @Override
                    public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                        //InstructionsList
                        if (drawerItem == mDrawerInstructions) {
                            if (getSupportFragmentManager().findFragmentByTag("preview_photo") == null) {
                                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                                ArrayList<String> mList = new ArrayList<>();
                                // Builds seven instruction image URLs, numbered 1 to 7, on
                                // MyConfig.ServerIp, and opens them from the first image.
                                for (int i = 1; i < 8; i++) {
                                    mList.add(MyConfig.ServerIp + "sfm/teach/" + String.valueOf(i) + ".jpg");
                                }
                                ft.add(PreviewPhoto.newInstance(mList, 0), "preview_photo");
                                ft.commitAllowingStateLoss();
                                mDrawer.closeDrawer();
                            }
                        }

                        //AllFavoritesList
                        if (drawerItem == mDrawerFavorites) {
                            //If current not favorites
                            if (mCurrentItem != 2) {
                                //Save scroll state, clear old items and put favorites
                                if (mCurrentItem != 3) {
                                    // Scroll state is saved only when leaving the all-skins grid.
                                    // A switch from top to favorites keeps the state saved
                                    // earlier.
                                    listState = mRecycleView.getLayoutManager().onSaveInstanceState();
                                }
                                mAdapter.clearItems();
                                mAdapter.addFavoritesItems(PreferencesManager.getInstance().getAllFavorites());
                                //Update recycle view
                                mAdapter.notifyDataSetChanged();
                            }
                            //Scroll top
                            mRecycleView.scrollToPosition(0);
                            //Hide update panel
                            mUpdateLayout.setVisibility(View.GONE);
                            //Close drawer
                            mDrawer.closeDrawer();
                        }

                        //AllSkinsList
                        if (drawerItem == mDrawerAllSkins) {
                            // Switching back rebuilds the full range of skins and applies the
                            // saved all-skins scroll state, if there is one.
                            if (mCurrentItem != 1) {
                                mAdapter.clearItems();
                                mAdapter.addItems(PreferencesManager.getInstance().getMaxSkins());
                                if (listState != null) {
                                    mRecycleView.getLayoutManager().onRestoreInstanceState(listState);
                                }
                                mAdapter.notifyDataSetChanged();
                            }
                            //Hide update panel
                            mUpdateLayout.setVisibility(View.GONE);
                            //Close drawer
                            mDrawer.closeDrawer();
                        }

                        //Top100List
                        if (drawerItem == mDrawerTop100) {
                            //If state didn't top
                            if (mCurrentItem != 3) {
                                //Clear old items and put top skins
                                mAdapter.clearItems();
                                mAdapter.addCustomItems(PreferencesManager.getInstance().getTopSkins());

                                //Save current state of scroll position if previous state didn't favorites
                                if (mCurrentItem != 2) {
                                    // As in the favorites handler, only leaving the all-skins grid
                                    // saves its state, because the checks above exclude
                                    // collections 2 and 3.
                                    listState = mRecycleView.getLayoutManager().onSaveInstanceState();
                                }
                                //Scroll top
                                mRecycleView.scrollToPosition(0);
                                //Update recycle view
                                mAdapter.notifyDataSetChanged();
                            }

                            //Show update panel
                            showUpdatePanel();

                            //Close drawer
                            mDrawer.closeDrawer();
                        }

                        //OpenSkinItem
                        if (drawerItem == mDrawerOpenSkin) {
                            // The upper bound is read once, when the dialog is built, and shown in
                            // the message.
                            final int mCount = PreferencesManager.getInstance().getMaxSkins();

                            MaterialAlertDialogBuilder alert = new MaterialAlertDialogBuilder(MainActivity.this, R.style.MyDialogTheme);
                            final EditText edittext = new EditText(MainActivity.this);
                            edittext.setSingleLine(true);
                            edittext.setInputType(InputType.TYPE_CLASS_NUMBER);
                            alert.setTitle(getString(R.string.choose_skin));
                            alert.setMessage(getString(R.string.range_skin) + " " + String.valueOf(mCount));
                            alert.setView(edittext);
                            alert.setPositiveButton(getString(R.string.alert_ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    //Edittext isEmpty Exception
                                    if (edittext.getText().toString().length() < 1) {
                                        Toast toast = Toast.makeText(MainActivity.this, R.string.error, Toast.LENGTH_SHORT);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();
                                    } else {
                                        //NumberFormat Exception
                                        int mNumberSkin;
                                        // Integer.valueOf rejects numbers beyond int range, such
                                        // as 3000000000, and those end in the same error toast.
                                        try {
                                            mNumberSkin = Integer.valueOf(edittext.getText().toString());
                                        } catch (NumberFormatException ignored) {
                                            Toast toast = Toast.makeText(MainActivity.this, R.string.error, Toast.LENGTH_SHORT);
                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                            toast.show();
                                            return;
                                        }

                                        // Both ends are inclusive. With 500 skins, 0 and 500 are
                                        // accepted and 501 shows the error toast.
                                        if (mNumberSkin >= 0 && mNumberSkin <= mCount) {
                                            if (getSupportFragmentManager().findFragmentByTag("preview") == null) {
                                                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

                                                // In the all-skins grid the number is also passed as
                                                // the second argument. In the other collections -1
                                                // is passed.
                                                if (mCurrentItem == 1)
                                                    ft.add(PreviewSkin.newInstance(mNumberSkin, mNumberSkin), "preview");
                                                else
                                                    ft.add(PreviewSkin.newInstance(mNumberSkin, -1), "preview");

                                                ft.commitAllowingStateLoss();
                                            }
                                        } else {
                                            Toast toast = Toast.makeText(MainActivity.this, R.string.error, Toast.LENGTH_SHORT);
                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                            toast.show();
                                        }
                                    }
                                }
                            });
                            alert.setNegativeButton(getString(R.string.cancel_dialog), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            });
                            alert.show();
                            //Close drawer
                            mDrawer.closeDrawer();
                        }

                        //ExitItem
                        if (drawerItem == mDrawerExit) {
                            showExitDialog();
                            //Close drawer
                            mDrawer.closeDrawer();
                        }

                        //Feedback item
                        if (drawerItem == mDrawerFeedBack) {
                            ShowOnMarket.show(MainActivity.this, getPackageName());

                            //Close drawer
                            mDrawer.closeDrawer();
                        }

                        //GDPR item
                        if (drawerItem == mDrawerGDPR) {
                            // Reopens the same age dialog as at first start, unless one is already
                            // showing under the "set_age" tag.
                            if (getSupportFragmentManager().findFragmentByTag("set_age") == null) {
                                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                                ft.add(new SetAgeDialog(), "set_age");
                                ft.commitAllowingStateLoss();
                            }

                            //Close drawer
                            mDrawer.closeDrawer();
                        }

                        //Change current list
                        if (position == 1 || position == 2 || position == 3)
                            mCurrentItem = position;

                        //Change toolbar
                        setNameToolbar();

                        return true;
                    }
                })
                .build();

        //First select item
        mDrawer.setSelectionAtPosition(mCurrentItem, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Covers a download that finished while the activity was in the background: returning to
        // it completes the installation.
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
            if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED){
                //CHECK THIS if AppUpdateType.FLEXIBLE, otherwise you can skip
                appUpdateManager.completeUpdate();
            }
        });
    }

    private void showRateDialog() {
        // Once the RATE_US preference is true, no further rate prompt is shown. The "rateus" tag
        // check keeps both timers from stacking two dialogs.
        if (!MyApp.getSharedPreferences().getBoolean(MyConfig.RATE_US, false)) {
            if (getSupportFragmentManager().findFragmentByTag("rateus") == null) {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.add(new RateDialog(), "rateus");
                ft.commitAllowingStateLoss();
            }
        }
    }

    /**
     * UI changes text view header
     */
    private void manipulateWithTextHeader() {
        // density converts dp to pixels. For example, 13 dp at density 3.0 is 39 px.
        final float scale = getResources().getDisplayMetrics().density;

        //Text view email
        TextView emailView = header.getView().findViewById(R.id.material_drawer_account_header_email);
        emailView.setTextAppearance(this, R.style.TextViewHeaderEmail);

        TextView nameView = header.getView().findViewById(R.id.material_drawer_account_header_name);
        nameView.setTypeface(null, Typeface.BOLD);
        nameView.setTextAppearance(this, R.style.TextViewHeaderTitle);

        ConstraintLayout.LayoutParams paramsNameView = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT);
        // Pins the name's bottom to the email's bottom and aligns their starts, and the 13 dp
        // bottom margin lifts the name above the email. The margin is set on the params object
        // after setLayoutParams, and requestLayout makes it take effect.
        paramsNameView.bottomToBottom = emailView.getId();
        paramsNameView.startToStart = emailView.getId();

        nameView.setGravity(Gravity.START);
        nameView.setLayoutParams(paramsNameView);
        paramsNameView.bottomMargin = (int)(13 * scale);
        nameView.requestLayout();

        ImageView mIconView = new ImageView(this);
        mIconView.setImageResource(R.drawable.splash_logo);

        // The logo is added only when the header background has a parent, which is cast to
        // ConstraintLayout for the constraints below.
        ConstraintLayout mParent = (ConstraintLayout)header.getHeaderBackgroundView().getParent();

        if (mParent != null) {
            final int dp48 = (int)(48 * scale);
            final int dp16 = (int)(16 * scale);

            mParent.addView(mIconView);
            ConstraintLayout.LayoutParams mParams = new ConstraintLayout.LayoutParams(
                    dp48,
                    dp48
            );
            // The 48 dp logo is anchored to the parent's bottom and end edges with 16 dp margins.
            mParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
            mParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;

            mParams.bottomMargin = dp16;
            mParams.rightMargin = dp16;
            mIconView.setLayoutParams(mParams);
        }

        // In night mode both header texts take the night card color, overriding the colors from
        // the text appearances set above.
        if (PreferencesManager.getInstance().getCurrentNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
            //Take color accent and set all text
            final int colorText = ContextCompat.getColor(this, R.color.cardSkinItemsNight);
            nameView.setTextColor(colorText);
            emailView.setTextColor(colorText);
        }
    }

    public void showExitDialog() {
        // The dialog cannot be cancelled, so back and outside touches do not close it and one of
        // the three buttons must be chosen. The exit button ends the whole process with
        // System.exit.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
        alertDialogBuilder.setTitle(getString(R.string.choose_act))
                .setIcon(R.drawable.ic_star_black_24dp)
                .setCancelable(false)
                .setPositiveButton(R.string.rate_us_dialog, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ShowOnMarket.show(MainActivity.this, getPackageName());
                    }
                })
                .setNegativeButton(R.string.cancel_dialog, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .setNeutralButton(R.string.exit_dialog, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        System.exit(1);
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * ========================================
     * ================ADS==================*
     * ========================================
     */


    public void acceptedAge(int age) {
        // Maps the age to analytics switches and a Google ad request configuration, then loads
        // ads. Ages 0–6 turn analytics off and give child-directed ads rated G. Ages 7–11 do the
        // same with PG, and 12 the same with T. Ages 13–15 turn analytics on, still under the age
        // of consent but not child-directed, with T. Ages 16 and over turn everything on with MA.
        RequestConfiguration requestConfiguration = null;
        if (age >= 0 && age <= 6) {
            YandexMetrica.setLocationTracking(false);
            YandexMetrica.setStatisticsSending(this, false);
            //Marketing false
            FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(false);

            requestConfiguration = MobileAds.getRequestConfiguration()
                    .toBuilder()
                    .setTagForUnderAgeOfConsent(RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE)
                    .setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE)
                    .setMaxAdContentRating(RequestConfiguration.MAX_AD_CONTENT_RATING_G)
                    .setTestDeviceIds(MyConfig.getTestDevices())
                    .build();
        } else if (age >= 7 && age <= 11) {
            YandexMetrica.setLocationTracking(false);
            YandexMetrica.setStatisticsSending(this, false);
            //Marketing false
            FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(false);

            requestConfiguration = MobileAds.getRequestConfiguration()
                    .toBuilder()
                    .setTagForUnderAgeOfConsent(RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE)
                    .setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE)
                    .setMaxAdContentRating(RequestConfiguration.MAX_AD_CONTENT_RATING_PG)
                    .setTestDeviceIds(MyConfig.getTestDevices())
                    .build();
        } else if (age >= 12 && age <= 15) {
            // Within 12–15 only 12 follows the younger bands. Ages 13, 14 and 15 turn on tracking
            // and drop child-directed treatment.
            if (age >= 13) {
                YandexMetrica.setLocationTracking(true);
                YandexMetrica.setStatisticsSending(this, true);
                //Marketing true
                FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(true);

                requestConfiguration = MobileAds.getRequestConfiguration()
                        .toBuilder()
                        .setTagForUnderAgeOfConsent(RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE)
                        .setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE)
                        .setMaxAdContentRating(RequestConfiguration.MAX_AD_CONTENT_RATING_T)
                        .setTestDeviceIds(MyConfig.getTestDevices())
                        .build();
            } else {
                YandexMetrica.setLocationTracking(false);
                YandexMetrica.setStatisticsSending(this, false);
                //Marketing false
                FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(false);
                requestConfiguration = MobileAds.getRequestConfiguration()
                        .toBuilder()
                        .setTagForUnderAgeOfConsent(RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE)
                        .setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE)
                        .setMaxAdContentRating(RequestConfiguration.MAX_AD_CONTENT_RATING_T)
                        .setTestDeviceIds(MyConfig.getTestDevices())
                        .build();

            }
        } else if (age >= 16) {
            YandexMetrica.setLocationTracking(true);
            YandexMetrica.setStatisticsSending(this, true);

            //Marketing true
            FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(true);

            requestConfiguration = MobileAds.getRequestConfiguration()
                    .toBuilder()
                    .setTagForUnderAgeOfConsent(RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_FALSE)
                    .setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE)
                    .setMaxAdContentRating(RequestConfiguration.MAX_AD_CONTENT_RATING_MA)
                    .setTestDeviceIds(MyConfig.getTestDevices())
                    .build();
        }
        // Set before loadAds, so every Google ad request made there uses the age-based
        // configuration.
        MobileAds.setRequestConfiguration(requestConfiguration);

        //Load all ads
        loadAds();
    }

    /**
     * Request consent info update
     */
    private void loadConsent() {
        // Sends the publisher id to ConsentInformation for a status update.
        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        String[] publisherIds = {"YOUR_ADMOB_PUBLISHER_ID"};
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {

            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {

            }
        });
    }

    /**
     * Public entry point that turns banners on and loads the one that matches getCheckRus. The
     * flag also lets a later loadAds load banners straight away.
     */
    public void loadAdaptiveBanner() {
        needShowAdaptive = true;
        if (MyApp.getCheckRus())
            showYandexBanner();
        else
            showGoogleBanner();
    }

    private void showGoogleBanner() {
        // Skipped until loadAds has created the banner and loadAdaptiveBanner has turned banners
        // on. MyConfig.getAds builds the request.
        if (mAdView != null && needShowAdaptive)
            mAdView.loadAd(MyConfig.getAds(this));
    }

    private void showYandexBanner() {
        if (mAdViewYandex != null && needShowAdaptive)
            mAdViewYandex.loadAd(new com.yandex.mobile.ads.common.AdRequest.Builder().build());
    }

    /**
     * Load all ADS
     */
    private void loadAds() {
        // Yandex path: sticky banner, interstitial and native ad. Google path: a banner hidden
        // until loaded, three interstitials, a native ad and rewarded ads. Both paths then observe
        // rewarded ads, show an app-open ad and check the storage permission.
        if (MyApp.getCheckRus()) {
            mAdViewYandex = new BannerAdView(this);
            mAdViewYandex.setAdUnitId("YOUR_YANDEX_BANNER_UNIT_ID");
            mAdViewYandex.setAdSize(AdSize.stickySize(-1));
            mFrameLayout.addView(mAdViewYandex);
            showYandexBanner();
            loadInterstitialYandex();

            //Load native Yandex
            mSkinViewModel.loadNativeAdYandex(this);
        } else {
            //Init banner
            mAdView = new AdView(this);
            mAdView.setAdUnitId("YOUR_ADMOB_BANNER_UNIT_ID");
            //Add view
            mFrameLayout.addView(mAdView);
            // The size must be set before any load. getAdSize bases it on the full screen width in
            // dp.
            mAdView.setAdSize(getAdSize());
            // Kept GONE until onAdLoaded, so an empty banner takes no space in the layout.
            mAdView.setVisibility(View.GONE);
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    mAdView.setVisibility(View.VISIBLE);
                }
            });

            //Show banner
            showGoogleBanner();
            loadInterstitial();

            //Load native
            mSkinViewModel.loadNativeAd(this);

            //Load rewarded
            mSkinViewModel.loadRewardedAds(this);
        }

        /**
         * Reload rewarded ad when it is gone
         */
        mSkinViewModel.getRewardedAd().observe(this, new Observer<RewardedAd>() {
            // Whenever the view model's rewarded ad is null, a new one is requested. This observer
            // is attached on both ad paths.
            @Override
            public void onChanged(RewardedAd rewardedAd) {
                if (rewardedAd == null)
                    mSkinViewModel.loadRewardedAds(MainActivity.this);
            }
        });


        // Asks the app-open ad holder to show its ad in this activity.
        MyApp.getOpenAds().showAdIfAvailable(this);

        // The write storage permission is requested only when it is not already granted.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            RequestPermission.setWriteExternalPermission(this);
    }

    private void loadInterstitialYandex() {
        // The ad object is created and first loaded only once. After that, onAdDismissed reloads
        // the same object, so it can be ready for the next showAds.
        if (mInterstitialYandexAd == null) {
            mInterstitialYandexAd = new com.yandex.mobile.ads.interstitial.InterstitialAd(this);
            mInterstitialYandexAd.setAdUnitId("YOUR_YANDEX_INTERSTITIAL_UNIT_ID");

            mInterstitialYandexAd.setInterstitialAdEventListener(new InterstitialAdEventListener() {
                @Override
                public void onAdLoaded() {

                }

                @Override
                public void onAdFailedToLoad(AdRequestError adRequestError) {

                }

                @Override
                public void onAdShown() {

                }

                @Override
                public void onAdDismissed() {
                    mInterstitialYandexAd.loadAd(new com.yandex.mobile.ads.common.AdRequest.Builder().build());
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
            mInterstitialYandexAd.loadAd(new com.yandex.mobile.ads.common.AdRequest.Builder().build());
        }
    }

    private void loadInterstitial() {
        // Each slot requests a new ad only while it is empty. A loaded ad fills its slot and gets
        // a callback: failing to show empties the slot, and dismissal empties it and calls
        // loadInterstitial again, which refills that slot and any other empty ones. A failed load
        // leaves the slot null until the next loadInterstitial call.
        if (mInterstitialAd == null) {
            InterstitialAd.load(this, "YOUR_ADMOB_INTERSTITIAL_UNIT_ID_1", MyConfig.getAds(this), new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(InterstitialAd interstitialAd) {
                    mInterstitialAd = interstitialAd;
                    mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            super.onAdFailedToShowFullScreenContent(adError);
                            mInterstitialAd = null;
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            super.onAdShowedFullScreenContent();
                        }

                        @Override
                        public void onAdDismissedFullScreenContent() {
                            super.onAdDismissedFullScreenContent();
                            mInterstitialAd = null;
                            loadInterstitial();
                        }
                    });
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    mInterstitialAd = null;
                }
            });
        }

        // Second slot with its own ad unit, following the same fill and empty rules as the first.
        if (mInterstitialAd2 == null) {
            InterstitialAd.load(this, "YOUR_ADMOB_INTERSTITIAL_UNIT_ID_2", MyConfig.getAds(this), new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(InterstitialAd interstitialAd) {
                    mInterstitialAd2 = interstitialAd;
                    mInterstitialAd2.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            super.onAdFailedToShowFullScreenContent(adError);
                            mInterstitialAd2 = null;
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            super.onAdShowedFullScreenContent();
                        }

                        @Override
                        public void onAdDismissedFullScreenContent() {
                            super.onAdDismissedFullScreenContent();
                            mInterstitialAd2 = null;
                            loadInterstitial();
                        }
                    });
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    mInterstitialAd2 = null;
                }
            });
        }

        // Third slot, also under the same rules. A dismissal in any slot calls loadInterstitial,
        // which can refill all three.
        if (mInterstitialAd3 == null) {
            InterstitialAd.load(this, "YOUR_ADMOB_INTERSTITIAL_UNIT_ID_3", MyConfig.getAds(this), new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(InterstitialAd interstitialAd) {
                    mInterstitialAd3 = interstitialAd;
                    mInterstitialAd3.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            super.onAdFailedToShowFullScreenContent(adError);
                            mInterstitialAd3 = null;
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            super.onAdShowedFullScreenContent();
                        }

                        @Override
                        public void onAdDismissedFullScreenContent() {
                            super.onAdDismissedFullScreenContent();
                            mInterstitialAd3 = null;
                            loadInterstitial();
                        }
                    });
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    mInterstitialAd3 = null;
                }
            });
        }
    }

    private com.google.android.gms.ads.AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        // Width in dp is the pixel width divided by density. For example, 1080 px at density 2.625
        // gives 411 dp, and the anchored adaptive size then picks a banner height for that width
        // in the current orientation.
        int adWidth = (int) (widthPixels / density);

        // Here, the anchored adaptive banner is used. This makes the ad at the bottom of the screen and
        // the height is adaptive based on the device's width.
        return com.google.android.gms.ads.AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }
}

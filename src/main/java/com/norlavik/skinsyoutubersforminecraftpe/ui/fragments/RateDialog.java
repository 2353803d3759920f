/*
 * Dialog with a rate button and a later button. The rate button stores RATE_US as true in the
 * default preferences and opens this package's store page. The later button only closes the
 * dialog, so it can be offered again.
 */
package com.norlavik.skinsyoutubersforminecraftpe.ui.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.norlavik.skinsyoutubersforminecraftpe.MyApp;
import com.norlavik.skinsyoutubersforminecraftpe.R;
import com.norlavik.skinsyoutubersforminecraftpe.utils.MyConfig;
import com.norlavik.skinsyoutubersforminecraftpe.utils.ShowOnMarket;

/**
 * Asks to rate the app; once rated it is not offered again.
 */
public class RateDialog extends AppCompatDialogFragment {

    /**
     * The framework needs an empty public constructor to recreate the fragment.
     */
    public RateDialog() {
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return new MaterialAlertDialogBuilder(requireContext(), R.style.MyDialogTheme)
                .setTitle(R.string.rate_dialog_title)
                .setMessage(R.string.rate_dialog_message)
                .setPositiveButton(R.string.rate_us_dialog, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag is saved on the tap itself, whether or not a rating is then
                        // left in the store.
                        MyApp.getSharedPreferences().edit().putBoolean(MyConfig.RATE_US, true).apply();
                        // requireActivity throws if the dialog is no longer attached to an
                        // activity.
                        Activity activity = requireActivity();
                        ShowOnMarket.show(activity, activity.getPackageName());
                    }
                })
                .setNegativeButton(R.string.rate_dialog_later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .create();
    }
}

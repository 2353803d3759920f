/*
 * Dialog that asks for the user's age with a number picker from 1 to 99, starting at the saved age
 * or 18. OK saves the age, clears SHOW_AGE_DIALOG and passes the age to MainActivity.acceptedAge.
 * The host must be a MainActivity, because the activity is cast to one.
 */
package com.norlavik.skinsyoutubersforminecraftpe.ui.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.NumberPicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.norlavik.skinsyoutubersforminecraftpe.MyApp;
import com.norlavik.skinsyoutubersforminecraftpe.R;
import com.norlavik.skinsyoutubersforminecraftpe.ui.activities.MainActivity;
import com.norlavik.skinsyoutubersforminecraftpe.utils.MyConfig;

/**
 * Asks the user's age; the app waits for it, so it can't be cancelled.
 */
public class SetAgeDialog extends AppCompatDialogFragment {

    public SetAgeDialog() {
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Back and taps outside do nothing, so OK is the only way out.
        setCancelable(false);

        final NumberPicker mPicker = new NumberPicker(requireContext());
        mPicker.setMinValue(1);
        mPicker.setMaxValue(99);
        // 18 is shown until an age has been saved.
        mPicker.setValue(MyApp.getSharedPreferences().getInt(MyConfig.CURRENT_AGE, 18));

        return new MaterialAlertDialogBuilder(requireContext(), R.style.MyDialogTheme)
                .setTitle(R.string.age_dialog_title)
                .setView(mPicker)
                .setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int age = mPicker.getValue();
                        // apply updates the in-memory preferences at once and writes to disk
                        // later.
                        MyApp.getSharedPreferences().edit()
                                .putInt(MyConfig.CURRENT_AGE, age)
                                .putBoolean(MyConfig.SHOW_AGE_DIALOG, false)
                                .apply();
                        ((MainActivity) getActivity()).acceptedAge(age);
                        // AllowingStateLoss avoids an exception if the activity has already saved
                        // its state.
                        dismissAllowingStateLoss();
                    }
                })
                .create();
    }
}

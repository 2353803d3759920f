package com.norlavik.skinsyoutubersforminecraftpe.ui.fragments;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.norlavik.skinsyoutubersforminecraftpe.R;
import com.norlavik.skinsyoutubersforminecraftpe.ui.views.minecraftskinrender.SkinRender;

/**
 * The zoomed 2D view of a skin, front and back, over PreviewSkin. A tap or the close button
 * closes it, and PreviewSkin then shows its model again.
 */
public class FullSkinFragment extends AppCompatDialogFragment {

    private static final String SKIN_BITMAP = "skin_bitmap";

    /**
     * The renders find slim arms themselves, so slim is not kept.
     */
    public static FullSkinFragment newInstance(Bitmap skin, boolean slim) {
        FullSkinFragment fragment = new FullSkinFragment();
        Bundle args = new Bundle();
        args.putParcelable(SKIN_BITMAP, skin);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.PreviewSkinStyle);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.full_skin, container, false);
        Bitmap skin = getArguments().getParcelable(SKIN_BITMAP);
        ((ImageView) view.findViewById(R.id.full_skin_front)).setImageBitmap(SkinRender.renderBodyFront(skin));
        ((ImageView) view.findViewById(R.id.full_skin_back)).setImageBitmap(SkinRender.renderBackFront(skin));
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        };
        view.setOnClickListener(close);
        view.findViewById(R.id.full_skin_close).setOnClickListener(close);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // closed by a tap, the close button or back: the model shows and spins again
        ((PreviewSkin) getParentFragment()).onInvisibleEnd();
    }
}

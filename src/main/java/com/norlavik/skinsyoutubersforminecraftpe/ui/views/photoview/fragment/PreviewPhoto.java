/*
 * A dialog fragment that fills the screen and pages through image URLs in a ViewPager2, with
 * Picasso loading each page, and opens at a chosen index. newInstance stores the list and the
 * index in the arguments bundle. onCreate reads them back into fields, and onCreateView builds the
 * pager and the close button from those fields. Because the values come from arguments, they are
 * still there when the system recreates the fragment.
 */
package com.norlavik.skinsyoutubersforminecraftpe.ui.views.photoview.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.norlavik.skinsyoutubersforminecraftpe.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Full-screen gallery paging through the given images.
 */
public class PreviewPhoto extends AppCompatDialogFragment {
    private ArrayList<String> mUrls;
    private int mStart;

    public static PreviewPhoto newInstance(ArrayList<String> urls, int start) {
        PreviewPhoto fragment = new PreviewPhoto();
        Bundle args = new Bundle();
        args.putStringArrayList("urls", urls);
        args.putInt("start", start);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Not floating theme: the dialog fills the screen
        setStyle(STYLE_NO_TITLE, R.style.AppTheme);
        // These reads need the arguments bundle set, so the fragment must be created through
        // newInstance.
        mUrls = getArguments().getStringArrayList("urls");
        mStart = getArguments().getInt("start");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.preview_photo, container, false);

        ViewPager2 pager = v.findViewById(R.id.photo_pager);
        pager.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // The anonymous holder adds nothing of its own. onBindViewHolder casts the item
                // layout's root to ImageView, so that root must be an ImageView.
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.preview_photo_item, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                Picasso.get().load(mUrls.get(position)).into((ImageView) holder.itemView);
            }

            @Override
            public int getItemCount() {
                return mUrls.size();
            }
        });
        // The adapter is set first, so the index has pages to land on. Passing false jumps
        // straight to the start page without a scroll animation.
        pager.setCurrentItem(mStart, false);

        v.findViewById(R.id.photo_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button dismisses without throwing even if the click arrives after the
                // host's state was saved.
                dismissAllowingStateLoss();
            }
        });
        return v;
    }
}

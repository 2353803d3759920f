/*
 * Shows skin preview images for a list of integer skin ids, loading each with Picasso and opening
 * a preview fragment when one is tapped. Each view holder gets its own click callback from
 * onCreateViewHolder, which reads the adapter's shared id list at click time. Loaded bitmaps are
 * cropped by SkinTransformation before display.
 */
package com.norlavik.skinsyoutubersforminecraftpe.ui.adapters;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.norlavik.skinsyoutubersforminecraftpe.MyApp;
import com.norlavik.skinsyoutubersforminecraftpe.R;
import com.norlavik.skinsyoutubersforminecraftpe.ui.fragments.PreviewSkin;
import com.norlavik.skinsyoutubersforminecraftpe.utils.MyConfig;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;

public class  RandomSkinsAdapter extends RecyclerView.Adapter<RandomSkinsAdapter.ItemViewHolderRandom> {

    /**
     * Skin ids in display order. The list is held by reference, not copied, and clearItems sets it
     * to null, which makes getItemCount report zero.
     */
    private ArrayList<Integer> mItems;
    private FragmentActivity mContext;

    public RandomSkinsAdapter(FragmentActivity context,ArrayList<Integer> items){
        mContext = context;
        mItems = items;
    }

    /**
     * Empties the caller's list itself, not just the adapter's view of it, and then drops the
     * reference.
     */
    public void clearItems(){
        if(mItems!=null){
            mItems.clear();
            mItems = null;
        }
    }

    @Override
    public ItemViewHolderRandom onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.random_skins_item, viewGroup, false);
        return new ItemViewHolderRandom(view, new ViewHolderClicksRandom() {
            @Override
            public void onClickCard(int position) {

                // A holder that is being removed, or not yet laid out, reports NO_POSITION, which
                // would otherwise reach get() as -1.
                if( position==RecyclerView.NO_POSITION )return;

                if(mItems!=null) {

                    int skinId = mItems.get(position);

                    // Looking up the "preview" tag first stops a second tap from adding another
                    // preview while one is already shown.
                    Fragment fragment = mContext.getSupportFragmentManager().findFragmentByTag("preview");

                    if( fragment==null ) {
                        FragmentTransaction fragmentTransaction = mContext.getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.add( PreviewSkin.newInstance(skinId, -1),"preview");
                        // Allows the commit even after the activity has saved its state, at the
                        // cost that this transaction may be lost when the state is restored.
                        fragmentTransaction.commitAllowingStateLoss();
                    }
                }
            }
        });
    }

    public interface ViewHolderClicksRandom {
        void onClickCard(int position);
    }

    public class ItemViewHolderRandom extends RecyclerView.ViewHolder implements View.OnClickListener {

        public AppCompatImageView mImageView;
        public ViewHolderClicksRandom mListener;

        public ItemViewHolderRandom(@NonNull View itemView,ViewHolderClicksRandom viewHolderClicks) {
            super(itemView);
            mListener = viewHolderClicks;
            mImageView = itemView.findViewById(R.id.skinPreview);
            mImageView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is read at click time rather than bind time, so it reflects any moves
            // since the last bind.
            if(v.getId()==mImageView.getId())
                mListener.onClickCard(getBindingAdapterPosition());
        }

    }

    @Override
    public void onBindViewHolder(@NonNull RandomSkinsAdapter.ItemViewHolderRandom viewHolder, int position) {

        int skinId = 0;

        if(mItems!=null){
            skinId =  mItems.get(position) ;
        }

        // The URL is the prefix, then the id, then ".png", so id 42 loads prefix + "42.png". When
        // getPicassoHolderLocker returns true, no load is started.
        if(!MyApp.getPicassoHolderLocker())
            Picasso.get().load(MyConfig.URL_SKINS_PREVIEW+skinId+".png")
                    .transform(new SkinTransformation()).into(viewHolder.mImageView);
    }

    @Override
    public int getItemCount() {
        return mItems==null ? 0 : mItems.size();
    }

    public class SkinTransformation implements Transformation {

        @Override
        public Bitmap transform(Bitmap source) {
            // Keeps the top-left region, trimming 165 px from the width and 60 px from the height,
            // so a 400x200 source becomes 235x140. A source 165 px wide or narrower, or 60 px tall
            // or shorter, makes createBitmap throw.
            Bitmap result = Bitmap.createBitmap(source,0,0,source.getWidth()-165,source.getHeight()-60);

            // The source is recycled only when createBitmap returned a different bitmap, because
            // recycling the one being returned would break the display.
            if (result != source) {
                source.recycle();
            }
            return result;
        }

        @Override
        public String key() {
            // Picasso uses this string in its cache key, which keeps transformed results apart
            // from untransformed ones.
            return "square()";
        }
    }


    public void addItems(ArrayList<Integer> items) {
        mItems = items;
    }

}

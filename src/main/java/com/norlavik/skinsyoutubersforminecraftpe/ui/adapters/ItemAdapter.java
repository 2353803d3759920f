/*
 * Fills the skins grid either with every id from 0 to max or with a given list. Every add method
 * ends in the parent adapter's addItems.
 */
package com.norlavik.skinsyoutubersforminecraftpe.ui.adapters;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

/**
 * The skins grid: all skins 0..max, or a given list (favorites, top). Cards and taps are
 * RandomSkinsAdapter's.
 */
public class ItemAdapter extends RandomSkinsAdapter {

    public ItemAdapter(FragmentActivity context, int max) {
        super(context, allSkins(max));
    }

    public ItemAdapter(FragmentActivity context, ArrayList<Integer> items) {
        super(context, items);
    }

    public void addItems(int max) {
        addItems(allSkins(max));
    }

    public void addCustomItems(ArrayList<Integer> items) {
        // addCustomItems and addFavoritesItems both forward the list unchanged.
        addItems(items);
    }

    public void addFavoritesItems(ArrayList<Integer> items) {
        addItems(items);
    }

    private static ArrayList<Integer> allSkins(int max) {
        ArrayList<Integer> items = new ArrayList<>();
        // The bound is inclusive: max 3 gives [0, 1, 2, 3], four items; a negative max gives an
        // empty list.
        for (int i = 0; i <= max; i++) {
            items.add(i);
        }
        return items;
    }
}

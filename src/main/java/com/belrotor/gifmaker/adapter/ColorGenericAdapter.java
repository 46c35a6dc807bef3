/*
 * Base for grid adapters that hold a list of items, the activity, its inflater, a sticker view and
 * a cell size; an item's id is its position in the list.
 */
package com.belrotor.gifmaker.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.xiaopo.flying.sticker.StickerView;

import java.util.ArrayList;

public abstract class ColorGenericAdapter<T> extends BaseAdapter {

    protected LayoutInflater layoutInflater;
    protected ArrayList<T> arrayList;
    protected int size;
    protected Activity activity;
    protected StickerView mStickerView;

    public ColorGenericAdapter(Activity context, ArrayList<T> arrayList, StickerView mstickerView) {
        this.arrayList = arrayList;
        this.activity = context;
        this.mStickerView=mstickerView;
        layoutInflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public T getItem(int location) {
        return arrayList.get(location);
    }

    public void setLayoutParams(int size) {
        this.size = size;
    }

    /**
     * Drops the list and activity; after this getCount and getItem throw NullPointerException, so
     * the adapter must no longer be shown.
     */
    public void releaseResources() {
        arrayList = null;
        activity = null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}

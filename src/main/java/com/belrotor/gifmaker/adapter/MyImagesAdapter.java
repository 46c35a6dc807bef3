/*
 * Shows images in a grid as square cells sized by setLayoutParams. A translucent overlay and a
 * check-mark foreground show each item's isSelected flag. Thumbnails are loaded by Glide from the
 * image path. There is no click handling here; selection state only comes from the list's items.
 */
package com.belrotor.gifmaker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.belrotor.gifmaker.R;
import com.belrotor.gifmaker.model.ImageInfo;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class MyImagesAdapter extends BaseAdapter {

    protected LayoutInflater layoutInflater;
    protected ArrayList<ImageInfo> arrayList;
    protected Context context;
    protected int size;


    public MyImagesAdapter(Context context, ArrayList<ImageInfo> arrayList) {
        this.arrayList = arrayList;
        this.context = context;
        layoutInflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The side length in pixels used for every cell; it is 0 until this is called.
     */
    public void setLayoutParams(int size) {
        this.size = size;
    }

    /**
     * After this both fields are null, so getCount, getItem or getView would throw if the grid is
     * still attached.
     */
    public void releaseResources() {
        arrayList = null;
        context = null;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        ViewHolder holder;

        if (view == null) {
            view = layoutInflater.inflate(R.layout.myimage_gridrow, null);
            holder = new ViewHolder();

            holder.imageView = view
                    .findViewById(R.id.image_view_image_select);
            holder.view = view
                    .findViewById(R.id.view_alpha);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Applied on every bind, not only on inflation, so recycled cells also take the current
        // size.
        holder.imageView.getLayoutParams().width = size;
        holder.imageView.getLayoutParams().height = size;

        holder.view.getLayoutParams().width = size;
        holder.view.getLayoutParams().height = size;

        // Both branches set the overlay and the foreground, because a recycled cell would
        // otherwise keep the previous item's selection look; the cast needs the row's root to be a
        // FrameLayout.
        if (arrayList.get(position).isSelected) {
            holder.view.setAlpha(0.5f);
            ((FrameLayout) view).setForeground(context.getResources().getDrawable(R.drawable.ic_btn_done));
        } else {
            holder.view.setAlpha(0.0f);
            ((FrameLayout) view).setForeground(null);
        }
        // Cancels any pending load on this recycled view so an old image cannot land in the new
        // cell.
        Glide.clear(holder.imageView);
        Glide.with(context).load(arrayList.get(position).getImagePath()).placeholder(R.drawable.video_place_holder).into(holder.imageView);
        return view;
    }

    private static class ViewHolder {
        public ImageView imageView;
        public View view;


    }


}

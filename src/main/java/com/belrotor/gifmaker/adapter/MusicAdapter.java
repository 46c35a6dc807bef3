/*
 * Shows audio entries with album art, title and album name, and passes each row tap to a
 * SingleCallback together with the item and its position. A ViewHolder stored in the row's tag
 * means view lookups happen only when a row is first inflated. The callback has to be set through
 * setItemClickCallback before any row is tapped.
 */
package com.belrotor.gifmaker.adapter;

import android.app.Activity;
import android.content.ContentUris;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrotor.gifmaker.R;
import com.belrotor.gifmaker.listener.SingleCallback;
import com.belrotor.gifmaker.model.MusicInfo;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class MusicAdapter extends BaseAdapter {

    protected LayoutInflater layoutInflater;
    protected ArrayList<MusicInfo> arrayList;
    protected Activity context;
    /**
     * Stays null until setItemClickCallback is called, and the row click dereferences it.
     */
    private SingleCallback<Boolean, MusicInfo, Integer> mSingleCallback;
    private Typeface typeface;


    public MusicAdapter(Activity context, ArrayList<MusicInfo> arrayList) {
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

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        ViewHolder holder;

        if (view == null) {
            view = layoutInflater.inflate(R.layout.music_gridrow, null);
            // The typeface is created only when a new row is inflated, then kept in a field that
            // all rows share.
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/aftaserifthin.otf");
            holder = new ViewHolder();

            holder.audioThumb = view.findViewById(R.id.autioThumb);
            holder.audioTitle = view.findViewById(R.id.row_title);
            holder.audioAlbum = view.findViewById(R.id.row_album);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        String path = "content://media/external/audio/albumart";

        Uri sArtworkUri = Uri
                .parse(path);

        Uri albumArtUri = ContentUris.withAppendedId(sArtworkUri, arrayList.get(position).getAlbumid());
        Glide.with(context).load(albumArtUri).placeholder(R.drawable.ic_default_art).into(holder.audioThumb);

        holder.audioTitle.setText(arrayList.get(position).getAudioname());
        holder.audioTitle.setTypeface(typeface);

        holder.audioAlbum.setText(arrayList.get(position).getAlbum());
        holder.audioAlbum.setTypeface(typeface);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Always reports true, the tapped item and its position.
                mSingleCallback.onSingleCallback(true, arrayList.get(position), position);

            }
        });
        return view;
    }

    private static class ViewHolder {
        public ImageView audioThumb;
        public TextView audioTitle;
        public TextView audioAlbum;


    }

    /**
     * Takes a raw SingleCallback, so its type arguments are not checked here.
     */
    public void setItemClickCallback(SingleCallback callback) {
        mSingleCallback = callback;
    }


}

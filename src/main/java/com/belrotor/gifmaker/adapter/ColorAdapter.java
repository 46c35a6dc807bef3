/*
 * Fills a grid with circles, one per ColorModel, each drawn at the square size set through
 * setLayoutParams. Tapping a circle stores its color in the static VideoTextActivity.textcolor and
 * asks addTextSticker to add text in that color to the shared sticker view.
 */
package com.belrotor.gifmaker.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.belrotor.gifmaker.R;
import com.belrotor.gifmaker.activity.VideoTextActivity;
import com.belrotor.gifmaker.model.ColorModel;
import com.belrotor.gifmaker.view.CircleView;
import com.xiaopo.flying.sticker.StickerView;

import java.util.ArrayList;

public class ColorAdapter extends ColorGenericAdapter<ColorModel> {

    private VideoTextActivity videoTextActivity;



    public ColorAdapter(Activity context, ArrayList<ColorModel> listStorage, StickerView mStickerView) {
        super(context, listStorage, mStickerView);

    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder listViewHolder;

        // Views are inflated only when none is recycled; a recycled view brings its ViewHolder
        // back through its tag, so findViewById runs once per row view.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.color_gridrow, null);
            videoTextActivity = new VideoTextActivity();
            listViewHolder = new ViewHolder();
            listViewHolder.imageView = convertView.findViewById(R.id.image_view_image_select);

            convertView.setTag(listViewHolder);
        } else {
            listViewHolder = (ViewHolder) convertView.getTag();
        }
        listViewHolder.imageView.getLayoutParams().width = size;
        listViewHolder.imageView.getLayoutParams().height = size;

        listViewHolder.imageView.setCircleColor(arrayList.get(position).getColor());


        // The listener is set again on every call, so a recycled view always acts on the color at
        // its current position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoTextActivity.textcolor=arrayList.get(position).getColor();
                videoTextActivity.addTextSticker(VideoTextActivity.textcolor,activity,mStickerView);
            }
        });

        return convertView;
    }

    private static class ViewHolder {
        public CircleView imageView;
    }


}

/*
 * Lists the font files under the "inputfont" assets folder in a RecyclerView, each row showing the
 * file name without its extension, drawn in that font. Tapping or long-pressing a row loads that
 * typeface and stores it in the static VideoTextActivity.defaultFont. It then asks addTextSticker
 * to add text with the current textcolor to the sticker view.
 */
package com.belrotor.gifmaker.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belrotor.gifmaker.R;
import com.belrotor.gifmaker.activity.VideoTextActivity;
import com.belrotor.gifmaker.listener.ItemClickListener;
import com.xiaopo.flying.sticker.StickerView;

import java.util.ArrayList;

public class FontListAdapter extends RecyclerView.Adapter<FontListAdapter.ViewHolder> {

    /**
     * File names relative to the "inputfont" assets folder; their count is the item count.
     */
    ArrayList<String> fontName;
    ArrayList<Integer> font;
    Activity context;
    private Typeface tf;
    private VideoTextActivity videoTextActivity;
    private StickerView mstickerView;





    public FontListAdapter(VideoTextActivity c, ArrayList<String> fontArrayList,ArrayList<Integer> ffont,StickerView msticker) {
        context = c;
        fontName = fontArrayList;
        font=ffont;


        mstickerView=msticker;
    }


    @NonNull
    @Override
    public FontListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.font_list_row, parent, false);
        FontListAdapter.ViewHolder svh = new FontListAdapter.ViewHolder(v);
        videoTextActivity = new VideoTextActivity();
        return svh;
    }

    @Override
    public void onBindViewHolder(@NonNull FontListAdapter.ViewHolder holder, final int pos) {

            String fName=fontName.get(pos);
            // Only the last extension is cut, and only if the dot is not the first character:
            // "Roboto.Bold.ttf" becomes "Roboto.Bold", while ".ttf" stays as it is.
            if (fName != null && fName.lastIndexOf(".") > 0)
                fName = fName.substring(0, fName.lastIndexOf("."));
            holder.txtFontName.setText(fName);
            tf = Typeface.createFromAsset(context.getAssets(), "inputfont/" + fontName.get(pos));
            holder.txtFontName.setTypeface(tf);


        // Each bind replaces the holder's listener; it uses pos from this bind rather than the
        // position passed in, and treats long and short clicks alike.
        holder.setClickListener(new ItemClickListener() {
            @Override
            public void onClick(View view, int position, boolean isLongClick) {
                tf = Typeface.createFromAsset(context.getAssets(),"inputfont/" + fontName.get(pos));
                VideoTextActivity.defaultFont=tf;
                videoTextActivity.addTextSticker(VideoTextActivity.textcolor,context,mstickerView);

            }
        });
    }


    @Override
    public int getItemCount() {
        return fontName.size();
    }


    /**
     * Forwards both clicks and long clicks to the listener set at bind time, with a flag telling
     * them apart; clickListener is null until onBindViewHolder has run.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public TextView txtFontName;
        private ItemClickListener clickListener;


        public ViewHolder(View itemView) {
            super(itemView);
            txtFontName = itemView.findViewById(R.id.fontname);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        public void setClickListener(ItemClickListener itemClickListener) {
            this.clickListener = itemClickListener;
        }

        @Override
        public void onClick(View view) {
            clickListener.onClick(view, getPosition(), false);
        }

        @Override
        public boolean onLongClick(View view) {
            clickListener.onClick(view, getPosition(), true);
            // Returning true consumes the long press, so no plain click follows it.
            return true;
        }
    }
}

/*
 * Builds the rows of a RecyclerView of effect previews, each stacking one effect drawable over a
 * single shared thumbnail bitmap. The selection is not stored here but read from the global
 * ConstantFlag.selectedEffect on every bind, so code that changes that value must notify the
 * adapter for the frame to move. Taps go to the callback given to setItemClickCallback, which must
 * be set before the first tap.
 */
package com.belrotor.gifmaker;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belrotor.gifmaker.listener.SingleCallback;
import com.belrotor.gifmaker.utils.ConstantFlag;

/**
 * Horizontal list of the filter effects, each drawn over the video thumbnail. The effect at
 * ConstantFlag.selectedEffect is framed; a tap reports (true, position, position).
 */
public class TestAdapter extends RecyclerView.Adapter<TestAdapter.ViewHolder> {

    private Activity context;
    private Integer[] effects;
    private int size;
    private Bitmap thumb;
    private SingleCallback<Boolean, Integer, Integer> mSingleCallback;

    /**
     * For a 1080 x 1920 screen, size is 1080 / 4 = 270 pixels.
     */
    public TestAdapter(Activity context, Integer[] effects, int height, int width, Bitmap thumb) {
        this.context = context;
        this.effects = effects;
        // Square rows, a quarter of the screen's shorter side.
        this.size = Math.min(height, width) / 4;
        this.thumb = thumb;
    }

    public void setItemClickCallback(SingleCallback<Boolean, Integer, Integer> callback) {
        mSingleCallback = callback;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.filter_row, parent, false);
        // The inflated row's own size is replaced, so every row is the same size x size square.
        v.getLayoutParams().width = size;
        v.getLayoutParams().height = size;
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        // With a null thumbnail, the thumb view keeps whatever it showed when inflated or last
        // bound.
        if (thumb != null) {
            holder.thumbImage.setImageBitmap(thumb);
        }
        holder.effectImage.setImageResource(effects[position]);

        // The selected state and the background are both set on each bind because rows are
        // recycled and would otherwise keep another row's frame.
        boolean selected = position == ConstantFlag.selectedEffect;
        holder.itemView.setSelected(selected);
        holder.itemView.setBackgroundColor(selected ? Color.BLACK : Color.TRANSPARENT);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is the value captured at bind time, and it fills both the item slot and
                // the position slot.
                mSingleCallback.onSingleCallback(true, position, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return effects.length;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbImage;
        public ImageView effectImage;

        public ViewHolder(View itemView) {
            super(itemView);
            thumbImage = itemView.findViewById(R.id.filter_thumb);
            effectImage = itemView.findViewById(R.id.filter_effect);
        }
    }
}

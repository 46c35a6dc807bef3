// Stand-in for the sticker view library (com.xiaopo.flying.sticker), which is not served here: a
// text sticker that draws its text with a StaticLayout in its colour, alignment and typeface.
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class TextSticker extends Sticker {

    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final int padding;
    private final int maxTextWidth;
    private String text = "";
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
    private StaticLayout staticLayout;

    public TextSticker(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 28, metrics));
        padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, metrics);
        maxTextWidth = Math.max(100, (int) (metrics.widthPixels * 0.8f));
    }

    public TextSticker setText(String text) {
        this.text = text == null ? "" : text;
        staticLayout = null;
        return this;
    }

    public TextSticker setTextColor(int color) {
        textPaint.setColor(color);
        return this;
    }

    public TextSticker setTextAlign(Layout.Alignment alignment) {
        this.alignment = alignment == null ? Layout.Alignment.ALIGN_CENTER : alignment;
        staticLayout = null;
        return this;
    }

    public TextSticker setTypeface(Typeface typeface) {
        textPaint.setTypeface(typeface);
        staticLayout = null;
        return this;
    }

    /** Lays the text out again for its current text, size and typeface. */
    public TextSticker resizeText() {
        // This only rebuilds the layout at the same text size, while the library's resizeText
        // shrinks the text size until the text fits the sticker's bounds.
        staticLayout = null;
        getLayout();
        return this;
    }

    private StaticLayout getLayout() {
        if (staticLayout == null) {
            int width = 1;
            for (String line : text.split("\n", -1)) {
                width = Math.max(width, (int) Math.ceil(Layout.getDesiredWidth(line, textPaint)));
            }
            width = Math.min(width, maxTextWidth);
            staticLayout = StaticLayout.Builder.obtain(text, 0, text.length(), textPaint, width)
                    .setAlignment(alignment)
                    .setIncludePad(true)
                    .build();
        }
        return staticLayout;
    }

    @Override
    public int getWidth() {
        // The size follows the laid-out text plus padding, while the library's TextSticker takes
        // its size from its background drawable.
        return getLayout().getWidth() + 2 * padding;
    }

    @Override
    public int getHeight() {
        return getLayout().getHeight() + 2 * padding;
    }

    @Override
    public void draw(Canvas canvas) {
        StaticLayout layout = getLayout();
        canvas.save();
        canvas.concat(getMatrix());
        canvas.translate(padding, padding);
        layout.draw(canvas);
        canvas.restore();
    }
}

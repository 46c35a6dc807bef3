// Stand-in for the sticker view library (com.xiaopo.flying.sticker), which is not served here: a
// FrameLayout that draws its stickers over its children, lets the user drag the touched sticker,
// reports taps and double taps, runs the corner icons' events and saves the sticker layer as a PNG.
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class StickerView extends FrameLayout {

    private static final String TAG = "StickerView";
    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_ICON = 2;

    public interface OnStickerOperationListener {
        void onStickerAdded(@NonNull Sticker sticker);

        void onStickerClicked(@NonNull Sticker sticker);

        void onStickerDeleted(@NonNull Sticker sticker);

        void onStickerDragFinished(@NonNull Sticker sticker);

        void onStickerZoomFinished(@NonNull Sticker sticker);

        void onStickerFlipped(@NonNull Sticker sticker);

        void onStickerDoubleTapped(@NonNull Sticker sticker);
    }

    private final List<Sticker> stickers = new ArrayList<Sticker>();
    /** Added while the view had no size yet: centred once it has one. */
    private final List<Sticker> unplaced = new ArrayList<Sticker>();
    private final List<BitmapStickerIcon> icons = new ArrayList<BitmapStickerIcon>();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix downMatrix = new Matrix();
    private final float iconRadius;
    private final int touchSlop;
    private boolean locked;
    private boolean constrained;
    private OnStickerOperationListener onStickerOperationListener;
    private Sticker handlingSticker;
    private BitmapStickerIcon currentIcon;
    private int mode = MODE_NONE;
    private float downX;
    private float downY;
    private float midX;
    private float midY;
    private float downDistance;
    private boolean moved;
    private Sticker lastTapSticker;
    private long lastTapTime;

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        iconRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2);
    }

    public StickerView setIcons(List<BitmapStickerIcon> icons) {
        this.icons.clear();
        if (icons != null) {
            this.icons.addAll(icons);
        }
        invalidate();
        return this;
    }

    public StickerView setLocked(boolean locked) {
        this.locked = locked;
        invalidate();
        return this;
    }

    public StickerView setConstrained(boolean constrained) {
        this.constrained = constrained;
        return this;
    }

    public StickerView setOnStickerOperationListener(OnStickerOperationListener listener) {
        this.onStickerOperationListener = listener;
        return this;
    }

    public List<Sticker> getStickers() {
        return stickers;
    }

    /** Adds the sticker centred in the view (scaled down if it is larger than the view). */
    public StickerView addSticker(Sticker sticker) {
        if (getWidth() > 0 && getHeight() > 0) {
            center(sticker, getWidth(), getHeight());
        } else {
            unplaced.add(sticker);
        }
        stickers.add(sticker);
        handlingSticker = sticker;
        if (onStickerOperationListener != null) {
            onStickerOperationListener.onStickerAdded(sticker);
        }
        invalidate();
        return this;
    }

    public void removeAllStickers() {
        stickers.clear();
        unplaced.clear();
        handlingSticker = null;
        mode = MODE_NONE;
        invalidate();
    }

    public boolean remove(Sticker sticker) {
        if (sticker == null || !stickers.remove(sticker)) {
            return false;
        }
        unplaced.remove(sticker);
        if (handlingSticker == sticker) {
            handlingSticker = null;
        }
        if (onStickerOperationListener != null) {
            onStickerOperationListener.onStickerDeleted(sticker);
        }
        invalidate();
        return true;
    }

    public boolean removeCurrentSticker() {
        return remove(handlingSticker);
    }

    public void flipCurrentSticker() {
        Sticker sticker = handlingSticker;
        if (sticker == null) {
            return;
        }
        sticker.getMatrix().preScale(-1, 1, sticker.getWidth() / 2f, sticker.getHeight() / 2f);
        if (onStickerOperationListener != null) {
            onStickerOperationListener.onStickerFlipped(sticker);
        }
        invalidate();
    }

    /** Scales the current sticker about its centre by how far the touch is from it, against the down point. */
    public void zoomCurrentSticker(MotionEvent event) {
        if (handlingSticker == null || downDistance <= 0) {
            return;
        }
        float scale = distance(midX, midY, event.getX(), event.getY()) / downDistance;
        if (scale <= 0.05f) {
            return;
        }
        // Only the scale changes here and the sticker is never rotated, unlike the library's zoom
        // icon, which both scales and rotates the sticker.
        Matrix matrix = new Matrix(downMatrix);
        matrix.postScale(scale, scale, midX, midY);
        handlingSticker.setMatrix(matrix);
        invalidate();
    }

    void zoomFinished() {
        if (handlingSticker != null && onStickerOperationListener != null) {
            onStickerOperationListener.onStickerZoomFinished(handlingSticker);
        }
    }

    /**
     * Writes the sticker layer (transparent, only the stickers drawn) as a PNG: the view's size,
     * or width wide in 16:9 when the view has not been laid out.
     */
    public void save(File file, StickerView view, float width) {
        StickerView source = view != null ? view : this;
        int w = source.getWidth();
        int h = source.getHeight();
        if (w <= 0 || h <= 0) {
            w = width > 0 ? (int) width : 720;
            h = Math.max(1, w * 9 / 16);
            source.placeUnplaced(w, h);
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.TRANSPARENT);
        source.drawStickers(new Canvas(bitmap));
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        } catch (IOException e) {
            Log.e(TAG, "save: " + e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        placeUnplaced(w, h);
    }

    private void placeUnplaced(int w, int h) {
        if (w > 0 && h > 0) {
            for (Sticker sticker : unplaced) {
                center(sticker, w, h);
            }
            unplaced.clear();
        }
    }

    private void center(Sticker sticker, int w, int h) {
        float sw = Math.max(1, sticker.getWidth());
        float sh = Math.max(1, sticker.getHeight());
        float scale = Math.min(1f, Math.min(w / sw, h / sh));
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((w - sw * scale) / 2f, (h - sh * scale) / 2f);
        sticker.setMatrix(matrix);
    }

    private void drawStickers(Canvas canvas) {
        for (Sticker sticker : stickers) {
            sticker.draw(canvas);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        drawStickers(canvas);
        if (handlingSticker != null && !locked) {
            float[] c = handlingSticker.getMappedCorners();
            canvas.drawLine(c[0], c[1], c[2], c[3], borderPaint);
            canvas.drawLine(c[2], c[3], c[6], c[7], borderPaint);
            canvas.drawLine(c[6], c[7], c[4], c[5], borderPaint);
            canvas.drawLine(c[4], c[5], c[0], c[1], borderPaint);
            float[] corners = iconCorners(handlingSticker);
            for (BitmapStickerIcon icon : icons) {
                icon.place(corners);
                icon.draw(canvas, iconRadius);
            }
        }
    }

    private BitmapStickerIcon findIcon(float x, float y) {
        if (handlingSticker == null || locked) {
            return null;
        }
        float[] corners = iconCorners(handlingSticker);
        for (BitmapStickerIcon icon : icons) {
            icon.place(corners);
            if (icon.isHit(x, y, iconRadius * 1.5f)) {
                return icon;
            }
        }
        return null;
    }

    /** The on-screen corners of the sticker's bounds, so that a flipped sticker keeps its icons in place. */
    private static float[] iconCorners(Sticker sticker) {
        RectF b = sticker.getMappedBounds();
        return new float[]{b.left, b.top, b.right, b.top, b.left, b.bottom, b.right, b.bottom};
    }

    private Sticker findSticker(float x, float y) {
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i).contains(x, y)) {
                return stickers.get(i);
            }
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!locked && ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            return findIcon(ev.getX(), ev.getY()) != null || findSticker(ev.getX(), ev.getY()) != null;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked) {
            return super.onTouchEvent(event);
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                moved = false;
                currentIcon = findIcon(x, y);
                if (currentIcon != null) {
                    mode = MODE_ICON;
                    downMatrix.set(handlingSticker.getMatrix());
                    RectF bounds = handlingSticker.getMappedBounds();
                    midX = bounds.centerX();
                    midY = bounds.centerY();
                    downDistance = distance(midX, midY, x, y);
                    if (currentIcon.getIconEvent() != null) {
                        currentIcon.getIconEvent().onActionDown(this, event);
                    }
                    return true;
                }
                handlingSticker = findSticker(x, y);
                invalidate();
                if (handlingSticker == null) {
                    mode = MODE_NONE;
                    return false;
                }
                mode = MODE_DRAG;
                downMatrix.set(handlingSticker.getMatrix());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (distance(downX, downY, x, y) > touchSlop) {
                    moved = true;
                }
                if (mode == MODE_ICON && currentIcon != null && currentIcon.getIconEvent() != null) {
                    currentIcon.getIconEvent().onActionMove(this, event);
                } else if (mode == MODE_DRAG && handlingSticker != null && moved) {
                    Matrix matrix = new Matrix(downMatrix);
                    matrix.postTranslate(x - downX, y - downY);
                    handlingSticker.setMatrix(matrix);
                    if (constrained) {
                        constrain(handlingSticker);
                    }
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (distance(downX, downY, x, y) > touchSlop) {
                    moved = true;
                }
                if (mode == MODE_ICON && currentIcon != null && currentIcon.getIconEvent() != null) {
                    currentIcon.getIconEvent().onActionUp(this, event);
                } else if (mode == MODE_DRAG && handlingSticker != null) {
                    if (moved) {
                        if (onStickerOperationListener != null) {
                            onStickerOperationListener.onStickerDragFinished(handlingSticker);
                        }
                    } else {
                        onTap(handlingSticker, event.getEventTime());
                    }
                }
                mode = MODE_NONE;
                currentIcon = null;
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                mode = MODE_NONE;
                currentIcon = null;
                return true;
            // Second-finger events fall through to here and are ignored, so this stub has no
            // two-finger pinch; the library's StickerView zooms and rotates the touched sticker
            // with a pinch.
            default:
                return true;
        }
    }

    private void onTap(Sticker sticker, long time) {
        boolean doubleTap = sticker == lastTapSticker
                && time - lastTapTime <= ViewConfiguration.getDoubleTapTimeout();
        if (onStickerOperationListener != null) {
            onStickerOperationListener.onStickerClicked(sticker);
        }
        if (doubleTap) {
            lastTapSticker = null;
            if (onStickerOperationListener != null) {
                onStickerOperationListener.onStickerDoubleTapped(sticker);
            }
        } else {
            lastTapSticker = sticker;
            lastTapTime = time;
        }
    }

    /** Keeps the sticker's centre inside the view. */
    private void constrain(Sticker sticker) {
        RectF bounds = sticker.getMappedBounds();
        float dx = 0;
        float dy = 0;
        if (bounds.centerX() < 0) {
            dx = -bounds.centerX();
        } else if (bounds.centerX() > getWidth()) {
            dx = getWidth() - bounds.centerX();
        }
        if (bounds.centerY() < 0) {
            dy = -bounds.centerY();
        } else if (bounds.centerY() > getHeight()) {
            dy = getHeight() - bounds.centerY();
        }
        sticker.getMatrix().postTranslate(dx, dy);
    }

    private static float distance(float x1, float y1, float x2, float y2) {
        float dx = x2 - x1;
        float dy = y2 - y1;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }
}

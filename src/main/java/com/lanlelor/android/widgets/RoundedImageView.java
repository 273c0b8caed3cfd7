/*
 * ImageView that, on each draw, copies its bitmap, scales it to the view size, clips it to a
 * rounded rectangle and outlines it with a stroke, replacing ImageView's own drawing. Radius,
 * stroke color and stroke width come from XML attributes or the setters, and getCroppedBitmap()
 * reads them at draw time. The drawable must be a BitmapDrawable, since onDraw() and getBitmap()
 * cast it. With the one-argument constructor all three values stay 0 unless set.
 */
package com.lanlelor.android.widgets;

import android.content.Context;
import android.content.res.Resources.Theme;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lanlelor.android.kuwwati.R;
import com.lanlelor.android.utils.Log;
import com.lanlelor.android.utils.MyUtility;

public class RoundedImageView extends ImageView {

    private int strikeWidth = 0;

    private float edgeRadius = 0;

    private int strokeColor = 0;

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeVariables(context, attrs);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initializeVariables(context, attrs);
    }

    private void initializeVariables(Context context, AttributeSet attrs) {
        final Theme theme = context.getTheme();
        // Styleable indices used below: 0 radius, 1 stroke color, 2 stroke width; each falls back
        // to the field's current value when the attribute is absent.
        final TypedArray styledAttrs = theme.obtainStyledAttributes(attrs, R.styleable.rounded_image, 0, 0);
        try {
            strokeColor = styledAttrs.getColor(1, strokeColor);
            strikeWidth = styledAttrs.getInt(2, strikeWidth);
            // The radius attribute is scaled by screen density, e.g. 8 at density 2.0 gives 16
            // pixels; setEdgeRadius() stores its value as given.
            edgeRadius = styledAttrs.getFloat(0, edgeRadius) * MyUtility.getDensity();
        } finally {
            styledAttrs.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        // A view not yet laid out has zero size, and a zero-sized bitmap cannot be created, so
        // drawing is skipped.
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }
        Bitmap fullSizeBitmap = ((BitmapDrawable) drawable).getBitmap();
        Bitmap mutableBitmap = null;
        if (fullSizeBitmap != null && !fullSizeBitmap.isRecycled())
            mutableBitmap = fullSizeBitmap.copy(Bitmap.Config.ARGB_8888, true);

        int scaledWidth = getWidth();
        int scaledHeight = getHeight();
        Bitmap scaledBitmap = null;
        if (mutableBitmap != null) {
            scaledBitmap = getCroppedBitmap(mutableBitmap, scaledWidth, scaledHeight);
        }
        if (scaledBitmap != null) {
            // super.onDraw() is not called, so only this processed bitmap appears and the
            // ImageView scale type plays no part.
            canvas.drawBitmap(scaledBitmap, 0, 0, null);
        }
        Log.i("", "ondraw is called: ");
    }

    public void setEdgeRadius(Float edgeRadius) {
        this.edgeRadius = edgeRadius;
    }

    public void setStrikeSize(int size) {
        this.strikeWidth = size;
    }

    public Bitmap getCroppedBitmap(Bitmap bitmap, int newWidth, int newHeight) {
        Bitmap newBitmap = bitmap;
        // Scales only when sizes differ and ignores aspect ratio, e.g. a 200x100 bitmap in a
        // 100x100 view is squashed horizontally.
        if (bitmap.getWidth() != newWidth || bitmap.getHeight() != newHeight) {
            newBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, false);
        }
        Bitmap output = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, newWidth, newHeight);
        final RectF rectF = new RectF(rect);


        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        // This opaque rounded shape acts as a mask: with SRC_IN the bitmap drawn next keeps pixels
        // only inside it, leaving the corners transparent.
        canvas.drawRoundRect(rectF, edgeRadius, edgeRadius, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(newBitmap, rect, rect, paint);

        //draw the stroke
        final Rect rectStrike = new Rect(0, 0, newWidth, newHeight);
        final RectF rectFStrike = new RectF(rectStrike);

        // The same paint is reused for the outline, so its SRC_IN mode still applies; the stroke
        // is centered on the canvas edge, so only its inner half lands on the bitmap.
        paint.setColor(strokeColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strikeWidth);

        canvas.drawRoundRect(rectFStrike, edgeRadius, edgeRadius, paint);
        return output;
    }

    public Bitmap getBitmap() {
        Drawable drawable = getDrawable();
        if (drawable != null) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            return bitmapDrawable.getBitmap();
        }
        return null;

    }

}

package com.lanlelor.android.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * Base of the *TextViewAuto font widgets. It applies the subclass's font and shrinks the text
 * until it fits the view's width, height and line limit. The size set through setTextSize (or
 * the layout) is the largest size used; every new text starts again from it, so a view reused in
 * a list does not keep a size shrunk for an earlier, longer text.
 */
public abstract class AutoResizeTextViewForReusability extends AppCompatTextView {

    /**
     * The smallest size, in sp, the text is shrunk to. Text that does not fit even then is drawn
     * at this size.
     */
    private static final float MIN_TEXT_SIZE_SP = 8;

    /**
     * Precision, in px, of the search for the largest size that fits.
     */
    private static final float SIZE_PRECISION = 0.5f;

    private float maxTextSize;
    private float minTextSize;
    private boolean needsResize = false;
    private boolean typefaceApplied = false;

    public AutoResizeTextViewForReusability(Context context) {
        super(context);
        initSizes();
    }

    public AutoResizeTextViewForReusability(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSizes();
    }

    public AutoResizeTextViewForReusability(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initSizes();
    }

    /**
     * The assets-relative path of the font, for example "fonts/TCB.TTF".
     */
    protected abstract String getTypeFaceOfTheTextView();

    private void initSizes() {
        maxTextSize = getTextSize();
        minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP, getResources().getDisplayMetrics());
        needsResize = true;
    }

    /**
     * The font is read here rather than in the constructor, because the subclass's font fields
     * are only assigned after the base constructor has returned.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!typefaceApplied && !isInEditMode()) {
            typefaceApplied = true;
            setTypeface(Typeface.createFromAsset(getContext().getAssets(), getTypeFaceOfTheTextView()));
        }
    }

    /**
     * Records the new size as the largest one the text may use.
     */
    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        maxTextSize = getTextSize();
        needsResize = true;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // TextView sets its text before this class's constructor body has run; maxTextSize is
        // still 0 then.
        if (maxTextSize > 0) {
            needsResize = true;
            if (getTextSize() != maxTextSize) {
                super.setTextSize(TypedValue.COMPLEX_UNIT_PX, maxTextSize);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw || h != oldh) {
            needsResize = true;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (changed || needsResize) {
            int widthLimit = (right - left) - getCompoundPaddingLeft() - getCompoundPaddingRight();
            int heightLimit = (bottom - top) - getCompoundPaddingTop() - getCompoundPaddingBottom();
            resizeText(widthLimit, heightLimit);
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Sets the largest size between minTextSize and maxTextSize at which the text fits. Nothing
     * changes while the view has no room or no text.
     */
    private void resizeText(int width, int height) {
        CharSequence text = getText();
        if (text == null || text.length() == 0 || width <= 0 || height <= 0 || maxTextSize <= 0) {
            return;
        }
        needsResize = false;

        TextPaint paint = new TextPaint(getPaint());
        float size;
        if (fits(text, paint, maxTextSize, width, height)) {
            size = maxTextSize;
        } else {
            float low = Math.min(minTextSize, maxTextSize);
            float high = maxTextSize;
            while (high - low > SIZE_PRECISION) {
                float middle = (low + high) / 2;
                if (fits(text, paint, middle, width, height)) {
                    low = middle;
                } else {
                    high = middle;
                }
            }
            size = low;
        }

        if (size != getTextSize()) {
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    /**
     * True when the text, laid out at this size, needs no more lines than the view allows and no
     * more height than it has.
     */
    private boolean fits(CharSequence text, TextPaint paint, float size, int width, int height) {
        paint.setTextSize(size);
        StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
        int maxLines = getMaxLines();
        if (maxLines > 0 && layout.getLineCount() > maxLines) {
            return false;
        }
        return layout.getHeight() <= height;
    }
}

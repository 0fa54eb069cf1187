/*
 * Shrinks the text size one pixel at a time until the text fits the width left after padding. Both
 * a text change and a width change start a new fit, each time from the size captured at
 * construction, so a shorter text can grow back to that size.
 */
package com.norravio.vive.custom;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * App TextView whose text size shrinks, from the size set in the layout, until the single line
 * fits the view's width.
 */
public class FontFitTextView extends TextView {

    private float tamanoMaximo;

    public FontFitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Read once, before any fit has run, so it stays the upper bound for every later fit.
        tamanoMaximo = getTextSize();
    }

    private void ajustar(String texto, int ancho) {
        int disponible = ancho - getPaddingLeft() - getPaddingRight();
        // Before layout the width is 0, so nothing is fitted then; onSizeChanged runs the fit once
        // a real width is known.
        if (disponible <= 0) {
            return;
        }
        // A copy is measured so the view's own paint is not resized at each step.
        Paint paint = new Paint(getPaint());
        float tamano = tamanoMaximo;
        paint.setTextSize(tamano);
        // The floor of 1 ends the loop for any width; a text that does not fit even at 1px is left
        // at 1px.
        while (tamano > 1 && paint.measureText(texto) > disponible) {
            tamano -= 1;
            paint.setTextSize(tamano);
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, tamano);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        super.onTextChanged(text, start, before, after);
        ajustar(text.toString(), getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only the width affects the fit, so changes to the height alone skip it.
        if (w != oldw) {
            ajustar(getText().toString(), w);
        }
    }
}

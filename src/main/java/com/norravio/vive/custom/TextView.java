/*
 * Replaces the platform text view so each instance loads one of two font files from the app assets
 * and applies it at construction. The two inflation constructors call isBold on the XML attributes
 * to choose the bold or the regular file. The code-only constructor has no attributes, so it
 * always uses the regular file. A new Typeface is created from assets on every construction.
 */
package com.norravio.vive.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;

import com.norravio.vive.R;

public class TextView extends android.widget.TextView {

   
    public TextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // setTypeface runs after the superclass constructor has applied any XML textStyle, so the
        // asset font chosen here replaces it.
        Typeface tf;
        if (isBold(attrs)) {
            tf = Typeface.createFromAsset(context.getAssets(), "ARIALBD.TTF");
        } else {
            tf = Typeface.createFromAsset(context.getAssets(), "ARIAL.TTF");
        }
        setTypeface(tf);
    }

    public TextView(Context context, AttributeSet attrs, int def) {
        super(context, attrs, def);

        Typeface tf;
        if (isBold(attrs)) {
            tf = Typeface.createFromAsset(context.getAssets(), "ARIALBD.TTF");
        } else {
            tf = Typeface.createFromAsset(context.getAssets(), "ARIAL.TTF");
        }
        Log.w("DEF: ", "" + def);
        setTypeface(tf);
    }

    public TextView(Context context) {
        super(context);

        Typeface tf = Typeface.createFromAsset(context.getAssets(), "ARIAL.TTF");
        setTypeface(tf);
    }
    
    /**
     * Bold when android:textStyle decodes to exactly Typeface.BOLD, or when the unnamespaced style
     * attribute names CustomTextViewTitle; otherwise regular.
     */
    private boolean isBold(AttributeSet attrs) {
    
    	String tstyle = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "textStyle");
    	String style = attrs.getAttributeValue(null, "style");
    	
		if (tstyle != null) {
			// A compiled flag value such as "0x1" decodes to 1, which equals Typeface.BOLD. "0x3"
			// (bold plus italic) decodes to 3 and falls through to the regular font. A non-numeric
			// value throws NumberFormatException out of the constructor.
			int typeface = Integer.decode(tstyle);
			if (typeface == Typeface.BOLD) {
				return true;
			}
		}
		
		if (style != null) {
			// The presence of the style attribute only gates this check; the comparison uses the
			// resolved style resource id.
			if (attrs.getStyleAttribute() == R.style.CustomTextViewTitle) {
				return true;
			}
		}
		
		
		return false;
    }
}

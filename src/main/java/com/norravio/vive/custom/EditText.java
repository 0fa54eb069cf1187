/*
 * An EditText that sets an Arial typeface from the app's assets when it is built. The bold file is
 * used when the layout's android:textStyle parses to Typeface.BOLD and the regular file otherwise.
 * The constructor without attributes always uses the regular file.
 */
package com.norravio.vive.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

public class EditText extends android.widget.EditText {


    public EditText(Context context){
        super(context);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "ARIAL.TTF"));
    }
    public EditText(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        if (isBold(attrs))
            setTypeface(Typeface.createFromAsset(context.getAssets(), "ARIALBD.TTF"));
        else
            setTypeface(Typeface.createFromAsset(context.getAssets(), "ARIAL.TTF"));
    }
    public EditText(Context context, AttributeSet attrs){
        super(context, attrs);
        if (isBold(attrs))
            setTypeface(Typeface.createFromAsset(context.getAssets(), "ARIALBD.TTF"));
        else
            setTypeface(Typeface.createFromAsset(context.getAssets(), "ARIAL.TTF"));
    }

    private boolean isBold(AttributeSet attrs) {
        boolean isBold = false;

        // Inflated layouts store textStyle as a number, e.g. "1" for bold or "3" for bold plus
        // italic.
        String textType = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "textStyle");
        if (textType != null) {
            // Integer.decode accepts decimal or 0x hex; "3" is not equal to BOLD, so bold italic
            // gets the regular file. A non-numeric value makes it throw NumberFormatException out
            // of the constructor.
            int fontType = Integer.decode(textType);
            isBold = fontType == Typeface.BOLD;
        }

        return isBold;
    }


}

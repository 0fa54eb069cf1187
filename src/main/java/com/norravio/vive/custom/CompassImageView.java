/*
 * An ImageView that only passes the three standard view constructors through, adding no behaviour,
 * so layouts can name it like a plain ImageView.
 */
package com.norravio.vive.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CompassImageView extends ImageView {

    public CompassImageView(Context context) {
        super(context);
    }

    public CompassImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CompassImageView(Context context, AttributeSet attrs,  int defStyle){
        super(context, attrs, defStyle);
    }


}

/*
 * A TextView drawn in the fontawesome font that works as a two-state toggle. setDefaultStates
 * stores the on and off texts and the starting state, and registers the view as its own click
 * listener. Each click flips the state, shows the matching text and notifies the
 * IconTextStatusListener. setStatus changes the state from code and notifies only when asked.
 */
package com.norravio.vive.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

public class IconTextView extends android.widget.TextView implements View.OnClickListener{

    /**
     * on and off stay null until setDefaultStates runs, so setStatus before that shows empty text.
     */
    private String on, off;
    private boolean isSetted;
    private IconTextStatusListener listener;

    public IconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setTypeface(Typeface.createFromAsset(context.getAssets(), "fontawesome.ttf"));
    }

    public IconTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setTypeface(Typeface.createFromAsset(context.getAssets(), "fontawesome.ttf"));

    }

    public IconTextView(Context context) {
        super(context);

        setTypeface(Typeface.createFromAsset(context.getAssets(), "fontawesome.ttf"));
    }


    public void setDefaultStates(String on, String off, boolean defState){
        this.on = on;
        this.off = off;
        isSetted = defState;

        if (isSetted)
            setText(on);
        else
            setText(off);

        // Clicks do nothing until this registration, so setDefaultStates must be called before the
        // view acts as a toggle.
        setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {

        isSetted = !isSetted;

        if (isSetted)
            setText(on);
        else
            setText(off);

        // The listener is optional and is told after the text has already changed.
        if (listener!= null)
            listener.iconTextStatusChanged(isSetted);
    }

    /**
     * The parameter on shadows the field, which is why the on text is read through this.on.
     */
    public void setStatus (boolean on, boolean notify){
        isSetted= on;

        if (isSetted)
            setText(this.on);
        else
            setText(off);

        // Passing notify as false lets code restore a state without firing the callback.
        if (listener != null && notify)
            listener.iconTextStatusChanged(isSetted);
    }

    public boolean getStatus(){
        return isSetted;
    }

    public void setStatusListener (IconTextStatusListener listener){
        this.listener = listener;
    }

    public  interface IconTextStatusListener{
        public void iconTextStatusChanged(boolean newStatus);
    }
}

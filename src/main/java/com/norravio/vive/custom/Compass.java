/*
 * A view that draws a green circle sized to its smaller side and a red needle from the centre
 * towards north. update stores a new direction and redraws it. Direction is used in radians, as
 * Math.sin and Math.cos expect.
 */
package com.norravio.vive.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class Compass extends View {
    private float direction = 0;

    public Compass(Context context) {
        super(context);
    }

    public Compass(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Compass(Context context, AttributeSet attrs,
                   int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The full size offered by the parent is taken whatever the spec mode, so with
        // wrap_content the view fills all the space available.
        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);

        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();
        // Half the smaller side keeps the circle inside the view, e.g. 400 by 300 gives r = 150.
        int r;
        if (measuredWidth > measuredHeight) {
            r = measuredHeight / 2;
        } else {
            r = measuredWidth / 2;
        }

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5);
        paint.setColor(Color.GREEN);

        int cx = measuredWidth / 2;
        int cy = measuredHeight / 2;
        canvas.drawCircle(cx, cy, r, paint);

        paint.setColor(Color.RED);
        // The angle is negated so the needle turns against the device heading and stays on north.
        float northAngle = -direction;
        // Screen y grows downward, hence the minus: angle 0 points straight up, and a direction of
        // π/2 puts the needle tip at (cx − r, cy), on the left edge.
        float cxNorth = (float) (cx + r * Math.sin(northAngle));
        float cyNorth = (float) (cy - r * Math.cos(northAngle));
        canvas.drawLine(cx, cy, cxNorth, cyNorth, paint);

    }

    /**
     * invalidate schedules onDraw with the new direction.
     */
    public void update(float direction) {

        this.direction = direction;
        this.invalidate();

    }

}

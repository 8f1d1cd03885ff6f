/*
 * Draws a progress ring that fills clockwise from twelve o'clock and turns each touch into
 * progress by its angle around the view's centre. Every change goes through one private setter,
 * which clamps to 0..max, redraws and tells the listener; fromUser is true only for touch changes.
 * A touch reports start on down, sets progress on down and move, and reports stop on up or cancel
 * without changing the value.
 */
package com.lanlabex.powerbass;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A seek bar drawn as a ring. Progress runs clockwise from the top; a touch sets it from its angle
 * around the centre.
 */
public class CircularSeekBar extends View {

    public interface OnCircularSeekBarChangeListener {
        void onProgressChanged(CircularSeekBar seekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(CircularSeekBar seekBar);

        void onStopTrackingTouch(CircularSeekBar seekBar);
    }

    private int max = 100;
    private int progress;
    private OnCircularSeekBarChangeListener listener;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();

    public CircularSeekBar(Context context) {
        this(context, null);
    }

    public CircularSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // This is 8 dp in pixels, and onDraw also uses it as the thumb's radius.
        float stroke = 8 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(Color.LTGRAY);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setColor(Color.rgb(21, 101, 192));
        thumbPaint.setColor(Color.rgb(255, 111, 0));
    }

    public void setMax(int max) {
        this.max = max;
        // Re-clamps the current progress to the new max, and this notifies the listener with
        // fromUser false even when the value stays the same.
        setProgress(progress, false);
    }

    public int getMax() {
        return max;
    }

    public void setProgress(int progress) {
        setProgress(progress, false);
    }

    public int getProgress() {
        return progress;
    }

    public void setOnSeekBarChangeListener(OnCircularSeekBarChangeListener listener) {
        this.listener = listener;
    }

    private void setProgress(int value, boolean fromUser) {
        progress = Math.max(0, Math.min(max, value));
        invalidate();
        if (listener != null) {
            listener.onProgressChanged(this, progress, fromUser);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = trackPaint.getStrokeWidth();
        // Taking off one stroke width keeps both the ring's stroke and the thumb, whose radius is
        // that width, inside the view.
        float radius = Math.min(getWidth(), getHeight()) / 2f - stroke;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        ring.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // A max of 0 would divide by zero, so the arc is then empty; progress 25 of 100 gives a
        // 90-degree sweep.
        float sweep = max > 0 ? 360f * progress / max : 0;
        canvas.drawOval(ring, trackPaint);
        canvas.drawArc(ring, -90, sweep, false, progressPaint);
        double angle = Math.toRadians(sweep);
        // Canvas y grows downward, so the upward offset is subtracted; a 90-degree sweep puts the
        // thumb at (cx + radius, cy).
        canvas.drawCircle(cx + radius * (float) Math.sin(angle), cy - radius * (float) Math.cos(angle),
                stroke, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Down and move both leave the switch by break and so reach the angle code below.
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                return true;
            default:
                return true;
        }
        // Clockwise angle from the top, 0..360
        double angle = Math.toDegrees(Math.atan2(event.getX() - getWidth() / 2f, getHeight() / 2f - event.getY()));
        // atan2 of the right and upward offsets gives -180..180, and adding 360 and taking the
        // remainder maps it to 0..360. On a 200-pixel square, a touch at (30, 30) gives -45, then
        // 315, then 315 * 100 / 360 = 87.5, which rounds to 88.
        setProgress((int) Math.round((angle + 360) % 360 * max / 360), true);
        return true;
    }
}

/*
 * Records each listener callback as a string, with each progress value tagged by whether a touch
 * or code set it. The instance initialiser runs once per test, so each test gets a fresh bar laid
 * out as a 200 by 200 square centred at (100, 100).
 */
package com.lanlabex.powerbass;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CircularSeekBarTest {
    private final List<String> heard = new ArrayList<>();
    private final CircularSeekBar bar = new CircularSeekBar(RuntimeEnvironment.getApplication());

    {
        // With no layout the size would be 0, and every angle would be measured from the corner.
        bar.layout(0, 0, 200, 200);
        bar.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {
            @Override
            public void onProgressChanged(CircularSeekBar seekBar, int progress, boolean fromUser) {
                heard.add(progress + (fromUser ? " user" : " code"));
            }

            @Override
            public void onStartTrackingTouch(CircularSeekBar seekBar) {
                heard.add("start");
            }

            @Override
            public void onStopTrackingTouch(CircularSeekBar seekBar) {
                heard.add("stop");
            }
        });
    }

    private void touch(int action, float x, float y) {
        // Calls onTouchEvent directly, skipping view dispatch.
        bar.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void touchSetsProgressClockwiseFromTheTop() {
        // Top, right, bottom and left of the centre are 0, 90, 180 and 270 degrees, that is 0, 25,
        // 50 and 75 of 100; the up event only adds stop.
        touch(MotionEvent.ACTION_DOWN, 100, 0);
        touch(MotionEvent.ACTION_MOVE, 200, 100);
        touch(MotionEvent.ACTION_MOVE, 100, 200);
        touch(MotionEvent.ACTION_MOVE, 0, 100);
        touch(MotionEvent.ACTION_MOVE, 30, 30);
        touch(MotionEvent.ACTION_UP, 30, 30);
        assertEquals(List.of("start", "0 user", "25 user", "50 user", "75 user", "88 user", "stop"), heard);
        assertEquals(88, bar.getProgress());
    }

    @Test
    public void setProgressStaysWithinMaxAndTellsTheListener() {
        // setMax re-clamps the starting progress of 0 and reports it, which makes the first entry.
        bar.setMax(15);
        bar.setProgress(40);
        bar.setProgress(-3);
        assertEquals(List.of("0 code", "15 code", "0 code"), heard);
    }
}

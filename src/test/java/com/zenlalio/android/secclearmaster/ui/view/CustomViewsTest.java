/*
 * Renders the app's custom views off screen and checks their pixels, and drives one view with
 * touch events to check its scroll callback. Each drawing test sets up a view and passes it to
 * draw, which measures it exactly, lays it out at the origin and paints it into an ARGB bitmap.
 * bounds then turns a child's layout position into bitmap coordinates, and count tallies the
 * pixels in that box that are close to a colour. bounds reads layout positions, so it only gives
 * meaningful boxes after draw has run. Fields of views that have no setters are written through
 * reflection by set.
 */
package com.zenlalio.android.secclearmaster.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.SystemClock;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;

import com.zenlalio.android.secclearmaster.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

/**
 * Native graphics mode makes Robolectric rasterise real pixels into the Bitmap, and every getPixel
 * check here depends on that.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomViewsTest {
    /**
     * JUnit makes a new instance of the class for each test, so each test gets its own activity,
     * which setup() has already created, started and resumed.
     */
    private final Activity context = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void roundProgressBarDrawsItsArcAndPercent() {
        // Sizes are given in px so that the drawing does not depend on screen density.
        RoundProgressBar bar = new RoundProgressBar(context, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.roundWidth, "20px")
                .addAttribute(R.attr.textColor, "#ff0000ff")
                .addAttribute(R.attr.textSize, "40px")
                .build());
        bar.setProgress(25);
        Bitmap b = draw(bar, 200, 200);

        int progressColor = context.getResources().getColor(R.color.progressbar_color);
        int ringColor = context.getResources().getColor(R.color.progressbar_background_color);
        // 25 of 100 sweeps from three o'clock to six o'clock; the rest of the ring stays as it is
        assertEquals(progressColor, b.getPixel(165, 165));
        assertEquals(ringColor, b.getPixel(35, 35));
        assertEquals(ringColor, b.getPixel(165, 35));
        // The centre box must hold more than 50 pixels close to the blue textColor, which shows
        // that the percentage text is drawn there.
        assertTrue(count(b, new Rect(50, 70, 150, 130), 0xff0000ff) > 50);

        // a maximum of 0 draws the bare ring
        bar.setMax(0);
        bar.setProgress(0);
        // The lower-right point that held the arc above now shows only the ring colour.
        assertEquals(ringColor, draw(bar, 200, 200).getPixel(165, 165));
    }

    @Test
    public void sideLinearLayoutMadeInCodeReportsADrag() {
        SideLinearLayout side = new SideLinearLayout(context);
        // Slot 0 sums the distances passed to onScrolled and slot 1 counts onScrollFinished calls;
        // an array lets the anonymous listener write to them.
        final float[] seen = new float[2];
        side.setOnScrollListener(new SideLinearLayout.OnScrollListener() {
            public void onScrolled(float distanceX) {
                seen[0] += distanceX;
            }

            public void onScrollFinished() {
                seen[1]++;
            }
        });
        long t = SystemClock.uptimeMillis();
        // All three events share the down time t and move x from 100 to 40, a 60 px drag to the
        // left. The expected sum of 60 means a leftward move is reported as a positive distance,
        // and exactly one finish call is expected once the up event has been sent.
        side.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        side.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 40, 10, 0));
        side.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 40, 10, 0));
        assertEquals(60f, seen[0], 0f);
        assertEquals(1f, seen[1], 0f);
    }

    @Test
    public void textSummaryWithImgDrawsItsTitleSummaryAndArrow() {
        // An empty attribute set leaves every styled attribute at its default.
        TextSummaryWithImg item = new TextSummaryWithImg(context, Robolectric.buildAttributeSet().build());
        item.setTitleTextView("Rubbish clean");
        item.setSummaryTextView("Removes app caches");
        item.setImageResource(R.drawable.yl_security_flow_monitor_history_point);
        Bitmap b = draw(item, 480, 100);

        // Each text must leave more than 20 near-colour pixels inside its own box, and those boxes
        // come from the layout that draw has just done.
        assertTrue(count(b, bounds(item.titleView), item.titleView.getCurrentTextColor()) > 20);
        assertTrue(count(b, bounds(item.summaryView), item.summaryView.getCurrentTextColor()) > 20);
        assertTrue(item.summaryView.getTop() >= item.titleView.getBottom());
        // This is an exact count, so any change to the arrow's size, position or colour breaks it;
        // the colour is the same green as the chart's history points.
        assertEquals(144, count(b, bounds(item.arrowView), Color.rgb(0x2e, 0x9e, 0x4f)));
    }

    @Test
    public void singleLineTextViewDrawsNameValueAndUnit() {
        SingleLineTextView line = new SingleLineTextView(context, Robolectric.buildAttributeSet().build());
        line.setTextViewName(R.string.cache);
        line.setTextViewUnit(R.string.available);
        // The length limit is set before the text, and the assertion below expects only the first
        // three characters of "12345" to remain.
        line.setEditViewMaxLength(3);
        line.setEditView("12345");
        Bitmap b = draw(line, 480, 100);

        assertEquals("123", line.editView.getText().toString());
        assertEquals("Cache", line.nameView.getText().toString());
        assertTrue(count(b, bounds(line.nameView), line.nameView.getCurrentTextColor()) > 20);
        assertTrue(count(b, bounds(line.unitView), line.unitView.getCurrentTextColor()) > 20);
        // The threshold is lower than for the other texts because this field shows only three
        // characters.
        assertTrue(count(b, bounds(line.editView), line.editView.getCurrentTextColor()) > 5);
    }

    @Test
    public void runChartViewDrawsOnePointPerDayAndMarksToday() throws Exception {
        RunChartView chart = new RunChartView(context, Robolectric.buildAttributeSet().build());
        // Today's date is formatted like the entries of dates, so the last day matches today and
        // gets the today colour.
        String today = String.valueOf(DateFormat.format("MM.dd", Calendar.getInstance()));
        // the view has no setters: its fields are given as a flow screen would give them
        set(chart, "width", 400);
        set(chart, "height", 300);
        set(chart, "leftOffset", 40);
        set(chart, "topOffset", 40);
        set(chart, "pointSpacing", 100);
        set(chart, "dayWidth", 50f);
        set(chart, "labelOffset", 30);
        set(chart, "dayCount", 3);
        set(chart, "values", new double[] {10, 50, 100});
        set(chart, "dates", new ArrayList<String>(Arrays.asList("01.01", "01.02", today)));
        set(chart, "maxValue", 100d);
        set(chart, "limit", -1d);
        Bitmap b = draw(chart, 400, 300);

        int history = Color.rgb(0x2e, 0x9e, 0x4f);
        int todayPoint = Color.rgb(0xff, 0x98, 0x00);
        // 200 px of chart over 110 units: day 0 at y 222, day 1 at y 149, today at y 58
        assertEquals(history, b.getPixel(40, 222));
        assertEquals(history, b.getPixel(140, 149));
        assertEquals(todayPoint, b.getPixel(240, 58));
        // More than five red pixels must appear in the 40 px band above today's column, between x
        // 210 and x 270.
        assertTrue(count(b, new Rect(210, 0, 270, 40), Color.RED) > 5);
    }

    private static Bitmap draw(View view, int width, int height) {
        // EXACTLY specs force the given size, whatever size the view would ask for.
        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        // Laying the view out at the origin makes its coordinates equal to bitmap coordinates.
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // draw is used rather than onDraw, so the background and the children are painted too.
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static Rect bounds(View child) {
        int[] at = new int[2];
        View v = child;
        // Sums each view's offset within its parent, up to the topmost View ancestor, whose own
        // offset is left out. draw placed that ancestor at 0,0, so the result is in bitmap
        // coordinates. Scroll offsets and transforms are not applied.
        while (v.getParent() instanceof View) {
            at[0] += v.getLeft();
            at[1] += v.getTop();
            v = (View) v.getParent();
        }
        return new Rect(at[0], at[1], at[0] + child.getWidth(), at[1] + child.getHeight());
    }

    // pixels in r near the colour (text edges are blended)
    private static int count(Bitmap b, Rect r, int color) {
        int n = 0;
        // The box is clipped to the bitmap, so a child that reaches past the bitmap's edge never
        // leads to an out-of-range getPixel.
        for (int x = Math.max(r.left, 0); x < Math.min(r.right, b.getWidth()); x++) {
            for (int y = Math.max(r.top, 0); y < Math.min(r.bottom, b.getHeight()); y++) {
                int p = b.getPixel(x, y);
                // A pixel counts when its summed absolute RGB differences stay under 90, and alpha
                // is ignored. For example, (40, 30, 220) against pure blue gives 40 + 30 + 35 =
                // 105, so it is not counted.
                n += Math.abs(Color.red(p) - Color.red(color)) + Math.abs(Color.green(p) - Color.green(color))
                        + Math.abs(Color.blue(p) - Color.blue(color)) < 90 ? 1 : 0;
            }
        }
        return n;
    }

    private static void set(Object target, String name, Object value) throws Exception {
        // getDeclaredField sees only fields declared on the object's own class, not inherited
        // ones, and throws NoSuchFieldException for a wrong name.
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        // Field.set unboxes the value and only widens it, so the boxed type must fit the field: an
        // Integer suits an int field, while a Float needs a float or wider field.
        f.set(target, value);
    }
}

/*
 * Robolectric tests for how AdapterListLayout treats touches on its rows. shown, show, tap and
 * fade are package-level helpers, and ListViewTest reuses them. A test builds the list in a set-up
 * Activity, attaches it with show so the rows are laid out, and taps a row by dispatching DOWN and
 * UP to the list. It then either draws through the press fade or checks that no click arrives.
 */
package iOS.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AdapterListLayoutTest {

    @Test
    public void aPressedRowGetsItsOwnBackgroundBackWhenThePressFades() {
        AdapterListLayout list = new AdapterListLayout(shown());
        list.setAdapter(new ArrayAdapter<String>(list.getContext(), android.R.layout.simple_list_item_1, Arrays.asList("One", "Two")));
        show(list);
        View row = list.getChildAt(0);
        Drawable own = new ColorDrawable(0xffeeeeee);
        // The row's own background is set after layout, so it is the drawable the press effect
        // must restore.
        row.setBackgroundDrawable(own);
        tap(list, row);
        fade(row);
        assertSame(own, row.getBackground());
    }

    @Test
    public void rowsLeftAfterTheAdapterIsRemovedTakeATouchWithoutAClick() {
        AdapterListLayout list = new AdapterListLayout(shown());
        list.setAdapter(new ArrayAdapter<String>(list.getContext(), android.R.layout.simple_list_item_1, Arrays.asList("One", "Two")));
        show(list);
        // Any click reaching this listener fails the test with the tapped position.
        list.setOnItemClickListener((parent, child, position, id) -> fail("clicked " + position));
        list.setAdapter(null);
        tap(list, list.getChildAt(0));
        // Removing the adapter leaves both rows as children, and the tap on them must not produce
        // a click.
        assertEquals(2, list.getChildCount());
    }

    static Activity shown() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * setContentView attaches the list. Idling then runs the queued main-looper work so the rows
     * have sizes and positions before a tap reads them.
     */
    static void show(ViewGroup list) {
        ((Activity) list.getContext()).setContentView(list);
        ShadowLooper.idleMainLooper();
    }

    /** A quick tap in the middle of the row, given to the list. */
    static void tap(ViewGroup list, View row) {
        // getLeft and getTop are relative to the parent, which here is the list, so this is the
        // row's centre in the list's coordinates.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // DOWN and UP land on the same point 50 ms apart, making a short tap with no movement.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Draws the row as the fade starts and again once it has run out. */
    static void fade(View row) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888));
        row.draw(canvas);
        // This advances the main looper by 250 ms of simulated time, so the fade has run out
        // before the second draw.
        ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
        row.draw(canvas);
    }
}

/*
 * Runs AdapterListLayoutTest's pressed-row background check against ListView. It reuses that
 * test's shown, show, tap and fade helpers, so both list types are driven by the same touches and
 * timings.
 */
package iOS.widget;

import static org.junit.Assert.assertSame;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ArrayAdapter;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ListViewTest {

    @Test
    public void aPressedRowGetsItsOwnBackgroundBackWhenThePressFades() {
        ListView list = new ListView(AdapterListLayoutTest.shown());
        list.setAdapter(new ArrayAdapter<String>(list.getContext(), android.R.layout.simple_list_item_1, Arrays.asList("One", "Two")));
        AdapterListLayoutTest.show(list);
        View row = list.getChildAt(0);
        Drawable own = new ColorDrawable(0xffeeeeee);
        row.setBackgroundDrawable(own);
        AdapterListLayoutTest.tap(list, row);
        AdapterListLayoutTest.fade(row);
        // assertSame requires the exact drawable set before the tap, not just an equal colour.
        assertSame(own, row.getBackground());
    }
}

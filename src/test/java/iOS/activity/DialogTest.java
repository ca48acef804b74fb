/*
 * Robolectric tests for the iOS-styled dialogs and the title-bar activity. Each test builds a
 * set-up Activity as host, shows the widget and finds its views through the Id constants. It then
 * clicks buttons and drains the main looper before checking which listener ran and whether the
 * dialog closed.
 */
package iOS.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import net.norteza.res.Id;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DialogTest {
    /**
     * JUnit makes a new test instance per test method, so each test starts with its own activity
     * and an empty pressed list.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> pressed = new ArrayList<String>();

    /**
     * The listener appends its name when clicked, so the order of names in pressed is the order in
     * which buttons fired.
     */
    private DialogInterface.OnClickListener record(final String name) {
        return new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                pressed.add(name);
            }
        };
    }

    @Test
    public void iosDialogShowsItsTextsAndReportsTheButtonPressed() {
        IosDialog dialog = new IosDialog(activity);
        dialog.setTitle("Title");
        dialog.setMessage("Message");
        dialog.setOkButton("OK", record("ok"));
        dialog.setCancelButton("Cancel", record("cancel"));
        dialog.show();
        assertEquals("Title", ((TextView) dialog.findViewById(Id.dialog_title)).getText().toString());
        TextView message = (TextView) dialog.findViewById(Id.dialog_message);
        assertEquals("Message", message.getText().toString());
        assertEquals(View.VISIBLE, message.getVisibility());

        dialog.findViewById(Id.button_ok).performClick();
        // Idling runs whatever the click queued on the main looper, so the listener and dismissal
        // have happened before the checks.
        ShadowLooper.idleMainLooper();
        assertEquals("[ok]", pressed.toString());
        assertFalse(dialog.isShowing());

        // The same dialog is shown again after closing; pressed still holds "ok", so the expected
        // list grows to two names.
        dialog.show();
        dialog.findViewById(Id.button_cancel).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("[ok, cancel]", pressed.toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void listDialogListsItsChoicesAndReportsTheOneTapped() {
        ListDialog dialog = new ListDialog(activity);
        // LinkedHashMap keeps insertion order, so "Seven" (key 7) is the first button and "Three"
        // (key 3) the second. Tapping index 1 should then report 3, the key, not the position 1.
        LinkedHashMap<Integer, String> items = new LinkedHashMap<Integer, String>();
        items.put(7, "Seven");
        items.put(3, "Three");
        dialog.setButtons(items);
        // A one-element array lets the anonymous listener hand a value back to the test; -1 means
        // the listener never ran.
        final int[] chosen = {-1};
        dialog.setOnItemClickListener(new ItemSelectListener() {
            public void onItemClick(int position) {
                chosen[0] = position;
            }
        });
        dialog.show();
        LinearLayout content = (LinearLayout) dialog.findViewById(Id.content_container);
        // The choice buttons sit in a LinearLayout that is the first child of content_container.
        LinearLayout buttons = (LinearLayout) content.getChildAt(0);
        assertEquals(2, buttons.getChildCount());
        assertEquals("Seven", ((Button) buttons.getChildAt(0)).getText().toString());
        buttons.getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(3, chosen[0]);
        assertFalse(dialog.isShowing());
    }

    public static class Titled extends TitleBarActivity {
        @Override
        protected void onCreate(android.os.Bundle bundle) {
            super.onCreate(bundle);
            setTitle("Library");
            setContentView(new LinearLayout(this));
        }
    }

    @Test
    public void titleBarActivityShowsItsTitleInTheCustomTitleBar() {
        Titled titled = Robolectric.buildActivity(Titled.class).setup().get();
        TextView title = (TextView) titled.findViewById(Id.titlebar_text);
        assertEquals("Library", title.getText().toString());
        // isShown is true only if the view and all its ancestors are visible, so a hidden title
        // bar fails here.
        assertTrue(title.isShown());
    }
}

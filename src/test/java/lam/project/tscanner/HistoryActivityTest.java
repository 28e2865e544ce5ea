/*
 * Tests the history screen of a quadrant under Robolectric. Readings saved through
 * HistoryActivity.save under a label appear one per line on the screen that the quadrant's history
 * button opens, and the clear button empties both the shown text and the stored readings.
 * openHistory is the shared path: it commits a label into quadrant 0's preference file, builds the
 * main screen, clicks a history button, checks that the started intent targets HistoryActivity,
 * and builds that activity from the same intent.
 */
package lam.project.tscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.text.format.Time;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 9: the history screen of a quadrant. */
@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {

    /** Launches TScanner with quadrant 0 labelled, presses a history button and starts its screen. */
    private static HistoryActivity openHistory(String label, int historyButton) {
        // The label is committed before TScanner is set up, so the main screen finds it when it
        // starts; "thermpref0" is quadrant 0's file.
        RuntimeEnvironment.getApplication().getSharedPreferences("thermpref0", Context.MODE_PRIVATE)
                .edit().putString(ThermStorage.LABEL, label).commit();
        TScanner main = Robolectric.setupActivity(TScanner.class);
        main.findViewById(historyButton).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(HistoryActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(HistoryActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheLabelledHistoryAndClearEmptiesIt() {
        Time time = new Time();
        // Time.set takes second, minute, hour, day, month and year, with the month counted from 0:
        // 7 s, 5 min, 9 h, the 3rd, month 1 (February), 2026. This is printed below as "[02-03
        // 9:05:07]", with the hour padded by a space.
        time.set(7, 5, 9, 3, 1, 2026);
        HistoryActivity.save(21.5f, "Porch", time);
        HistoryActivity.save(-3.0f, "Porch", time);

        HistoryActivity history = openHistory("Porch", R.id.historyButton0);
        TextView content = history.findViewById(R.id.history_content);
        assertEquals("Porch History", history.getTitle().toString());
        assertEquals("[02-03  9:05:07] 21.5\n[02-03  9:05:07] -3.0\n", content.getText().toString());

        // Clearing must empty the text on the open screen at once; the second openHistory then
        // proves that nothing stored is left to reload.
        history.findViewById(R.id.history_clear_btn).performClick();
        assertEquals("", content.getText().toString());
        // the file is gone too
        assertEquals("", ((TextView) openHistory("Porch", R.id.historyButton0).findViewById(R.id.history_content)).getText().toString());
    }

    @Test
    public void anUnlabelledQuadrantHasNoHistory() {
        // "Shed" is written to quadrant 0, but the button pressed is quadrant 3's, whose
        // preference file holds no label. The screen therefore gets no "History" title, no content
        // and no listener on its clear button.
        HistoryActivity history = openHistory("Shed", R.id.historyButton3);

        assertFalse(history.getTitle().toString().endsWith("History"));
        assertEquals("", ((TextView) history.findViewById(R.id.history_content)).getText().toString());
        assertFalse(history.findViewById(R.id.history_clear_btn).hasOnClickListeners());
    }
}

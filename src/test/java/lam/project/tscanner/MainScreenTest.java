/*
 * Checks the main screen under Robolectric. At launch it shows a plus button and four quadrants,
 * each with its full set of controls, a saved label and one shared non-default typeface. Close
 * buttons hide quadrants only after their slide-out animation, and the plus button brings them
 * back in quadrant order. A quadrant sizes its texts from the box it is laid out in. Every test
 * starts from a fresh TScanner built by launch.
 */
package lam.project.tscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 1, 2 and 12: the main screen, its quadrants and their text scaling. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * There is one row per quadrant, and column 0 is the quadrant's container. The first test
     * checks that column 0 is visible and that every id in the row is found.
     */
    private static final int[][] CONTROLS = {
            {R.id.quadrant0, R.id.label0, R.id.temp0, R.id.time0, R.id.startButton0, R.id.historyButton0, R.id.configButton0, R.id.closeButton0},
            {R.id.quadrant1, R.id.label1, R.id.temp1, R.id.time1, R.id.startButton1, R.id.historyButton1, R.id.configButton1, R.id.closeButton1},
            {R.id.quadrant2, R.id.label2, R.id.temp2, R.id.time2, R.id.startButton2, R.id.historyButton2, R.id.configButton2, R.id.closeButton2},
            {R.id.quadrant3, R.id.label3, R.id.temp3, R.id.time3, R.id.startButton3, R.id.historyButton3, R.id.configButton3, R.id.closeButton3}};

    private static TScanner launch() {
        return Robolectric.setupActivity(TScanner.class);
    }

    @Test
    public void opensWithTitleBarFourQuadrantsSavedLabelAndAssetFont() {
        // Only quadrant 2 gets a label, so the test can tell a loaded label (label2) from an empty
        // one (label0).
        RuntimeEnvironment.getApplication().getSharedPreferences("thermpref2", Context.MODE_PRIVATE)
                .edit().putString(ThermStorage.LABEL, "Garden").commit();
        TScanner main = launch();

        assertNotNull(main.findViewById(R.id.plusbutton));
        for (int[] ids : CONTROLS) {
            assertEquals(View.VISIBLE, main.findViewById(ids[0]).getVisibility());
            for (int id : ids) {
                assertNotNull(main.findViewById(id));
            }
        }
        TextView label = main.findViewById(R.id.label2);
        assertEquals("Garden", label.getText().toString());
        assertEquals("", ((TextView) main.findViewById(R.id.label0)).getText().toString());
        // A typeface other than the default, found identical on a label, a temperature and a time
        // of different quadrants, shows that one custom font is applied across the whole screen.
        assertNotSame(Typeface.DEFAULT, label.getTypeface());
        assertEquals(label.getTypeface(), ((TextView) main.findViewById(R.id.temp0)).getTypeface());
        assertEquals(label.getTypeface(), ((TextView) main.findViewById(R.id.time3)).getTypeface());
    }

    @Test
    public void closeHidesAQuadrantAndPlusShowsTheFirstHiddenOne() {
        TScanner main = launch();
        View quadrant1 = main.findViewById(R.id.quadrant1);
        View quadrant3 = main.findViewById(R.id.quadrant3);

        // Closing 3 before 1 leaves both hidden, so the plus presses below show which hidden
        // quadrant is chosen first.
        main.findViewById(R.id.closeButton3).performClick();
        main.findViewById(R.id.closeButton1).performClick();
        // GONE only once the slide-out ends
        assertEquals(View.VISIBLE, quadrant1.getVisibility());
        // Idling the main looper for 2 s lets both slide-out animations end, which is when the
        // quadrants turn GONE.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, quadrant1.getVisibility());
        assertEquals(View.GONE, quadrant3.getVisibility());

        // The first press shows quadrant 1, not 3, even though 3 was closed first: the lowest
        // hidden quadrant is shown, not the most recently closed one.
        main.findViewById(R.id.plusbutton).performClick();
        assertEquals(View.VISIBLE, quadrant1.getVisibility());
        assertEquals(View.GONE, quadrant3.getVisibility());
        main.findViewById(R.id.plusbutton).performClick();
        assertEquals(View.VISIBLE, quadrant3.getVisibility());
    }

    @Test
    public void quadrantSizesItsTextFromWidthAndHeight() {
        TScanner main = launch();
        QuadrantLayout quadrant = main.findViewById(R.id.quadrant0);

        // layout sets a 400 by 200 box directly, with no measure pass. The expected sizes are in
        // pixels: 50 for the temperature and 600/33 ≈ 18.18 for the label and the time. The 0.01
        // tolerance absorbs float rounding.
        quadrant.layout(0, 0, 400, 200);

        assertEquals(50f, ((TextView) main.findViewById(R.id.temp0)).getTextSize(), 0.01f);
        assertEquals(600f / 33f, ((TextView) main.findViewById(R.id.label0)).getTextSize(), 0.01f);
        assertEquals(600f / 33f, ((TextView) main.findViewById(R.id.time0)).getTextSize(), 0.01f);
    }
}

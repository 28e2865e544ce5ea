/*
 * Opens a quadrant's settings screen from its config button under Robolectric. It checks that
 * edits, once the screen is paused, reach that quadrant only: its label on the main screen and its
 * values in ThermStorage. It also checks that the "default" item resets the quadrant and closes
 * the screen. openSettings clicks the button, checks that the started intent targets
 * ThermPreferenceActivity, and builds that activity from the intent, which carries which quadrant
 * is edited.
 */
package lam.project.tscanner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Jobs 3 and 4: configuring and resetting a thermometer from its quadrant. */
@RunWith(RobolectricTestRunner.class)
public class ThermPreferenceActivityTest {

    private TScanner main;

    @Before
    public void launch() {
        // Each test gets its own main screen, whose started intents openSettings reads.
        main = Robolectric.setupActivity(TScanner.class);
    }

    /** Presses the quadrant's settings button and starts the screen it asked for. */
    private ActivityController<ThermPreferenceActivity> openSettings(int configButton) {
        main.findViewById(configButton).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ThermPreferenceActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ThermPreferenceActivity.class, intent).setup();
    }

    @Test
    public void settingsOfAQuadrantSaveItsLabelAndOfferTheReactionApps() {
        ActivityController<ThermPreferenceActivity> settings = openSettings(R.id.configButton1);
        ThermPreferenceActivity screen = settings.get();

        ListPreference minApp = (ListPreference) screen.findPreference(ThermStorage.MIN_APP);
        // Entry 0 is the "None" choice and entry 1 the default LED reaction. The maximum list
        // offers the same values as TScanner.apps_values.
        assertEquals("None", minApp.getEntries()[0].toString());
        assertEquals("LED Lighter (Default)", minApp.getEntries()[1].toString());
        assertArrayEquals(TScanner.apps_values, ((ListPreference) screen.findPreference(ThermStorage.MAX_APP)).getEntryValues());
        ((EditTextPreference) screen.findPreference(ThermStorage.LABEL)).setText("Cellar");
        ((EditTextPreference) screen.findPreference(ThermStorage.MIN_VALUE)).setText("-5");
        ((EditTextPreference) screen.findPreference(ThermStorage.DELAY)).setText("");
        // Pausing the settings screen applies the edits. Only quadrant 1's label changes; label0
        // stays empty.
        settings.pause();

        assertEquals("Cellar", ((TextView) main.findViewById(R.id.label1)).getText().toString());
        assertEquals("", ((TextView) main.findViewById(R.id.label0)).getText().toString());
        // "-5" is read as the integer -5, and the emptied delay falls back to 60.
        assertEquals(-5, ThermStorage.get(1).minValue);
        assertEquals(60, ThermStorage.get(1).delay);
    }

    @Test
    public void defaultItemClearsTheThermometerAndClosesTheScreen() {
        ActivityController<ThermPreferenceActivity> settings = openSettings(R.id.configButton2);
        ThermPreferenceActivity screen = settings.get();
        ((EditTextPreference) screen.findPreference(ThermStorage.LABEL)).setText("Loft");
        ((EditTextPreference) screen.findPreference(ThermStorage.PORT)).setText("5000");

        // Clicking the "default" item finishes the screen at once. The pause that follows runs as
        // the screen goes away.
        screen.findPreference("default").performClick(screen.getPreferenceScreen());
        assertTrue(screen.isFinishing());
        settings.pause();

        assertEquals("", ((TextView) main.findViewById(R.id.label2)).getText().toString());
        // After the reset the label reads as null and the port as 0, and the delay is back to 60,
        // undoing the "Loft" and "5000" just typed.
        assertNull(ThermStorage.get(2).label);
        assertEquals(0, ThermStorage.get(2).port);
        assertEquals(60, ThermStorage.get(2).delay);
    }
}

/*
 * Drives quadrant 0 against a SensorStub listening on loopback. Each test points quadrant 0's
 * preferences at the stub, launches TScanner, presses start, and fires the AlarmManager alarms
 * itself. It then checks the temperature and time text, the start button's icon, notifications,
 * LED signals, started activities, the history, and the content provider row. setUp fixes the
 * clock and runs background work inline, so every reading is stamped 2026-02-03 14:35:07. tearDown
 * closes the stub, so each test must create one through sensorAnswering.
 */
package lam.project.tscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.ListPreference;
import android.widget.ImageButton;
import android.widget.TextView;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.LocalDateTime;
import java.time.ZoneId;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import sensor.SensorStub;

/** Jobs 5-8 and 10: quadrant 0 reading the sensor stand-in from its start button. */
@RunWith(RobolectricTestRunner.class)
public class ReadingTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private SensorStub sensor;
    private ShadowAlarmManager alarms;
    private TScanner main;

    @Before
    public void setUp() {
        // Refresher's background work runs in line; its result still comes back through the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The clock is set to 14:35:07 local time, and nothing in these tests advances it. It
        // therefore reappears as "14:35" in time0, as "[02-03 14:35:07]" in the history and as
        // "2026-02-03 14:35:07" in the provider row.
        SystemClock.setCurrentTimeMillis(LocalDateTime.of(2026, 2, 3, 14, 35, 7)
                .atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
        // The shadow lists the alarms the app schedules, which lets the tests inspect their
        // trigger times and fire them by hand.
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    @After
    public void tearDown() throws Exception {
        // sensor is still null here if a test never called sensorAnswering. Every test, including
        // the silent-socket one, calls it.
        sensor.close();
    }

    /** Starts the stand-in and returns quadrant 0's settings, pointed at it, for the test to add to. */
    private SharedPreferences.Editor sensorAnswering(String... temperatures) throws Exception {
        // Port 0 makes the stub pick a free port, which is then written into the settings.
        sensor = new SensorStub(0, temperatures).start();
        // The editor is returned uncommitted, so a test can chain more settings before launch
        // commits them all together.
        return app.getSharedPreferences("thermpref0", Context.MODE_PRIVATE).edit()
                .putString(ThermStorage.LABEL, "Cellar")
                .putString(ThermStorage.ADDRESS, "127.0.0.1")
                .putString(ThermStorage.PORT, String.valueOf(sensor.getPort()));
    }

    private void launch(SharedPreferences.Editor settings) {
        // The commit must come before setupActivity, because TScanner reads quadrant settings as
        // it starts.
        settings.commit();
        main = Robolectric.setupActivity(TScanner.class);
    }

    /** Presses start, which schedules a read at once, and lets that alarm fire. */
    private void startAndRead() throws Exception {
        main.findViewById(R.id.startButton0).performClick();
        // A trigger time at or before now proves that pressing start asks for an immediate read
        // rather than waiting one delay.
        assertTrue(alarms.peekNextScheduledAlarm().triggerAtTime <= System.currentTimeMillis());
        fireNextAlarm();
    }

    /** Fires the next alarm, as if its time had come. */
    private void fireNextAlarm() throws Exception {
        // getNextScheduledAlarm also removes the alarm from the shadow's list. Sending its
        // PendingIntent runs the read, and idle() then delivers the result to the main thread,
        // where the next alarm, if any, is scheduled.
        alarms.getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private boolean shows(int drawable) {
        // Drawables are compared by constant state, because getDrawable hands out a new Drawable
        // object each time.
        return ((ImageButton) main.findViewById(R.id.startButton0)).getDrawable().getConstantState()
                .equals(main.getDrawable(drawable).getConstantState());
    }

    private Notification notification() {
        // This returns the notification with id 0, or null when none was posted, which the first
        // test relies on after stopping.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
    }

    private String notificationText() {
        return notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void startShowsTheValueAndTimeAndReadsAgainAfterTheDelayUntilStopped() throws Exception {
        launch(sensorAnswering("23.5").putString(ThermStorage.DELAY, "30"));

        startAndRead();

        assertTrue(shows(R.drawable.on));
        // "23.5" from the stub is shown with a degree sign, and the time is the fixed clock
        // without seconds.
        assertEquals("23.5\u00b0", text(R.id.temp0));
        assertEquals("14:35", text(R.id.time0));
        // DELAY "30" is in seconds, so the next read falls 30 000 ms after this one; the window
        // allows up to a second to have passed.
        long next = alarms.peekNextScheduledAlarm().triggerAtTime - System.currentTimeMillis();
        assertTrue(next > 29000 && next <= 30000);

        // A second press on start stops the quadrant: no alarm is left, the icon turns back to
        // off, and nothing was notified.
        main.findViewById(R.id.startButton0).performClick();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertTrue(shows(R.drawable.off));
        assertNull(notification());
    }

    @Test
    public void aNonNumberOrNoSensorNotifiesAndStopsTheQuadrant() throws Exception {
        // "abc" cannot be parsed as a temperature. The read posts valueError under the quadrant's
        // label, clears Refresher.started[0], and resets the text to defaultTemp.
        launch(sensorAnswering("abc"));

        startAndRead();
        assertEquals(app.getString(R.string.valueError), notificationText());
        assertEquals("Cellar", notification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertFalse(Refresher.started[0]);
        assertTrue(shows(R.drawable.off));
        assertEquals(app.getString(R.string.defaultTemp), text(R.id.temp0));

        // nothing listens on port 1, and as no ephemeral port it cannot connect back to itself
        app.getSharedPreferences("thermpref0", Context.MODE_PRIVATE).edit().putString(ThermStorage.PORT, "1").commit();
        // The port was written straight into the preference file, so ThermStorage is told that
        // quadrant 0 changed before start is pressed again.
        ThermStorage.editTherm(0);
        startAndRead();
        assertEquals(app.getString(R.string.connectionError), notificationText());
        // A failed connection leaves no alarm behind, so the quadrant does not retry on its own.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertTrue(shows(R.drawable.off));
    }

    @Test
    public void aSensorThatNeverAnswersTimesOutAsNoConnection() throws Exception {
        // The backlog of 1 is enough, because exactly one read connects to this socket.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // it hangs up unanswered only after 20 s, past the read timeout; without one that reads as no number
            new Thread(() -> {
                // The connection is accepted but never written to, so the app's read blocks until
                // its own timeout.
                try (Socket client = silent.accept()) {
                    Thread.sleep(20000);
                } catch (Exception e) {
                    // the test is over
                }
            }).start();
            launch(sensorAnswering("20").putString(ThermStorage.PORT, String.valueOf(silent.getLocalPort())));
            // With the inline executor, this call blocks the test thread until the read times out.
            startAndRead();
            assertEquals(app.getString(R.string.connectionError), notificationText());
        }
    }

    @Test
    public void underBothLimitsOnlyTheMinimumNotifiesAndLightsTheLed() throws Exception {
        // The reading 5 lies below MIN_VALUE 10 and above MAX_VALUE 0, so both limits are crossed
        // and both reactions use DEFAULT_APP_VALUE. Only the minimum's notification and a single
        // LED signal are expected.
        launch(sensorAnswering("5").putBoolean(ThermStorage.MIN, true).putString(ThermStorage.MIN_VALUE, "10")
                .putBoolean(ThermStorage.MIN_NOTIFY, true).putString(ThermStorage.MIN_APP, Refresher.DEFAULT_APP_VALUE)
                .putBoolean(ThermStorage.MAX, true).putString(ThermStorage.MAX_VALUE, "0")
                .putBoolean(ThermStorage.MAX_NOTIFY, true).putString(ThermStorage.MAX_APP, Refresher.DEFAULT_APP_VALUE));

        startAndRead();

        assertEquals(app.getString(R.string.minReached), notificationText());
        // This polls for at most 100 × 50 ms = 5 s.
        for (int i = 0; i < 100 && sensor.getLedsLit() == 0; i++) {
            Thread.sleep(50); // the stub counts the signal on its own thread, maybe after the app moved on
        }
        assertEquals(1, sensor.getLedsLit());
        // The reading "5" is shown as "5.0°", so values are parsed as numbers and reprinted rather
        // than echoed.
        assertEquals("5.0\u00b0", text(R.id.temp0));
    }

    @Test
    public void overTheMaximumLaunchesTheChosenApp() throws Exception {
        // The activity is registered with a main/launcher filter, which is what lets the settings
        // screen offer it; its list value is "package/class".
        ComponentName siren = new ComponentName("org.example.siren", "org.example.siren.Siren");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(siren);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(siren, launcher);
        // The maximum is on, and 25 exceeds it. The minimum is off even though 25 is below
        // MIN_VALUE 30, so a disabled limit must not react.
        launch(sensorAnswering("25").putBoolean(ThermStorage.MAX, true).putString(ThermStorage.MAX_VALUE, "20")
                .putBoolean(ThermStorage.MIN, false).putString(ThermStorage.MIN_VALUE, "30"));
        main.findViewById(R.id.configButton0).performClick();
        ActivityController<ThermPreferenceActivity> settings = Robolectric.buildActivity(
                ThermPreferenceActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        ListPreference maxApp = (ListPreference) settings.get().findPreference(ThermStorage.MAX_APP);
        maxApp.setValueIndex(maxApp.findIndexOfValue("org.example.siren/org.example.siren.Siren"));
        // Pausing the settings screen is what applies the chosen app before start is pressed.
        settings.pause();

        startAndRead();

        // The chosen app replaces the default reaction, so there is neither a notification nor an
        // LED signal.
        assertEquals(siren, shadowOf(main).getNextStartedActivity().getComponent());
        assertNull(notification());
        assertEquals(0, sensor.getLedsLit());
    }

    @Test
    public void loggingAppendsEachReadingToTheLabelsHistory() throws Exception {
        // Two temperatures give two reads. The second, "20", is logged as "20.0", and both carry
        // the fixed clock.
        launch(sensorAnswering("19.5", "20").putString(ThermStorage.LABEL, "Logged").putBoolean(ThermStorage.LOGGING, true));

        startAndRead();
        fireNextAlarm();

        main.findViewById(R.id.historyButton0).performClick();
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("[02-03 14:35:07] 19.5\n[02-03 14:35:07] 20.0\n",
                ((TextView) history.findViewById(R.id.history_content)).getText().toString());
    }

    @Test
    public void sharingInsertsTheLabelsRowThenUpdatesIt() throws Exception {
        launch(sensorAnswering("18", "21.5").putString(ThermStorage.LABEL, "Shared").putBoolean(ThermStorage.SHARE, true));
        // The provider row is addressed by the quadrant's label.
        Uri row = Uri.withAppendedPath(TemperatureProvider.CONTENT_URI, "Shared");

        startAndRead();
        try (Cursor cursor = app.getContentResolver().query(row, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("18.0", cursor.getString(cursor.getColumnIndexOrThrow(TemperatureProvider.VALUE)));
        }
        fireNextAlarm();
        try (Cursor cursor = app.getContentResolver().query(row, null, null, null, null)) {
            // A count of 1 after the second read shows that the label's row was updated, not
            // inserted again.
            assertEquals(1, cursor.getCount());
            assertTrue(cursor.moveToFirst());
            assertEquals("21.5", cursor.getString(cursor.getColumnIndexOrThrow(TemperatureProvider.VALUE)));
            assertEquals("2026-02-03 14:35:07", cursor.getString(cursor.getColumnIndexOrThrow(TemperatureProvider.TIME)));
        }
    }
}

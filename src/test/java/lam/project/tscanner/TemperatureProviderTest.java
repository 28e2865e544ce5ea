/*
 * Calls TemperatureProvider only through a ContentResolver, as another app would. Rows are written
 * with insert, update and delete, and read back through rows(), which prints "label=value" pairs
 * in label order. Each test starts with an empty table. The tests cover the URI an insert returns,
 * the MIME type, the manifest permissions, how a label URI narrows a caller's selection, and which
 * calls reject an unknown path.
 */
package lam.project.tscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 11: TemperatureProvider as another app calls it through a ContentResolver. */
@RunWith(RobolectricTestRunner.class)
public class TemperatureProviderTest {

    private static final Uri ALL = TemperatureProvider.CONTENT_URI;
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Every inserted row carries the same fixed time string, so only label and value vary between
     * rows.
     */
    private static ContentValues reading(String label, String value) {
        ContentValues values = new ContentValues();
        values.put(TemperatureProvider.LABEL, label);
        values.put(TemperatureProvider.VALUE, value);
        values.put(TemperatureProvider.TIME, "2026-02-03 14:35:07");
        return values;
    }

    /**
     * This holds only the value, so an update leaves the label and time untouched.
     */
    private static ContentValues value(String value) {
        ContentValues values = new ContentValues();
        values.put(TemperatureProvider.VALUE, value);
        return values;
    }

    /** The labels and values that the URI reaches, in label order. */
    private String rows(Uri uri) {
        StringBuilder rows = new StringBuilder();
        // Sorting by LABEL makes the printed order independent of insertion order.
        try (Cursor cursor = resolver.query(uri, null, null, null, TemperatureProvider.LABEL)) {
            while (cursor.moveToNext()) {
                rows.append(cursor.getString(cursor.getColumnIndexOrThrow(TemperatureProvider.LABEL))).append('=')
                        .append(cursor.getString(cursor.getColumnIndexOrThrow(TemperatureProvider.VALUE))).append(' ');
            }
        }
        // trim drops the trailing space, and an empty cursor yields "".
        return rows.toString().trim();
    }

    @Test
    public void anotherAppReadsAndWritesRowsByLabelAndWritesNeedThePermission() {
        Uri kitchen = resolver.insert(ALL, reading("Kitchen", "21.5"));
        resolver.insert(ALL, reading("Garage", "7.0"));

        // insert answers with CONTENT_URI plus the label, which then serves as that row's own URI.
        assertEquals("content://lam.project.tscanner.TemperatureProvider/temperatures/Kitchen", kitchen.toString());
        assertEquals("Kitchen=21.5", rows(kitchen));
        assertEquals(1, resolver.update(kitchen, value("22.0"), null, null));
        assertEquals("Garage=7.0 Kitchen=22.0", rows(ALL));
        assertEquals(1, resolver.delete(kitchen, null, null));
        assertEquals("Garage=7.0", rows(ALL));
        assertEquals(TemperatureProvider.CONTENT_TYPE, resolver.getType(kitchen));

        // The provider is exported with a write permission and no read permission: any app may
        // query it, but writing needs WRITE_TEMPERATURE.
        ProviderInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveContentProvider(TemperatureProvider.AUTHORITY, 0);
        assertEquals(Manifest.permission.WRITE_TEMPERATURE, info.writePermission);
        assertNull(info.readPermission);
        assertTrue(info.exported);
    }

    @Test
    public void theAllRowsUriTakesSelectionsWhileALabelKeepsThemToItsRow() {
        resolver.insert(ALL, reading("Attic", "30.0"));
        resolver.insert(ALL, reading("Cellar", "9.0"));
        resolver.insert(ALL, reading("Porch", "4.0"));

        // On the all-rows URI the caller's selection applies as given. "label <> Attic" matches
        // Cellar and Porch, giving 2.
        assertEquals(2, resolver.update(ALL, value("10.0"), TemperatureProvider.LABEL + " <> ?", new String[]{"Attic"}));
        assertEquals("Attic=30.0 Cellar=10.0 Porch=10.0", rows(ALL));
        // the caller's OR stays inside the label's condition
        String either = TemperatureProvider.VALUE + " = ? OR " + TemperatureProvider.VALUE + " <> ?";
        // "value = x OR value <> x" matches every row on its own, yet only Porch is deleted. The
        // label's condition therefore wraps the whole selection, not just its first term.
        assertEquals(1, resolver.delete(Uri.withAppendedPath(ALL, "Porch"), either, new String[]{"x", "x"}));
        // Attic's value is 30.0, not 5, so the label and the selection together match nothing.
        assertEquals(0, resolver.update(Uri.withAppendedPath(ALL, "Attic"), value("1"), TemperatureProvider.VALUE + " = ?", new String[]{"5"}));
        // Only Attic and Cellar remain after the Porch delete.
        assertEquals(2, resolver.delete(ALL, null, null));
        assertEquals("", rows(ALL));
    }

    @Test
    public void anUnknownUriIsRefusedByUpdateAndDeleteButQueriesEveryRow() {
        // "humidity" matches neither the all-rows path nor a label path under CONTENT_URI.
        Uri unknown = Uri.parse("content://" + TemperatureProvider.AUTHORITY + "/humidity");
        resolver.insert(ALL, reading("Attic", "30.0"));

        assertThrows(IllegalArgumentException.class, () -> resolver.update(unknown, value("1"), null, null));
        assertThrows(IllegalArgumentException.class, () -> resolver.delete(unknown, null, null));
        // A query on the unknown path is not refused and returns every row.
        assertEquals("Attic=30.0", rows(unknown));
    }
}

/*
 * Checks that creating the database loads every data line of each shipped file. Opening a fresh
 * helper runs onCreate, and each table's row count must then equal its file's line count minus the
 * header line.
 */
package db;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {
    private static long dataLines(Application app, String file) throws Exception {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(app.getAssets().open(file)))) {
            // The header is subtracted here. A blank line would still be counted, though the
            // loader skips it, so the counts agree only for files without blank lines.
            return reader.lines().count() - 1;
        }
    }

    @Test
    public void createsBothTablesWithEveryShippedRow() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SQLiteDatabase database = new DatabaseHelper(app).getReadableDatabase();
        assertEquals(dataLines(app, "podbor.tsv"), DatabaseUtils.queryNumEntries(database, "podbor"));
        assertEquals(dataLines(app, "speed_index.tsv"), DatabaseUtils.queryNumEntries(database, "speed_index"));
    }
}

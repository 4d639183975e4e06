/*
 * Android calls onCreate only when assistant.db does not exist yet, so the schema is built and
 * both tables are filled in that one call, and later opens reuse the stored rows. Each load call
 * reads its asset through the held context, builds a single parameterized INSERT from the header
 * and runs it once per data line.
 */
package db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

/**
 * Creates the app's database and fills its tables from the tab-separated files in assets, one
 * file a table: the first line names the columns, each further line is a row.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private final Context context;

    public DatabaseHelper(Context context) {
        super(context, "assistant.db", null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE podbor (_id INTEGER PRIMARY KEY, vendor TEXT, car TEXT, modification TEXT, year INTEGER,"
                + " zavod_shini TEXT, zamen_shini TEXT, tuning_shini TEXT, zavod_diskov TEXT, zamen_diskov TEXT, tuning_diski TEXT,"
                + " pcd TEXT, diametr TEXT, gaika TEXT)");
        db.execSQL("CREATE TABLE speed_index (key TEXT, value TEXT)");
        // The tables must exist before loading, because each INSERT names columns taken from the
        // file's header; a header column missing from the CREATE statement makes execSQL throw.
        load(db, "podbor");
        load(db, "speed_index");
    }

    private void load(SQLiteDatabase db, String table) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(table + ".tsv"), StandardCharsets.UTF_8))) {
            // If the asset is empty, readLine returns null here and split throws a
            // NullPointerException.
            String[] columns = reader.readLine().split("\t");
            // For a header "key\tvalue" this builds "INSERT INTO speed_index (key, value) VALUES
            // (?, ?)".
            String insert = "INSERT INTO " + table + " (" + String.join(", ", columns) + ") VALUES ("
                    + String.join(", ", Collections.nCopies(columns.length, "?")) + ")";
            String line;
            while ((line = reader.readLine()) != null) {
                // The limit of -1 keeps trailing empty fields, so "a\t\t" gives three values for
                // three placeholders. Blank lines are skipped. Every value is bound as text, and
                // SQLite's column affinity turns numeric text into numbers in INTEGER columns such
                // as year.
                if (!line.isEmpty()) db.execSQL(insert, line.split("\t", -1));
            }
        } catch (IOException e) {
            // A missing or unreadable asset becomes an unchecked exception, because onCreate
            // cannot declare checked ones.
            throw new IllegalStateException("Cannot read " + table + ".tsv", e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}

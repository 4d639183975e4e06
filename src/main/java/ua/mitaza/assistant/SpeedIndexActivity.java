/*
 * Shows the speed_index table's key and value pairs as a two-column table. onCreate opens the
 * database and starts SpeedIndexLoader. Its onPreExecute shows a progress dialog and runs the
 * query, doInBackground builds one row plus a horizontal divider per record, and onPostExecute
 * dismisses the dialog, adds the table and closes the cursor and the database. The menu button
 * starts MainActivity as a fresh task, and both back buttons finish this activity.
 */
package ua.mitaza.assistant;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import base.BaseActivity;
import db.DatabaseHelper;
import info.mitaza.assistant.R;

public class SpeedIndexActivity extends BaseActivity {
    LinearLayout resultLayout;

    SQLiteDatabase database;

    /**
     * The cursor is opened in onPreExecute, read row by row in doInBackground and closed in
     * onPostExecute, so the task owns it for its whole run.
     */
    class SpeedIndexLoader extends AsyncTask<Void, Void, View> {
        ProgressDialog progressDialog;
        Context context;
        Cursor cursor;

        public SpeedIndexLoader(Context context) {
            super();
            this.context = context;
        }

        @Override
        protected View doInBackground(Void... params) {
            LinearLayout table = new LinearLayout(context);
            table.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            table.setLayoutParams(layoutParams);
            // Get sizes
            int rowHeight = getResources().getDimensionPixelSize(R.dimen.search_auto_result_section_height);
            int lineSize = getResources().getDimensionPixelSize(R.dimen.border);
            // Get text sizes
            int textSize = getResources().getDimensionPixelSize(R.dimen.default_font_size);

            // moveToNext starts before the first row, so each record gives one row; an empty table
            // leaves an empty layout.
            while (cursor.moveToNext()) {
                LinearLayout row = new LinearLayout(context);
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, rowHeight));
                table.addView(row);

                TextView key = new TextView(context);
                key.setText(cursor.getString(cursor.getColumnIndex("key")));
                key.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                key.setTextColor(0xff006fcd);
                key.setGravity(Gravity.CENTER);
                // Width 0 with weight 1 on both key and value splits the row evenly around the
                // fixed-width vertical line.
                layoutParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
                layoutParams.weight = 1;
                key.setLayoutParams(layoutParams);
                row.addView(key);

                TextView divider = new TextView(context);
                divider.setText("");
                layoutParams = new LinearLayout.LayoutParams(lineSize, LayoutParams.MATCH_PARENT);
                divider.setLayoutParams(layoutParams);
                divider.setBackgroundColor(0xffe1e1e1);
                row.addView(divider);

                TextView val = new TextView(context);
                val.setText(cursor.getString(cursor.getColumnIndex("value")));
                val.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                val.setTextColor(0xff006fcd);
                val.setGravity(Gravity.CENTER);
                layoutParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
                layoutParams.weight = 1;
                val.setLayoutParams(layoutParams);
                row.addView(val);

                divider = new TextView(context);
                divider.setText("");
                layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, lineSize);
                divider.setLayoutParams(layoutParams);
                divider.setBackgroundColor(0xffe1e1e1);
                table.addView(divider);
            }
            return table;
        }

        @Override
        protected void onPostExecute(View r) {
            super.onPostExecute(r);
            // The dialog is cancelled before the table appears. Closing the database here ends
            // this activity's use of it once loading is done.
            if (progressDialog != null) progressDialog.cancel();
            resultLayout.addView(r);
            cursor.close();
            database.close();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(getString(R.string.initialization));
            progressDialog.show();
            cursor = database.rawQuery("SELECT key, value FROM speed_index", null);
        }
    }

    private void onMenuClick(View v) {
        openMain();
    }

    private void onBackClick(View v) {
        finish();
    }

    private void onSecondBackClick(View v) {
        finish();
    }

    /**
     * NEW_TASK together with CLEAR_TASK clears the current task, this activity included, before
     * MainActivity starts.
     */
    private void openMain() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speed_index);

        resultLayout = findViewById(R.id.result);

        // The database has to be open before the loader is executed, because its onPreExecute
        // queries it as soon as execute is called.
        DatabaseHelper mainDbHelper = new DatabaseHelper(this);
        database = mainDbHelper.getReadableDatabase();

        (new SpeedIndexLoader(this)).execute();

        findViewById(R.id.menuBtn).setOnClickListener(this::onMenuClick);
        findViewById(R.id.backBtn).setOnClickListener(this::onBackClick);
        findViewById(R.id.backBtn2).setOnClickListener(this::onSecondBackClick);
    }
}

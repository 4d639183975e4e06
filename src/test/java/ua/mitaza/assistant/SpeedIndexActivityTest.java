/*
 * Checks the speed index screen. While background work is held, a progress dialog shows the
 * initialization message; once the work runs and the main looper idles, the dialog is closed and
 * the table holds a row for each record. The second test checks the menu and back buttons.
 */
package ua.mitaza.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import info.mitaza.assistant.R;

@RunWith(RobolectricTestRunner.class)
public class SpeedIndexActivityTest {
    @Test
    public void showsProgressThenEverySpeedIndexRow() {
        PausedExecutorService background = new PausedExecutorService();
        // Routing AsyncTask work to a paused executor holds it until runAll, so the dialog can be
        // seen mid-load. The override must be set before the activity is built.
        ShadowPausedAsyncTask.overrideExecutor(background);
        SpeedIndexActivity activity = Robolectric.buildActivity(SpeedIndexActivity.class).setup().get();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertEquals(activity.getString(R.string.initialization), shadowOf(progress).getMessage());

        background.runAll();
        // runAll only runs the background step. The main looper must idle so that the work posted
        // back to the UI thread runs before the view checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(progress.isShowing());
        // Each record is a row (key, divider, value) followed by a divider.
        ViewGroup table = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.result)).getChildAt(0);
        // 17 records times two children each. Index 2 * 16 = 32 is the last record's row, and
        // index 33 is its trailing divider.
        assertEquals(2 * 17, table.getChildCount());
        ViewGroup first = (ViewGroup) table.getChildAt(0);
        ViewGroup last = (ViewGroup) table.getChildAt(2 * 16);
        assertEquals("F 80 km/h", ((TextView) first.getChildAt(0)).getText() + " " + ((TextView) first.getChildAt(2)).getText());
        assertEquals("Y 300 km/h", ((TextView) last.getChildAt(0)).getText() + " " + ((TextView) last.getChildAt(2)).getText());
    }

    @Test
    public void menuButtonOpensTheMenuAsTheOnlyScreenAndBackButtonsClose() {
        SpeedIndexActivity activity = Robolectric.buildActivity(SpeedIndexActivity.class).setup().get();
        activity.findViewById(R.id.menuBtn).performClick();
        Intent menu = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), menu.getComponent().getClassName());
        // The flags must match exactly. NEW_TASK together with CLEAR_TASK clears the current task,
        // so the menu becomes its only activity.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, menu.getFlags());

        activity.findViewById(R.id.backBtn).performClick();
        assertTrue(activity.isFinishing());
        // A new activity is built because the first one is already finishing, so each back button
        // is checked on its own instance.
        activity = Robolectric.buildActivity(SpeedIndexActivity.class).setup().get();
        activity.findViewById(R.id.backBtn2).performClick();
        assertTrue(activity.isFinishing());
    }
}

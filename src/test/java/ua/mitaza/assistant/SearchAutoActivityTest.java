/*
 * Drives the search screen the way a user would. start builds the activity; pick opens a box's
 * drop-down and clicks the row with a given text; see picks a brand and model and then presses the
 * see button; ShownResult flattens the result view into one string per section. Each action idles
 * the main looper so posted work, such as list filtering, finishes before assertions read the
 * views. The expected strings depend on the rows in the shipped assets and on the layout's child
 * order.
 */
package ua.mitaza.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import db.DatabaseHelper;
import info.mitaza.assistant.R;
import ua.mitaza.assistant.Utils.NiceAutoCompleteTextView;

@RunWith(RobolectricTestRunner.class)
public class SearchAutoActivityTest {
    SearchAutoActivity activity;
    NiceAutoCompleteTextView brand;
    NiceAutoCompleteTextView model;

    private void start() {
        activity = Robolectric.buildActivity(SearchAutoActivity.class).setup().get();
        brand = activity.findViewById(R.id.brandSelect);
        model = activity.findViewById(R.id.modelSelect);
    }

    private void click(View view) {
        view.performClick();
        // Idling runs whatever the click posted to the main looper before the test reads any
        // state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void type(NiceAutoCompleteTextView box, String text) {
        box.setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts the box's list offers, as a pick would put them in the box. */
    private static List<String> offered(NiceAutoCompleteTextView box) {
        SimpleCursorAdapter adapter = (SimpleCursorAdapter) box.getAdapter();
        List<String> texts = new ArrayList<>();
        // getItem returns the cursor moved to row i, and convertToString gives the text a pick
        // would put in the box.
        for (int i = 0; i < adapter.getCount(); i++) texts.add(adapter.convertToString((Cursor) adapter.getItem(i)).toString());
        return texts;
    }

    /** Taps the box, then the row of its drop-down list that shows the text. */
    private void pick(NiceAutoCompleteTextView box, String text) {
        click(box);
        // This is the index in the full adapter list. A text that is not offered gives -1.
        int position = offered(box).indexOf(text);
        ListView list = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        // A ListView keeps views only for its visible rows, so the child index is the position
        // minus the first visible position. A row scrolled out of view gives null.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void see(String vendor, String name) {
        pick(brand, vendor);
        pick(model, name);
        click(activity.findViewById(R.id.seeBtn));
    }

    private ShownResult result() {
        return new ShownResult(activity.findViewById(R.id.result));
    }

    /** The result's sections: header text, then the tyre and disk items as "icon text". */
    private static class ShownResult {
        final List<String> sections = new ArrayList<>();

        ShownResult(ViewGroup result) {
            // Each section takes three children of the result: a header container, a row whose
            // children 0 and 2 are the tyre and disk columns, and a third child that is not read
            // here.
            for (int i = 0; i < result.getChildCount(); i += 3) {
                ViewGroup header = (ViewGroup) ((ViewGroup) result.getChildAt(i)).getChildAt(0);
                ViewGroup row = (ViewGroup) result.getChildAt(i + 1);
                sections.add(((TextView) header.getChildAt(1)).getText() + ": " + items((ViewGroup) row.getChildAt(0)) + " / " + items((ViewGroup) row.getChildAt(2)));
            }
        }

        private static List<String> items(ViewGroup column) {
            List<String> items = new ArrayList<>();
            for (int i = 0; i < column.getChildCount(); i++) {
                ViewGroup item = (ViewGroup) ((ViewGroup) column.getChildAt(i)).getChildAt(0);
                // Icons are told apart by the resource id Robolectric records when a drawable is
                // created. Any other drawable shows as "?".
                int icon = shadowOf(((ImageView) item.getChildAt(0)).getDrawable()).getCreatedFromResId();
                String name = icon == R.drawable.complect_top ? "top" : icon == R.drawable.complect_bot ? "bot" : icon == R.drawable.complect_all ? "all" : "?";
                items.add(name + " " + ((TextView) item.getChildAt(1)).getText());
            }
            return items;
        }
    }

    private String info() {
        return ((TextView) activity.findViewById(R.id.wheelsAddit)).getText().toString();
    }

    /**
     * The hint counts as shown only if the hint label is visible and the wheel wrapper is gone.
     */
    private boolean hintShown() {
        return activity.findViewById(R.id.hintLabel).getVisibility() == View.VISIBLE
                && activity.findViewById(R.id.wheelWrapper).getVisibility() == View.GONE;
    }

    @Test
    public void brandBoxNarrowsAsTypedAndModelBoxOffersThePickedBrandsModels() {
        start();
        assertEquals(Arrays.asList("BMW", "Lada", "Renault", "Toyota", "Volkswagen"), offered(brand));
        click(brand);
        type(brand, "yo");
        assertEquals(Arrays.asList("Toyota"), offered(brand));
        // A second tap is expected to clear the box and bring back all five brands.
        click(brand);
        assertEquals("", brand.getText().toString());
        assertEquals(5, offered(brand).size());

        pick(brand, "Toyota");
        assertEquals("Toyota", brand.getText().toString());
        // After a pick, the model box offers only the picked brand's models.
        assertEquals(Arrays.asList("Camry 2.4 2008", "Corolla 1.6 (2007 - 2009)"), offered(model));
        click(model);
        type(model, "cor");
        assertEquals(Arrays.asList("Corolla 1.6 (2007 - 2009)"), offered(model));
    }

    @Test
    public void seeShowsTheSectionsThatHaveItemsAndTheInfoLine() {
        start();
        see("Toyota", "Corolla 1.6 (2007 - 2009)");
        // Each string is the header text, then the tyre items, a slash, and the disk items.
        // Replacement fitment appears with an empty disk list, so one column with items is enough
        // for a section to show.
        assertEquals(Arrays.asList(
                "Factory fitment: [all 195/65 R15, all 205/55 R16] / [all 6Jx15 ET39, all 6.5Jx16 ET45]",
                "Replacement fitment: [all 195/60 R15] / []",
                "Tuning fitment: [all 215/45 R17] / [all 7Jx17 ET45]"), result().sections);
        assertEquals("PCD: 5x114.3; Diameter: 60.1 mm; nut M12x1.5", info());
        assertTrue(!hintShown());
    }

    @Test
    public void seeWithNoModelPickedShowsToastAndKeepsTheHint() {
        start();
        click(activity.findViewById(R.id.seeBtn));
        assertEquals(activity.getString(R.string.before_start_select_brand_and_model), ShadowToast.getTextOfLatestToast());
        assertTrue(hintShown());
    }

    @Test
    public void cellsSplitIntoFrontRearAndBothAxleItems() {
        // Worked example. '|' separates cells and '#' splits a cell into front ("top") and rear
        // ("bot"); a cell without '#' is "all". So "A|B#C|#D|E#||F" gives all A, top B, bot C, bot
        // D, top E, all (empty cell), all F, and "G#H" gives top G, bot H. Sections whose two
        // fields are both empty are expected to be absent.
        new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase().execSQL(
                "INSERT INTO podbor VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                new Object[] { 100, "Test", "Car", "1.0", 2000, "A|B#C|#D|E#||F", "", "", "", "", "G#H", "", "", "" });
        start();
        // The model text joins car, modification and year with spaces.
        see("Test", "Car 1.0 2000");
        assertEquals(Arrays.asList(
                "Factory fitment: [all A, top B, bot C, bot D, top E, all , all F] / []",
                "Tuning fitment: [] / [top G, bot H]"), result().sections);
        // pcd, diametr and gaika are all empty in this row, so the info line is expected to be
        // empty.
        assertEquals("", info());
    }

    @Test
    public void infoLineLeavesOutUnknownAndEmptyPartsAndTakesTheDiametersFirstWord() {
        start();
        see("BMW", "3 320i (2006 - 2007)");
        assertEquals("PCD: 5x120; Diameter: 72.6 mm; bolt M12x1.5", info());
        // see runs again on the same screen without clearing, and each call is expected to replace
        // the info line.
        see("Lada", "2107 1.5 2005");
        // Parts are dropped independently. When Diameter is missing, the spaces around it remain,
        // hence the double space.
        assertEquals("PCD: 4x98;  nut M12x1.25", info());
        see("Volkswagen", "Passat 1.8 TSI 2011");
        assertEquals("Diameter: 57.1 mm; bolt M14x1.5", info());
        see("Renault", "Logan 1.4 2008");
        assertEquals("PCD: 4x100; Diameter: 60.1 mm;", info());
    }

    @Test
    public void clearEmptiesBothBoxesAndTheResultAndRequeriesTheLists() {
        start();
        see("Toyota", "Camry 2.4 2008");
        click(activity.findViewById(R.id.clearBtn));
        assertEquals("", brand.getText().toString());
        assertEquals("", model.getText().toString());
        assertEquals(0, result().sections.size());
        assertEquals("", info());
        assertTrue(hintShown());
        assertEquals(5, offered(brand).size());
        // After clearing, no brand is picked, so the model box offers nothing.
        assertEquals(0, offered(model).size());
    }

    @Test
    public void menuButtonClosesTheScreen() {
        start();
        click(activity.findViewById(R.id.menuBtn));
        assertTrue(activity.isFinishing());
    }
}

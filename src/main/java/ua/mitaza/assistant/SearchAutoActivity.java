/*
 * Lets the user pick a vehicle brand and then a model from autocomplete fields backed by the
 * podbor table, then shows that model's tyre and disk sets. Both suggestion lists come from
 * MergeCursor queries that put an empty, column-only cursor ahead of the real rows. Picking a
 * brand stores selectedVendor and requeries models for it, and picking a model stores that row's
 * _id in selectedId. The see button reads that one row, splits its packed set strings into
 * factory, replacement and tuning lists for tyres and disks, and showResult rebuilds resultLayout
 * from them. The database and the latest brand and model cursors stay open until onDestroy.
 */
package ua.mitaza.assistant;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import base.BaseActivity;
import db.DatabaseHelper;
import images.ImageHelper;
import info.mitaza.assistant.R;

import java.util.ArrayList;
import java.util.List;

import ua.mitaza.assistant.Utils.NiceAutoCompleteTextView;

public class SearchAutoActivity extends BaseActivity {
    View wheelWrapper;
    View hintLabel;
    NiceAutoCompleteTextView brandInput;
    NiceAutoCompleteTextView modelInput;
    TextView additionalInfo;
    LinearLayout resultLayout;

    SQLiteDatabase database;
    SimpleCursorAdapter brandAdapter;
    SimpleCursorAdapter modelAdapter;
    Cursor brandCursor;
    Cursor modelCursor;

    /**
     * Rowless cursors placed first in every MergeCursor; their column lists match the projections
     * of the brand and model queries that follow them.
     */
    final MatrixCursor emptyBrandCursor = new MatrixCursor(new String[] { "_id", "vendor" });
    final MatrixCursor emptyModelCursor = new MatrixCursor(new String[] { "_id", "vendor", "car", "modification", "min_year", "max_year", "name" });

    /**
     * selectedVendor restricts the model query and is ignored as brand filter text; selectedId is
     * the chosen model row's _id as text, and empty or "0" counts as no choice.
     */
    String selectedVendor = "";
    String selectedId = "";

    /**
     * type is "top", "bot" or "all" and selects the icon drawn beside text in buildItemsLayout.
     */
    class ResultItem {
        String type;
        String text;

        public ResultItem(String type, String text) {
            this.type = type;
            this.text = text;
        }
    }

    /**
     * Each list becomes one column under its section header; an empty list still yields a blank
     * column.
     */
    class ResultSections {
        List<ResultItem> factorySet = new ArrayList<>();
        List<ResultItem> replacementSet = new ArrayList<>();
        List<ResultItem> tuningSet = new ArrayList<>();
    }

    /**
     * Tyre lists fill the left column and disk lists the right column in every section row.
     */
    class SearchResult {
        ResultSections tyreSection = new ResultSections();
        ResultSections diskSection = new ResultSections();
    }

    /**
     * Entries are separated by '|'. An entry with '#' gives a "top" item from the text before the
     * first '#' and a "bot" item from the text between the first and second '#', and either one is
     * dropped if blank. An entry without '#' becomes one "all" item, even when blank. For example
     * "a#b|c" gives top a, bot b, all c, and "#b" gives only bot b. Null or empty input gives an
     * empty list.
     */
    private List<ResultItem> parseItems(String input) {
        List<ResultItem> items = new ArrayList<>();
        if (input == null || input.equals("")) return items;
        String[] parts = input.split("\\|");
        for (int i = 0; i < parts.length; i++) {
            String part = parts[i];
            if (!part.contains("#")) {
                items.add(new ResultItem("all", part));
                continue;
            }
            String[] t = part.split("#");
            if (t.length > 0 && !t[0].trim().equals("")) items.add(new ResultItem("top", t[0]));
            if (t.length > 1  && !t[1].trim().equals("")) items.add(new ResultItem("bot", t[1]));
        }
        return items;
    }

    /**
     * A full-width light grey strip, one border dimension high, added after each section row.
     */
    private View createDivider() {
        TextView divider = new TextView(this);
        divider.setText("");

        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.border));
        divider.setLayoutParams(dividerParams);
        divider.setBackgroundColor(0xffd6d6d6);
        return divider;
    }

    /**
     * Width 0 with weight 1 lets the two columns of a section row share its width equally. Each
     * item gets a centred row with an icon chosen by type and blue text after it. Any type other
     * than "top" or "bot" falls back to complect_all.
     */
    private LinearLayout buildItemsLayout(List<ResultItem> items) {
        // Prepare layout
        LinearLayout column = new LinearLayout(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 1;
        column.setLayoutParams(layoutParams);
        column.setOrientation(LinearLayout.VERTICAL);
        // Rendering errors leave the column as built so far
        try {
            if (items.size() > 0)
            {
                int rowWidth = getResources().getDimensionPixelSize(R.dimen.search_auto_result_width);
                int textPadding = getResources().getDimensionPixelSize(R.dimen.vertical_margin);
                int rowPadding = getResources().getDimensionPixelSize(R.dimen.horizontal_margin);
                // Get text sizes
                int textSize = getResources().getDimensionPixelSize(R.dimen.default_font_size);
                // Get icon size
                int iconSize = getResources().getDimensionPixelSize(R.dimen.search_auto_result_complect_img_size);
                for (int i = 0; i < items.size(); i++) {
                    ResultItem item = items.get(i);
                    String type = item.type, text = item.text;
                    Drawable icon = null;
                    switch(type) {
                        case "top": icon = ContextCompat.getDrawable(this, R.drawable.complect_top); break;
                        case "bot": icon = ContextCompat.getDrawable(this, R.drawable.complect_bot); break;
                        default: icon = ContextCompat.getDrawable(this, R.drawable.complect_all); break;
                    }

                    // The full-width frame lets the fixed-width inner row be centred by
                    // Gravity.CENTER.
                    FrameLayout rowFrame = new FrameLayout(this);
                    layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                    rowFrame.setLayoutParams(layoutParams);
                    column.addView(rowFrame);

                    // Create wrapper
                    LinearLayout row = new LinearLayout(this);
                    rowFrame.addView(row);
                    row.setOrientation(LinearLayout.HORIZONTAL);

                    FrameLayout.LayoutParams rowParams = new FrameLayout.LayoutParams(rowWidth, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
                    row.setLayoutParams(rowParams);
                    row.setPadding(0, rowPadding, 0, rowPadding);

                    // Add icon
                    ImageView img = new ImageView(this);
                    LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(iconSize, iconSize);
                    imgParams.gravity = Gravity.CENTER_VERTICAL;
                    img.setLayoutParams(imgParams);
                    img.setScaleType(ImageView.ScaleType.FIT_END);
                    ImageHelper.setImage(img, icon);
                    row.addView(img);

                    // Add text
                    TextView txt = new TextView(this);
                    txt.setTextColor(0xff006fcd);
                    txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                    txt.setPadding(textPadding, 0, 0, 0);
                    txt.setText(text);
                    row.addView(txt);
                }
            }
        } catch (Exception e) {}
        return column;
    }

    /**
     * Clearing first keeps repeated searches from stacking. A null result shows the hint and hides
     * the wheel area. Otherwise each group is drawn only when its tyre or disk list has at least
     * one item, so a group with only one side filled still appears, with a blank column on the
     * other side.
     */
    private void showResult(SearchResult result) {
        resultLayout.removeAllViews();
        if (result == null) {
            hintLabel.setVisibility(View.VISIBLE);
            wheelWrapper.setVisibility(View.GONE);
            return;
        }
        hintLabel.setVisibility(View.GONE);
        wheelWrapper.setVisibility(View.VISIBLE);
        if (result.tyreSection.factorySet.size() > 0 || result.diskSection.factorySet.size() > 0) {
            resultLayout.addView(createSectionHeader(R.drawable.complect_zavod, R.string.zavod_complect));
            LinearLayout tyreColumn = buildItemsLayout(result.tyreSection.factorySet);
            LinearLayout diskColumn = buildItemsLayout(result.diskSection.factorySet);
            resultLayout.addView(createTwoColumnRow(tyreColumn, diskColumn));
            resultLayout.addView(createDivider());
        }

        if (result.tyreSection.replacementSet.size() > 0 || result.diskSection.replacementSet.size() > 0) {
            resultLayout.addView(createSectionHeader(R.drawable.complect_zamen, R.string.zamen_complect));
            LinearLayout tyreColumn = buildItemsLayout(result.tyreSection.replacementSet);
            LinearLayout diskColumn = buildItemsLayout(result.diskSection.replacementSet);
            resultLayout.addView(createTwoColumnRow(tyreColumn, diskColumn));
            resultLayout.addView(createDivider());
        }

        if (result.tyreSection.tuningSet.size() > 0 || result.diskSection.tuningSet.size() > 0) {
            resultLayout.addView(createSectionHeader(R.drawable.complect_tuning, R.string.tuning_complect));
            LinearLayout tyreColumn = buildItemsLayout(result.tyreSection.tuningSet);
            LinearLayout diskColumn = buildItemsLayout(result.diskSection.tuningSet);
            resultLayout.addView(createTwoColumnRow(tyreColumn, diskColumn));
            resultLayout.addView(createDivider());
        }
    }

    /**
     * Builds a fixed-height, full-width frame with an icon and a bold label centred in it. resId
     * is a drawable and textId is a string resource.
     */
    private View createSectionHeader(int resId, int textId) {
        int imgPadding = getResources().getDimensionPixelSize(R.dimen.search_auto_result_section_img_padding);
        int headerHeight = getResources().getDimensionPixelSize(R.dimen.search_auto_result_section_height);
        int textPadding = getResources().getDimensionPixelSize(R.dimen.vertical_margin);
        int rowPadding = getResources().getDimensionPixelSize(R.dimen.horizontal_margin);
        // Get text sizes
        int textSize = getResources().getDimensionPixelSize(R.dimen.h6_font_size);
        // Get icon size
        int iconSize = getResources().getDimensionPixelSize(R.dimen.search_auto_result_complect_img_size);
        // Create layouts
        FrameLayout header = new FrameLayout(this);
        header.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, headerHeight));
        // Create wrapper
        LinearLayout row = new LinearLayout(this);
        header.addView(row);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        row.setPadding(0, rowPadding, 0, rowPadding);
        // Add icon
        ImageView img = new ImageView(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(iconSize, iconSize);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        img.setLayoutParams(layoutParams);
        img.setScaleType(ImageView.ScaleType.FIT_END);
        img.setImageDrawable(ContextCompat.getDrawable(this, resId));
        img.setPadding(0, imgPadding, 0, 0);
        row.addView(img);
        // Add text
        TextView txt = new TextView(this);
        layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        txt.setLayoutParams(layoutParams);
        txt.setTextColor(0xff494848);
        txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        txt.setTypeface(Typeface.DEFAULT_BOLD);
        txt.setPadding(textPadding, 0, 0, 0);
        txt.setText(textId);
        row.addView(txt);
        return header;
    }

    /**
     * Returns null after a toast when no model is chosen. Otherwise it fills all six lists from
     * the podbor row whose _id is selectedId. If no row matches, the result stays empty and
     * additionalInfo keeps its old text, so showResult shows the section area with no groups. For
     * a match it also writes the info line: pcd "P", diametr "D E" and gaika "G" give "PCD: P; ",
     * then the diameter label, ": D ", the mm label, ";", a space and "G".
     */
    private SearchResult loadSearchResult() {
        if (selectedId.equals("") || selectedId.equals("0")) {
            Toast.makeText(SearchAutoActivity.this, R.string.before_start_select_brand_and_model, Toast.LENGTH_LONG).show();
            return null;
        }
        SearchResult result = new SearchResult();
        Cursor cursor = database.rawQuery("SELECT * FROM podbor WHERE _id = " + selectedId + " LIMIT 1", null);
        if (cursor.moveToFirst()) {
            result.tyreSection.factorySet = parseItems(cursor.getString(cursor.getColumnIndex("zavod_shini")));
            result.tyreSection.replacementSet = parseItems(cursor.getString(cursor.getColumnIndex("zamen_shini")));
            result.tyreSection.tuningSet = parseItems(cursor.getString(cursor.getColumnIndex("tuning_shini")));
            
            result.diskSection.factorySet = parseItems(cursor.getString(cursor.getColumnIndex("zavod_diskov")));
            result.diskSection.replacementSet = parseItems(cursor.getString(cursor.getColumnIndex("zamen_diskov")));
            result.diskSection.tuningSet = parseItems(cursor.getString(cursor.getColumnIndex("tuning_diski")));
            
            String addInfo = "", pcd = cursor.getString(cursor.getColumnIndex("pcd")).trim();
            // A pcd that is empty or exactly "??" adds nothing; the diameter below follows the
            // same rule.
            if (!pcd.equals("") && !pcd.equals("??")) addInfo = "PCD: " + pcd + "; ";
            String diameter = cursor.getString(cursor.getColumnIndex("diametr")).trim();
            if (!diameter.equals("") && !diameter.equals("??")) {
                // The string is non-empty and trimmed at this point, so the split has at least one
                // element, and only the text before the first space is shown.
                String[] diameterParts = diameter.split(" ");
                if (diameterParts.length > 0) addInfo = addInfo + getString(R.string.diameter) + ": " + diameterParts[0] + " " + getString(R.string.mm) + ";";
            }
            String gaika = cursor.getString(cursor.getColumnIndex("gaika")).trim();
            if (!gaika.equals("")) addInfo = addInfo + " " + gaika;
            additionalInfo.setText(addInfo);
        }
        cursor.close();
        return result;
    }

    /**
     * Sets the two columns side by side with a light grey vertical line, one border dimension
     * wide, between them. The bottom padding spaces the row from the divider that showResult adds
     * after it.
     */
    private View createTwoColumnRow(LinearLayout leftSet, LinearLayout rightSet) {
        LinearLayout row = new LinearLayout(this);
        row.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        row.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.header_horizontal_margin));

        TextView divider = new TextView(this);
        divider.setText("");

        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.border), LayoutParams.MATCH_PARENT);
        divider.setLayoutParams(dividerParams);
        divider.setBackgroundColor(0xffe1e1e1);

        row.addView(leftSet);
        row.addView(divider);
        row.addView(rightSet);

        return row;
    }

    /**
     * The database is opened before the first queries because queryBrands and queryModels read it
     * at once. Each query must run before its adapter is set up, since the adapter binds the
     * current cursor field. With selectedVendor still empty, the first model list only matches
     * rows whose vendor equals the empty string. A threshold of 1 starts filtering after one typed
     * character.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_auto);

        wheelWrapper = findViewById(R.id.wheelWrapper);
        hintLabel = findViewById(R.id.hintLabel);
        brandInput = findViewById(R.id.brandSelect);
        modelInput = findViewById(R.id.modelSelect);
        additionalInfo = findViewById(R.id.wheelsAddit);
        resultLayout = findViewById(R.id.result);

        DatabaseHelper mainDbHelper = new DatabaseHelper(this);
        database = mainDbHelper.getReadableDatabase();

        queryBrands(null);
        setupBrandAdapter();

        queryModels(null);
        setupModelAdapter();

        brandInput.setThreshold(1);
        modelInput.setThreshold(1);

        brandInput.setSelectAllOnFocus(true);
        modelInput.setSelectAllOnFocus(true);

        brandInput.setOnClickListener(this::onBrandClick);
        modelInput.setOnClickListener(this::onModelClick);
        brandInput.setOnItemClickListener(this::onBrandItemSelected);
        modelInput.setOnItemClickListener(this::onModelItemSelected);
        findViewById(R.id.menuBtn).setOnClickListener(this::onMenuClick);
        findViewById(R.id.seeBtn).setOnClickListener(this::onSeeClick);
        findViewById(R.id.clearBtn).setOnClickListener(this::onClearClick);
    }

    /**
     * Closes the latest brand and model cursors and then the database. Earlier cursors were
     * already closed when their adapters had changeCursor(null) called on them.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (brandCursor != null) brandCursor.close();
        if (modelCursor != null) modelCursor.close();
        database.close();
    }

    /**
     * Clears the field and reloads the unfiltered list so the dropdown shows every brand instead
     * of matches for the old text.
     */
    private void onBrandClick(View v) {
        brandInput.setText("");
        queryBrands(null);
        setupBrandAdapter();
        brandInput.showDropDown();
    }

    private void onModelClick(View v) {
        modelInput.setText("");
        queryModels(null);
        setupModelAdapter();
        modelInput.showDropDown();
    }

    /**
     * The selectedId parameter shadows the field, so the field is reached through this. Choosing a
     * brand drops any model choice and rebuilds the model list for the new vendor.
     */
    private void onBrandItemSelected(AdapterView<?> parent, View itemSelected, int selectedItemPosition, long selectedId) {
        Cursor item = (Cursor) brandAdapter.getItem(selectedItemPosition);
        selectedVendor = item.getString(item.getColumnIndex("vendor"));
        this.selectedId = "";
        queryModels(null);
        setupModelAdapter();
    }

    /**
     * getItem returns the adapter's cursor moved to the clicked row, so its _id column is read
     * from that row.
     */
    private void onModelItemSelected(AdapterView<?> parent, View itemSelected, int selectedItemPosition, long selectedId) {
        Cursor item = (Cursor) modelAdapter.getItem(selectedItemPosition);
        this.selectedId = item.getString(item.getColumnIndex("_id"));
    }

    private void onMenuClick(View v) {
        finish();
    }

    /**
     * A null result from a missing selection makes showResult show the hint again.
     */
    private void onSeeClick(View v) {
        SearchResult result = loadSearchResult();
        showResult(result);
    }

    /**
     * selectedVendor is emptied before queryModels runs, so the rebuilt model list no longer
     * belongs to the old brand.
     */
    private void onClearClick(View v) {
        additionalInfo.setText("");
        showResult(null);
        brandInput.setText("");
        modelInput.setText("");
        selectedVendor = "";
        selectedId = "";
        hintLabel.setVisibility(View.VISIBLE);
        wheelWrapper.setVisibility(View.GONE);
        queryModels(null);
        setupModelAdapter();
        queryBrands(null);
        setupBrandAdapter();
    }

    /**
     * Filter provider for typed brand text; running queryBrands replaces brandCursor with the
     * filtered cursor.
     */
    private Cursor filterBrands(CharSequence input) {
        return queryBrands(input.toString());
    }

    /**
     * Supplies the text written into the field when a brand suggestion is picked.
     */
    private static CharSequence brandText(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex("vendor"));
    }

    private static CharSequence modelText(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex("name"));
    }

    private Cursor filterModels(CharSequence input) {
        return queryModels(input.toString());
    }

    /**
     * changeCursor(null) detaches and closes the old adapter's cursor before a new adapter binds
     * the current brandCursor, so queryBrands must have run first.
     */
    private void setupBrandAdapter() {
        if (brandAdapter != null) brandAdapter.changeCursor(null);
        brandAdapter = new SimpleCursorAdapter(this, R.layout.spinner_text_view, brandCursor, new String[]{"vendor"}, new int[]{ R.id.textView }, 0);
        brandAdapter.setFilterQueryProvider(this::filterBrands);
        brandAdapter.setCursorToStringConverter(c -> brandText(c));
        brandInput.setAdapter(brandAdapter);
    }

    /**
     * Empty text becomes LIKE '%%' and matches every vendor. Text equal to the select_brand prompt
     * or to the current vendor is treated as empty, so the full list still shows when the field
     * holds it. GROUP BY vendor gives one row per vendor, in alphabetical order, each with one of
     * that vendor's _id values.
     */
    private Cursor queryBrands(String name) {
        String brand = name == null || name.equals(getString(R.string.select_brand)) || name.equals(selectedVendor) ? "" : name;
        brandCursor = new MergeCursor(new Cursor[] {
            emptyBrandCursor,
            database.rawQuery("SELECT _id, vendor FROM podbor WHERE vendor LIKE ? GROUP BY vendor ORDER BY vendor", new String[] { "%" + brand + "%" })
        });
        return brandCursor;
    }

    private void setupModelAdapter() {
        if (modelAdapter != null) modelAdapter.changeCursor(null);
        modelAdapter = new SimpleCursorAdapter(this, R.layout.spinner_text_view, modelCursor, new String[]{"name"}, new int[]{ R.id.textView }, 0);
        modelAdapter.setFilterQueryProvider(this::filterModels);
        modelAdapter.setCursorToStringConverter(c -> modelText(c));
        modelInput.setAdapter(modelAdapter);
    }

    /**
     * The inner query groups the vendor's rows by car, modification and both factory set columns,
     * keeping each group's year range and one _id. The outer query builds name from car,
     * modification and either the single year or "(min - max)", then filters on that same
     * expression with LIKE. For example, years 2010 to 2014 give "car mod (2010 - 2014)", and
     * equal years give just "car mod 2010". Groups that differ only in their factory sets appear
     * as separate entries.
     */
    private Cursor queryModels(String name) {
        String model = name == null || name.equals(getString(R.string.select_model)) ? "" : name;
        modelCursor = new MergeCursor(new Cursor[] {
            emptyModelCursor,
            database.rawQuery("SELECT _id, vendor, car, modification, min_year, max_year," +
                "(car || \" \" || modification || \" \" || CASE WHEN min_year = max_year THEN min_year ELSE (\"(\" || min_year || \" - \" || max_year || \")\") END) as name" +
                " FROM (" +
                    "SELECT _id, vendor, car, modification, MIN(year) AS min_year, MAX(year) AS max_year" +
                    " FROM podbor WHERE vendor = ?" +
                    " GROUP BY vendor, car, modification, zavod_shini, zavod_diskov" +
                ") WHERE (car || \" \" || modification || \" \" || CASE WHEN min_year = max_year THEN min_year ELSE (\"(\" || min_year || \" - \" || max_year || \")\") END) LIKE ?",
                new String[] { selectedVendor, "%" + model + "%" })
        });
        return modelCursor;
    }
}

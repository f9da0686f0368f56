/*
 * Builds each category screen with Robolectric over a freshly seeded database and drives it
 * through its views. Results are read from the database, the activities' data lists and the result
 * codes and intents they set. Screens that start one another are chained by hand: the intent one
 * screen started builds the next, and the next screen's result is fed back with receiveResult. The
 * list screens show categories as a RecyclerView of rows holding up to four icons, addressed by
 * row index and one of the SLOTS ids. Only one parent's children are shown expanded at a time,
 * which shifts later rows.
 */
package com.velrevio.checkbookwiz.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.velrevio.checkbookwiz.R;
import com.velrevio.checkbookwiz.TestDb;
import com.velrevio.checkbookwiz.entity.databaseentity.CheckBookSqliteOpenHelper;
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_CATEGORY;
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_SETTING;
import com.velrevio.checkbookwiz.ui.activity.setting.categories.AddCategoryActivity;
import com.velrevio.checkbookwiz.ui.activity.setting.categories.CategoriesActivity;
import com.velrevio.checkbookwiz.ui.activity.setting.categories.NoteActivity;
import com.velrevio.checkbookwiz.ui.activity.setting.categories.SelectCategoryActivity;
import com.velrevio.checkbookwiz.ui.activity.setting.categories.SelectParentCategoryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * The category list (tabs, expand, delete, select mode), the category editor with its parent,
 * note and icon, and the transaction category picker (single and split). Seed expense categories,
 * by name in rows of four: [Entertainment (10), Food (1), Health (9), Housing (6)], [Shopping (8),
 * Transportation (4)]; children Groceries (2) and Restaurants (3) of Food, Fuel (5) of
 * Transportation, Utilities (7) of Housing. Income: Bonus, Gifts, Interest, Salary.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CategoryScreensTest {
    /**
     * View ids of the four icon slots in a list row, indexed 0 to 3.
     */
    private static final int[] SLOTS = {R.id.llayout_categoryitem_1, R.id.llayout_categoryitem_2,
            R.id.llayout_categoryitem_3, R.id.llayout_categoryitem_4};

    private Application context;
    private CheckBookSqliteOpenHelper helper;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        helper = TestDb.fresh(context);
    }

    /**
     * Linear search over all categories by exact name; it returns null when none matches, which
     * the deletion test uses to show Food is gone.
     */
    private ZCB_CATEGORY category(String name) {
        for (ZCB_CATEGORY category : helper.queryZCB_CATEGORYList()) {
            if (name.equals(category.getZNAME())) {
                return category;
            }
        }
        return null;
    }

    /** The category icon at a row and slot (0..3) of the rows-of-four list. */
    private static View slot(RecyclerView rows, int row, int slot) {
        return Screens.row(rows, row).findViewById(SLOTS[slot]);
    }

    /**
     * Flattens the rows in order, so the names read row by row in slot order.
     */
    private static List<String> names(List<ArrayList<ZCB_CATEGORY>> rows) {
        List<String> names = new ArrayList<>();
        for (List<ZCB_CATEGORY> row : rows) {
            for (ZCB_CATEGORY category : row) {
                names.add(category.getZNAME());
            }
        }
        return names;
    }

    /**
     * Types the name, then clicks the title bar's right button to save; a rejected name leaves the
     * editor open with its error dialog.
     */
    private static void save(AddCategoryActivity editor, String name) {
        ((EditText) editor.findViewById(R.id.et_category_name)).setText(name);
        editor.findViewById(R.id.titleright_llayout).performClick();
    }

    /**
     * The message text of the editor's error dialog, compared against string resources.
     */
    private static String error(AddCategoryActivity editor) {
        return editor.getErrorDialog().getContentTv().getText().toString();
    }

    @Test
    public void deletingAParentAsksFirstKeepsItsChildrenAndMovesTheDefault() {
        ZCB_SETTING setting = helper.queryZCB_SETTING();
        // Food (1) is made the primary expense category so the test can see that default move when
        // Food is deleted.
        setting.setZREL_PRIMARYEXPENSECATEGORY(1);
        helper.updateZCB_SETTING(setting);
        CategoriesActivity list = Robolectric.buildActivity(CategoriesActivity.class, new Intent()).setup().get();
        RecyclerView rows = list.findViewById(R.id.rv_category_type);
        assertEquals(List.of("Entertainment", "Food", "Health", "Housing", "Shopping", "Transportation"), names(list.getDataList()));

        list.findViewById(R.id.tv_categories_income).performClick();
        assertEquals(List.of("Bonus", "Gifts", "Interest", "Salary"), names(list.getDataList()));
        // Switching to income and back restores the expense list before expanding.
        list.findViewById(R.id.tv_categories_expense).performClick();
        // Clicking Food (row 0, slot 1) expands it: Groceries and Restaurants appear right after
        // Food's row, ahead of Shopping and Transportation.
        slot(rows, 0, 1).performClick();
        assertEquals(List.of("Entertainment", "Food", "Health", "Housing", "Groceries", "Restaurants", "Shopping", "Transportation"),
                names(list.getDataList()));

        // The delete control in row 0 belonging to Food only opens a confirm dialog; until its
        // left button is pressed, Groceries still points at Food (1).
        Screens.row(rows, 0).findViewById(R.id.iv_categoryitem_delete2).performClick();
        assertTrue(list.getCustomDialog().isShowing());
        assertEquals(1, category("Groceries").getZREL_SUPERCATEGORY().intValue());
        list.getCustomDialog().getLeftTv().performClick();

        assertNull(category("Food"));
        for (String child : new String[]{"Groceries", "Restaurants"}) {
            // Food's children survive the delete with ZISCHILD still 1 but parent 0, and they stay
            // in the list.
            assertEquals(1, category(child).getZISCHILD().intValue());
            assertEquals(0, category(child).getZREL_SUPERCATEGORY().intValue());
        }
        assertTrue(names(list.getDataList()).containsAll(List.of("Groceries", "Restaurants")));
        // The primary expense default moves to Entertainment (10), which leads the sorted list.
        assertEquals(category("Entertainment").getZ_PK(), helper.queryZCB_SETTING().getZREL_PRIMARYEXPENSECATEGORY());
    }

    @Test
    public void selectModeExpandsAParentAndReturnsThePickedChild() {
        // activitytype 1 opens select mode, and the primary keys 2 and 11 preselect Groceries (2),
        // so Food's children fill row 1.
        Intent intent = new Intent().putExtra("activitytype", 1)
                .putExtra("ZREL_PRIMARYEXPENSECATEGORY", 2).putExtra("ZREL_PRIMARYINCOMECATEGORY", 11);
        CategoriesActivity list = Robolectric.buildActivity(CategoriesActivity.class, intent).setup().get();
        RecyclerView rows = list.findViewById(R.id.rv_category_type);
        assertEquals("Groceries", list.getDataList().get(1).get(0).getZNAME());

        // Row 2 slot 1 is Transportation, since Food's children take row 1. Clicking a parent only
        // expands it: Food collapses, Shopping and Transportation move up to row 1, and Fuel opens
        // row 2.
        slot(rows, 2, 1).performClick();
        assertFalse(list.isFinishing());
        assertEquals("Fuel", list.getDataList().get(2).get(0).getZNAME());
        slot(rows, 2, 0).performClick();
        // Picking the child Fuel finishes select mode with code 1002 and zpk 5.
        assertTrue(list.isFinishing());
        assertEquals(1002, shadowOf(list).getResultCode());
        assertEquals(5, shadowOf(list).getResultIntent().getIntExtra("zpk", 0));
    }

    @Test
    public void aNewCategoryNeedsAFreshNameAndTakesItsParentNoteAndIcon() {
        CategoriesActivity list = Robolectric.buildActivity(CategoriesActivity.class, new Intent()).setup().get();
        list.findViewById(R.id.titleright_llayout).performClick();
        Intent add = shadowOf(list).getNextStartedActivity();
        AddCategoryActivity editor = Robolectric.buildActivity(AddCategoryActivity.class, add).setup().get();

        // A name of only spaces counts as empty, so the name is trimmed before it is checked.
        save(editor, "   ");
        assertFalse(editor.isFinishing());
        assertEquals(context.getString(R.string.Namecannotbeempty), error(editor));
        // An existing name is rejected as a duplicate, and the editor stays open.
        save(editor, "Food");
        assertFalse(editor.isFinishing());
        assertEquals(context.getString(R.string.Youhaveaddedthesamenamebeforepleasetrytosetadifferentone), error(editor));

        editor.findViewById(R.id.llayout_addcategory_parent).performClick();
        Intent pickParent = shadowOf(editor).getNextStartedActivity();
        SelectParentCategoryActivity parents = Robolectric.buildActivity(SelectParentCategoryActivity.class, pickParent).setup().get();
        GridView grid = parents.findViewById(R.id.gv_selectcategory);
        // Parent grid position 4 is Shopping, in the same order as the list (Entertainment 0
        // through Shopping 4); the picker answers with code 1003 and the name.
        grid.performItemClick(null, 4, 0);
        assertEquals(1003, shadowOf(parents).getResultCode());
        assertEquals("Shopping", shadowOf(parents).getResultIntent().getStringExtra("name"));
        // receiveResult hands the picker's result to the editor as onActivityResult, keyed by the
        // intent that started the picker.
        shadowOf(editor).receiveResult(pickParent, 1003, shadowOf(parents).getResultIntent());
        assertEquals("Shopping", ((TextView) editor.findViewById(R.id.tv_category_parent)).getText().toString());

        editor.findViewById(R.id.llayout_addcategory_note).performClick();
        Intent writeNote = shadowOf(editor).getNextStartedActivity();
        NoteActivity note = Robolectric.buildActivity(NoteActivity.class, writeNote).setup().get();
        ((EditText) note.findViewById(R.id.et_feedback)).setText("leash and food");
        // The note screen returns through its left title button with code 1002, carrying the typed
        // text.
        note.findViewById(R.id.titleleft_llayout).performClick();
        assertEquals(1002, shadowOf(note).getResultCode());
        shadowOf(editor).receiveResult(writeNote, 1002, shadowOf(note).getResultIntent());

        editor.findViewById(R.id.llayout_category_icon).performClick();
        // The main looper is advanced 300 ms after the icon click before the icon panel is checked
        // for visibility.
        ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.clayout_category_icon).getVisibility());
        ViewPager2 pages = editor.findViewById(R.id.vp_addcategory_icon);
        // The pager's first page is a RecyclerView whose first item is the icon GridView; position
        // 2 picks the third name in categoryIconNameArray.
        GridView icons = (GridView) Screens.row((RecyclerView) pages.getChildAt(0), 0);
        icons.performItemClick(null, 2, 0);
        editor.findViewById(R.id.iv_addcategory_done).performClick();

        save(editor, "Pets");
        assertTrue(editor.isFinishing());
        ZCB_CATEGORY pets = category("Pets");
        assertEquals(0, pets.getZCATEGORYTYPE().intValue());
        assertEquals(0, pets.getZISCHILD().intValue());
        // The saved Pets row is an expense (type 0), top level, under Shopping (8), with the note
        // and the third icon name.
        assertEquals(8, pets.getZREL_SUPERCATEGORY().intValue());
        assertEquals("leash and food", pets.getZNOTE());
        assertEquals(context.getResources().getStringArray(R.array.categoryIconNameArray)[2], pets.getZICON());
    }

    @Test
    public void editingKeepsItsOwnNameAndPickingTheSameParentAgainMakesItTopLevel() {
        CategoriesActivity list = Robolectric.buildActivity(CategoriesActivity.class, new Intent()).setup().get();
        RecyclerView rows = list.findViewById(R.id.rv_category_type);
        slot(rows, 0, 1).performClick();
        // With Food expanded, Restaurants sits at row 1 slot 1; a long click opens it in the
        // editor with its name and parent filled in.
        slot(rows, 1, 1).performLongClick();
        Intent edit = shadowOf(list).getNextStartedActivity();
        AddCategoryActivity editor = Robolectric.buildActivity(AddCategoryActivity.class, edit).setup().get();
        assertEquals("Restaurants", ((EditText) editor.findViewById(R.id.et_category_name)).getText().toString());
        assertEquals("Food", ((TextView) editor.findViewById(R.id.tv_category_parent)).getText().toString());

        editor.findViewById(R.id.llayout_addcategory_parent).performClick();
        Intent pickParent = shadowOf(editor).getNextStartedActivity();
        SelectParentCategoryActivity parents = Robolectric.buildActivity(SelectParentCategoryActivity.class, pickParent).setup().get();
        ((GridView) parents.findViewById(R.id.gv_selectcategory)).performItemClick(null, 1, 0);
        // Picking Food again, the current parent, answers zpk 0 instead of Food's key.
        assertEquals(0, shadowOf(parents).getResultIntent().getIntExtra("zpk", -1));
        shadowOf(editor).receiveResult(pickParent, 1003, shadowOf(parents).getResultIntent());

        // Saving under its own name passes the duplicate check. The row keeps Z_PK 3 and ends with
        // ZISCHILD 1 and parent 0, the same state a deletion leaves children in.
        save(editor, "Restaurants");
        assertTrue(editor.isFinishing());
        ZCB_CATEGORY restaurants = category("Restaurants");
        assertEquals(3, restaurants.getZ_PK());
        assertEquals(1, restaurants.getZISCHILD().intValue());
        assertEquals(0, restaurants.getZREL_SUPERCATEGORY().intValue());
    }

    @Test
    public void theTransactionPickerReturnsOneCategory() {
        // zpk 5 preselects Fuel, so Transportation starts expanded and Fuel opens row 2.
        Intent intent = new Intent().putExtra("categoryType", 0).putExtra("zpk", 5);
        SelectCategoryActivity picker = Robolectric.buildActivity(SelectCategoryActivity.class, intent).setup().get();
        RecyclerView rows = picker.findViewById(R.id.rv_category_type);
        assertEquals("Fuel", picker.getDataList().get(2).get(0).getZNAME());

        // Clicking Food only expands it and keeps the picker open. Restaurants then sits at row 1
        // slot 1 and returns code 1005 with zpk 3.
        slot(rows, 0, 1).performClick();
        assertFalse(picker.isFinishing());
        slot(rows, 1, 1).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(1005, shadowOf(picker).getResultCode());
        assertEquals(3, shadowOf(picker).getResultIntent().getIntExtra("zpk", 0));
    }

    @Test
    public void theSplitPickerReturnsEachCategoryWithItsAmount() {
        // splitFlag shows the flat split list, whose positions match getSplitDataList, so rows are
        // found by the index of each name.
        Intent intent = new Intent().putExtra("categoryType", 0).putExtra("splitFlag", true).putExtra("moneyUnit", "$");
        SelectCategoryActivity picker = Robolectric.buildActivity(SelectCategoryActivity.class, intent).setup().get();
        RecyclerView rows = picker.findViewById(R.id.rv_category_split);
        assertEquals(View.VISIBLE, rows.getVisibility());
        List<String> names = new ArrayList<>();
        picker.getSplitDataList().forEach(c -> names.add(c.getZNAME()));
        int groceries = names.indexOf("Groceries");
        int fuel = names.indexOf("Fuel");

        View row = Screens.row(rows, groceries);
        // Tapping a row selects it before its amount field is filled; the left title button then
        // returns only the selected rows.
        row.performClick();
        ((EditText) row.findViewById(R.id.et_categoryitem_amount)).setText("12.50");
        row = Screens.row(rows, fuel);
        row.performClick();
        ((EditText) row.findViewById(R.id.et_categoryitem_amount)).setText("7.50");
        picker.findViewById(R.id.titleleft_llayout).performClick();

        assertEquals(1005, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertTrue(result.getBooleanExtra("splitFlag", false));
        ArrayList<ZCB_CATEGORY> split = result.getParcelableArrayListExtra("splitData");
        // Only the two selected categories come back, Groceries then Fuel, each with its typed
        // text parsed to an amount: 12.50 gives 12.5 and 7.50 gives 7.5.
        assertEquals(2, split.size());
        assertEquals("Groceries", split.get(0).getZNAME());
        assertEquals(12.5, split.get(0).getSplitAmount(), 1e-9);
        assertEquals("Fuel", split.get(1).getZNAME());
        assertEquals(7.5, split.get(1).getSplitAmount(), 1e-9);
    }
}

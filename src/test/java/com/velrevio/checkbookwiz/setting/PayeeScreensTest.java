/*
 * Exercises the payee list and editor under Robolectric on a fresh database seeded with Grocer,
 * Bakery and Garage. Tests open PayeeActivity through payees() with an adapterType extra, 3 for
 * managing and 2 for picking, then build AddPayeeActivity from the Intents the list records, using
 * editor(). save() types a name and presses the title's right button, which either shows the
 * editor's error dialog or finishes it. names() and zpk() read the stored payees back to check
 * what each screen wrote.
 */
package com.velrevio.checkbookwiz.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.velrevio.checkbookwiz.R;
import com.velrevio.checkbookwiz.TestDb;
import com.velrevio.checkbookwiz.entity.databaseentity.CheckBookSqliteOpenHelper;
import com.velrevio.checkbookwiz.entity.databaseentity.ZCB_PAYEE;
import com.velrevio.checkbookwiz.ui.activity.setting.payee.AddPayeeActivity;
import com.velrevio.checkbookwiz.ui.activity.setting.payee.PayeeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The payee list (manage and pick modes, search, delete) and the payee editor. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PayeeScreensTest {
    private Application context;
    private CheckBookSqliteOpenHelper helper;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        helper = TestDb.fresh(context);
        // Seeded in every test so lists and indexes start from the same three names; their Z_PK
        // values come from the insert and are found later through zpk().
        for (String name : new String[]{"Grocer", "Bakery", "Garage"}) {
            ZCB_PAYEE payee = new ZCB_PAYEE();
            payee.setZNAME(name);
            helper.insertZCB_PAYEE(payee);
        }
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        // Reads straight from the database each time, so it shows the state after the last save or
        // delete.
        for (ZCB_PAYEE payee : helper.queryZCB_PAYEEList()) {
            names.add(payee.getZNAME());
        }
        return names;
    }

    private int zpk(String name) {
        for (ZCB_PAYEE payee : helper.queryZCB_PAYEEList()) {
            if (name.equals(payee.getZNAME())) {
                return payee.getZ_PK();
            }
        }
        // A missing name fails the test here instead of returning a default key.
        throw new AssertionError(name);
    }

    private static PayeeActivity payees(int adapterType, int zpk) {
        // Both extras are always set; the tests pass 0 for zpk where no payee applies.
        Intent intent = new Intent().putExtra("adapterType", adapterType).putExtra("zpk", zpk);
        return Robolectric.buildActivity(PayeeActivity.class, intent).setup().get();
    }

    private static AddPayeeActivity editor(Intent intent) {
        return Robolectric.buildActivity(AddPayeeActivity.class, intent).setup().get();
    }

    private static void save(AddPayeeActivity editor, String name) {
        EditText field = editor.findViewById(R.id.et_payee_name);
        // setText replaces whatever the field held, so save can be called again on the same editor
        // after a refusal.
        field.setText(name);
        editor.findViewById(R.id.titleright_llayout).performClick();
    }

    @Test
    public void anEmptyOrDuplicateNameIsRefusedAndANewOneIsAdded() {
        PayeeActivity list = payees(3, 0);
        // The title's right button asks for the editor for a new payee; its Intent is kept so the
        // result can be handed back to the list.
        list.findViewById(R.id.titleright_llayout).performClick();
        Intent add = shadowOf(list).getNextStartedActivity();
        AddPayeeActivity editor = editor(add);

        // An empty name is refused: the editor stays open and shows the empty-name message.
        save(editor, "");
        assertFalse(editor.isFinishing());
        assertEquals(context.getString(R.string.Namecannotbeempty), editor.getErrorDialog().getContentTv().getText().toString());
        // Bakery already exists, so the same editor is refused again, this time with the
        // duplicate-name message.
        save(editor, "Bakery");
        assertFalse(editor.isFinishing());
        assertEquals(context.getString(R.string.Youhaveaddedthesamenamebeforepleasetrytosetadifferentone),
                editor.getErrorDialog().getContentTv().getText().toString());
        ((TextView) editor.findViewById(R.id.tv_payee_note)).setText("weekly");
        // A new name is accepted, and the note typed before saving is stored with it.
        save(editor, "Landlord");
        assertTrue(editor.isFinishing());
        assertEquals(1002, shadowOf(editor).getResultCode());
        assertEquals("weekly", helper.queryZCB_PAYEE("Z_PK=?", new String[]{String.valueOf(zpk("Landlord"))}).getZNOTE());

        // Returning 1002 to the list makes it reload, so the adapter shows all four stored payees.
        shadowOf(list).receiveResult(add, 1002, null);
        RecyclerView rows = list.findViewById(R.id.rv_payee);
        assertEquals(names().size(), rows.getAdapter().getItemCount());
    }

    @Test
    public void editingRefusesAnotherPayeesNameAndRenames() {
        int bakery = zpk("Bakery");
        PayeeActivity list = payees(3, 0);
        // The row is found by Z_PK in the list's own order, which need not match the order of
        // insertion.
        int row = list.getZcbPayeeList().indexOf(list.getZcbPayeeList().stream().filter(p -> p.getZ_PK() == bakery).findFirst().get());
        Screens.row(list.findViewById(R.id.rv_payee), row).performClick();
        Intent edit = shadowOf(list).getNextStartedActivity();
        AddPayeeActivity editor = editor(edit);
        // An editor opened from a row starts with that payee's current name.
        assertEquals("Bakery", ((EditText) editor.findViewById(R.id.et_payee_name)).getText().toString());

        // Garage belongs to another payee, so the rename is refused and the editor stays open.
        save(editor, "Garage");
        assertFalse(editor.isFinishing());
        // A new name renames the same record rather than adding one, so Bakery is gone afterwards.
        save(editor, "Bakery & Cafe");
        assertTrue(editor.isFinishing());
        assertTrue(names().contains("Bakery & Cafe"));
        assertFalse(names().contains("Bakery"));
    }

    @Test
    public void deletingAsksFirstThenRemovesThePayee() {
        PayeeActivity list = payees(3, 0);
        int row = list.getPayeeNameList().indexOf("Garage");
        Screens.row(list.findViewById(R.id.rv_payee), row).findViewById(R.id.iv_payee_delete).performClick();
        // The delete icon only opens the confirm dialog; the payee is still stored until a button
        // is chosen.
        assertTrue(list.getCustomDialog().isShowing());
        assertTrue(names().contains("Garage"));

        // In this dialog the left button confirms, removing the payee from both the database and
        // the list the screen shows.
        list.getCustomDialog().getLeftTv().performClick();
        assertFalse(names().contains("Garage"));
        assertFalse(list.getPayeeNameList().contains("Garage"));
    }

    @Test
    public void theIndexAndSearchNarrowTheListAndPickModeReturnsThePayee() {
        PayeeActivity list = payees(2, zpk("Grocer"));
        // Each initial appears once, in sorted order; Garage and Grocer share the one G.
        assertEquals(List.of("B", "G", "U"), list.getIndexArrayList());
        SearchView search = list.findViewById(R.id.sv_payee_search);
        // Filtering runs on the text change without a submit and ignores case: "ga" matches the
        // capital "Ga" of Garage, and neither Grocer nor Bakery contains it.
        search.setQuery("ga", false);
        assertEquals(List.of("Garage"), list.getPayeeNameList());

        // In pick mode the row's item view returns the payee instead of opening the editor.
        Screens.row(list.findViewById(R.id.rv_payee), 0).findViewById(R.id.sv_set_exchangerate_item).performClick();
        assertTrue(list.isFinishing());
        assertEquals(1002, shadowOf(list).getResultCode());
        // The result carries the key of the tapped row, not the Grocer key the screen was opened
        // with.
        assertEquals(zpk("Garage"), shadowOf(list).getResultIntent().getIntExtra("zpk", 0));
    }
}

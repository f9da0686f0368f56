/*
 * Robolectric tests drive the export filter screen through the CSV, HTML and PDF formats and check
 * the attachment each one hands to the mail chooser. setUp leaves one account with an amount of
 * 100 and one entry of 30, so every report is expected to show a total balance of $70.00. export
 * picks a format and taps Next. mailed unwraps the chooser to find the file that was attached. An
 * export-chance counter in shared preferences decides whether a CSV export goes ahead or the user
 * is sent to the subscribe screen.
 */
package com.velrevio.checkbookwiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import com.velrevio.checkbookwiz.ui.activity.setting.SubscribeActivity;
import com.velrevio.checkbookwiz.ui.activity.setting.export.ExportFilterActivity;
import com.velrevio.checkbookwiz.ui.activity.setting.export.HtmlPreViewActivity;
import com.velrevio.checkbookwiz.ui.activity.setting.export.PreViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/** Each export format from ExportFilterActivity, and the export-chance rule. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ExportScreensTest {
    /**
     * Attachments are looked up here by the last path segment of the stream URI, so they must be
     * written straight into files/ and not into a subfolder.
     */
    private static final String FILES = TestDb.APP_DIR + "/files/";
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestDb.fresh(app);
        int account = TestDb.account("Checking", "USD--US Dollar--$", 100.0);
        // The entry is dated one second before now, so it already lies in the past when the report
        // is built.
        TestDb.entry(0, account, 30.0, 1, System.currentTimeMillis() - 1000, 2, 1);
    }

    /** Picks the format on the filter screen (the Accounts Report is the one chosen) and taps Next. */
    private ActivityController<ExportFilterActivity> export(int format) {
        ActivityController<ExportFilterActivity> filter = Robolectric.buildActivity(ExportFilterActivity.class).setup();
        // Every test relies on the Accounts Report being the default option, so the $70.00 total
        // comes from the same report in each format.
        assertEquals(app.getString(R.string.AccountsReport), ((TextView) filter.get().findViewById(R.id.tv_filter_option)).getText().toString());
        filter.get().findViewById(format).performClick();
        filter.get().findViewById(R.id.titleright_llayout).performClick();
        return filter;
    }

    /** The attachment of the mail chooser the screen started, as a file under files/. */
    private static File mailed(Activity screen) {
        // getNextStartedActivity removes the intent it returns. The chooser carries the real
        // ACTION_SEND intent inside EXTRA_INTENT.
        Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        return new File(FILES, uri.getLastPathSegment());
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private int chances() {
        // This returns 5 when the key was never written.
        return app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).getInt("Reward_ExportChances", 5);
    }

    @Test
    public void csvIsMailedAndUsesAChance() throws Exception {
        // more than 5 left, so the used chance is not followed by the rewarded video the app plays below that
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putInt("Reward_ExportChances", 7).commit();
        ActivityController<ExportFilterActivity> filter = export(R.id.rb_filter_csv);
        // peekNextStartedActivity leaves the intent in the queue, so mailed can still take it. The
        // same intent is kept to send back as the chooser's result below.
        Intent chooser = shadowOf(filter.get()).peekNextStartedActivity();
        File csv = mailed(filter.get());
        assertTrue(csv.getName().endsWith(".csv"));
        assertTrue(read(csv).contains("Total Balance: $70.00"));

        // The screen is paused and stopped to stand for leaving to the mail app before the result
        // arrives. A successful return then takes 7 down to 6.
        filter.pause().stop();
        shadowOf(filter.get()).receiveResult(chooser, Activity.RESULT_OK, null);
        assertEquals(6, chances());
    }

    @Test
    public void htmlIsPreviewedThenMailed() throws Exception {
        ExportFilterActivity filter = export(R.id.rb_filter_html).get();
        Intent preview = shadowOf(filter).getNextStartedActivity();
        assertEquals(HtmlPreViewActivity.class.getName(), preview.getComponent().getClassName());
        // the page goes by its file, not in the intent, whose size the binder limits
        assertNull(preview.getStringExtra("htmlString"));

        HtmlPreViewActivity screen = Robolectric.buildActivity(HtmlPreViewActivity.class, preview).setup().get();
        // The WebView shadow records the data of the last loadDataWithBaseURL call, which is the
        // page the user actually sees.
        String shown = shadowOf((WebView) screen.findViewById(R.id.wv_html)).getLastLoadDataWithBaseURL().data;
        assertTrue(shown.contains("Total Balance: $70.00"));
        screen.findViewById(R.id.titleright_tv).performClick();
        File html = mailed(screen);
        assertEquals(preview.getStringExtra("htmlName") + ".html", html.getName());
        // The mailed file must hold exactly the previewed page, byte for byte as UTF-8.
        assertEquals(shown, read(html));
    }

    /**
     * ShadowPdfDocument collects the text written to each PDF page in writtenPages, so the report
     * content can be checked without rendering. LEGACY graphics mode is set alongside it.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    @Config(shadows = ShadowPdfDocument.class)
    public void pdfIsPreviewedThenMailed() throws Exception {
        ExportFilterActivity filter = export(R.id.rb_filter_pdf).get();
        Intent preview = shadowOf(filter).getNextStartedActivity();
        assertEquals(PreViewActivity.class.getName(), preview.getComponent().getClassName());
        List<String> firstPage = ShadowPdfDocument.writtenPages.get(0);
        assertTrue(firstPage.contains("Total Balance: $70.00"));

        PreViewActivity screen = Robolectric.buildActivity(PreViewActivity.class, preview).setup().get();
        screen.findViewById(R.id.titleright1_iv).performClick();
        File pdf = mailed(screen);
        assertEquals(preview.getStringExtra("pdfName") + ".pdf", pdf.getName());
        // Only the file's existence is checked here, because its text was already checked through
        // the shadow.
        assertTrue(pdf.exists());
    }

    @Test
    public void withNoChancesLeftCsvIsRefusedForTheSubscribeScreen() {
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putInt("Reward_ExportChances", 0).commit();
        ExportFilterActivity filter = export(R.id.rb_filter_csv).get();
        Intent next = shadowOf(filter).getNextStartedActivity();
        assertEquals(SubscribeActivity.class.getName(), next.getComponent().getClassName());
        // The extra tells the subscribe screen which reward counter ran out.
        assertEquals("Reward_ExportChances", next.getStringExtra("reWardName"));
        File[] written = new File(FILES).listFiles((dir, name) -> name.endsWith(".csv"));
        // listFiles returns null when files/ does not exist, and that case also counts as no CSV
        // written.
        assertFalse(written != null && written.length > 0);
    }
}

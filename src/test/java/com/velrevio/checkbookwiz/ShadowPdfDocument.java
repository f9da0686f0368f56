/*
 * Replaces the native half of PdfDocument so PDF export can run under Robolectric, while
 * PdfDocument's own Java code still runs. The native create and start-page calls return handle 1
 * and the rest do nothing. finishPage captures, per page, the text drawn on the page's canvas and
 * keeps the real document's page list in step. Writing the document publishes the captured pages
 * and the target stream to the static fields, which tests read after the code under test calls
 * writeTo. The statics hold only the last document written and are never cleared in this class.
 */
package com.velrevio.checkbookwiz;

import android.graphics.pdf.PdfDocument;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Robolectric carries no native PDF writer (PdfDocument's natives), so under test a document
 * records, per finished page, the text drawn on the page's canvas (legacy graphics), and which
 * stream it was written to. PdfDocument's own Java code runs as it is.
 */
@Implements(PdfDocument.class)
public class ShadowPdfDocument {
    /** Text drawn on each finished page of the last document written. */
    public static List<List<String>> writtenPages;
    /** The stream the last document was written to. */
    public static OutputStream writtenTo;

    /**
     * The real PdfDocument, needed to update its private page list and open page as the real
     * finishPage would.
     */
    @RealObject
    private PdfDocument realDocument;
    /**
     * One text list per finished page of this document, in finishing order.
     */
    private final List<List<String>> pages = new ArrayList<>();

    @Implementation
    protected long nativeCreateDocument() {
        // The handle is only passed back into other shadowed natives here, and they ignore it.
        return 1;
    }

    @Implementation
    protected static long nativeStartPage(long document, int width, int height, int left, int top, int right, int bottom) {
        return 1;
    }

    @Implementation
    public void finishPage(PdfDocument.Page page) {
        // The page's canvas is shadowed by the legacy canvas, which records drawText calls; this
        // needs the legacy graphics mode.
        ShadowLegacyCanvas canvas = Shadow.extract(page.getCanvas());
        List<String> text = new ArrayList<>();
        // Keeps draw order, so each page's text reads in the order it was drawn.
        for (int i = 0; i < canvas.getTextHistoryCount(); i++) {
            text.add(canvas.getDrawnTextEvent(i).text);
        }
        pages.add(text);
        // what the real finishPage does, but the page's canvas has no native side to release
        List<PdfDocument.PageInfo> finished = ReflectionHelpers.getField(realDocument, "mPages");
        finished.add(page.getInfo());
        // No page is open afterwards, as the next startPage expects.
        ReflectionHelpers.setField(realDocument, "mCurrentPage", null);
    }

    @Implementation
    protected void nativeWriteTo(long document, OutputStream out, byte[] chunk) {
        // The list itself goes into the static field, not a copy.
        writtenPages = pages;
        writtenTo = out;
    }

    @Implementation
    protected void nativeFinishPage(long document) {
    }

    @Implementation
    protected void nativeClose(long document) {
    }
}

/*
 * The print framework calls onLayout, then onWrite. onLayout reports one document named after the
 * file, with no page count, and returns true so that the framework writes again after each change
 * of attributes. onWrite copies the file's bytes into the destination unchanged. The requested
 * page ranges are ignored.
 */
package com.velrevio.checkbookwiz.utils;

import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Prints a finished PDF file as it is.
 */
public class MyPrintPdfAdapter extends PrintDocumentAdapter {
    private final String filePath;

    public MyPrintPdfAdapter(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal,
                         LayoutResultCallback callback, Bundle extras) {
        if (cancellationSignal.isCanceled()) {
            callback.onLayoutCancelled();
            return;
        }
        // The file name becomes the document name in the print job.
        PrintDocumentInfo info = new PrintDocumentInfo.Builder(new File(filePath).getName())
                .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                .build();
        callback.onLayoutFinished(info, true);
    }

    @Override
    public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancellationSignal,
                        WriteResultCallback callback) {
        try (InputStream input = new FileInputStream(filePath);
             OutputStream output = new FileOutputStream(destination.getFileDescriptor())) {
            byte[] buf = new byte[8192];
            int len;
            // read returns -1 at the end of the file, which ends the copy.
            while ((len = input.read(buf)) > 0) {
                output.write(buf, 0, len);
            }
            // ALL_PAGES is reported because the whole file is written, whatever pages were asked
            // for.
            callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
        } catch (IOException e) {
            // A missing file or a failed write ends the job with the exception's message.
            callback.onWriteFailed(e.getMessage());
        }
    }
}

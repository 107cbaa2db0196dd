/*
 * Turns a WebView's content into a PDF file by driving its PrintDocumentAdapter directly, with no
 * print dialog. exportWebViewToPdf makes the adapter calls in the print framework's order:
 * onStart, onLayout, then from the layout callback opening the file and calling onWrite, and on
 * every outcome after onStart, onFinish. The result reaches the caller only through the callback,
 * after layout and writing are done.
 */
package com.apps.ips.teachernotes3;

import android.content.Context;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.webkit.WebView;

import java.io.File;
import java.io.IOException;

/**
 * Writes what a WebView shows as a PDF file through the WebView's print adapter, so page breaks
 * in its HTML start new pages.
 */
public class PdfExporter
{
    public interface PdfExportCallback
    {
        void onSuccess(String reason);

        void onFailure();
    }

    /**
     * Writes the PDF to new File(directory, path), making its folders, on A4 pages turned to
     * landscape when landscape is true. The callback gets the file's path, or onFailure when the
     * file cannot be written.
     */
    public static void exportWebViewToPdf(Context context, WebView webView, File directory, String path, boolean landscape, PdfExportCallback callback)
    {
        final File file = new File(directory, path);
        // The path may hold folders, such as "PDF/Math, 7B_All_Student_Notes.pdf", so the parent
        // chain is made before the file is opened.
        file.getParentFile().mkdirs();
        final PrintDocumentAdapter adapter = webView.createPrintDocumentAdapter(file.getName());
        // Without an adapter nothing can be written, so the caller hears of failure at once and no
        // file is opened.
        if (adapter == null)
        {
            callback.onFailure();
            return;
        }

        PrintAttributes.MediaSize mediaSize = PrintAttributes.MediaSize.ISO_A4;
        // 600 dpi in both directions and no minimum margins; landscape only swaps A4's width and
        // height.
        PrintAttributes attributes = new PrintAttributes.Builder()
                .setMediaSize(landscape ? mediaSize.asLandscape() : mediaSize.asPortrait())
                .setResolution(new PrintAttributes.Resolution("pdf", "pdf", 600, 600))
                .setMinMargins(PrintAttributes.Margins.NO_MARGINS)
                .build();

        adapter.onStart();
        // The previous attributes are null because this is the first layout; no cancellation
        // signal is given and the metadata Bundle is empty.
        adapter.onLayout(null, attributes, null, new PrintDocumentAdapter.LayoutResultCallback()
        {
            @Override
            public void onLayoutFinished(PrintDocumentInfo info, boolean changed)
            {
                final ParcelFileDescriptor descriptor;
                try
                {
                    // The file is opened only after layout succeeds; CREATE with TRUNCATE means an
                    // existing file at this path is written over from the start.
                    descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_CREATE
                            | ParcelFileDescriptor.MODE_TRUNCATE | ParcelFileDescriptor.MODE_READ_WRITE);
                } catch (IOException e)
                {
                    // onFinish still runs on this early exit, so the adapter's start is matched by
                    // a finish.
                    adapter.onFinish();
                    callback.onFailure();
                    return;
                }
                // ALL_PAGES asks for every page the layout produced.
                adapter.onWrite(new PageRange[]{PageRange.ALL_PAGES}, descriptor, new CancellationSignal(), new PrintDocumentAdapter.WriteResultCallback()
                {
                    @Override
                    public void onWriteFinished(PageRange[] pages)
                    {
                        // Adapter and descriptor are released before the caller is told, so the
                        // file is closed when its path is handed over.
                        finish(adapter, descriptor);
                        callback.onSuccess(file.getPath());
                    }

                    @Override
                    public void onWriteFailed(CharSequence error)
                    {
                        finish(adapter, descriptor);
                        callback.onFailure();
                    }
                });
            }

            @Override
            public void onLayoutFailed(CharSequence error)
            {
                adapter.onFinish();
                callback.onFailure();
            }
        }, new Bundle());
    }

    /**
     * Ends the adapter's run and closes the file; a close error is dropped, so the callback that
     * follows still runs.
     */
    private static void finish(PrintDocumentAdapter adapter, ParcelFileDescriptor descriptor)
    {
        adapter.onFinish();
        try
        {
            descriptor.close();
        } catch (IOException ignored)
        {
        }
    }
}

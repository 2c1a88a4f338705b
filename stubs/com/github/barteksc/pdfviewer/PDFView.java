/*
 * Stand-in for com.github.barteksc.pdfviewer.PDFView (com.github.barteksc:android-pdf-viewer), a
 * PDF renderer, which no registry serves. It is a plain layout: fromFile(file).load() keeps the
 * file it was given to show, and draws no pages.
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import java.io.File;

public class PDFView extends RelativeLayout {

    private File file;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    /**
     * The library's configurator also chains options such as defaultPage and onLoad before load.
     */
    public class Configurator {

        private final File file;

        private Configurator(File file) {
            this.file = file;
        }

        public void load() {
            PDFView.this.file = file;
        }
    }
}

// The caller's part of a form render (render-form and the form tests): a form file whose content
// ids all take one text; an image content id names a file under Image/ beside the form.
package examples;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.labelprinter.ResourceProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FormFileSource implements ResourceProvider {
    private final File form;
    private final String text;

    public FormFileSource(File form, String text) {
        this.form = form;
        this.text = text;
    }

    public Bitmap getBitmap(String contentId, int page) {
        // decodeStream, since decodeFile needs JDK internals that Robolectric cannot open on Java 17.
        try (InputStream in = new FileInputStream(new File(new File(form.getParentFile(), "Image"), contentId))) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            System.out.println("render-form: " + e);
            return null;
        }
    }

    public String getString(String contentId, int page) {
        return text;
    }

    public int getNumberOfPages() {
        return 1;
    }

    public InputStream getFormDataForPage(int page) {
        try {
            return new FileInputStream(form);
        } catch (IOException e) {
            System.out.println("render-form: " + e);
            return null;
        }
    }

    public void startOfPrint() {
    }

    public void startPage() {
    }

    public void endPage() {
    }

    public void endOfPrint() {
    }
}

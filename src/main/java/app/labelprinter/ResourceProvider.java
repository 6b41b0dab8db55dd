/*
 * Supplies a print job's content: page count, per-page form data, and named bitmaps and strings,
 * with start and end callbacks for the job and for each page.
 */
package app.labelprinter;

import android.graphics.Bitmap;

import java.io.InputStream;

public interface ResourceProvider {
	Bitmap getBitmap(String contentName, int page);

	String getString(String contentName, int page);

	int getNumberOfPages();

	void startOfPrint();

	InputStream getFormDataForPage(int page);

	void startPage();

	void endPage();

	void endOfPrint();
}

/*
 * Supplies one label page to the printer library through the ResourceProvider callbacks. The
 * constructor builds a single page whose only entry maps "String-1" to the given text. getString
 * and getBitmap look values up on that page, with bitmaps read from the Image asset folder.
 * getFormDataForPage opens the form file from the asset directory and keeps the stream in a field
 * until the next call. The start and end callbacks only log.
 */
package printer;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class PageContentSource implements app.labelprinter.ResourceProvider {

	private String fileName = null;
	Resources resources = null;
	List<Object> contents = null;
	List<PageData> pages = null;
	InputStream formStream = null;
	String directory;

	/**
	 * directory is the asset folder that holds the form. fileName already includes the ".plist"
	 * suffix added by PrintJobStarter.
	 */
	public PageContentSource(String fileName, Resources resources, String text, String directory)
	{
		String tag = "ContentValues";
		this.fileName = fileName;
		this.resources = resources;
		this.directory = directory;

		AssetManager as = resources.getAssets();

		String pkgName = NameUtils.getPackageName(fileName);
		String simpleName =  NameUtils.getSimpleName(fileName);

		final LoggerBase myLog = new LoggerBase();

		try {
			// The text goes under the key "String-1" on the only page, so after a normal
			// constructor getNumberOfPages returns 1.
			HashMap<String, String> content = new HashMap<String, String>();
			content.put("String-1", text);
			PageData page = new PageData();
			page.setContents(content);
			pages = new ArrayList<PageData>();
			pages.add(page);

		}
		catch (Exception exp)
		{
			// If construction fails before the list is assigned, pages stays null; the getters
			// then return null and the page count is 0.
			AppLog.error(tag, exp.toString(), exp);
		}

	}

	@Override
	public String getString(String contentName, int pageIndex)
	{
		String tag = "ContentValues";
		AppLog.info(tag, "getStringContentData: contentName=" + contentName + ", pageIndex=" + pageIndex);

		String data = null;
		if (pages != null) {
			// Page indexes are 1-based: pageIndex 1 reads pages.get(0), and 0 or anything above
			// the page count throws IndexOutOfBoundsException.
			PageData page = pages.get(pageIndex - 1);
			// Gives null when the page has no entry for contentName; only "String-1" is ever set.
			data = page.getValue(contentName);
		}
		return data;
	}

	@Override
	public Bitmap getBitmap(String contentName, int pageIndex)
	{
		String tag = "ContentValues";
		AppLog.info(tag, "getBitmapContentData: contentName=" + contentName + ", pageIndex=" + pageIndex);

		Bitmap bitmap = null;
		if (pages != null) {
			PageData page = pages.get(pageIndex - 1);
			// The string stored under contentName is used as a file name inside the Image asset
			// folder.
			String imageName = page.getValue(contentName);
			InputStream input = null;
			try {
				input = resources.getAssets().open("Image/" + imageName);
				// A failed open is logged and leaves bitmap null, and decodeStream also returns
				// null for undecodable data, so callers must handle a null bitmap.
				bitmap = BitmapFactory.decodeStream(input);
			} catch (IOException e) {
				AppLog.error(tag, e.toString(), e);
			} finally {
				if (input != null) {
					try {
						// A close failure is ignored because the bitmap has already been decoded.
						input.close();
					} catch (IOException e) {
					}
				}
			}
		}
		return bitmap;
	}

	@Override
	public void startOfPrint()
	{
		AppLog.info("ContentValues", "startOfPrint");
	}

	@Override
	public void endOfPrint()
	{
		AppLog.info("ContentValues", "endOfPrint");
	}

	@Override
	public void startPage()
	{
		AppLog.info("ContentValues", "startPage");
	}

	@Override
	public void endPage()
	{
		AppLog.info("ContentValues", "endPage");
	}

	@Override
	public int getNumberOfPages()
	{
		// pages is null only when the constructor failed.
		if(pages == null)
		{
			AppLog.info("ContentValues", "getNumberOfPages: 0");
			return 0;
		}
		AppLog.info("ContentValues", "getNumberOfPages: " + pages.size());
		return pages.size();
	}

	@Override
	public InputStream getFormDataForPage(int pageIndex)
	{
		AppLog.info("ContentValues", "getFormDataForPage: pageIndex=" + pageIndex);

		String tag = "ContentValues";
		// Only one form stream is held at a time: the stream handed out on the previous call is
		// closed here, so the caller must be done with it before asking for the next page.
		if (this.formStream != null)
		{
			try {
				this.formStream.close();
			}
			catch (IOException exp) {
				AppLog.error(tag, exp.toString(), exp);
			}
			this.formStream = null;
		}

		try
		{
			// The path is directory/fileName inside the assets; pageIndex is only logged, so every
			// page gets the same form.
			this.formStream = resources.getAssets().open(directory + "/" + fileName);
			AppLog.info("ContentValues", "getFormDataForPage: " + fileName + "=" + this.formStream.available());
		}
		catch (IOException exp)
		{
			// On failure the field stays null and null is returned.
			AppLog.error(tag, exp.toString(), exp);
		}
		return this.formStream;
	}
}

/*
 * Reads one row of the page table by serial and exposes its HTML content, with each page-specific
 * image placeholder in that content replaced by the image data stored for that page. The
 * constructor chooses between two row queries, and loadData runs the chosen one lazily through
 * ensureLoaded. A separate html_pages cache folder holds per-page HTML files named by serial.
 */
package com.selbero.azimov.model;

import android.database.Cursor;
import android.text.TextUtils;

import com.selbero.azimov.Controller;
import com.selbero.azimov.util.FileUtil;
import com.selbero.azimov.util.SqliteDB;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.SQLException;

/**
 * HtmlPage: DataObject for HTML pages
 * 
 */
public class HtmlPage extends DataObject {

	private final static String TABLE_PAGE_IMAGE = "page_image";

	private String content;

	/**
	 * 
	 * @param serial
	 */
	public HtmlPage(long serial) {
		super(serial);

		// Whether the page_image table exists decides the query for this instance, so pages read
		// without it keep their placeholders unreplaced.
		if (SqliteDB.tableExistsCached(Database.getDatabase(), TABLE_PAGE_IMAGE)) {
			this.query = QUERY_WITH_IMAGES;
		} else {
			this.query = QUERY_WITHOUT_IMAGES;
		}
	}

	public static void clearCache() {
		FileUtil.deleteRecursively(getCacheDir());
	}

	private static File getCacheDir() {
		File cacheDir;
		// The folder is created on demand, so clearCache can delete it whole and the next call
		// recreates it.
		cacheDir = new File(Model.getCacheDirPath(Controller.getAppContext()), "html_pages");
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		return cacheDir;
	}

	public File getHtmlFile() {
		// Serial 42 maps to html_pages/42.html; only the path is built, nothing is written.
		File file = new File(getCacheDir(), this.getSerial() + ".html");
		return file;
	}

	public String getContent() {
		ensureLoaded();
		return this.content;
	}

	@Override
	protected final void loadData() {
		query.hydrate(this);
	}

	private class ImageReplacement {

		private int index;
		private String imageData;

		/**
		 * Constructor
		 * 
		 * @param index
		 * @param imageData
		 */
		public ImageReplacement(int index, String imageData) {
			this.index = index;
			this.imageData = imageData;
		}

		private String placeholder() {
			// Index 7 gives the placeholder {:page_img_7:}.
			return "{:page_img_" + index + ":}";
		}

		/**
		 * @param s
		 * @return
		 */
		public String replaceIn(String s) {
			// A joined row with no image yields null data and leaves the text unchanged.
			if (imageData != null) {
				return s.replace(placeholder(), imageData);
			} else {
				return s;
			}
		}

	}

	/**
	 * 
	 * Query with images
	 * 
	 */
	private final RowQuery QUERY_WITH_IMAGES = new RowQuery("SELECT name, content, page_image.serial, page_image.image " //
			+ "FROM page LEFT JOIN page_image "//
			+ "ON page.serial=page_image.page_serial " //
			+ "where page.serial = ?1 ") {
		@Override
		protected void readRow(DataObject value, Cursor cursor) throws SQLException {
			HtmlPage page = (HtmlPage) value;
			page.name = SqliteDB.getStringOrDefault(cursor, 0, null);
			page.content = SqliteDB.getStringOrDefault(cursor, 1, null);
			// The first joined row is already current when readRow runs; the loop gathers the
			// rest, one image per row, while name and content come from the first row only.
			int index = cursor.getInt(2);
			String image = cursor.getString(3);
			List<ImageReplacement> images = new ArrayList<ImageReplacement>();
			images.add(new ImageReplacement(index, image));
			while (cursor.moveToNext()) {
				index = cursor.getInt(2);
				image = cursor.getString(3);
				images.add(new ImageReplacement(index, image));
			}
			if (!TextUtils.isEmpty(page.content)) {
				// Replacements run in row order, each on the previous result.
				for (ImageReplacement imageReplacement : images) {
					page.content = imageReplacement.replaceIn(content);
				}
			}
		}

	};

	/**
	 * 
	 * Query not using images
	 * 
	 */
	private final RowQuery QUERY_WITHOUT_IMAGES = new RowQuery("SELECT name, content FROM page WHERE page.serial = ?1 ") {
		@Override
		protected void readRow(DataObject value, Cursor cursor) throws SQLException {
			HtmlPage page = (HtmlPage) value;
			page.name = SqliteDB.getStringOrDefault(cursor, 0, null);
			page.content = SqliteDB.getStringOrDefault(cursor, 1, null);
		}

	};

	/**
	 * The constructor sets this field; loadData needs it to be non-null.
	 */
	private RowQuery query = null;

	@Override
	public String getTableName() {
		return "page";
	}
}

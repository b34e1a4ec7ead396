/*
 * Names the content URI, table and columns for new materials, which Main.checkNewmaterial uses to
 * look up rows by id and insert them. Private constructors keep both classes from being
 * instantiated from outside.
 */
package ru.misatec.mobikprfru;

import android.net.Uri;
import android.provider.BaseColumns;

public class NewsMaterialContract {
	public static final String TABLE_NAME = "newmaterial";
	
	private NewsMaterialContract() {}

	public abstract static class Entry implements BaseColumns {
		public static final Uri CONTENT_URI = Uri.parse("content://ru.misatec.mobikprfru.DataProvider/newmaterial");
		
		// Fields
		public static final String COLUMN_NAME_PUBDATE = "pubdate";
		public static final String COLUMN_NAME_URL = "url";
		public static final String COLUMN_NAME_TITLE = "title";

		private Entry() {}
	}	
	
	
}

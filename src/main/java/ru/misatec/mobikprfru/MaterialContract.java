/*
 * Names the content URI, table and columns for stored leading and important materials, which
 * Main.checkIMat uses to look up and insert rows. ProjectionMap maps contract column names to
 * database names.
 */
package ru.misatec.mobikprfru;

import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashMap;

public class MaterialContract {
	public static final String TABLE_NAME = "imaterial";

	/**
	 * Column names for use with the content resolver; the private constructor prevents instances.
	 */
	public abstract static class Entry implements BaseColumns {
		public static final Uri CONTENT_URI = Uri.parse("content://ru.misatec.mobikprfru.DataProvider/imaterial");
		
		// Fields
		public static final String COLUMN_NAME_PUBDATE = "pubdate";
		public static final String COLUMN_NAME_URL = "url";
		public static final String COLUMN_NAME_TITLE = "title";
		public static final String COLUMN_NAME_DESCRIPTION = "desc";
		public static final String COLUMN_NAME_MATERIALTYPE = "tp"; 	// 1 = leading; 2 = important

		private Entry() {}
	}
    
	/**
	 * Filled in the static block with _ID, title and description, each mapped to itself.
	 */
	public static HashMap<String,String> ProjectionMap = new HashMap<String,String>();
	
	static {
	    // Maps contract column names to actual names in DB
	    ProjectionMap.put(Entry._ID,Entry._ID);
	    ProjectionMap.put(Entry.COLUMN_NAME_TITLE,Entry.COLUMN_NAME_TITLE);
	    ProjectionMap.put(Entry.COLUMN_NAME_DESCRIPTION,Entry.COLUMN_NAME_DESCRIPTION);
	}
	
}

package ru.misatec.mobikprfru;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Table and column names for material pictures. Entry inherits _ID from BaseColumns.
 */
public class PictureContract {
	
	public static final String TABLE_NAME = "npicture";
	
    // To prevent someone from accidentally instantiating the contract class,
    // give it a private empty constructor.
    private PictureContract() { }
    
    public abstract static class Entry implements BaseColumns {
        public static final String COLUMN_NAME_MATERIALID = "mid";
        public static final String COLUMN_NAME_SIZE = "size";
        public static final String COLUMN_NAME_URI = "uri";
        
        /**
         * The authority must match the registered DataProvider, and the path matches TABLE_NAME.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://ru.misatec.mobikprfru.DataProvider/npicture");

        private Entry() { }
    }
}

/*
 * Defines one schema for the announcement table that both the list fragment and the data provider
 * use: the table name, the content URI under the provider's authority and the column names.
 * Private constructors keep both classes from being created.
 */
package ru.misatec.mobikprfru;

import android.net.Uri;
import android.provider.BaseColumns;

public class AnnouncementContract {
	
    private AnnouncementContract() {}

    public static final String TABLE_NAME = "announcement";

    public static abstract class Entry implements BaseColumns {
    	public static final Uri CONTENT_URI = Uri.parse("content://" + DataProvider.AUTHORITY +"/"+ TABLE_NAME);
    	public static final String COLUMN_NAME_URL = "url";
    	public static final String COLUMN_NAME_TITLE = "title";
    	public static final String COLUMN_NAME_PUBDATE = "pubdate";
    	public static final String COLUMN_NAME_REGION = "region";
    	public static final String COLUMN_NAME_ACTDATE = "actdate";

    	private Entry() {}
    }
}

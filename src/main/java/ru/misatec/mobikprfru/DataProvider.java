/*
 * Serves the app's SQLite data through a content provider. onCreate opens one writable database
 * through the helper, which creates four tables and drops and recreates them on any version
 * change. A static matcher maps URI paths under AUTHORITY to integer codes. insert and query
 * switch on those codes to pick a table, and query can also join materials to their pictures of
 * one size. delete and update change nothing and return 0.
 */
package ru.misatec.mobikprfru;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

public class DataProvider extends ContentProvider {

	/**
	 * Content URIs built elsewhere, such as AnnouncementContract's CONTENT_URI, use this authority
	 * so they reach this provider.
	 */
	public static final String AUTHORITY = "ru.misatec.mobikprfru.DataProvider";
	/**
	 * Match codes returned by sURIMatcher. They only need to be distinct from each other.
	 */
	private static final int IMATERIAL = 1;
	private static final int IMATERIAL_ID = 2;
	/**
	 * In query, these three codes select npicture.size 1, 2 and 3.
	 */
	private static final int IMATERIAL_SMALLPIC = 10;
	private static final int IMATERIAL_MEDIUMPIC = 11;
	private static final int IMATERIAL_LARGEPIC = 12;
	private static final int ANNOUNCEMENT = 3;
	private static final int ANNOUNCEMENT_ID = 4;
	private static final int NEWMATERIAL = 5;
	private static final int NEWMATERIAL_ID = 6;
	private static final int PICTURE = 7;
	private static final int PICTURE_ID = 8;

	private static final String TEXT_TYPE = " TEXT";
	private static final String INT_TYPE = " INTEGER";
	/**
	 * SQLite gives a column declared LONG numeric affinity, so Unix-second values are stored as
	 * integers and compare as numbers, as the actdate filter needs.
	 */
	private static final String LONG_TYPE = " LONG";
	private static final String COMMA_SEP = ",";

	private static final String SQL_CREATE_MATERIAL =
			"CREATE TABLE imaterial (_id INTEGER PRIMARY KEY AUTOINCREMENT" + COMMA_SEP +
			"pubdate" + LONG_TYPE + COMMA_SEP +
			"url" + TEXT_TYPE + COMMA_SEP +
			"title" + TEXT_TYPE + COMMA_SEP +
			"tp" + INT_TYPE + COMMA_SEP +
			"desc" + TEXT_TYPE + " );";
	private static final String SQL_CREATE_ANNOUNCEMENT =
			"CREATE TABLE announcement (_id INTEGER PRIMARY KEY AUTOINCREMENT" + COMMA_SEP +
			"pubdate" + LONG_TYPE + COMMA_SEP +
			"url" + TEXT_TYPE + COMMA_SEP +
			"title" + TEXT_TYPE + COMMA_SEP +
			"actdate" + LONG_TYPE + COMMA_SEP +
			"region" + TEXT_TYPE + " );";
	private static final String SQL_CREATE_NEWSMATERIAL =
			"CREATE TABLE newmaterial (_id INTEGER PRIMARY KEY AUTOINCREMENT" + COMMA_SEP +
			"pubdate" + LONG_TYPE + COMMA_SEP +
			"url" + TEXT_TYPE + COMMA_SEP +
			"title" + TEXT_TYPE + " );";
	/**
	 * Each npicture row points to its material through mid, which the picture join compares with
	 * imaterial._id. size tells the variants of one material apart.
	 */
	private static final String SQL_CREATE_PICTURE =
			"CREATE TABLE npicture (_id INTEGER PRIMARY KEY AUTOINCREMENT" + COMMA_SEP +
			"uri" + TEXT_TYPE + COMMA_SEP +
			"size" + INT_TYPE + COMMA_SEP +
			"mid" + LONG_TYPE + " );";
	
    private DatabaseHelper database;
    /**
     * Opened once in onCreate and shared by every insert and query.
     */
    private SQLiteDatabase db;
    private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    
    static{
    	// # matches one numeric segment. For example, imaterial/5 gives IMATERIAL_ID, and query
    	// turns the last segment into the filter _id=5.
    	sURIMatcher.addURI(AUTHORITY, "imaterial", IMATERIAL);
    	sURIMatcher.addURI(AUTHORITY, "imaterial/#", IMATERIAL_ID);
    	// pic_small is not numeric, so this path cannot be taken for imaterial/#.
    	sURIMatcher.addURI(AUTHORITY, "imaterial/pic_small/", IMATERIAL_SMALLPIC);
    	sURIMatcher.addURI(AUTHORITY, "imaterial/pic_medium/", IMATERIAL_MEDIUMPIC);
    	sURIMatcher.addURI(AUTHORITY, "imaterial/pic_large/", IMATERIAL_LARGEPIC);
    	
    	sURIMatcher.addURI(AUTHORITY, AnnouncementContract.TABLE_NAME, ANNOUNCEMENT);
    	sURIMatcher.addURI(AUTHORITY, AnnouncementContract.TABLE_NAME+"/#", ANNOUNCEMENT_ID);
    	
    	sURIMatcher.addURI(AUTHORITY, "newmaterial", NEWMATERIAL);
    	sURIMatcher.addURI(AUTHORITY, "newmaterial/#", NEWMATERIAL_ID);

    	sURIMatcher.addURI(AUTHORITY, "npicture", PICTURE);
    	sURIMatcher.addURI(AUTHORITY, "npicture/#", PICTURE_ID);
    }
    
    @Override
    public int delete(Uri arg0, String arg1, String[] arg2) {
        return 0;
    }	
    
	@Override
	public String getType(Uri arg0) {
		return null;
	}	
    
	@Override
    public Uri insert(Uri uri, ContentValues values) {
		// Only the four whole-table URIs are accepted. Id URIs and picture-size URIs fall to
		// default and throw.
		switch (sURIMatcher.match(uri)) {
        case IMATERIAL:
            // The row id from db.insert is dropped and the method always returns null. No change
            // notification is sent here, so open loaders reload only when restarted, as UpdateNews
            // does.
            db.insert("imaterial", null, values);
            break;
        case ANNOUNCEMENT:
        	db.insert(AnnouncementContract.TABLE_NAME, null, values);
            break;
            
       case NEWMATERIAL:
       	db.insert("newmaterial", null, values);
           break;
           
       case PICTURE:
          	db.insert("npicture", null, values);
              break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		
		switch (sURIMatcher.match(uri)) {
	    // Falls through on purpose. The id case adds its _id filter, then shares the table setup
	    // of the plain case. For imaterial/7 the where clause is _id=7.
	    case IMATERIAL_ID:
	        qb.appendWhere("_id=" + uri.getLastPathSegment());
	    case IMATERIAL:
	        qb.setTables("imaterial");
	        break;
	        
		case IMATERIAL_SMALLPIC:
		case IMATERIAL_MEDIUMPIC:		
		case IMATERIAL_LARGEPIC: 
			// The size code is 1 for small, 2 for medium and 3 for large. For example,
			// imaterial/pic_medium gives npicture.size=2.
			int psize = 1;
			
			if (sURIMatcher.match(uri)==IMATERIAL_MEDIUMPIC)
				psize = 2;
			else if (sURIMatcher.match(uri)==IMATERIAL_LARGEPIC)
				psize = 3;
			
            String IMATERIAL_FIELD_ID = "imaterial._id AS _id";
            String IMATERIAL_FIELD_TITLE = "imaterial.title AS title";
            String IMATERIAL_FIELD_DESC = "imaterial.desc AS desc";
            String IMATERIAL_FIELD_IMATERIAL_PUBDATE = "imaterial.pubdate AS pubdate";
            String IMATERIAL_FIELD_IMATERIAL_URL = "imaterial.url AS url";
            String IMATERIAL_PICTURE_URI = "npicture.uri AS picture";
            String IMATERIAL_PICTURE_ID = "npicture._id AS pictureid";
			// The caller's projection is replaced because _id exists in both joined tables. The
			// aliases keep the usual column names and expose the picture uri as picture, which the
			// click handler reads.
			projection = new String[] {
			    IMATERIAL_FIELD_ID,
				IMATERIAL_FIELD_TITLE,
				IMATERIAL_FIELD_DESC,
				IMATERIAL_FIELD_IMATERIAL_PUBDATE,
				IMATERIAL_FIELD_IMATERIAL_URL,
				IMATERIAL_PICTURE_URI,
				IMATERIAL_PICTURE_ID
			  };
			qb.setTables("imaterial LEFT JOIN npicture ON (imaterial._id = npicture.mid)");
			// A material with no picture of this size gets NULL for the joined size, so this
			// condition leaves it out of the result.
			qb.appendWhere("npicture.size=" + psize);
	        break;   
	        
        case ANNOUNCEMENT_ID:
            // Falls through like the imaterial id case, filtering on the announcement _id.
            qb.appendWhere( AnnouncementContract.Entry._ID + "=" + uri.getLastPathSegment());
        case ANNOUNCEMENT:
	        qb.setTables(AnnouncementContract.TABLE_NAME);
	        break;    
	        
        case NEWMATERIAL_ID:
            // Falls through to the plain newmaterial case after adding the _id filter.
            qb.appendWhere("_id=" + uri.getLastPathSegment());
        case NEWMATERIAL:
	        qb.setTables("newmaterial");
	        break;   
	        
        case PICTURE_ID:
            // Falls through to the plain npicture case after adding the _id filter.
            qb.appendWhere("_id=" + uri.getLastPathSegment());
        case PICTURE:
	        qb.setTables("npicture");
	        break;
	        
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
		
	    // The caller's selection and arguments are ANDed with any appendWhere filter. There is no
	    // GROUP BY or HAVING. sortOrder is passed on as is, which is what lets Announcements add a
	    // LIMIT.
	    Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        // Registers the cursor for change notifications on the URI that was asked for.
        c.setNotificationUri(getContext().getContentResolver(), uri);
         
		return c;
	}

	@Override
	public int update(Uri arg0, ContentValues arg1, String arg2, String[] arg3) {

		return 0;
	}

	@Override
	public boolean onCreate() {
		database = new DatabaseHelper(getContext());
        // On first open, getWritableDatabase runs the helper's onCreate or onUpgrade when the
        // stored version calls for it.
        db = database.getWritableDatabase();
		// database was just assigned, so this returns true whenever the lines above do not throw.
		return (database!=null);
	}

    /**
     * Creates and versions the database file. Any change of version number replaces the schema and
     * empties all tables.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
    	
        public static final String DATABASE_NAME = "mobikprfru.db";
        
    	//NB при обновлении версии базы все данные будут удалены!
        public static final int DATABASE_VERSION = 21; 

        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
        	db.execSQL(SQL_CREATE_MATERIAL);
        	db.execSQL(SQL_CREATE_ANNOUNCEMENT);
        	db.execSQL(SQL_CREATE_NEWSMATERIAL);
        	db.execSQL(SQL_CREATE_PICTURE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w(Main.logTAG, "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
            // Sets the static flag Main.DBupdate before the tables are rebuilt.
            Main.DBupdate = true;
            // All four tables are dropped and onCreate rebuilds them empty, so every stored row is
            // lost.
            db.execSQL("DROP TABLE IF EXISTS imaterial; ");
            db.execSQL("DROP TABLE IF EXISTS announcement; ");
            db.execSQL("DROP TABLE IF EXISTS newmaterial; ");
            db.execSQL("DROP TABLE IF EXISTS npicture; ");

            onCreate(db);
        }
        
        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        	// Handles a lower version by rebuilding the tables too. Without this override,
        	// SQLiteOpenHelper throws when the stored version is newer.
        	onUpgrade(db, oldVersion, newVersion);
        }
    }
}

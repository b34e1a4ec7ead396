/*
 * Lists upcoming announcements read from the content provider. When the activity is created, the
 * fragment gives the list an adapter with no cursor, hides the list and starts loader 0. The
 * loader queries the announcement URI. When it finishes, the cursor goes into the adapter and the
 * list is shown. Rows are bound by hand, and a tap on a row goes to the shared handler in the base
 * class.
 */
package ru.misatec.mobikprfru;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

public class Announcements extends BaseMaterialList {
	
	/**
	 * Cursor adapters need _id. The url, title and pubdate columns must also be present, because
	 * the base class click handler reads them by name.
	 */
	static final String[] ANNOUNCEMENT_PROJECTION = new String[] {
		AnnouncementContract.Entry._ID,
		AnnouncementContract.Entry.COLUMN_NAME_TITLE,
		AnnouncementContract.Entry.COLUMN_NAME_URL, 
		AnnouncementContract.Entry.COLUMN_NAME_PUBDATE, 	
		AnnouncementContract.Entry.COLUMN_NAME_REGION, 
		AnnouncementContract.Entry.COLUMN_NAME_ACTDATE 
	};

	ListCursorAdapter mAdapter;
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setEmptyText(getString(R.string.empty_announcements));
        // The empty target array means the superclass binds no columns itself, so bindView sets
        // every field. The null cursor is replaced later in onLoadFinished.
        mAdapter = new ListCursorAdapter(getActivity(), R.layout.announcement_item, null, ANNOUNCEMENT_PROJECTION, new int[] { }, 0);
        setListAdapter(mAdapter);
        setListShown(false);
        getLoaderManager().initLoader(0, null, this);
        
        this.getListView().setOnItemClickListener(materialclick);
    }
    
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return new CursorLoader(
				getActivity(), 
				AnnouncementContract.Entry.CONTENT_URI, 
				ANNOUNCEMENT_PROJECTION, 
				AnnouncementContract.Entry.COLUMN_NAME_ACTDATE+" > strftime('%s','now')", 
				null, 
				AnnouncementContract.Entry.COLUMN_NAME_ACTDATE+" LIMIT 30");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		mAdapter.swapCursor(data);
		// Animates the list in only while the fragment is resumed. Otherwise the list is shown
		// without animation.
		if (isResumed()) {
            setListShown(true);
        } else {
            setListShownNoAnimation(true);
        }
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the adapter's reference to the old cursor before the loader closes it.
		mAdapter.swapCursor(null);
	}
    
	public class ListCursorAdapter extends SimpleCursorAdapter {

	    public ListCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
	        super(context, layout, c, from, to, flags);
	    }

	    @Override
	    public void bindView(View view, Context context, Cursor cursor) {
	        super.bindView(view, context, cursor);        
	        TextView title = (TextView) view.findViewById(R.id.announcement_title);
	        TextView actdate = (TextView) view.findViewById(R.id.announcement_actdate);
	        TextView region = (TextView) view.findViewById(R.id.announcement_region);
	        
	        // The title is stored as HTML and shown as styled text.
	        title.setText(Html.fromHtml(cursor.getString(cursor.getColumnIndex(AnnouncementContract.Entry.COLUMN_NAME_TITLE))));
	        // actdate is read as a long and formatted by Utils.getPubdate.
	        actdate.setText(Utils.getPubdate(cursor.getLong(cursor.getColumnIndex(AnnouncementContract.Entry.COLUMN_NAME_ACTDATE))));
	        region.setText(cursor.getString(cursor.getColumnIndex(AnnouncementContract.Entry.COLUMN_NAME_REGION)));
	    }
	}
}

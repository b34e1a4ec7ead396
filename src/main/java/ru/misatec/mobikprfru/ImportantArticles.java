/*
 * Lists important materials read from the app's content provider. onActivityCreated sets up the
 * image options, an adapter with no automatic column mapping and loader 0 with this fragment as
 * callbacks. The loader's cursor arrives in onLoadFinished, which hands it to the adapter and
 * reveals the list. bindView then fills each row's title, date and picture by column name.
 */
package ru.misatec.mobikprfru;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

public class ImportantArticles extends BaseMaterialList {
	
	ListCursorAdapter mAdapter;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		imloaderOptions = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.ic_stub)
			.showImageOnFail(R.drawable.ic_error)
			.cacheInMemory()
			.cacheOnDisc()
			.build();
		
        setEmptyText(getString(R.string.empty_leading_articles));

        // The from and to arrays are empty, so SimpleCursorAdapter binds nothing itself and
        // bindView does all the binding.
        mAdapter = new ListCursorAdapter(getActivity(),
                R.layout.important_item, null,
                new String[] {  },
                new int[] {  }, 0);
        
        setListAdapter(mAdapter);
        // The list stays hidden until the first cursor arrives in onLoadFinished.
        setListShown(false);

        getLoaderManager().initLoader(0, null, this);
        
        getListView().setOnItemClickListener(materialclick);
	}
	

	public class ListCursorAdapter extends SimpleCursorAdapter {

		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
		
    	public ListCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
			super(context, layout, c, from, to, flags);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
    		super.bindView(view, context, cursor);
    		
    		TextView title = (TextView) view.findViewById(R.id.important_title);
        	TextView pubdate = (TextView) view.findViewById(R.id.important_pubdate);
    		ImageView pic = (ImageView) view.findViewById(R.id.important_image);

    		// The cursor must contain columns named picture, title and pubdate.
    		String urlpic = cursor.getString(cursor.getColumnIndex("picture"));
    		
    		title.setText(Html.fromHtml(cursor.getString(cursor.getColumnIndex("title"))));
    		pubdate.setText(Utils.getPubdate(cursor.getLong(cursor.getColumnIndex("pubdate"))));

		    imloader.displayImage(urlpic, pic, imloaderOptions, animateFirstListener);
    	}
}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Selects rows with tp 2, newest first. LIMIT is appended to the sort order, which caps
        // the result at 22 rows.
        return new CursorLoader(getActivity(), Uri.parse("content://ru.misatec.mobikprfru.DataProvider/imaterial/pic_small/"), null, "imaterial.tp = 2", null, "imaterial.pubdate DESC LIMIT 22");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
    	mAdapter.swapCursor(data);
        // The reveal is animated only when the fragment is already resumed.
        if (isResumed()) {
            setListShown(true);
        } else {
            setListShownNoAnimation(true);
        }
    }
 
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The adapter lets go of the cursor when the loader resets.
        mAdapter.swapCursor(null);
    }
	
}

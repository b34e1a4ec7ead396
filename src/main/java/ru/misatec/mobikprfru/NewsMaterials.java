/*
 * Lists every new material, newest first, and shares its tap handler with the other material
 * lists. onActivityCreated hides the list and starts loader 0. onCreateLoader queries the news
 * material provider ordered by publication date, descending. onLoadFinished hands the cursor to
 * the adapter and shows the list, and onLoaderReset drops the cursor. The adapter fills each row
 * itself in bindView.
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

/**
 * All new materials, newest first: title and publication date.
 */
public class NewsMaterials extends BaseMaterialList {

	ListCursorAdapter mAdapter;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		setEmptyText(getString(R.string.empty_leading_articles));

		// The empty from and to arrays map no columns, so the parent bindView sets nothing and all
		// row text comes from the override below; the cursor is null until the loader delivers
		// one.
		mAdapter = new ListCursorAdapter(getActivity(), R.layout.news_item, null,
				new String[] { }, new int[] { }, 0);
		setListAdapter(mAdapter);
		setListShown(false);
		getLoaderManager().initLoader(0, null, this);

		getListView().setOnItemClickListener(materialclick);
	}

	public class ListCursorAdapter extends SimpleCursorAdapter {

		public ListCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
			super(context, layout, c, from, to, flags);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			super.bindView(view, context, cursor);
			TextView title = (TextView) view.findViewById(R.id.news_title);
			TextView pubdate = (TextView) view.findViewById(R.id.news_pubdate);

			// Html.fromHtml turns the stored title into styled text, so markup tags in a title are
			// not shown as text; the date is shown as a period before now rather than as a date.
			title.setText(Html.fromHtml(cursor.getString(cursor.getColumnIndex(NewsMaterialContract.Entry.COLUMN_NAME_TITLE))));
			pubdate.setText(Utils.getDatePeriod(cursor.getLong(cursor.getColumnIndex(NewsMaterialContract.Entry.COLUMN_NAME_PUBDATE))));
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return new CursorLoader(getActivity(), NewsMaterialContract.Entry.CONTENT_URI, null, null, null,
				NewsMaterialContract.Entry.COLUMN_NAME_PUBDATE + " DESC");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		mAdapter.swapCursor(data);
		// The list animates in only when the page is resumed; otherwise it appears at once.
		if (isResumed()) {
			setListShown(true);
		} else {
			setListShownNoAnimation(true);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		mAdapter.swapCursor(null);
	}
}

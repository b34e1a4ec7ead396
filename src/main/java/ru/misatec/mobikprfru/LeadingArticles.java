/*
 * Lists up to ten of the newest materials of type 1, read from a content provider through a cursor
 * loader. onActivityCreated sets the image options and the empty text. It then attaches an adapter
 * with no cursor, hides the list and starts loader 0. onLoadFinished hands the cursor to the
 * adapter and shows the list, and onLoaderReset takes the cursor away again.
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

/**
 * Лидирующие статьи от редакции
 */
public class LeadingArticles  extends BaseMaterialList {

	/**
	 * Курсор-адаптер
	 */
	public ListCursorAdapter mAdapter;
	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Универсальный загрузчик картинок
		imloaderOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.ic_stub)
				.showImageOnFail(R.drawable.ic_error)
				.cacheInMemory()
				.cacheOnDisc()
				.build();
		
		setEmptyText(getString(R.string.empty_leading_articles));

		// Создание адаптера
		mAdapter = new ListCursorAdapter(getActivity(), R.layout.leading_item, null,
				new String[0], new int[0], 0);
		// Empty column mappings leave all binding to bindView below, which fills the title,
		// description and picture itself.
		setListAdapter(mAdapter);

		// Начало загрузки данных
		setListShown(false);
		// initLoader reuses an existing loader with id 0 after a configuration change instead of
		// querying again.
		getLoaderManager().initLoader(0, null, this);
		
		// Нажатие на строку листа
		getListView().setOnItemClickListener(materialclick);
	}

	/**
	 * Кастомный SimpleCursorAdapter
	 * Как только картинка загружена, задействуется эффект fade in.
	 */
	public class ListCursorAdapter extends SimpleCursorAdapter {
		
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

		@SuppressWarnings("deprecation")
		public ListCursorAdapter(Context context, int layout, Cursor c,
				String[] from, int[] to, int flags) {
			super(context, layout, c, from, to, flags);
		}
		
		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			super.bindView(view, context, cursor);

			TextView title = (TextView) view.findViewById(R.id.leading_title);
			TextView desc = (TextView) view.findViewById(R.id.leading_desc);
			ImageView pic = (ImageView) view.findViewById(R.id.leading_image);
			
			String urlpic = cursor.getString(cursor.getColumnIndex("picture"));

			title.setText(Html.fromHtml(cursor.getString(cursor
					.getColumnIndex("title"))));
			desc.setText(Html.fromHtml(cursor.getString(cursor
					.getColumnIndex("desc"))));

			// Shows the stub until the picture arrives and the error image on failure; one
			// listener serves every row of this adapter.
			imloader.displayImage(urlpic, pic, imloaderOptions, animateFirstListener);

		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// LIMIT 10 rides on the sort order, so at most ten rows come back, newest pubdate first.
		return new CursorLoader(getActivity(),
				Uri.parse("content://ru.misatec.mobikprfru.DataProvider/imaterial/pic_medium/"),
				null,
				"imaterial.tp = 1",
				null,
				"imaterial.pubdate DESC LIMIT 10");

	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        mAdapter.swapCursor(data);

        // The list should now be shown.
        if (isResumed()) {
            setListShown(true);
        } else {
            setListShownNoAnimation(true);
        }		
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference before the loader closes the old cursor.
        mAdapter.swapCursor(null);
	}

}

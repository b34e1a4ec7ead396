/*
 * Base for material list fragments that load rows through a cursor loader. Subclasses attach
 * materialclick to their list. It reads the tapped row and passes url, title, pubdate and picture
 * to the hosting Main activity. UpdateNews reruns loader 0.
 */
package ru.misatec.mobikprfru;

import android.database.Cursor;
import android.support.v4.app.LoaderManager;
import android.view.View;
import android.widget.AdapterView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public abstract class BaseMaterialList extends SherlockListFragment implements  LoaderManager.LoaderCallbacks<Cursor>{
	protected ImageLoader imloader = ImageLoader.getInstance();
	protected DisplayImageOptions imloaderOptions;
	
	public AdapterView.OnItemClickListener materialclick = new AdapterView.OnItemClickListener() {
  	  @Override
  	    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
    	  final  Cursor cursor = (Cursor)parent.getItemAtPosition(position);
    	  final String url = cursor.getString(cursor.getColumnIndex("url"));
    	  final String title = cursor.getString(cursor.getColumnIndex("title"));
    	  // pubdate is read as text and parsed, so it must hold digits or Long.valueOf throws.
    	  final long pubdate = Long.valueOf(cursor.getString(cursor.getColumnIndex("pubdate")));
    	  
    	  // picture stays empty unless the cursor has a picture column. The announcement
    	  // projection has no such column.
    	  String picture = "";
    	  if (cursor.getColumnIndex("picture")>0)
    	  	picture = cursor.getString(cursor.getColumnIndex("picture"));
    	  
    	  ((Main) getActivity()).ShowMaterial(url,title, pubdate, picture);
  	    }
  	};
  	
	public void UpdateNews(){
		// Without a view the list does not exist yet, so nothing happens. restartLoader drops the
		// old query and calls onCreateLoader again.
		if (getView()!=null) { 
			setListShown(false);
			getLoaderManager().restartLoader(0, null, this);
		}
	}
}

/*
 * Builds list rows for project records. Each getView call inflates a fresh row from the given
 * layout, then fills in the row's title and, when one is set, its picture.
 */
package ru.misatec.mobikprfru;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Shows each ProjectRecord as an image and a title, using the row layout passed as
 * layoutResourceId.
 */
public class ProjectsAdapter extends ArrayAdapter<ProjectRecord> {

    private final Context context;
    private final int layoutResourceId;
	/**
	 * This is the same list handed to the superclass, and getView reads from it by position.
	 */
	private ArrayList<ProjectRecord> links = null;

    public ProjectsAdapter(Context context, int layoutResourceId, ArrayList<ProjectRecord> links) {
        super(context, layoutResourceId, links);
        this.links = links;
        this.context = context;
        this.layoutResourceId = layoutResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	LayoutInflater inflater = (LayoutInflater) context
    			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	View v = inflater.inflate(layoutResourceId, parent, false);
    	ProjectRecord n = links.get(position);    	
    	// Views missing from the row layout are skipped. A resid of 0 leaves the layout's own
    	// image in place, as happens for records created without a picture.
    	if (n != null) {
    		ImageView projectpic = (ImageView)v.findViewById(R.id.project_item_pic);
    		TextView projecttitle = (TextView)v.findViewById(R.id.project_item_title);
    		if (projecttitle != null) projecttitle.setText(n.title);
    		if ((projectpic != null) && (n.resid != 0)) projectpic.setImageResource(n.resid);
    	}
    	return v;
    }

}

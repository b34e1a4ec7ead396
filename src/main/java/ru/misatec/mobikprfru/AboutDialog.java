/*
 * Shows the about dialog: it inflates the dialog's layout, sets the dialog title from a string
 * resource and makes the author text view respond to taps on its links.
 */
package ru.misatec.mobikprfru;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockDialogFragment;

public class AboutDialog extends SherlockDialogFragment {
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		getDialog().setTitle(getString(R.string.mainmenu_about_caption));
		
		View v = inflater.inflate(R.layout.about_dialog, container, false);
		TextView author=(TextView) v.findViewById(R.id.about_dialog_author);
		MovementMethod m = author.getMovementMethod();
		// A TextView's movement method may be null or some other kind. Only in that case is the
		// shared LinkMovementMethod installed, so links in the author text open when tapped.
		if ((m == null) || !(m instanceof LinkMovementMethod)) {
			author.setMovementMethod(LinkMovementMethod.getInstance()); 
		}
		
		return v;
	}
	
}

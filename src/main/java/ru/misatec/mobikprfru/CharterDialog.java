/*
 * Shows the charter in a dialog with a light theme. onCreate sets the style before the dialog is
 * built. onCreateView then sets the title, renders the charter string resource as HTML and makes
 * its links tappable.
 */
package ru.misatec.mobikprfru;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockDialogFragment;

public class CharterDialog extends SherlockDialogFragment {
	
	  @Override
	  public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // setStyle only takes effect if it runs before the dialog is created, which is why it is
	    // here and not in onCreateView.
	    setStyle(STYLE_NORMAL, android.R.style.Theme_Light);
	  }

	  @Override
	  public View onCreateView(LayoutInflater inflater, ViewGroup container,
	      Bundle savedInstanceState) {
		  getDialog().setTitle(getString(R.string.сharter_title));
		  
		  View v = inflater.inflate(R.layout.charter_dialog, container, false);
		    TextView tv=(TextView) v.findViewById(R.id.charter_tv_text);
		    tv.setText(Html.fromHtml(getString(R.string.сharter_text)));
		    // LinkMovementMethod is installed only when no link-aware method is already set, so
		    // anchors in the HTML text respond to taps.
		    MovementMethod m = tv.getMovementMethod();
	        if ((m == null) || !(m instanceof LinkMovementMethod)) {
	            tv.setMovementMethod(LinkMovementMethod.getInstance()); 
	        }
		    return v;
	  }
}

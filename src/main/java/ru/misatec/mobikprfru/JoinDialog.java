/*
 * Shows a light-themed dialog whose title and body come from string resources. The body is parsed
 * as HTML and its links can be tapped. onCreate sets the style before onCreateView builds the view
 * and sets the dialog's title.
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

public class JoinDialog extends SherlockDialogFragment {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// STYLE_NORMAL keeps the dialog's title bar, which onCreateView fills.
		setStyle(STYLE_NORMAL, android.R.style.Theme_Light);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().setTitle(getString(R.string.join_title));
		View v = inflater.inflate(R.layout.join_dialog, container, false);
		TextView tv = (TextView)v.findViewById(R.id.join_tv_text);
		tv.setText(Html.fromHtml(getString(R.string.join_text)));
		MovementMethod m = tv.getMovementMethod();
		// Links in parsed HTML only respond to taps with a link movement method, so one is
		// installed unless the view already has one.
		if ((m == null) || !(m instanceof LinkMovementMethod)) {
			tv.setMovementMethod(LinkMovementMethod.getInstance());
		}
	    return v;
  }

}

/*
 * Shows a light-themed dialog fragment with a title and a body string resource rendered as HTML,
 * and makes the links in that text respond to taps.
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

public class ProgramDialog extends SherlockDialogFragment {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NORMAL, android.R.style.Theme_Light);
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        getDialog().setTitle(getString(R.string.program_title));

        View v = inflater.inflate(R.layout.program_dialog, container, false);
        TextView tv = (TextView)v.findViewById(R.id.program_tv_text);
        tv.setText(Html.fromHtml(getString(R.string.program_text)));
        MovementMethod m = tv.getMovementMethod();
        // Html.fromHtml only marks links as spans, and without LinkMovementMethod tapping them
        // does nothing. The instanceof test alone already covers null, and an existing link
        // movement method is kept.
        if ((m == null) || !(m instanceof LinkMovementMethod)) {
        	tv.setMovementMethod(LinkMovementMethod.getInstance());
        }
        return v;
    }

}

/*
 * Shows a titled dialog fragment in the light platform theme whose body is one string resource
 * rendered as HTML into a TextView from its own layout.
 */
package ru.misatec.mobikprfru;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockDialogFragment;

public class PartyAboutDialog extends SherlockDialogFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set in onCreate so the style applies before the dialog is built, and STYLE_NORMAL keeps
		// the title area that onCreateView fills.
		setStyle(STYLE_NORMAL, android.R.style.Theme_Light);
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        getDialog().setTitle(getString(R.string.partyinfo_title));

        View v = inflater.inflate(R.layout.partyabout_dialog, container, false);
        TextView tv = (TextView)v.findViewById(R.id.partyabout_tv_text);
        tv.setText(Html.fromHtml(getString(R.string.partyinfo_text)));
        return v;
    }

}

/*
 * Gives the radio screen a play/pause toggle and a progress bar for one fixed stream. The toggle
 * drives the radio object of the host Main activity. That object reports buffering and playback
 * back through hBuffering, which shows or hides the bar.
 */
package ru.misatec.mobikprfru;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.ToggleButton;

import com.actionbarsherlock.app.SherlockFragment;

public class RadioPlayer extends SherlockFragment {
    private Button btn;
    private ProgressBar progress;
    public static final String uriRadioStream = "http://www.radio-tochka.com:6590/";
    
    /**
     * These codes are shared with SoundService, which sends them from its own callbacks.
     */
    static final int STATUS_BUFFERING = 1;
    static final int STATUS_PLAY = 3;
    
    Handler hBuffering = new Handler() {
        @Override
        public void handleMessage(Message msg) {
          switch (msg.what) {
          case STATUS_BUFFERING:
        	  progress.setVisibility(View.VISIBLE);
        	  // arg1 is 0 for messages sent with sendEmptyMessage, and every sender shown here
        	  // uses that call.
        	  progress.setProgress(msg.arg1);
        	  break;
          case STATUS_PLAY:
        	  progress.setVisibility(ProgressBar.INVISIBLE);
        	  break;
          }
        }
    };

    private View.OnClickListener pausePlay = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// isChecked already reflects the new state after the click, so unchecked means the
			// user asked to stop.
			if (!((ToggleButton)v).isChecked()) {
				((Main)getActivity()).radio.setHandler(hBuffering);
				((Main)getActivity()).radio.pause();
				// A pause while buffering hides the bar at once, as nothing now plays to send STATUS_PLAY.
				progress.setVisibility(ProgressBar.INVISIBLE);
			} else {
				((Main)getActivity()).radio.setHandler(hBuffering);
				hBuffering.sendEmptyMessage(STATUS_BUFFERING);
				((Main)getActivity()).radio.playStream(uriRadioStream);
			}
		}
    };

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup vg, Bundle data) {
		View view = inflater.inflate(R.layout.radioplayer, vg, false);        
		btn = (Button)view.findViewById(R.id.radio_play_btn);
        progress = (ProgressBar)view.findViewById(R.id.radio_progress);
        btn.setOnClickListener(pausePlay);
		return view;
	}
}

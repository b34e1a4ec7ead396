/*
 * Runs one MediaPlayer for a network audio stream and hands it to bound clients in the same
 * process through LocalBinder. The first playStream call passes the URI to a Player task, which
 * sets the source and starts an asynchronous prepare. onPrepared then ends the initial stage and
 * starts playback if it is still wanted. Later calls just start or pause the same player.
 * Buffering events and playback start are reported to the Handler given by setHandler, which must
 * be set before playStream.
 */
package ru.misatec.mobikprfru;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import java.io.IOException;

public class SoundService extends Service {
    private final IBinder mBinder = new LocalBinder();
    private MediaPlayer mediaPlayer;
	private Handler handler;
    /**
     * Stays true until the first prepare completes, and while it is true play() and pause() do
     * not touch the player.
     */
    private boolean initialStage = true;
    /**
     * Set by playStream and cleared by pause, so a pause during the first prepare keeps onPrepared
     * from starting playback.
     */
    private boolean playRequested = false;

    @Override
    public IBinder onBind(Intent arg0) {
        return mBinder;
    }
    
    public IBinder onUnBind(Intent arg0) {
        return null;
    }

    public class LocalBinder extends Binder {
        SoundService getService() {
            return SoundService.this;
        }
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        // The player is created once per service instance and set to the music stream before any
        // data source is given.
        if (mediaPlayer == null) mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
    }
    
    @Override
    public void onDestroy() {
    	if (mediaPlayer != null) {
    		mediaPlayer.reset();
    		mediaPlayer.release();
    		mediaPlayer = null;
    	}
    }
    
    class Player extends AsyncTask<String, Void, Boolean> implements MediaPlayer.OnInfoListener,
    	MediaPlayer.OnPreparedListener {
        
        @Override
        public void onPrepared(MediaPlayer mp) {
            initialStage = false;
            if (playRequested) play();
        }
        
		@Override
		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			// Only the two buffering events are forwarded, as RadioPlayer status codes, and
			// returning true marks every info event as handled.
			switch (what) {
			case MediaPlayer.MEDIA_INFO_BUFFERING_START:
				handler.sendEmptyMessage(RadioPlayer.STATUS_BUFFERING);
				break;
			case MediaPlayer.MEDIA_INFO_BUFFERING_END:
				handler.sendEmptyMessage(RadioPlayer.STATUS_PLAY);
				break;
			}
			return true;
		}

		@Override
		protected Boolean doInBackground(String... params) {
            Boolean prepared = false;
            
            try {
                mediaPlayer.setDataSource(params[0]);
                mediaPlayer.setOnInfoListener(Player.this);
                mediaPlayer.setOnPreparedListener(Player.this);
                mediaPlayer.prepareAsync();
                
                // true only means the prepare was started. Its completion arrives later through
                // onPrepared, and a failure here leaves initialStage true.
                prepared = true;
            } catch (IllegalArgumentException e) {
                prepared = false;
                e.printStackTrace();
            } catch (SecurityException e) {
                prepared = false;
                e.printStackTrace();
            } catch (IllegalStateException e) {
                prepared = false;
                e.printStackTrace();
            } catch (IOException e) {
                prepared = false;
                e.printStackTrace();
            }
            return prepared;
		}
    }
    
    public void playStream(String uri) {
        playRequested = true;
        // Until the first prepare completes, starting playback is left to onPrepared. After that,
        // play starts the already prepared source directly.
        if(initialStage)
            new Player().execute(uri);
        else {
            play();
        }
    }
    
    public void play() {
        if(!initialStage) {
            mediaPlayer.start();
            // RadioPlayer hides its progress bar on this status, so a resume after a pause shows
            // the stream as playing at once.
            handler.sendEmptyMessage(RadioPlayer.STATUS_PLAY);
        }
    }

    public void pause() {
        playRequested = false;
        if(!initialStage) {
            mediaPlayer.pause();
        }
    }
    
    public void setHandler(Handler h) {
    	handler = h;
    }
}

/*
 * Shows one article from the site. onCreate reads the page address, title and publication time
 * from the starting intent, sets up the picture gallery and builds a worker thread, which onStart
 * starts once. The worker downloads the page, cuts the author, body, description, date-and-place
 * block, pictures and an optional YouTube video out of it, stores them in this activity's fields
 * and then posts UPDATE_DONE or CONNECT_ERROR to hUpdate. The handler reads those fields only
 * after that message arrives. It fills the views on the main thread, and the options menu offers
 * the title and address for sharing.
 */
package ru.misatec.mobikprfru;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DisplayMaterial extends SherlockFragmentActivity {
	/**
	 * Page address from the "url" intent extra; the worker downloads it and the share intent
	 * includes it.
	 */
	String url;
	String title;
	/**
	 * The text fields start empty so that the handler's equals("") checks can tell when the page
	 * lacked a marker pair.
	 */
	String author="";
	/**
	 * When this stays empty, the handler shows the author in the header instead.
	 */
	String actdateplace = "";
	long pubdate = 0;
	String description = "";
	String body = "";
	String videoid = "";
	/**
	 * Body HTML converted on the worker thread, so the handler only has to assign it.
	 */
	Spanned bodySP;
	boolean threadwasstarted = false;
	
	/**
	 * Message codes the worker posts to hUpdate; UPDATE_PROC is sent first and reaches the
	 * handler's default branch, which does nothing.
	 */
	final int UPDATE_PROC = 1;
	final int UPDATE_DONE = 2;
	final int CONNECT_ERROR = 3;
	
	/**
	 * Worker that downloads and parses the page; it is created in onCreate and started in onStart.
	 */
	Thread t;
	
	private ImageLoader imloader = ImageLoader.getInstance();
	/**
	 * Built in onCreate: a stub image while loading, an error image on failure, and caching in
	 * memory and on disc.
	 */
	private DisplayImageOptions imloaderOptions;
	
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * Gallery pictures other than the main one; the worker creates this list, and until then the
	 * adapter's getCount returns 0.
	 */
	List<PicRecord> pics;
	/**
	 * The last picture whose class contains "mainpic", or the video thumbnail, which replaces it.
	 */
	PicRecord mainpic;
	ImageAdapter picsAdapter;
	
	/**
	 * This handler is created with the activity on the main thread, so handleMessage runs there.
	 * The worker thread only posts message codes. UPDATE_DONE fills the views, CONNECT_ERROR stops
	 * the loading bar and says the site could not be reached; other codes fall through to default.
	 */
	Handler hUpdate = new Handler() {
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case UPDATE_DONE:
            	
            	TextView tv_title = (TextView) findViewById(R.id.material_title);
        		tv_title.setText(title);
        		
        		TextView tv_actdateplace = (TextView) findViewById(R.id.material_pubdate);
        		// The date-and-place block is preferred; only when it is absent is the author
        		// shown, wrapped in a paragraph.
        		if (!actdateplace.equals("")) {
            		tv_actdateplace.setText(Html.fromHtml(actdateplace));
        		}
        		else {
        			tv_actdateplace.setText(Html.fromHtml("<p>"+author+"</p>"));
        		}
        		
        		// Without a description the description view is left as the layout defines it.
        		if (!description.equals("")) {
        			TextView tv_desc = (TextView) findViewById(R.id.material_descr);
        			tv_desc.setText(Html.fromHtml("<p>"+description+"</p>"));
        		}
        		
        		TextView tv_body = (TextView) findViewById(R.id.material_textbody);
        		tv_body.setText(bodySP);
        		
        		if (mainpic != null) {
        			Log.d("test","load pic");
            		ImageView pic = (ImageView) findViewById(R.id.material_img);
        			// The main view first shows the thumbnail; a gallery tap later replaces it
        			// with a large image.
        			imloader.displayImage(mainpic.thumbnail, pic, imloaderOptions, animateFirstListener);
            		pic.setVisibility(View.VISIBLE);
            		pic.setOnClickListener(new View.OnClickListener(){

						@Override
						public void onClick(View v) {
							if (videoid != "") {
								startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://youtu.be/"+videoid)));
							}
						}                		
                	});
        		}
        		
        		// The gallery stays hidden unless there are non-main pictures;
        		// notifyDataSetChanged makes the adapter re-read the list the worker filled.
        		if (pics.size() > 0) {
        			Gallery gallery = (Gallery) findViewById(R.id.material_gallery);
        			gallery.setVisibility(View.VISIBLE);
        			picsAdapter.notifyDataSetChanged();
        		}
        		
        		// The play button appears only when a video id was found, matching the tap handler
        		// above that opens the video.
        		if (videoid != "") {
        			ImageView playButton = (ImageView) findViewById(R.id.play_btn);
        			playButton.setVisibility(View.VISIBLE);
        		}
        		
        		ProgressBar pbar = (ProgressBar) findViewById(R.id.material_progressBar);
    			TextView tv_loading = (TextView) findViewById(R.id.material_loading);
        		
        		pbar.setVisibility(View.INVISIBLE);
    			tv_loading.setVisibility(View.INVISIBLE);
    			
                break;
            case CONNECT_ERROR:
            	// On a connection error the loading text stays visible and becomes the error
            	// message.
            	findViewById(R.id.material_progressBar).setVisibility(View.INVISIBLE);
            	((TextView) findViewById(R.id.material_loading)).setText(R.string.loading_connerr);
                break;
            default:
                break;
        }
    }
};


	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.material_dialog);
        
        Gallery gallery = (Gallery) findViewById(R.id.material_gallery);
        picsAdapter = new ImageAdapter();
        gallery.setAdapter(picsAdapter);
        
        // position indexes pics in the same order the adapter shows them, so a tap loads the
        // matching large image into the main view.
        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	ImageView pic = (ImageView) findViewById(R.id.material_img);
    			imloader.displayImage(pics.get(position).large, pic, imloaderOptions, animateFirstListener);
            }
        });
        
        // The starting intent must carry extras with these keys.
        url = this.getIntent().getExtras().getString("url");
        title = this.getIntent().getExtras().getString("title");
        pubdate = this.getIntent().getExtras().getLong("pubdate");
       
        // Built here, before onStart starts the worker, so the options exist before any image is
        // displayed.
        imloaderOptions = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.ic_stub)
			.showImageOnFail(R.drawable.ic_error)
			.cacheInMemory()
			.cacheOnDisc()
			.build();
        
        t = new Thread(new Runnable(){
			@Override
			public void run() {
				hUpdate.sendEmptyMessage(UPDATE_PROC);
				String page = Utils.getURLDocument(url);
				if (page!="") {
					// The page marks its parts with HTML comments; pull each part out between its markers
					Pattern patternauthor = Pattern.compile("<!-- author -->(.*)<!-- author-end -->", Pattern.DOTALL | Pattern.MULTILINE );
					Pattern patternbody = Pattern.compile("<!-- body -->(.*)<!-- body-end -->", Pattern.DOTALL | Pattern.MULTILINE );
					Pattern patterndescription = Pattern.compile("<!-- description -->(.*)<!-- description-end -->", Pattern.DOTALL | Pattern.MULTILINE );
					Pattern patternactdateplace = Pattern.compile("<!-- actdateplace -->(.*)<!-- actdateplace-end -->", Pattern.DOTALL | Pattern.MULTILINE );
					
					// Group 1 is the rest of the class after "largeillustrations", group 2 the
					// link (large image) and group 3 the img src (thumbnail). For example,
					// class="largeillustrations mainpic" gives group 1 " mainpic", so that match
					// becomes mainpic.
					Pattern patternpics = Pattern.compile("class=\"largeillustrations([^\"]*)\"[^>]+href=\"([^\"]+)\"><img src=\"([^\"]+)\"", Pattern.DOTALL | Pattern.MULTILINE );
					// The lazy .+? takes the first youtube.com/v/ id after the videblock div; the
					// id is letters, digits and underscores only.
					Pattern patternvideo = Pattern.compile("<div class=\"videblock\">.+?youtube.com\\/v\\/([\\w\\d]+)", Pattern.DOTALL | Pattern.MULTILINE );
					Matcher matcher = patternpics.matcher(page);
					pics = new ArrayList<PicRecord>();
					while (matcher.find()) {
						if (matcher.group(1).contains("mainpic"))
							mainpic = new PicRecord(matcher.group(3),matcher.group(2));
						else
							pics.add(new PicRecord(matcher.group(3),matcher.group(2)));
					}
					
					matcher = patternvideo.matcher(page);
					if (matcher.find()) {
						videoid = matcher.group(1);
						// A video thumbnail overrides any mainpic found above; its large address
						// is empty because only its thumbnail is shown.
						mainpic = new PicRecord("http://i.ytimg.com/vi/"+videoid+"/0.jpg","");
					}
					
					matcher = patternauthor.matcher(page);
					if (matcher.find()) {
						author = matcher.group(1);
						// Runs of whitespace collapse to one space, so "A\n   B" becomes "A B".
						author = author.replaceAll("\\s+", " ");
					}
					
					// The greedy (.*) with DOTALL spans from the first start marker to the last
					// end marker. If a marker pair appears twice, everything between the two pairs
					// is captured as well.
					matcher = patternbody.matcher(page);
					if (matcher.find()) {
						body = matcher.group(1);
						bodySP = Html.fromHtml(body);
					}
					
					matcher = patterndescription.matcher(page);
					if (matcher.find()) {
						description = matcher.group(1);
					}
					matcher = patternactdateplace.matcher(page);
					if (matcher.find()) {
						actdateplace = matcher.group(1);
					}
					
					// Sent only after every field above is written, so the handler sees the
					// finished values.
					hUpdate.sendEmptyMessage(UPDATE_DONE);
				}
				else {
					hUpdate.sendEmptyMessage(CONNECT_ERROR);
				}
			}
        });
	}
    
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.share_action_provider, menu);
        MenuItem actionItem = menu.findItem(R.id.menu_item_share_action_provider_action_bar);
        ShareActionProvider actionProvider = (ShareActionProvider) actionItem.getActionProvider();
        // The provider keeps its record of chosen share targets in this file.
        actionProvider.setShareHistoryFileName("share_history.xml");
        // The share intent is built once, when the menu is created, from the title and url.
        actionProvider.setShareIntent(createShareIntent());
        return true;
    }
    
    private Intent createShareIntent() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // The shared text is the title, a space and the page address.
        shareIntent.putExtra(Intent.EXTRA_TEXT, title+" "+url);
        return shareIntent;
    }
	
    @Override
	protected void onStart() {
		super.onStart();
		// A Thread can be started only once, so this flag, set before start(), stops a later
		// onStart from calling start() again.
		if (!threadwasstarted) {
			threadwasstarted = true;
			t.start();
		}
	}

	/**
	 * Gallery adapter over pics; getItem and getItemId both return the position rather than the
	 * record.
	 */
	public class ImageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return pics != null ? pics.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view is reused, and a new one is inflated only when none is supplied.
            ImageView imageView = (ImageView) convertView;
            if (imageView == null) {
                imageView = (ImageView) getLayoutInflater().inflate(R.layout.item_gallery_image, parent, false);
            }
            imloader.displayImage(pics.get(position).thumbnail, imageView, imloaderOptions, animateFirstListener);
            return imageView;
        }
    }
    
    /**
     * thumbnail is the img src shown in the main view and the gallery; large is the link target
     * loaded when a gallery item is tapped.
     */
    private class PicRecord {
        public String thumbnail;
        public String large;

        public PicRecord(String thumbnail, String large) {
            this.thumbnail = thumbnail;
            this.large = large;
        }
    }
	
}

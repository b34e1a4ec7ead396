/*
 * Runs the app's main screen: six fragment pages in a ViewPager tied to action bar tabs, a bound
 * SoundService, an options menu of dialogs, and the news feed refresh. A refresh starts as a
 * GETXML message to hRefresh, whose handler calls GetFeed on the main thread. GetFeed starts a
 * worker thread that downloads the XML, parses it with FeedParser and inserts unseen entries
 * through the content resolver. The worker reports back only by posting messages to hRefresh,
 * which drive the progress dialog, toasts and tab reloads. FreshData is the state they share: the
 * worker sets one flag per news list, and the REFRESH_LIST message reloads the flagged tabs and
 * clears the flags.
 */
package ru.misatec.mobikprfru;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.ActionBarSherlock;
import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Hosts the tabs and coordinates feed refreshes; the lint suppression covers hRefresh being an
 * anonymous inner Handler subclass that holds a reference to the activity.
 */
@SuppressLint("HandlerLeak")
public class Main extends SherlockFragmentActivity implements ActionBarSherlock.OnCreateOptionsMenuListener{
	
	// Menu items IDs
	static final int JOIN_ID=1;
	static final int INFO_ID=2;
	static final int REFRESH_ID=3;
	
	/**
	 * These are added in onCreateOptionsMenu without setShowAsAction, so they appear in the
	 * overflow menu rather than on the action bar.
	 */
	static final int PROGRAM_ID=4;
	static final int CHARTER_ID=5;
	static final int ABOUT_ID=6;
	
	/**
	 * Minimum gap in milliseconds, one minute, between two feed downloads; GetFeed answers a
	 * request inside this window with NO_NEW.
	 */
	static final long REFRESH_LIMIT_TIME = 60000;

	public static final String logTAG="mobikprfru";
	public static final String uriMaterials="http://news.example/export/mobi.xml";
	public static SharedPreferences sPref;
	
	/**
	 * True until GetFeed first starts a download, which lets that first request through even
	 * though refreshTime was set moments earlier in onCreate.
	 */
	private boolean noRefresh=true;
	/**
	 * Set by GetFeed on the main thread and cleared by the worker thread, hence volatile; while
	 * true, further GetFeed calls do nothing.
	 */
	private volatile boolean nowRefreshing=false;
	/**
	 * Time of the last download start, reset by the worker thread; GetFeed measures the one-minute
	 * window from it.
	 */
	private Date refreshTime;
	
    private TabsAdapter tabadapter;
	private ViewPager mViewPager;
	
	/**
	 * Written by the worker in saveToDB, then read and cleared by the REFRESH_LIST case; flag i
	 * belongs to the fragment at mTabs position i+2.
	 */
	public boolean[] FreshData=new boolean[4];		// 0 - Leading am; 1 - Important em; 2 - Announcements; 3 - New materials
	/**
	 * When true at the end of a refresh, the worker posts WHATS_NEW to show WhatsNewDialog and
	 * then clears the flag.
	 */
	public static boolean DBupdate=false;
	
    /**
     * The same list object is handed to TabsAdapter, which appends each fragment in addTab, so
     * positions here match pager pages and tabs.
     */
    private List<Fragment> mTabs;

    // SherlockFragment instances
	private ProjectsLinks instProjectsLinks;
	private RadioPlayer instRadioPlayer;
	private LeadingArticles instLeadingArticles;
	private ImportantArticles instImportantArticles;
	private Announcements instAnnouncements;
	private NewsMaterials instNewsMaterials;
	
	AlertDialog WhatsNewDialog;
	ProgressDialog mProgressDialog;
	/**
	 * Progress codes: each case in hRefresh sets the bar to its code minus one, against a maximum
	 * of STATUS_CLOSE-1 = 8. STATUS_CONNECTING is the exception and sets 1. For example,
	 * STATUS_SAVELIST2 = 5 shows 4 of 8.
	 */
	final int STATUS_CONNECTING=1;
	final int STATUS_PARSELIST=3;
	final int STATUS_SAVELIST1=4;
	final int STATUS_SAVELIST2=5;
	final int STATUS_SAVELIST3=6;
	final int STATUS_SAVELIST4=7;
	final int STATUS_REFRESH=8;
	final int STATUS_CLOSE=9;
	/**
	 * The codes below carry no progress step: they reload tabs, start a download, or report an
	 * outcome.
	 */
	final int REFRESH_LIST=20;
	final int NO_NEW=30;
	final int GETXML=40;
	final int CONNECT_ERROR=101;
	final int XML_ERROR=102;
	final int WHATS_NEW=103;
	
	/**
	 * True between onServiceConnected and onServiceDisconnected or onDestroy; radio is assigned in
	 * the same callback that sets it.
	 */
	public boolean radioBound = false;
	/** Set once onStart has bound mConnection, connected yet or not; onDestroy unbinds it then. */
	private boolean radioBindCalled = false;
	public SoundService radio;
	
	/**
	 * Receives the binder from the bindService call in onStart; the cast requires the service to
	 * return a SoundService.LocalBinder.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			SoundService.LocalBinder binder = (SoundService.LocalBinder) service;
			radio = binder.getService();
			radioBound = true;
			}
		public void onServiceDisconnected(ComponentName arg0) {
			radioBound = false;
			}
		};
		@Override
		protected void onStart() {
			super.onStart();
			Intent intent = new Intent(this, SoundService.class);
			bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
			radioBindCalled = true;
		}

		@Override
		protected void onDestroy() {
			super.onDestroy();
			if (radioBindCalled) { 
				unbindService(mConnection); 
				radioBound = false; 
				}
		}
	
	/**
	 * Created on the main thread along with the activity, so every case runs there. The worker
	 * thread in GetFeed only posts codes, and the queue delivers them in the order they were sent.
	 */
	Handler hRefresh=new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// This is the only case that shows the dialog, so each download opens it afresh.
				case STATUS_CONNECTING:
					mProgressDialog.setMessage(getString(R.string.loading_status_conn));
					mProgressDialog.setProgress(STATUS_CONNECTING);
					mProgressDialog.show();
					break;
				case STATUS_PARSELIST:
					mProgressDialog.setMessage(getString(R.string.loading_status_parse));
					mProgressDialog.setProgress(STATUS_PARSELIST-1);
					break;
				case STATUS_SAVELIST1:
					mProgressDialog.setMessage(getString(R.string.loading_status_save1));
					mProgressDialog.setProgress(STATUS_SAVELIST1-1);
					break;
				case STATUS_SAVELIST2:
					mProgressDialog.setMessage(getString(R.string.loading_status_save2));
					mProgressDialog.setProgress(STATUS_SAVELIST2-1);
					break;
				case STATUS_SAVELIST3:
					mProgressDialog.setMessage(getString(R.string.loading_status_save3));
					mProgressDialog.setProgress(STATUS_SAVELIST3-1);
					break;
				case STATUS_SAVELIST4:
					mProgressDialog.setMessage(getString(R.string.loading_status_save4));
					mProgressDialog.setProgress(STATUS_SAVELIST4-1);
					break;
				case STATUS_REFRESH:
					mProgressDialog.setMessage(getString(R.string.loading_status_refresh));
					mProgressDialog.setProgress(STATUS_REFRESH-1);
					break;
				case STATUS_CLOSE:
					mProgressDialog.setProgress(STATUS_CLOSE-1);
					mProgressDialog.dismiss();
					break;
				// Reloads each news tab whose flag is set, then clears every flag. FreshData[0]
				// maps to mTabs index 2 (LeadingArticles), up to FreshData[3] at index 5
				// (NewsMaterials). Those fragments must be BaseMaterialList instances for the cast
				// to succeed.
				case REFRESH_LIST:
					for (int i=0;i<FreshData.length;i++) {
						if (FreshData[i]) ((BaseMaterialList)mTabs.get(i+2)).UpdateNews();
						FreshData[i]=false;
					}
					break;
				case NO_NEW:
					Toast.makeText(getApplicationContext(), getString(R.string.loading_nonew), Toast.LENGTH_SHORT).show();
					break;
				// Both error cases close the progress dialog before showing their toast.
				case CONNECT_ERROR:
					mProgressDialog.dismiss();
					Toast.makeText(getApplicationContext(), getString(R.string.loading_connerr), Toast.LENGTH_SHORT).show();
					break;
				case XML_ERROR:
					mProgressDialog.dismiss();
					Toast.makeText(getApplicationContext(), getString(R.string.loading_listerr), Toast.LENGTH_SHORT).show();
					break;
				// Routing through the handler means GetFeed always starts on the main thread,
				// whether it is triggered from onCreate or from the refresh menu item.
				case GETXML:
					GetFeed();
					break;
				case WHATS_NEW:
					WhatsNewDialog.show();
					break;
			}
		}
	};
	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
		mViewPager = new ViewPager(this);
        mTabs = new ArrayList<Fragment>();
        
		ActionBar mActionBar = getSupportActionBar();

		mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		tabadapter = new TabsAdapter(this, mViewPager, mTabs);
		mViewPager.setAdapter(tabadapter);
	    mViewPager.setOnPageChangeListener(tabadapter);
	    // FragmentPagerAdapter tags its fragments with the container's view id, so a pager created
	    // in code needs an id before its pages are added.
	    mViewPager.setId(R.id.mViewPager);
	    
		super.onCreate(savedInstanceState);
		setContentView(mViewPager);
	    // On releases before Ice Cream Sandwich, the striped bitmap is tiled across the action bar
	    // background.
	    if (Build.VERSION.SDK_INT<Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
	    	BitmapDrawable bg=(BitmapDrawable) getResources().getDrawable(R.drawable.bg_striped_res);
	    	bg.setTileModeXY( Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
	    	getSupportActionBar().setBackgroundDrawable(bg);
	    }

		// The field is static so other classes can read the same preferences.
		sPref = getPreferences(MODE_PRIVATE);

	    // Tab order fixes the indices: 0 ProjectsLinks, 1 RadioPlayer, 2 LeadingArticles, 3
	    // ImportantArticles, 4 Announcements, 5 NewsMaterials. REFRESH_LIST and FreshData address
	    // the last four by position.
	    instProjectsLinks=new ProjectsLinks();
		tabadapter.addTab(getString(R.string.projectslinks_caption),R.drawable.ic_tab_projectslinks, instProjectsLinks);

		instRadioPlayer=new RadioPlayer();
		tabadapter.addTab(getString(R.string.media_caption),R.drawable.ic_tab_media, instRadioPlayer);
		
		instLeadingArticles=new LeadingArticles();
		tabadapter.addTab(getString(R.string.leading_articles_caption),R.drawable.ic_tab_leadingnews, instLeadingArticles);
		
		instImportantArticles=new ImportantArticles();
		tabadapter.addTab(getString(R.string.imp_articles_caption),R.drawable.ic_tab_important, instImportantArticles);
		
		instAnnouncements=new Announcements();
		tabadapter.addTab(getString(R.string.announcement_caption),R.drawable.ic_tab_announcement, instAnnouncements);
		
		instNewsMaterials=new NewsMaterials();
		tabadapter.addTab(getString(R.string.all_articles_caption),R.drawable.ic_tab_allnews, instNewsMaterials);

		// Opens on index 2, LeadingArticles; TabsAdapter.onTabSelected then moves the pager to
		// that page.
		mActionBar.setSelectedNavigationItem( 2 );
		
		// One dialog is reused for every download; its maximum of 8 matches the STATUS_CLOSE step.
		// Cancelling it only hides it and does not stop the worker thread.
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setIndeterminate(false);
		mProgressDialog.setMax(STATUS_CLOSE-1);
		mProgressDialog.setTitle(getString(R.string.load_feed_dialog_title));
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setCancelable(true);

        refreshTime=new Date();
        
        initImageLoader(getApplicationContext());
        
		
		// Built once here; only a WHATS_NEW message shows it.
		WhatsNewDialog=new AlertDialog.Builder(this).create();
		WhatsNewDialog.setTitle(R.string.whatsnew_title);
		WhatsNewDialog.setMessage(getString(R.string.whatsnew_body));

		// Trying to parse list of materials

		hRefresh.sendEmptyMessage(GETXML);
		
		
    }
    
    /**
     * Configures the ImageLoader singleton. Worker threads run at priority NORM_PRIORITY - 2 = 3.
     * The disc cache holds 1024*1024*3 = 3,145,728 bytes under MD5-hashed file names. Memory keeps
     * one size per image. LIFO order makes the newest requests load first.
     */
    public static void initImageLoader(Context context) {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
            .threadPriority(Thread.NORM_PRIORITY - 2)
            .discCacheSize(1024*1024*3)
            .denyCacheImageMultipleSizesInMemory()
            .discCacheFileNameGenerator(new Md5FileNameGenerator())
            .tasksProcessingOrder(QueueProcessingType.LIFO)
            .build();
        ImageLoader.getInstance().init(config);
        
    }
   
	  /**
	   * Join, party info and refresh are pinned to the action bar with icons. The order argument
	   * sorts items within each place, and about comes last with 10.
	   */
	  @Override
	  public boolean onCreateOptionsMenu(Menu menu) {
	    MenuItem populateItem = menu.add(0,JOIN_ID,1,getString(R.string.mainmenu_join_caption));
	    populateItem.setIcon(R.drawable.ic_supporter);
	    populateItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	    populateItem = menu.add(0,INFO_ID,2,getString(R.string.mainmenu_partyinfo_caption));
	    populateItem.setIcon(R.drawable.ic_history);
	    populateItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	    populateItem = menu.add(0,REFRESH_ID,3,getString(R.string.mainmenu_refresh_caption));
	    populateItem.setIcon(R.drawable.ic_refresh);
	    populateItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	    menu.add(0,PROGRAM_ID,1,getString(R.string.mainmenu_program_caption));
	    menu.add(0,CHARTER_ID,2,getString(R.string.mainmenu_charter_caption));
	    menu.add(0,ABOUT_ID,10,getString(R.string.mainmenu_about_caption));
	    return true;
	  }
	  
	  /**
	   * Each dialog item opens a new DialogFragment under its own tag; refresh goes through
	   * hRefresh rather than calling GetFeed directly.
	   */
	  @Override
	  public boolean onOptionsItemSelected(final MenuItem item) {
	    switch (item.getItemId()) {
	      case JOIN_ID:
	    	  DialogFragment newFragment = new JoinDialog();
	          newFragment.show(getSupportFragmentManager(), "joindialog");
	        return true;
	      case INFO_ID:
	    	newFragment = new PartyAboutDialog();
		    newFragment.show(getSupportFragmentManager(), "partyaboutdialog");
		    return true;
	      case REFRESH_ID:
		        hRefresh.sendEmptyMessage(GETXML);
		    return true;
	      case PROGRAM_ID:
		    	newFragment = new ProgramDialog();
			    newFragment.show(getSupportFragmentManager(), "programdialog");
		        return true;
      	  case CHARTER_ID:
	    	newFragment = new CharterDialog();
		    newFragment.show(getSupportFragmentManager(), "charterdialog");
	        return true;
      	  case ABOUT_ID:
  	    	newFragment = new AboutDialog();
  		    newFragment.show(getSupportFragmentManager(), "aboutdialog");
  	        return true;
      	  default:
	        return super.onOptionsItemSelected(item);
	    }
	  }
    
    
	  // Retrieve XML and parse it
	  public void GetFeed() {
		  // Requests are ignored while a download thread is still running.
		  if (!nowRefreshing) {
			  Date cur=new Date();
			  // Example: a request 30 s after the last download start gives 30000 < 60000, so only
			  // NO_NEW is posted. The very first call skips this check because noRefresh is still
			  // true.
			  if (((cur.getTime()-refreshTime.getTime())<REFRESH_LIMIT_TIME) && !noRefresh) hRefresh.sendEmptyMessage(NO_NEW);
			  else {
					noRefresh=false;
					// Set here on the main thread, so a second GETXML before the thread runs is refused.
					nowRefreshing=true;
					// The worker does the network and database work, so the main thread only
					// handles the messages it posts.
					Thread t = new Thread(new Runnable() {
						  @Override
						  public void run() {
							  // Reset when the download actually starts, so the one-minute window
							  // counts from this point.
							  refreshTime=new Date();
							  hRefresh.sendEmptyMessage(STATUS_CONNECTING);
			
							  // Downloads the whole feed as text. In the first branch, saveToDB
							  // parses it, stores new entries and sets FreshData; the else branch
							  // reports a connection error.
							  String feed=Utils.getURLDocument(uriMaterials);
							  if (feed!="") {
								  hRefresh.sendEmptyMessage(STATUS_PARSELIST);
								  saveToDB(feed);
							  }
							  else hRefresh.sendEmptyMessage(CONNECT_ERROR);
								// Read before REFRESH_LIST, whose handler clears FreshData.
								boolean fresh=FreshData[0] || FreshData[1] || FreshData[2] || FreshData[3];
								// Queued in this order: the bar moves to 7, flagged tabs reload,
								// then the dialog reaches 8 and closes.
								hRefresh.sendEmptyMessage(STATUS_REFRESH);
								hRefresh.sendEmptyMessage(REFRESH_LIST);
								hRefresh.sendEmptyMessage(STATUS_CLOSE);
								if (!fresh) hRefresh.sendEmptyMessage(NO_NEW);
							  // Cleared only after the final messages are posted, so a GETXML
							  // handled before this point is still refused.
							  nowRefreshing=false;
							  if (Main.DBupdate) {
								  hRefresh.sendEmptyMessage(WHATS_NEW);
								  Main.DBupdate=false;
							  }

						  }
					});
					t.start();
			  }
		  }
	  }
	
	/**
	 * Parses the downloaded XML and stores each of the four lists. It returns true only when the
	 * leading list was non-empty and all four lists were processed.
	 */
	private boolean saveToDB(String xml) {
		boolean result=false;
		FeedParser fp=new FeedParser();
		FeedParser.NewsFeed nf;
		try {
	    	// getBytes uses the platform default charset, so the parser receives the text in that
	    	// encoding.
	    	InputStream is = new ByteArrayInputStream (xml.getBytes()); 
			nf=fp.parse (is);
		} catch (IOException e) {
			// A read or parse failure posts XML_ERROR and leaves FreshData as it was.
			hRefresh.sendEmptyMessage(XML_ERROR);
			return result;
		} catch (XmlPullParserException e) {
			hRefresh.sendEmptyMessage(XML_ERROR);
			return result;
		}

		// A feed without leading materials counts as malformed: nothing is stored, and FreshData
		// keeps its previous values.
		if (nf.LeadingmaterialEntries.isEmpty()) hRefresh.sendEmptyMessage(XML_ERROR);
		else {
			// Each save step is preceded by its progress code, so the bar reads 3, 4, 5 and then 6
			// of 8 as the lists are stored.
			hRefresh.sendEmptyMessage(STATUS_SAVELIST1);
			FreshData[0]=checkIMat(nf.LeadingmaterialEntries,1);
			hRefresh.sendEmptyMessage(STATUS_SAVELIST2);
			FreshData[1]=checkIMat(nf.ImportantmaterialEntries,2);
			hRefresh.sendEmptyMessage(STATUS_SAVELIST3);
			FreshData[2]=checkAnnouncements(nf.AnnouncementEntries);
			hRefresh.sendEmptyMessage(STATUS_SAVELIST4);
			FreshData[3]=checkNewmaterial(nf.NewmaterialEntries);
			result=true;
		}
		return result;
	}
	
	
	/**
	 * Inserts each material whose id has no row yet, together with its pictures, and returns true
	 * if at least one was new. tp is stored as the material type; the call sites pass 1 for
	 * LeadingmaterialEntries and 2 for ImportantmaterialEntries.
	 */
	private boolean checkIMat(List<FeedParser.Importantmaterial> materialList, int tp) {
		boolean inserted=false;
		int picsize=0;

		for (FeedParser.Importantmaterial entry : materialList) {
			// Looks up the row by appending the id to the content URI; a zero count means the
			// material is new.
			Uri u=Uri.parse(MaterialContract.Entry.CONTENT_URI + "/" + String.valueOf(entry.id));
			Cursor c=getContentResolver().query(u,null,null,null,null);
			// Existing rows are never updated here, so a changed title or description in a later
			// feed is not stored.
			if (c.getCount()==0) {
				inserted=true;
				ContentValues cv=new ContentValues();
				cv.put(MaterialContract.Entry._ID,entry.id);
				cv.put(MaterialContract.Entry.COLUMN_NAME_PUBDATE,entry.pubdate);
				cv.put(MaterialContract.Entry.COLUMN_NAME_URL,entry.url);
				cv.put(MaterialContract.Entry.COLUMN_NAME_TITLE,entry.title);
				cv.put(MaterialContract.Entry.COLUMN_NAME_MATERIALTYPE,tp);
				cv.put(MaterialContract.Entry.COLUMN_NAME_DESCRIPTION,entry.description);
				getContentResolver().insert(MaterialContract.Entry.CONTENT_URI,cv);
				
				for (FeedParser.Picture pic : entry.pics) {
					ContentValues piccv=new ContentValues();
					// Maps small, medium and large to 1, 2 and 3. Because picsize is declared
					// outside the loop, any other type keeps the previous picture's value, or 0
					// for the first one.
					if ("small".contentEquals(pic.type)) picsize=1;
					else if ("medium".contentEquals(pic.type)) picsize=2;
					else if ("large".contentEquals(pic.type)) picsize=3;
					piccv.put(PictureContract.Entry.COLUMN_NAME_URI,pic.uri);
					piccv.put(PictureContract.Entry.COLUMN_NAME_SIZE,picsize);
					// Each picture row points back to its material through the material id.
					piccv.put(PictureContract.Entry.COLUMN_NAME_MATERIALID,entry.id);
					getContentResolver().insert(PictureContract.Entry.CONTENT_URI,piccv);
				}
			}
			// The cursor is closed whether or not a row was inserted.
			c.close();
		}
		return inserted;
	}	
	
	/**
	 * Applies the same check-then-insert rule as checkIMat to announcements, which also carry
	 * actdate and region and have no pictures.
	 */
	private boolean checkAnnouncements(List<FeedParser.Announcement> materialList) {
		boolean inserted=false;
		for (FeedParser.Announcement entry : materialList) {
			Uri u=Uri.parse(AnnouncementContract.Entry.CONTENT_URI + "/" + String.valueOf(entry.id));
			Cursor c=getContentResolver().query(u,null,null,null,null);
			if (c.getCount()==0) {
				inserted=true;
				ContentValues cv=new ContentValues();
				cv.put(AnnouncementContract.Entry._ID,entry.id);
				cv.put(AnnouncementContract.Entry.COLUMN_NAME_PUBDATE,entry.pubdate);
				cv.put(AnnouncementContract.Entry.COLUMN_NAME_URL,entry.url);
				cv.put(AnnouncementContract.Entry.COLUMN_NAME_TITLE,entry.title);
				cv.put(AnnouncementContract.Entry.COLUMN_NAME_ACTDATE,entry.actdate);
				cv.put(AnnouncementContract.Entry.COLUMN_NAME_REGION,entry.region);
				getContentResolver().insert(AnnouncementContract.Entry.CONTENT_URI,cv);
			}
			c.close();
		}
		return inserted;
	}	

	/**
	 * Applies the same rule to new materials, storing only id, publication date, link and title.
	 */
	private boolean checkNewmaterial(List<FeedParser.Newmaterial> materialList) {
		boolean inserted=false;
		for (FeedParser.Newmaterial entry : materialList) {
			Uri u=Uri.parse(NewsMaterialContract.Entry.CONTENT_URI + "/" + String.valueOf(entry.id));
			Cursor c=getContentResolver().query(u,null,null,null,null);
			if (c.getCount()==0) {
				inserted=true;
				ContentValues cv=new ContentValues();
				cv.put(NewsMaterialContract.Entry._ID,entry.id);
				cv.put(NewsMaterialContract.Entry.COLUMN_NAME_PUBDATE,entry.pubdate);
				cv.put(NewsMaterialContract.Entry.COLUMN_NAME_URL,entry.url);
				cv.put(NewsMaterialContract.Entry.COLUMN_NAME_TITLE,entry.title);
				getContentResolver().insert(NewsMaterialContract.Entry.CONTENT_URI,cv);
			}
			c.close();
		}
		return inserted;
	}	
	
	
	/**
	 * Opens DisplayMaterial with the material's link, title, publication time and picture passed
	 * as extras under the keys url, title, pubdate and picture.
	 */
	public void ShowMaterial(String url,String title,long pubdate,String picture) {
		Bundle bundle = new Bundle();
		bundle.putString("url",url);
		bundle.putString("title", title);
		bundle.putLong("pubdate", pubdate);
		bundle.putString("picture", picture);
		Intent intent = new Intent(getApplicationContext(), DisplayMaterial.class);
		intent.putExtras(bundle);
	    startActivity(intent);
	}
	
	
	
	
    /**
     * Helper class that connects the action bar tabs with the pages of a
     * ViewPager. Selecting a tab switches to its page, and scrolling to a
     * page selects its tab.
     */
    private static class TabsAdapter extends FragmentPagerAdapter
            implements ActionBar.TabListener, ViewPager.OnPageChangeListener {
        private final SherlockFragmentActivity mActivity;
        private final ActionBar mActionBar;
        private final ViewPager mPager;
        /**
         * The same list as Main.mTabs, so fragments added here are visible to Main by position.
         */
        private final List<Fragment> mTabs;
        
        public TabsAdapter(SherlockFragmentActivity activity, ViewPager pager, List<Fragment> mTabs) {
            super(activity.getSupportFragmentManager());
            mActivity = activity;
            mActionBar = activity.getSupportActionBar();
            mPager = pager;
            this.mTabs = mTabs;	
        }
        
        /**
         * Builds a tab with the custom maintab view for its title and icon, and stores the
         * fragment as the tab's tag. The fragment goes into mTabs before the tab reaches the
         * action bar, so any onTabSelected call made during addTab already finds it.
         */
        public void addTab(CharSequence title,int iconid,Fragment tabInfo) {
            final ActionBar.Tab tab = mActionBar.newTab();
            View tabView = mActivity.getLayoutInflater().inflate(R.layout.maintab, null);
            TextView tabText=(TextView)tabView.findViewById(R.id.mtabText);
            tabText.setText(title);
            tab.setText(title);
            ImageView tabImage=(ImageView)tabView.findViewById(R.id.mtabIcon);
            // A layout without the icon view is tolerated; the tab then shows only its text.
            if (tabImage!=null) tabImage.setImageDrawable(mActivity.getResources().getDrawable(iconid));
            tab.setCustomView(tabView);
            tab.setTabListener(this);
            tab.setTag(tabInfo);
            mTabs.add(tabInfo);
            mActionBar.addTab(tab);
            // Tells the pager that getCount has grown by one.
            notifyDataSetChanged();
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instances created in onCreate rather than new ones.
            return mTabs.get(position);
        }

        @Override
        public int getCount() {
            return mTabs.size();
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
            // Keeps the tab in step when the user swipes. Setting the tab triggers onTabSelected,
            // which asks for the page already shown.
            mActionBar.setSelectedNavigationItem(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
            // Finds the page by comparing fragment identity, not equality, with the tag set in
            // addTab.
            Fragment tabInfo=(Fragment)tab.getTag();
            for (int i=0; i<mTabs.size(); i++ ) {
                if (mTabs.get(i)==tabInfo) mPager.setCurrentItem( i);
            }
        }

        @Override
        public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
        }

        @Override
        public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
        }
    }	
	
}

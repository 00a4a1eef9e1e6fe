/*
 * Runs the main screen of a streaming radio app. It loads a station list either from a remote JSON
 * text or from a local database cache, shows it as a grid or a list, and plays the picked stream
 * through one ExoPlayer instance kept in a static field. LoadStationsTask fills the shared
 * stations and categories lists, and displayStations and bindStations put them on screen. The
 * search, category, favourite and feed views all rebuild the adapter from those same lists through
 * bindStations. Lists fetched from the network are written back to the database by
 * CacheStationsTask, and a preference flag decides whether the next start may trust that cache.
 * Around playback the screen pauses for incoming calls, drives a sleep timer through
 * CountDownService broadcasts, starts a notification service, and shows banner, interstitial and
 * promo dialogs.
 */
package ye.diradio.radio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import ye.diradio.radio.yemen.R;

/**
 * Nearly every view field is assigned only in onCreate, so helpers that touch views without a null
 * check assume onCreate has already run.
 */
public class MainActivity extends Activity {
	
	/*
	 * DECLARE VIEWS
	 */
	private ListView listView;
	private GridView gridView;
	private StationAdapter stationAdapter;
	private TextView titleText;
	private TextView messageText;
	private ImageView searchButton;
	private EditText searchInput;
	private ImageView closeSearchButton;
	private ProgressBar progressBar;
	private ImageView categoryButton;
	/**
	 * Full station list from the last load. The search, category, back and favourite views all
	 * filter from it, and onDestroy clears it and sets it to null.
	 */
	private ArrayList<Station> stations;
	/**
	 * Category labels for the popup menu. Index 0 holds the 'All (N stations)' label once
	 * LoadStationsTask finishes without reaching its outer catch.
	 */
	private ArrayList<String> categories;
	private ImageView favouriteButton;
	private ImageView backButton;
	/**
	 * One player for the whole process, kept static so playback can outlive a destroyed activity.
	 * getPlayer creates it lazily and releasePlayer drops it.
	 */
	private static SimpleExoPlayer player;
	/**
	 * The last listener attached by playStation. It is kept so the next play can remove it, which
	 * leaves only one listener reacting to player events.
	 */
	private static Player.EventListener playerListener;
	private Button playPauseButton;
	private AdView adView;
	private InterstitialAd interstitialAd;
	private LinearLayout rateLayout;
	private ImageView modeIcon;
	private ImageView privacyIcon;
	/**
	 * 0 shows the grid and any other value shows the list. bindStations reads it only when it
	 * builds a new adapter.
	 */
	private int viewMode = 0;
	/**
	 * 1 while the favourites list is on screen, 0 otherwise. Every bindStations call sets it, and
	 * FavouriteToggleTask and the view and theme toggles read it.
	 */
	private int favouriteMode;
	private LinearLayout modeLayout;
	private LinearLayout privacyLayout;
	/**
	 * 0 or 1, passed to the adapter constructor. The night/day toggle flips it.
	 */
	private int themeMode = 0;
	private RelativeLayout searchLayout;
	private RelativeLayout titleLayout;
	private SeekBar volumeBar;
	private ImageView clockButton;
	
	/*
	 * PHONE CALL RELATED VARIABLES
	 */
	boolean callPaused = false;
	/**
	 * Pauses on ringing and resumes on idle. callPaused records that the pause came from a call,
	 * so playback the user had paused themselves is not restarted when the call ends. The off-hook
	 * state matches neither branch, so playback stays paused for the whole call until the line
	 * goes idle.
	 */
	PhoneStateListener phoneStateListener = new PhoneStateListener() {
	    @Override
	    public void onCallStateChanged(int state, String incomingNumber) {
	        if (state == TelephonyManager.CALL_STATE_RINGING) {
	            // Phone going on pause
	        	if(player != null && player.getPlayWhenReady()){
	        		// Only audio that is playing gets paused, and callPaused marks that pause so
	        		// the idle branch can resume it.
	        		player.setPlayWhenReady(false);
	        		updatePlayButton(false);
		        	callPaused = true;
	        	}
	        } else if(state == TelephonyManager.CALL_STATE_IDLE) {
	        	// Phone idle. Start playing.
	        	if(player != null && !player.getPlayWhenReady() && callPaused){
	        		player.setPlayWhenReady(true);
	        		updatePlayButton(true);
		        	callPaused = false;
	        	}
	        }
	         
	        super.onCallStateChanged(state, incomingNumber);
	    }
	};
	
	/*
	 * COMBINE SHOW MESSAGE AND SHOW TOAST
	 */
	private void showMessage(String message) {
		// The null check covers calls made before onCreate has found the message view.
		if(messageText != null){
			messageText.setVisibility(View.VISIBLE);
			messageText.setText(message);
		}
	}
	
	/**
	 * Inflates the custom toast layout, puts the text in it and shows it for the given duration,
	 * which is a Toast.LENGTH_ constant.
	 */
	private void showToast(String message, int duration){
		LayoutInflater inflater = MainActivity.this.getLayoutInflater();
		View layout = inflater.inflate(R.layout.view_custom_toast,
				(ViewGroup) findViewById(R.id.layout_root));

		TextView text = (TextView) layout.findViewById(R.id.txt_message);
		text.setText(message);

		Toast toast = new Toast(MyApplication.getAppContext());
		toast.setDuration(duration);
		toast.setView(layout);
		toast.show();
	}
	
	
	/*
	 * SHOW POPUP MENU TO PICK CATEGORY
	 */
	private void showCategoryMenu(View anchorView) {
		// Does nothing until a load has created the category list. Each label becomes one menu
		// entry, and the entry's title is the text CategoryFilterTask filters by.
		if(categories != null){
			PopupMenu popup = new PopupMenu(MainActivity.this, anchorView);
			for(String category : categories){
				popup.getMenu().add(category);
	        }
			popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
		           public boolean onMenuItemClick(MenuItem item) {
		        	   String categoryPicked = item.getTitle().toString();
		        	   int position = item.getOrder();
		        	   // The header shows the picked label, for example 'News' or 'All (120
		        	   // stations)'.
		        	   titleText.setText(categoryPicked);
		        	   new CategoryFilterTask(categoryPicked,position).execute();
		        	   return true;
		           }
		    });
			popup.show();
		}
	}
	 
	
	
	/*
	 *  LOAD AND FILTER LIST BY SELECTED CATEGORY
	 */
	class CategoryFilterTask extends AsyncTask<Void, Void, ArrayList<Station>> {

        String category;
        int position;
        
        public CategoryFilterTask(String category, int position){
        	this.category = category;
        	this.position = position;
        }
        
        @Override
        protected void onPreExecute() {
        	showLoading();
        }

        /**
         * Picking the 'All' entry copies every station. The label is rebuilt from the current list
         * size, so it matches the entry LoadStationsTask built from the same list; 120 stations
         * give 'All (120 stations)'. Any other label keeps only the stations whose short category
         * equals it exactly.
         */
        @Override
        protected ArrayList<Station> doInBackground(Void... params) {
            ArrayList<Station> filteredStations = new ArrayList<Station>();

            // A null list, as after onDestroy, yields an empty result.
            if(stations != null){
            	if(category.equals("All ("+stations.size()+" stations)")){
            		filteredStations.addAll(stations);
            	} else {
	            	for(Station s : stations){
	            		if(s.getShortCategory().equals(category)){
	            			filteredStations.add(s);
	            		}
	            	}
            	}
            }

            return filteredStations;
        }

        @Override
        protected void onPostExecute(ArrayList<Station> filteredStations) {
        	hideLoading();
        	// Action 1 forces a fresh adapter, and favourite 0 leaves favourite mode.
        	bindStations(filteredStations, 1, 0);
        }
    }
    
	/*
	 *  DISPLAY STATIONS TO THE SCREEN
	 */
	private void displayStations(ArrayList<Station> stations){
		
		hideLoading();
		
		// After a network load the list starts with the 'All' label and 'Others'. The button
		// appears only with more than two entries, so at least one further category must exist.
		if(categories != null && categories.size() > 2){
			categoryButton.setVisibility(View.VISIBLE);
		} else {
			categoryButton.setVisibility(View.GONE);
		}
		
		// A non-empty list hides the message and requests a banner. The listener shows the banner
		// once an ad loads and hides it if loading fails.
		if(stations.size() > 0){
			hideMessage();
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.setAdListener(new AdListener() {
				@Override
				public void onAdFailedToLoad(int errorCode) {
					adView.setVisibility(View.GONE);
				}
				
				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					adView.setVisibility(View.VISIBLE);
				}
			});
			adView.loadAd(adRequest);
        } else {
        	// An empty result is reported as a server error when a connection exists. Without one,
        	// both the message and a short toast report the missing connection.
        	if(AppUtils.isNetworkAvailable(MyApplication.getAppContext())){
	        	showMessage(getString(R.string.server_error));
	        } else {
	        	showMessage(getString(R.string.no_network_connection_message));
	        	showToast(getString(R.string.no_network_connection_toast), Toast.LENGTH_SHORT);
	        }
        }
		
		// The first display builds the adapter. Later loads pass the list to the existing
		// adapter's updateStations with action 0.
		if(stationAdapter == null){
			bindStations(stations, 1, 0);
        } else {
        	bindStations(stations, 0, 0);
        }
		
		// On the first run the counter is only raised to 1 and the promo check is skipped. From
		// then on the counter stays above 0, so AdTask runs on every later display and the counter
		// is not raised again.
		int openCount = AppUtils.getInt(MyApplication.getAppContext(), "app_open_count");
		if (openCount > 0) {
			new AdTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			AppUtils.putInt(MyApplication.getAppContext(), "app_open_count", openCount + 1);
		}
	}
	
	/**
	 * Shows a station list. Action 1 always builds a new adapter with the current viewMode and
	 * themeMode, attaches it to the grid or list, and reinstalls the click handlers. Any other
	 * action updates the existing adapter in place. favourite is stored in favouriteMode, and any
	 * exception in here is caught and ignored.
	 */
	private void bindStations(ArrayList<Station> stationItems, int action, int favourite) {
		try {
			favouriteMode = favourite;
	        // Updating in place needs both an existing adapter and an action other than 1. Without
	        // an adapter, a new one is built even for action 0.
	        if(stationAdapter != null && action != 1) {
	            stationAdapter.updateStations(stationItems, action);
	        } else {
	        	// adapter
	            stationAdapter = new StationAdapter(MainActivity.this, stationItems, viewMode, themeMode);
	            // bind to view
				if (viewMode == 0) {
					// viewMode 0 uses the grid. The other view is hidden so only one adapter view
					// shows at a time.
					gridView.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
					gridView.setAdapter(stationAdapter);
				} else {
					gridView.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					listView.setAdapter(stationAdapter);
				}

	            // listener
				gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// Get station
						Station station = (Station) parent.getItemAtPosition(position);
						// Play station
						playStation(station);
					}
				});
				// The list view gets the same tap handler as the grid, so either layout plays the
				// tapped station.
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// Get station
						Station station = (Station) parent.getItemAtPosition(position);
						// Play station
						playStation(station);
					}
				});
				// A long press opens the add/remove favourite dialog. Returning true consumes the
				// press, so no tap handler runs after it.
				gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						final Station station = (Station) parent.getItemAtPosition(position);
						showFavouriteDialog(station);
						return true;
					}
				});
				listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						final Station station = (Station) parent.getItemAtPosition(position);
						showFavouriteDialog(station);
						return true;
					}
				});
	        }
		} catch(Exception e){}
    }
	
	
	/*
	 * SHOW DIALOG TO ADVERTISING
	 */
	private void showAdDialog(final StationRecord ad, final boolean exitApp) {
		
		final Dialog dialog = new Dialog(MainActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The dialog is not cancelable. In exit mode the only ways out are the store button or
        // Exit, which finishes the activity.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.view_ads);
        
        TextView titleText = (TextView) dialog.findViewById(R.id.txt_name);
        ImageView iconImage = (ImageView) dialog.findViewById(R.id.img_icon);
        TextView descriptionText = (TextView) dialog.findViewById(R.id.txt_description);
        Button installButton = (Button) dialog.findViewById(R.id.btn_install);
        Button laterButton = (Button) dialog.findViewById(R.id.btn_later);
        
        // exitApp chooses the second button. 'Exit' finishes this activity, while 'Later' only
        // dismisses the dialog.
        if(exitApp){
        	laterButton.setText("Exit");
        } else {
        	laterButton.setText("Later");
        }
        
        titleText.setText(ad.name);
        descriptionText.setText(ad.description);
        
        installButton.setOnClickListener(new OnClickListener() {
             @Override
             public void onClick(View arg0) {
            	 // Opens the store app through a market link. If no activity handles that scheme,
            	 // the web store page for the same app id opens instead.
            	 try{
	            	 Uri playStore = Uri.parse("market://details?id=" + ad.appId);
					 Intent intent = new Intent(Intent.ACTION_VIEW, playStore);
					 startActivity(intent);
            	} catch(android.content.ActivityNotFoundException anfe) {
				    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + ad.appId)));        			
            	}
            	 // In exit mode the dialog stays up after the user leaves for the store, so
            	 // returning to the app still finds it blocked.
            	 if(!exitApp){
                	dialog.dismiss();
                 }
        	}
        });
        
        laterButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
            	if(exitApp){
            		finish();
            	} else {
                	dialog.dismiss();
                }
            }
       });
        
        // The logo is loaded only when its URL is not blank, and Picasso fits it to the icon view.
        if(!ad.logoUrl.trim().equals("")){
        	Picasso.with(this).load(ad.logoUrl).fit().noFade().into(iconImage);
        }
              
        dialog.show();
	}
	
	/*
	 * SHOW FAVOUITE DIALOG
	 */
	private void showFavouriteDialog(final Station station) {
		
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		// favourite 0 means the station is not a favourite, so the title and message offer adding
		// it. Any other value offers removal.
		if(station.favourite == 0){
			alert.setTitle("Add to Favourite");
		} else {
			alert.setTitle("Remove from Favourite");
		}
		alert.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
 
	        public void onClick(DialogInterface dialog, int whichButton) {
	        	// The database change runs off the main thread in FavouriteToggleTask.
	        	new FavouriteToggleTask(station).execute();
	        }
	    });
		if(station.favourite == 0){
			alert.setMessage("Do you want to add "+station.name+" to Favourite ?.");
		} else {
			alert.setMessage("Do you want to remove "+station.name+" from Favourite ?.");
		}
        alert.show();
	}
	
	
	/*
	 *  LOAD STATIONS ASYNCTASK
	 */
    class LoadStationsTask extends AsyncTask<Void, Void, ArrayList<Station>> {
    	
    	/**
    	 * Set in doInBackground and read in onPostExecute. It is true only when the list came from
    	 * the server and should be cached.
    	 */
    	private boolean fromNetwork;

        @Override
        protected ArrayList<Station> doInBackground(Void... params) {

            // Replaces the activity's stations and categories lists from this background thread,
            // and every branch below refills them.
            try {
            	stations = new ArrayList<Station>();
            	categories = new ArrayList<String>();
            	// The database is used only when no update is due and the last cache write
            	// completed. Otherwise the server is tried first.
            	boolean updateNeeded = AppUtils.isUpdateNeeded(MyApplication.getAppContext());
            	boolean cacheOk = AppUtils.getBoolean(MyApplication.getAppContext(), "cache_radio_successful");
            	if(!updateNeeded && cacheOk){
            		categories.clear();
            		// If no updates needed. Load from database
            		RadioDatabase database = RadioDatabase.getInstance(MyApplication.getAppContext());
            		database.open();
            		StationList rList = database.getStationList();
            		stations = rList.stations; 
            		categories.addAll(rList.categories);
            		database.close();
            		fromNetwork = false;
            	} else {
        			try {
        				// Request stations from server
            			String jsonStations = AppUtils.fetchText("http://stations.example/yemen.txt");
            			// A null reply falls back to the database in the same way as a failed
            			// request.
            			if(jsonStations != null){
	            			Gson gson = new GsonBuilder().create();
			    			java.lang.reflect.Type type = new TypeToken<ArrayList<Station>>() {}.getType();
			    			stations = gson.fromJson(jsonStations, type);
			    			// 'Others' is added first, then each new short category in order of
			    			// first appearance. Short categories News, empty, Music, News give
			    			// Others, News, Music, and the station with the empty one gets
			    			// category 'Others'. The 'All' label added after this block then goes
			    			// in front.
			    			categories.add("Others");
			    			// Iterate available categories
			    			for(Station station : stations){
			    				String categoryName = station.getShortCategory();
			    				if(categoryName.equals("")){
			    					categoryName = "Others";
			    					station.category = "Others";
			    				}
			    				if(!categories.contains(categoryName)){
			    					categories.add(categoryName);
			    				}
			    			}
			    			
			    			RadioDatabase database = RadioDatabase.getInstance(MyApplication.getAppContext());
		            		database.open();
		            		// Favourites are stored by stream URL, so the flags survive a fresh
		            		// server list. Each station whose URL is in the saved set gets
		            		// favourite 1.
		            		ArrayList<String> favouriteUrls = database.getFavouriteUrls();
		            		database.close();
		            		
		            		// Load favourites
			    			for(Station station : stations){
			    				if(favouriteUrls.contains(station.streamUrl)){
			    					station.favourite = 1;
			    				}
			    			}
		            		fromNetwork = true;
		            	} else {
		            		categories.clear();
		            		// Server gave nothing. Load from database
		            		RadioDatabase database = RadioDatabase.getInstance(MyApplication.getAppContext());
		            		database.open();
		            		StationList rList = database.getStationList();
		            		stations = rList.stations; 
		            		categories.addAll(rList.categories);
		            		database.close();
		            		fromNetwork = false;
		            	}
        			} catch(Exception e){

		            	// Any failure in the network path, including JSON parsing or the
		            	// favourites lookup, falls back to the cached database list.
		            	categories.clear();
	            		// Request failed. Load from database
	            		RadioDatabase database = RadioDatabase.getInstance(MyApplication.getAppContext());
	            		database.open();
	            		StationList rList = database.getStationList();
	            		stations = rList.stations; 
	            		categories.addAll(rList.categories);
	            		database.close();
	            		fromNetwork = false;
		            }
				}
            	// The 'All' label goes at index 0 and carries the count, for example 'All (120
            	// stations)'. CategoryFilterTask and the back and close buttons rebuild the same
            	// text so that it matches.
            	categories.add(0, "All ("+stations.size()+" stations)");
    			return stations;
            } catch (Exception e) {
                // If even the database fallback fails, an empty list is returned, which
                // displayStations reports as a server or network error.
                return new ArrayList<Station>();
            }
            
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The play, favourite, category and search buttons stay disabled until onPostExecute,
            // so they can't act on lists that don't exist yet.
            showLoading();
            disableControls();
        }

        @Override
        protected void onPostExecute(ArrayList<Station> result) {
        	enableControls();
        	displayStations(result);
        	// Only network lists are cached. The cache task copies the activity's list at the
        	// moment it is constructed here.
        	if(fromNetwork){
        		new CacheStationsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        	}
        }
    }
    
    /**
     * Fetches a promotion record for this package and uses its repeat value to decide between a
     * promo dialog, nothing, or the outdated-app block.
     */
    class AdTask extends AsyncTask<Void, Void, StationRecord> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected StationRecord doInBackground(Void... params) {
        	// Without a connection, or when the fetch returns null, the result is null and
        	// onPostExecute checks only the stored outdated flag.
        	if(AppUtils.isNetworkAvailable(MyApplication.getAppContext())){
            	String server = "https://storage.googleapis.com/example-bucket/ads/"+MyApplication.getAppContext().getPackageName() + ".txt";
        		String jsonResult = AppUtils.fetchText(server);
            	if(jsonResult != null){
	            	StationRecord adsRecord = null;
	    	        // A parse failure in the JSONObject constructor leaves the record null.
	    	        // optString and optInt give empty text or 0 for missing keys, so a record
	    	        // without 'repeat' behaves like repeat 0.
	    	        try {
	    	            JSONObject jsonObject = new JSONObject(jsonResult);
	    	            adsRecord = new StationRecord();
	    	            adsRecord.name = jsonObject.optString("name");
	    	            adsRecord.logoUrl = jsonObject.optString("logo");
	    	            adsRecord.appId = jsonObject.optString("appid");
	    	            adsRecord.description = jsonObject.optString("description");
	    	            adsRecord.repeat = jsonObject.optInt("repeat");
	    	        } catch (Exception e) {}
	            	return adsRecord;
            	}
            } 
        	return null;
        }

        @Override
        protected void onPostExecute(StationRecord ad) {
        	if(ad != null){
	        	// Nothing is promoted when the promoted package is already installed.
	        	boolean installed = isPackageInstalled(ad.appId, MyApplication.getAppContext());
	        	if(!installed){
	        		// Repeat 0 means no dialog, and both stored values are reset.
	        		if(ad.repeat == 0){
	        			AppUtils.putBoolean(MyApplication.getAppContext(), "app_outdated", false);
	        			AppUtils.putInt(MyApplication.getAppContext(), "ads_repeated", 0);
	        		} else if(ad.repeat == -1){
	        			AppUtils.putBoolean(MyApplication.getAppContext(), "app_outdated", false);
	        			AppUtils.putInt(MyApplication.getAppContext(), "ads_repeated", 0);
	        			// Repeat -1 shows the dialog on every run, with a Later button.
	        			showAdDialog(ad, false);
	        		} else if(ad.repeat == -2){
	        			AppUtils.putInt(MyApplication.getAppContext(), "ads_repeated", 0);
	        			AppUtils.putBoolean(MyApplication.getAppContext(), "app_outdated", true);
	        			// Repeat -2 marks the app outdated and shows the dialog with an Exit
	        			// button. The stored flag makes later runs block even when no record
	        			// arrives.
	        			showAdDialog(ad, true);
	        		} else {
	        			AppUtils.putBoolean(MyApplication.getAppContext(), "app_outdated", false);
		            	// A positive repeat n shows the dialog on the first n runs, counted in
		            	// ads_repeated. With repeat 3 the counter goes 0, 1, 2, 3, and the fourth
		            	// run shows nothing. Other negative values also land here and never show,
		            	// because the counter starts at 0.
		            	int repeated = AppUtils.getInt(MyApplication.getAppContext(), "ads_repeated");
		            	if(repeated < ad.repeat){
		            		AppUtils.putInt(MyApplication.getAppContext(), "ads_repeated", repeated + 1);
		                	showAdDialog(ad, false);
		                }
	        		}
		        } else {
	                // When the promoted app is installed, the counter is reset, but a stored
	                // outdated flag still shows the blocking Exit dialog.
	                AppUtils.putInt(MyApplication.getAppContext(), "ads_repeated", 0);
	                if(AppUtils.getBoolean(MyApplication.getAppContext(), "app_outdated")){
		        		AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.this);
		        		alert.setTitle("Outdated App");
		        		alert.setCancelable(false);
		        		alert.setPositiveButton("Exit", new DialogInterface.OnClickListener() {
		         
		        	        public void onClick(DialogInterface dialog, int whichButton) {
		        	        	finish();
		        	        }
		        	    });
		        		alert.setMessage("Sorry, we are no longer supporting this app.");
		                alert.show();
	                }
	        	}
        	} else {
        		// With no record, the outdated flag left by an earlier -2 reply still blocks the
        		// app.
        		if(AppUtils.getBoolean(MyApplication.getAppContext(), "app_outdated")){
	        		AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.this);
	        		alert.setTitle("Outdated App");
	        		alert.setCancelable(false);
	        		alert.setPositiveButton("Exit", new DialogInterface.OnClickListener() {
	         
	        	        public void onClick(DialogInterface dialog, int whichButton) {
	        	        	finish();
	        	        }
	        	    });
	        		alert.setMessage("Sorry, we are no longer supporting this app.");
	                alert.show();
	        	}
        	}
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for an absent package, which maps to false.
     */
    private boolean isPackageInstalled(String packagename, Context context) {
        try {
            context.getPackageManager().getPackageInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
    
    /**
     * Collects the stations flagged favourite 1 from the full list and shows them as the
     * favourites screen.
     */
    class FavouritesTask extends AsyncTask<Void, Void, ArrayList<Station>> {
    	
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();
        }

        @Override
        protected ArrayList<Station> doInBackground(Void... params) {
        	ArrayList<Station> favouriteStations = new ArrayList<Station>();
        	if(stations != null){
        		for(Station station : stations){
        			if(station.favourite == 1){
        				favouriteStations.add(station);
        			}
        		}
        	}
        	return favouriteStations;
        }

        @Override
        protected void onPostExecute(ArrayList<Station> result) {
        	hideLoading();
        	// An empty result keeps the current screen and only explains the long-press gesture.
        	if(result.size() == 0){
        		
        		final AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.this);
        		alert.setTitle("Favourite");
        		alert.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
         
	        	        public void onClick(DialogInterface dialog, int whichButton) {}
	        	});
        		alert.setMessage("PRESS and HOLD on Radio Station to add or remove it to/from your Favourite.");
                alert.show();
        	
        		
        	} else {
        		titleText.setText("Favourite");
				categoryButton.setVisibility(View.GONE);
				backButton.setVisibility(View.VISIBLE);
	        	// favourite 1 puts the screen into favourite mode, which FavouriteToggleTask
	        	// checks after a removal.
	        	bindStations(result, 1, 1);
        	}
        }
    }
    
    /*
     *  ADD OR REMOVE A STATION FROM FAVOURITES
     */
    class FavouriteToggleTask extends AsyncTask<Void, Void, Integer> {

    	/**
    	 * Filled only when a removal happens while the favourites list is shown; onPostExecute
    	 * binds it in that case.
    	 */
    	private ArrayList<Station> favouriteStations;
    	private Station station;
    	// Its own copy: onDestroy clears and drops the activity's list while this task may still run.
    	private ArrayList<Station> stations = new ArrayList<Station>(MainActivity.this.stations);
    	
    	public FavouriteToggleTask(Station station){
    		this.station = station;
    	}
    	
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();
        }

        @Override
        protected Integer doInBackground(Void... params) {
        	// Adds or removes the stream URL in the favourites store, then writes the new flag for
        	// that URL.
        	RadioDatabase database = RadioDatabase.getInstance(MyApplication.getAppContext());
        	database.open();
        	int favourite;
        	if(station.favourite == 0){
        		database.addFavourite(station.streamUrl);
        		favourite = 1;
        	} else {
        		database.removeFavourite(station.streamUrl);
        		favourite = 0;
        	}
        	database.setFavourite(station.streamUrl, favourite);
        	database.close();
        	
        	// Update the loaded station with the same url
        	for(int index = 0; index < stations.size(); index++){
        		// The copied list holds the same Station objects as the activity's list, so
        		// setting the flag here also changes what the main list and later filters see.
        		// Only the first station with a matching URL is updated.
        		if(stations.get(index).streamUrl.equals(station.streamUrl)){
        			stations.get(index).favourite = favourite;
        			break;
        		}
        	}
        	
        	// Rebuild the favourite list when it is on screen
        	if(favourite == 0 && favouriteMode == 1){
        		favouriteStations = new ArrayList<Station>();
        		for(Station favouriteStation : stations){
        			if(favouriteStation.favourite == 1){
        				favouriteStations.add(favouriteStation);
        			}
        		}
        	}
        	return favourite;
        }

        @Override
        protected void onPostExecute(Integer result) {
        	hideLoading();
        	// 0 means the station was removed and 1 means it was added.
        	if(result.intValue() == 0){
        		showToast("Removed "+station.name+" from Favourite", Toast.LENGTH_SHORT);
        		if(favouriteMode == 1){
        			bindStations(favouriteStations, 1, 1);
        		}
        	} else {
        		showToast("Added "+station.name+" to Favourite", Toast.LENGTH_SHORT);
        	}
        }
    }
    
    class CacheStationsTask extends AsyncTask<Void, Void, Integer> {

        // Its own copy: onDestroy clears and drops the activity's list while this task may still run.
        ArrayList<Station> stations = MainActivity.this.stations == null ? null : new ArrayList<Station>(MainActivity.this.stations);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The success flag is cleared before writing, so a write that fails or stops halfway
            // leaves it false. The next start then fetches from the server instead of trusting a
            // partial cache.
            AppUtils.putBoolean(MyApplication.getAppContext(), "cache_radio_successful", false);
        }

        @Override
        protected Integer doInBackground(Void... params) {

        	if (stations == null || stations.size() == 0)
        		return 0;
        	
        	try {
	            // Load database
	            RadioDatabase database = RadioDatabase.getInstance(MyApplication.getAppContext());
	            database.open();
	            // Old rows in the 'radio' table are deleted before inserting, so the cache holds
	            // only the latest list.
	            if(database.hasStations()) database.db.delete("radio", null, null);
	            int savedRows = database.insertStations(stations);
	            database.close();
	            return savedRows;
        	} catch(Exception e){
        		return 0;
        	}
        }

        @Override
        protected void onPostExecute(Integer insertedRows) {
            // Success needs every row saved: 120 inserted of 120 sets the flag and the update
            // timestamp, while 119 of 120 leaves the flag false. With a null list doInBackground
            // returned 0, so the check stops before the size is read.
            if(insertedRows > 0 && insertedRows == stations.size()){
            	AppUtils.putBoolean(MyApplication.getAppContext(), "cache_radio_successful", true);
            	AppUtils.putString(MyApplication.getAppContext(), "last_update_radio", AppUtils.currentTimestamp());
            }
        }
    }
    
    /**
     * Turns a station of a type other than 0 into a list of playable entries read from the XML
     * document at its URL.
     */
    class FeedTask extends AsyncTask<Integer, Void, ArrayList<Station>> {

    	Station source;
    	
    	public FeedTask(Station station){
    		source = station;
    	}
    	
        @Override
        protected void onPreExecute() {
        	super.onPreExecute();
            showLoading();
        }

        @Override
        protected ArrayList<Station> doInBackground(Integer... params) {
        	ArrayList<Station> feedStations = new ArrayList<Station>();
        	try {
        		// Reads the station's URL as an XML document. The stream is closed even when
        		// parsing fails.
        		URL url = new URL(source.streamUrl);
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = dbf.newDocumentBuilder();
                InputStream stream = url.openStream();
                Document doc;
                try {
                    doc = db.parse(new InputSource(stream));
                } finally {
                    stream.close();
                }
                doc.getDocumentElement().normalize();
                // Each 'item' element becomes a Station named from the text of its first title. A
                // source named exactly VOA after trimming takes its URL from the enclosure's url
                // attribute; other sources take it from the text of the link element.
                NodeList items = doc.getElementsByTagName("item");
                for (int i = 0; i < items.getLength(); i++) {
                    Station feedStation = new Station();
                    Element item = (Element) items.item(i);
                    Element title = (Element) item.getElementsByTagName("title").item(0);
                    feedStation.name = title.getChildNodes().item(0).getNodeValue();
                    if(source.name.trim().equals("VOA")){
                    	Element enclosure = (Element) item.getElementsByTagName("enclosure").item(0);
                    	feedStation.streamUrl = enclosure.getAttribute("url");
                    } else {
	                    Element link = (Element) item.getElementsByTagName("link").item(0);
	                    feedStation.streamUrl = link.getChildNodes().item(0).getNodeValue();
                    }
                    // Type 0 makes a tap on an entry play it directly instead of opening another
                    // feed.
                    feedStation.type = 0;
                    feedStations.add(feedStation);
                }
        	} catch(Exception e){}
            // Any failure stops the loop and returns the entries parsed so far, which may be none.
            return feedStations;
        }

        @Override
        protected void onPostExecute(ArrayList<Station> result) {
        	super.onPostExecute(result);
        	hideLoading();
        	// Switches the header into feed mode: the title comes from the feed, the back and
        	// clock buttons show, and category, search and favourite are hidden, so back is the
        	// way out to the full list.
        	titleText.setText(source.name);
        	backButton.setVisibility(View.VISIBLE);
        	categoryButton.setVisibility(View.GONE);
			searchLayout.setVisibility(View.GONE);
			titleLayout.setVisibility(View.VISIBLE);
			favouriteButton.setVisibility(View.GONE);
			clockButton.setVisibility(View.VISIBLE);
			searchButton.setVisibility(View.GONE);
        	bindStations(result, 1, 0);
        }
    }
    
    
    /**
     * Without a network connection only a toast appears. Otherwise the station's name, URL and
     * logo are saved to preferences and the interstitial counter advances. Type 0 stations are
     * then streamed, while other types open as feeds through FeedTask. Any exception ends in a
     * generic toast.
     */
    private void playStation(Station station) {

    	try{
	    	if(!AppUtils.isNetworkAvailable(MyApplication.getAppContext())){
				showToast(getString(R.string.no_network_connection_message), Toast.LENGTH_SHORT);
	        } else {
	    		AppUtils.putString(MyApplication.getAppContext(), "station_name", station.name);
	        	AppUtils.putString(MyApplication.getAppContext(), "station_url", station.streamUrl);
	        	AppUtils.putString(MyApplication.getAppContext(), "station_logo", station.logoUrl);
	        	
	        	// The interstitial shows only when it is loaded and the counter is at least 2, and
	        	// the counter then resets. From 0, the first two plays raise it to 1 and 2, and
	        	// the third play shows the ad. While no ad is loaded the counter keeps rising, so
	        	// the ad shows on the first play after one loads.
	        	int clickCount = AppUtils.getInt(MyApplication.getAppContext(), "number_click");
	        	if(interstitialAd.isLoaded() && clickCount >= 2){
	        		interstitialAd.show();
	        		AppUtils.putInt(MyApplication.getAppContext(), "number_click", 0);
	    		} else {
	    			AppUtils.putInt(MyApplication.getAppContext(), "number_click", clickCount + 1);
	    		}
	        	
	    		if(station.type == 0){
	    			
					titleText.setText(station.name);
					stationAdapter.notifyDataSetChanged();
					Uri uri = Uri.parse(station.streamUrl);
		    		DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
		    		// Builds a progressive media source from the stream URL through a default data
		    		// source that has the bandwidth meter attached.
		    		DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(MainActivity.this, Util.getUserAgent(MainActivity.this, "player.tuner"), bandwidthMeter);
					ExtractorMediaSource videoSource = new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
					// Makes sure the shared player exists before it is used below.
					getPlayer();
					// Removing the previous listener keeps exactly one listener attached.
					// Otherwise events from earlier plays would toast or toggle the button more
					// than once.
					if(playerListener != null) player.removeListener(playerListener);
	    			player.addListener(playerListener = new Player.EventListener() {
		  	            @Override
		  	            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {}
		
		  	            @Override
		  	            public void onPlayerError(ExoPlaybackException error) {
		  	            	// A playback error ends the spinner, resets the button to play and
		  	            	// tells the user the station is offline.
		  	            	hideLoading();
		  	            	updatePlayButton(false);
		  	            	showToast("Humm...This station is offline now. Will be back soon.", Toast.LENGTH_SHORT);
		  	            }
						@Override
						public void onSeekProcessed() {}
						@Override
						public void onLoadingChanged(boolean isLoading) {}
						@Override
						public void onTimelineChanged(Timeline timeline, Object manifest) {}
						@Override
						public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {}
						@Override
						public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {}
						@Override
						public void onRepeatModeChanged(int repeatMode) {}
						@Override
						public void onPositionDiscontinuity(int reason) {	}
						@Override
						public void onPlayerStateChanged(boolean playWhenReady, int state) {
							// Buffering shows the spinner and the play icon. Ready with
							// playWhenReady shows the pause icon and starts the notification
							// service. Any other state, such as idle, ended or ready while paused,
							// hides the spinner and shows play.
							if(state == Player.STATE_BUFFERING){
								showLoading();
		  	            		updatePlayButton(false);
							} else if(playWhenReady && state == Player.STATE_READY){
	                            hideLoading();
	                            updatePlayButton(true);
	                            startNotification();
	                        } else {
	                            hideLoading();
	                            updatePlayButton(false);
	                        }
						}
		        	});
					// prepare loads the new source in place of any previous one, and
					// setPlayWhenReady starts playback once the player is ready.
					player.prepare(videoSource);
		    	    player.setPlayWhenReady(true);
	    		} else {
	    			new FeedTask(station).execute();
	    		}
	        }
		} catch(Exception e){
			showToast("An unknown error occurred. Please restart app.", Toast.LENGTH_SHORT);
		}
	}
    
    
    /**
     * Shows the pause icon while playing and the play icon otherwise. The null check covers calls
     * made before onCreate assigns the button.
     */
    private void updatePlayButton(boolean isPlaying){
    	if(playPauseButton != null){
	    	if(isPlaying){
	    		playPauseButton.setBackgroundResource(R.drawable.ic_pause);
	    	} else {
	    		playPauseButton.setBackgroundResource(R.drawable.ic_play);
	    	}
    	}
    }
    
    /**
     * Static so that code without an activity instance can stop the shared player. stop keeps the
     * player for reuse, unlike releasePlayer.
     */
    public static void pausePlayer(){
    	if(player != null){
    		player.stop();
    	}
    }
    
    /**
     * Releases the shared player and clears the field, so getPlayer builds a fresh one next time.
     */
    public static void releasePlayer(){
    	if(player != null){
    		player.stop();
    		player.release();
    	    player = null;
    	}
    }
    
    /**
     * Shared across instances. The timer dialog, the countdown receiver and cancelCountDown write
     * it, and updateTimerIcon reads it.
     */
    static boolean sleepTimerActive = false;
    public static void setSleepTimerActive(boolean value){
    	sleepTimerActive = value;
    }
    
    /**
     * Shows the yellow clock while a sleep timer is active and the plain clock otherwise.
     */
    private void updateTimerIcon(){
    	if(clockButton != null){
    		if(sleepTimerActive){
    			clockButton.setBackgroundResource(R.drawable.ic_clock_yellow);
    		} else {
    			clockButton.setBackgroundResource(R.drawable.ic_clock);
    		}
    	}
    }
    
    /**
     * Set true in onResume and false in onDestroy, and read through isActivityResumed.
     */
    private static boolean isResumed = false;
    public static boolean isActivityResumed() {
        return isResumed;
    }
    
    /**
     * The interstitial listener calls this again after each close, so the next ad starts loading
     * as soon as the current one is dismissed.
     */
    private void loadInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }
    
    /**
     * Assumes onCreate has found all four views. LoadStationsTask calls it before loading, and
     * enableControls reverses it afterwards.
     */
    private void disableControls(){
    	playPauseButton.setEnabled(false);
    	favouriteButton.setEnabled(false);
        categoryButton.setEnabled(false);
        searchButton.setEnabled(false);
    }
    
    private void enableControls(){
    	playPauseButton.setEnabled(true);
    	favouriteButton.setEnabled(true);
        categoryButton.setEnabled(true);
        searchButton.setEnabled(true);
    }
    
    private void showLoading(){
    	if(progressBar != null){
    		progressBar.setVisibility(View.VISIBLE);
        }
    }
	
    private void hideLoading(){
    	if(progressBar != null){
    		progressBar.setVisibility(View.GONE);
        }
    }
    
    private void hideMessage(){
    	if(messageText != null){
			messageText.setVisibility(View.GONE);
        }
    }
    
    TextView timerText;
    RadioButton tenMinuteRadio;
	RadioButton twentyMinuteRadio;
	RadioButton thirtyMinuteRadio;
	RadioButton sixtyMinuteRadio;
	Button okButton;
	CustomToggleButton timerToggle;
	EditText minutesInput;
	/**
	 * Minutes for the next countdown. It stays 60 unless a preset button, the toggle or the text
	 * field picks another value.
	 */
	int timerMinutes = 60;
	/**
	 * True while a new choice waits for OK. OK starts the countdown only when it is set, then
	 * clears it.
	 */
	boolean timerRunning = false;
    
    /**
     * Creates the shared player once, with adaptive track selection, on the application context so
     * it does not hold this activity. Later calls return the same instance.
     */
    public ExoPlayer getPlayer(){
    	if(player == null){
	    	DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
	    	AdaptiveTrackSelection.Factory selectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
	    	DefaultTrackSelector trackSelector = new DefaultTrackSelector(selectionFactory);
		    player = ExoPlayerFactory.newSimpleInstance(getApplicationContext(), trackSelector);
    	}
    	return player;
    }
    
    /**
     * Passes the minute count to CountDownService as an extra; the countdown broadcasts arrive at
     * countdownReceiver.
     */
    public void startCountDown(int minutes){
    	Intent intent = new Intent(MainActivity.this, CountDownService.class);
    	intent.putExtra("countdown_minutes", minutes);
        startService(intent);
    }
    
    /**
     * Opens the non-cancelable sleep timer dialog. The preset buttons and the toggle change the
     * shared timer state immediately, and OK turns that state into a started or cancelled
     * countdown.
     */
    public void showTimerDialog(){
    	
    	// create a Dialog component
		final Dialog timerDialog = new Dialog(MainActivity.this);
		timerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		timerDialog.setCancelable(false);
		timerDialog.setContentView(R.layout.view_timer);
		tenMinuteRadio = (RadioButton) timerDialog.findViewById(R.id.rab10);
		twentyMinuteRadio = (RadioButton) timerDialog.findViewById(R.id.rab20);
		thirtyMinuteRadio = (RadioButton) timerDialog.findViewById(R.id.rab30);
		sixtyMinuteRadio = (RadioButton) timerDialog.findViewById(R.id.rab60);
		okButton = (Button) timerDialog.findViewById(R.id.btn_ok);
		timerToggle = (CustomToggleButton) timerDialog.findViewById(R.id.tog_timer);
		timerText = (TextView) timerDialog.findViewById(R.id.txt_time);
		minutesInput = (EditText) timerDialog.findViewById(R.id.edt_edit);
		
		// An active timer shows the stored remaining value. Below 60 it is printed as minutes
		// only, and from 60 up it is split into hours and minutes: 7 gives 00:07', 45 gives 00:45'
		// and 90 gives 01:30'.
		if(sleepTimerActive){
			timerToggle.setChecked(true, false);
			int seconds = AppUtils.getInt(MyApplication.getAppContext(), "countdown_remaining");
        	if(seconds < 10){
        		timerText.setText("00:0"+seconds+"'");
        	} else if(seconds >= 10 && seconds < 60){
        		timerText.setText("00:"+seconds+"'");
        	} else {
        		int hours = seconds / 60;
        		int minutes = seconds % 60;
        		if(minutes < 10){
        			timerText.setText("0"+hours+":0"+minutes+"'");
        		} else {
        			timerText.setText("0"+hours+":"+minutes+"'");
        		}
        	}
		} else {
			timerToggle.setChecked(false, false);
			timerText.setText("");
		}
		
		okButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
            	// handle edit time limit
                if(minutesInput.getText().toString() != null
                        && !minutesInput.getText().toString().equals(""))
                    try {
						// A typed value overrides the preset choice, but only within 10 to 300. A
						// value of 5 or 301, or text that doesn't parse, shows a toast and keeps
						// the dialog open.
						int minutes = Integer.valueOf(minutesInput.getText().toString());
						if(minutes >= 10 && minutes <= 300){
							sleepTimerActive = true;
							timerRunning = true;
							timerMinutes = minutes;
						} else {
							showToast("Oh, enter minutes from 10 to 300", Toast.LENGTH_SHORT);
							return;
						}
					} catch (Exception e) {
						showToast("Oh, enter minutes from 10 to 300", Toast.LENGTH_SHORT);
						return;
					}
                
	            // handle show toast
                if(sleepTimerActive){
                	if(timerRunning){
                		showToast("Sleep timer is ON for "+timerMinutes+" minutes", Toast.LENGTH_SHORT);
                		// Stores the chosen minutes under countdown_remaining, which the dialog
                		// shows the next time it opens with the timer active.
                		AppUtils.putInt(MyApplication.getAppContext(), "countdown_remaining", timerMinutes);
                		startCountDown(timerMinutes);
                		timerRunning = false;
                		updateTimerIcon();
                	}
                } else {
                	// With the toggle switched off, OK stops the countdown service and resets the
                	// shared state.
                	showToast("Sleep timer is OFF", Toast.LENGTH_SHORT);
                	timerRunning = false;
                	timerMinutes = 0;
                	cancelCountDown();
                	timerText.setText("");
            		updateTimerIcon();
                }
                timerDialog.dismiss();
            }
       });
		
		timerToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
 
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // handle checked change
                if (isChecked) {
                	// Turning the toggle on defaults to 60 minutes and checks only the 60 button.
                	sleepTimerActive = true;
					timerRunning = true;
					timerMinutes = 60;
					tenMinuteRadio.setChecked(false);
					twentyMinuteRadio.setChecked(false);
					thirtyMinuteRadio.setChecked(false);
					sixtyMinuteRadio.setChecked(true);
					timerText.setText("00:59'");
                } else {
                	sleepTimerActive = false;
                	tenMinuteRadio.setChecked(false);
					twentyMinuteRadio.setChecked(false);
					thirtyMinuteRadio.setChecked(false);
					sixtyMinuteRadio.setChecked(false);
					timerText.setText("");
                }
            }
        });
		
		// Each preset button clears the other three, sets its minutes, marks a pending start and
		// checks the toggle through its two-argument setChecked. The label shows one minute less
		// than the chosen time.
		tenMinuteRadio.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // handle set time limit
            	sleepTimerActive = true;
				timerRunning = true;
				timerMinutes = 10;
				twentyMinuteRadio.setChecked(false);
				thirtyMinuteRadio.setChecked(false);
				sixtyMinuteRadio.setChecked(false);
				timerToggle.setChecked(true, false);
				timerText.setText("00:09'");
            }
       });
		
		twentyMinuteRadio.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // handle set time limit
            	sleepTimerActive = true;
				timerRunning = true;
				timerMinutes = 20;
				tenMinuteRadio.setChecked(false);
				thirtyMinuteRadio.setChecked(false);
				sixtyMinuteRadio.setChecked(false);
				timerToggle.setChecked(true, false);
				timerText.setText("00:19'");
            }
       });
		
		thirtyMinuteRadio.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // handle set time limit
            	sleepTimerActive = true;
				timerRunning = true;
				timerMinutes = 30;
				twentyMinuteRadio.setChecked(false);
				tenMinuteRadio.setChecked(false);
				sixtyMinuteRadio.setChecked(false);
				timerToggle.setChecked(true, false);
				timerText.setText("00:29'");
            }
       });
		
		sixtyMinuteRadio.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // handle set time limit
            	sleepTimerActive = true;
				timerRunning = true;
				timerMinutes = 60;
				twentyMinuteRadio.setChecked(false);
				thirtyMinuteRadio.setChecked(false);
				tenMinuteRadio.setChecked(false);
				timerToggle.setChecked(true, false);
				timerText.setText("00:59'");
            }
       });
		
		timerDialog.show();
		
    }
    
	/**
	 * Registered only between onResume and onPause, so countdown updates reach this screen only
	 * while it is in front.
	 */
	private BroadcastReceiver countdownReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        // Broadcasts without extras are ignored.
	        if(intent != null && intent.getExtras() != null) {
	        	long seconds = intent.getLongExtra("countdown_remaining", 0);
	        	boolean timeIsUp = intent.getBooleanExtra("countdown_finished", false);
	            // When the timer finishes, the same reset as a cancel runs and the play button
	            // returns to the play icon.
	            if(timeIsUp) {
	            	sleepTimerActive = false;
	            	timerRunning = false;
	            	timerMinutes = 0;
	            	cancelCountDown();
	            	updatePlayButton(false);
            		updateTimerIcon();
	            } else {
	            	// timerText exists only after the timer dialog has been opened at least once.
	            	if(timerText != null){
		            	// The long extra is divided by 1000 and then by 60 and formatted like the
		            	// dialog's stored value. 5,400,000 gives 90, shown as 01:30'; 420,000
		            	// gives 7, shown as 00:07'.
		            	int remainingSeconds = (int) (seconds / 1000L / 60L);
		            	if(remainingSeconds < 10){
		            		timerText.setText("00:0"+remainingSeconds+"'");
		            	} else if(remainingSeconds >= 10 && remainingSeconds < 60){
		            		timerText.setText("00:"+remainingSeconds+"'");
		            	} else {
		            		int hours = remainingSeconds / 60;
		            		int minutes = remainingSeconds % 60;
		            		if(minutes < 10){
		            			timerText.setText("0"+hours+":0"+minutes+"'");
		            		} else {
		            			timerText.setText("0"+hours+":"+minutes+"'");
		            		}
		            	}
	            	}
	            }
	        }
	    }
	};
	
	/**
	 * LISTEN_NONE detaches the call-state listener registered in onCreate.
	 */
	public void stopPhoneListening(){
		TelephonyManager mTM = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if(mTM != null && phoneStateListener != null) {
            mTM.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);   
        }
	}
	
	/**
	 * Both notification calls go through startService with an action string, and
	 * NotificationService acts on that action.
	 */
	public void startNotification(){
		Intent intent = new Intent(MainActivity.this, NotificationService.class);
		intent.setAction("ye.diradio.radio.action.startforeground");
        startService(intent);
	}
	
	public void stopNotification(){
		Intent intent = new Intent(MainActivity.this, NotificationService.class);
		intent.setAction("ye.diradio.radio.action.stopforeground");
        startService(intent);
	}
	
	/**
	 * Stops the countdown service and resets the static flag, the pending state and the stored
	 * value to 0, so the dialog next opens with the timer off.
	 */
	public void cancelCountDown(){
    	Intent intent = new Intent(MainActivity.this, CountDownService.class);
    	this.stopService(intent);
    	setSleepTimerActive(false);
    	timerRunning = false;
    	timerMinutes = 0;
    	AppUtils.putInt(MyApplication.getAppContext(), "countdown_remaining", 0);
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The no-title feature has to be requested before setContentView, and the flags make the
        // window fullscreen.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);
        
        // Stop playing when phone is ringing
        TelephonyManager mTM = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Call-state events drive phoneStateListener, and onDestroy removes it through
        // stopPhoneListening once playback is not running.
        if(mTM != null && phoneStateListener != null) {
            mTM.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
        
        //Setup adviews
        gridView = (GridView) findViewById(R.id.grid_radio);
        listView = (ListView) findViewById(R.id.list_radio);
        adView = (AdView) findViewById(R.id.ads_banner);
        
        // setup radio name text view
        titleText = (TextView) findViewById(R.id.txt_title);
        titleText.setSelected(true);
        // The title shows the last station saved by playStation, or the app name when none was
        // saved.
        String stationName = AppUtils.getString(MyApplication.getAppContext(), "station_name");
        if(stationName != null){
        	titleText.setText(stationName);
        } else {
        	titleText.setText(getString(R.string.app_name));
        }
        
        // setup favourite button
        favouriteButton = (ImageView) findViewById(R.id.img_favourite);
        favouriteButton.setOnClickListener(new OnClickListener() {
          public void onClick(View v) {
        	  // Opens the favourites filter over the full list.
        	  new FavouritesTask().execute();
          }
        });
        
        // setup loading progress bar
        progressBar = (ProgressBar) findViewById(R.id.prg_loading);
        
        // setup message
        messageText = (TextView) findViewById(R.id.txt_message);
        
        // setup search layout
        searchLayout = (RelativeLayout) findViewById(R.id.layout_search);
        
        // setup title layout
        titleLayout = (RelativeLayout) findViewById(R.id.layout_title);
        
        // setup search input
        searchInput = (EditText) findViewById(R.id.edt_search);
        searchInput.addTextChangedListener(new TextWatcher(){
            public void beforeTextChanged(CharSequence s, int start,int count, int after) {}
 
            public void afterTextChanged(Editable arg0) {}
 
            public void onTextChanged(CharSequence s,int start, int before, int count) {
                // Each keystroke filters the full list by case-insensitive substring of the
                // station name and rebuilds the adapter; typing 'fm' keeps a station named 'City
                // FM'. An empty or blank query restores the full list.
                if(stationAdapter != null && stations != null && stations.size() > 0){
                	String keyword = searchInput.getText().toString().trim().toLowerCase();
                	if(keyword.equals("")){
                		bindStations(stations, 1, 0);
                	} else {
                		ArrayList<Station> filteredStations = new ArrayList<Station>();
                		for(Station station : stations){
                			if(station.name.toLowerCase().contains(keyword)){
                				filteredStations.add(station);
                			}
                		}
                		bindStations(filteredStations, 1, 0);
                	}
                }
            }
        });
        
        // setup view mode layout
        modeLayout = (LinearLayout) findViewById(R.id.layout_mode);
        modeIcon = (ImageView) findViewById(R.id.img_mode);
        modeLayout.setOnClickListener(new OnClickListener() {
          public void onClick(View v) {
        		// The adapter's current list and favouriteMode are passed back, so switching
        		// between grid and list keeps the current filter. Action 1 is needed because the
        		// view type changes.
        		if(stationAdapter != null && stations != null && stations.size() != 0){
					if(viewMode == 0){
						viewMode = 1;
						modeIcon.setBackgroundResource(R.drawable.ic_grid);
						bindStations(stationAdapter.getStations(), 1, favouriteMode);
					} else {
						viewMode = 0;
						modeIcon.setBackgroundResource(R.drawable.ic_list);
						bindStations(stationAdapter.getStations(), 1, favouriteMode);
					}
				}
          }
        });
        
        // setup privacy mode layout
        privacyLayout = (LinearLayout) findViewById(R.id.layout_privacy);
        privacyIcon = (ImageView) findViewById(R.id.img_privacy);
        privacyLayout.setOnClickListener(new OnClickListener() {
          public void onClick(View v) {
        		// The theme toggle follows the same pattern: a new adapter is built with the new
        		// themeMode over the current list.
        		if(stationAdapter != null && stations != null && stations.size() != 0){
					if(themeMode == 0){
						themeMode = 1;
						privacyIcon.setBackgroundResource(R.drawable.ic_night);
						bindStations(stationAdapter.getStations(), 1, favouriteMode);
					} else {
						themeMode = 0;
						privacyIcon.setBackgroundResource(R.drawable.ic_day);
						bindStations(stationAdapter.getStations(), 1, favouriteMode);
					}
				}
          }
        });
        
        // setup close search button
        closeSearchButton = (ImageView) findViewById(R.id.img_close);
        closeSearchButton.setOnClickListener(new OnClickListener() {
          public void onClick(View v) {
        	  // Closing search restores the normal header and shows the full list with favourite
        	  // mode off.
        	  searchLayout.setVisibility(View.GONE);
			titleLayout.setVisibility(View.VISIBLE);
			backButton.setVisibility(View.GONE);
			clockButton.setVisibility(View.VISIBLE);
			searchButton.setVisibility(View.VISIBLE);
			favouriteButton.setVisibility(View.VISIBLE);
			if(categories != null && categories.size() > 2){
				categoryButton.setVisibility(View.VISIBLE);
			} else {
				categoryButton.setVisibility(View.GONE);
			}
			// Hides the keyboard that the search button opened.
			InputMethodManager imm = (InputMethodManager) getSystemService(MainActivity.this.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
			if(stations != null){
				titleText.setText("All ("+stations.size()+" stations)");
			}
			if(stationAdapter != null){
				bindStations(stations, 1, 0);
			}
          }
        });
        
        // setup sleep timer button
        clockButton = (ImageView) findViewById(R.id.img_clock);
        // Reflects a timer that may still be running from an earlier instance of this activity.
        updateTimerIcon();
        clockButton.setOnClickListener(new OnClickListener() {
          public void onClick(View v) {
        	showTimerDialog();
          }
        });
        
        // setup search button
        searchButton = (ImageView) findViewById(R.id.img_search);
        searchButton.setOnClickListener(new OnClickListener() {
          public void onClick(View v) {
        	 searchLayout.setVisibility(View.VISIBLE);
 			 titleLayout.setVisibility(View.GONE);
			 // Focuses the search field and asks for the soft keyboard.
			 searchInput.requestFocus();
		     InputMethodManager imm = (InputMethodManager)getSystemService(MainActivity.this.INPUT_METHOD_SERVICE);
		     imm.showSoftInput(searchInput, InputMethodManager.SHOW_IMPLICIT);
          }
        });
        
        
        // setup back button
        backButton = (ImageView) findViewById(R.id.img_back);
        backButton.setOnClickListener(new OnClickListener() {
          public void onClick(View v) {
        	  // Back returns from the feed, favourite, category or search views to the full list,
        	  // once a list has loaded.
        	  if(stationAdapter != null && stations != null && stations.size() > 0){
        		  titleText.setText("All ("+stations.size()+" stations)");
        		  searchLayout.setVisibility(View.GONE);
					titleLayout.setVisibility(View.VISIBLE);
					backButton.setVisibility(View.GONE);
					clockButton.setVisibility(View.VISIBLE);
					searchButton.setVisibility(View.VISIBLE);
					favouriteButton.setVisibility(View.VISIBLE);
					if(categories != null && categories.size() > 2){
						categoryButton.setVisibility(View.VISIBLE);
					} else {
						categoryButton.setVisibility(View.GONE);
					}
					bindStations(stations, 1, 0);
          		}
          }
        });
        
        // setup category picker
        categoryButton = (ImageView) findViewById(R.id.img_category);
        categoryButton.setOnClickListener(new OnClickListener() {
          public void onClick(View v) {
        		showCategoryMenu(v);
          }
        });
        
        // setup play pause button
        playPauseButton = (Button) findViewById(R.id.btn_play_pause);
        // Reload current status
    	getPlayer();
        // The player may already be playing from an earlier instance, so the button starts in the
        // matching state.
        if(player.getPlayWhenReady()){
        	updatePlayButton(true);
        } else {
        	updatePlayButton(false);
        }
        playPauseButton.setOnClickListener(new OnClickListener() {
          public void onClick(View v) {
        	  // Toggles playWhenReady only. The source stays prepared, so resuming continues the
        	  // same stream.
        	  if(player != null){
            	  if(player.getPlayWhenReady()){
            		  player.setPlayWhenReady(false);
            		  updatePlayButton(false);
            		 } else {
            			 player.setPlayWhenReady(true);
                  		 updatePlayButton(true);
            		 }
            	  }
              }
        });
        
        // setup volume bar
        volumeBar = (SeekBar) findViewById(R.id.sb_volume);
        try {
			final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
	        // The bar spans the music stream's volume range and sets the system volume directly.
	        // Flag 0 shows no system volume UI.
	        volumeBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
	        volumeBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
	        volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
	            @Override
	            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	                try {
	                	audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
	                } catch(Exception e){}
	            }
	 
	            @Override
	            public void onStartTrackingTouch(SeekBar seekBar) {}
	 
	            @Override
	            public void onStopTrackingTouch(SeekBar seekBar) {}
	        });
		} catch(Exception e){}
        
        // setup rate layout
        rateLayout = (LinearLayout) findViewById(R.id.layout_rate);
        rateLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
	            	 // Uses the same store-then-web fallback as the promo dialog, for this app's
	            	 // own package.
	            	 Uri playStore = Uri.parse("market://details?id=" + MyApplication.getAppContext().getPackageName());
					 Intent intent = new Intent(Intent.ACTION_VIEW, playStore);
					 startActivity(intent);
            	} catch(android.content.ActivityNotFoundException anfe) {
				    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + MyApplication.getAppContext().getPackageName())));        			
            	}
			}
        });
        
        // Load ad mob
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_interstitial_id));
        // Reloads after each close, so the next interstitial is ready when playStation wants it.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                loadInterstitial();
            }
            
        });
        // The station load starts last because its onPreExecute disables buttons that are found
        // above.
        loadInterstitial();
        // Load stations
        new LoadStationsTask().execute();
    }
	
	
	@Override
	public void onDestroy(){
		isResumed = false;
		// The lists are cleared and dropped here, while tasks still running keep their own copies.
		if(stations != null){
			stations.clear();
			stations = null;
		}
		if(categories != null){
			categories.clear();
			categories = null;
		}
		// Playback that is actively running keeps the player, notification, timer and call
		// listener alive after the activity goes. Otherwise all four are shut down.
		if(player == null || !player.getPlayWhenReady() || player.getPlaybackState() != Player.STATE_READY){
			releasePlayer();
			stopNotification();
			cancelCountDown();
			stopPhoneListening();
    	}
		if(stationAdapter != null) {
            stationAdapter.clear();
        }
		super.onDestroy();
	}
	
	@Override
	public void onPause(){
		// Pairs with the registration in onResume.
		unregisterReceiver(countdownReceiver);
		super.onPause();
	}
	
	@Override
    public void onResume() {
		isResumed = true;
		updateTimerIcon();
		registerReceiver(countdownReceiver,
		        new IntentFilter("ye.diradio.radio.countdown_br"));
    	// Once stations are shown, a hidden banner is requested again and a visible one is
    	// resumed.
    	if(stationAdapter != null && stationAdapter.getCount() > 0){
			if(adView.getVisibility() != View.VISIBLE){
				adView.loadAd(new AdRequest.Builder().build());
			} else {
				adView.resume();
			}
		}
    	super.onResume();
    }
    
    @Override
	public void onStart(){
		super.onStart();
	}
	
	@Override
	public void onStop(){
		super.onStop();
	}

}

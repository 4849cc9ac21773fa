/*
 * Shows a paged list of patterns and lets the user browse random pages, search, view hearted
 * favourites, and open a dialog to set, save or heart a pattern as wallpaper. Paging state lives
 * in index, totalResults and searchQuery. fetchData starts a FetchPatternsTask given this
 * activity, and the public getIndex, getSearchQuery, setFetchingData and onDataFetched are how
 * such a task can read the request and deliver results. isFetchingData blocks a second fetch. It
 * is set in fetchData and cleared by the loading dialog's cancel or through
 * setFetchingData(false).
 */
package com.dr.patterns;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Toast;

import com.admob.android.ads.AdView;
import com.dr.patterns.service.WallpaperChangerService;
import com.dr.patterns.task.FetchPatternsTask;
import com.dr.patterns.task.SaveWallpaperTask;
import com.dr.patterns.task.SetWallpaperTask;
import com.dr.patterns.util.AppUtil;
import com.dr.patterns.util.Constants;
import com.dr.patterns.util.Preferences;
import com.dr.patterns.util.ShakeListener;
import com.dr.patterns.util.TopExceptionHandler;

import java.util.List;
import java.util.concurrent.RejectedExecutionException;

public class PatternsActivity extends ListActivity {
	
	private PatternsAdapter adapter;
	private FetchPatternsTask currentFetchTask;
	
	/**
	 * Offset to restore when the loading dialog is cancelled. The paging buttons and handleIntent
	 * copy index here before changing it.
	 */
	private int savedIndex = 0;
	
	/**
	 * Result offset of the first shown item. hasPrev and hasNext compare it with totalResults and
	 * the adapter's item count.
	 */
	private int index = 0;
	private int totalResults = 0;
	private String searchQuery = null;
	
	private ShakeListener shakeListener;
	private Preferences prefs;
	
	private Pattern patternSelected;
	
	private boolean isFetchingData = false;
	/**
	 * Set to VIEW_RANDOM in onCreate and afterwards only by onDataFetched. The heart button uses
	 * it to decide whether removing a favourite also removes a row from the list.
	 */
	private VIEW_STATE viewState;
	
	public int getIndex() {
		return index;
	}
	
	public String getSearchQuery() {
		return searchQuery;
	}
	
	public boolean isFetchingData() {
		return isFetchingData;
	}
	
	/**
	 * Clearing the flag also drops the task reference, so the loading dialog's cancel handler does
	 * not try to cancel a task that has finished.
	 */
	public void setFetchingData(boolean isFetchingData) {
		this.isFetchingData = isFetchingData;
		if(!isFetchingData) {
			this.currentFetchTask = null;
		}		
	}
	
	public Pattern getPatternSelected() {
		return patternSelected;
	}
	
	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// viewState is set here because handleIntent, called later in this method, reads it.
		TopExceptionHandler.checkForErrorsAndEmail(this);
		viewState = VIEW_STATE.VIEW_RANDOM;
		
		super.onCreate(savedInstanceState);
		prefs = new Preferences(this);
		setContentView(R.layout.patterns);
		
		adapter = new PatternsAdapter();
				
		shakeListener = new ShakeListener(this, prefs.getShakeSensivity());
		
		setListAdapter(adapter);
				
		ImageButton prevButton = findViewById(R.id.button_prev);
		prevButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicks during a running fetch are ignored, so index cannot move under a task
				// that is using it.
				if(!isFetchingData && hasPrev()) {
					savedIndex = index;
					// Steps back one page, clamped at 0. For example, an offset of 5 goes to 0.
					index -= Constants.ITEMS_PER_PAGE;
					if(index < 0) {
						index = 0;
					}
					fetchData();
				}
			}		
		});
		
		ImageButton nextButton = findViewById(R.id.button_next);
		nextButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!isFetchingData && hasNext()) {
					savedIndex = index;
					// Advances by the number of items shown, not a fixed page size. For example, offset
					// 20 with 10 shown goes to 30.
					index += adapter.getCount();
					fetchData();
				}
			}		
		});
		
		ImageButton searchButton = findViewById(R.id.button_search);
		searchButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onSearchRequested();
			}		
		});
			
		ImageButton favouritesButton = findViewById(R.id.button_favourites);
		favouritesButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				fetchFavourites();		
			}		
		});
		
		ImageButton randomButton = findViewById(R.id.button_random);
		randomButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {			
				handleIntent(null);
			}		
		});
		
		// handleIntent runs after the adapter is set, because its check reads adapter.getCount.
		Intent intent = getIntent();
		handleIntent(intent);
		
		// Show how to request.
		if(!prefs.isHowToShown()) {
			prefs.setHowToShown(true);
			showDialog(Constants.DIALOG_HOWTO);
		}
		
		// Starts the wallpaper changer service if needed.
		if(prefs.isAutoWallpaperEnabled()) {
			startService(new Intent(this, WallpaperChangerService.class));
		}						
	}
	
	@Override
	protected void onResume() {
		super.onResume();	
		shakeListener.resume();		
	}
	
	@Override
	protected void onPause() {	
		// Removing the wallpaper dialog here means it is rebuilt from the current selection
		// instead of being restored from the dialog cache.
		removeDialog(Constants.DIALOG_SET_WALLPAPER);
		shakeListener.pause();
		
		super.onPause();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		// Replaces the stored intent so later getIntent calls see this one, then handles it as
		// onCreate does.
		setIntent(intent);
		handleIntent(intent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.options_menu, menu);	    	    
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {		
		switch (item.getItemId()) {
			case R.id.menu_search:
				onSearchRequested();
				return true;				
			case R.id.menu_favourite:
				fetchFavourites();
				return true;	
			case R.id.menu_random:
				handleIntent(null);
				return true;
			case R.id.menu_preferences:
				showDialog(Constants.DIALOG_PREFERENCES);
				return true;
			case R.id.menu_info:
				showDialog(Constants.DIALOG_HOWTO);
				return true;				
		}		
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Any id other than the Constants.DIALOG_ ids returns null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog ret = null;		
		switch (id) {
			case Constants.DIALOG_LOADING :
				ret = createLoadingDialog();
				break;
			case Constants.DIALOG_SET_WALLPAPER :
				ret = createWallpaperDialog();
				break;	
			case Constants.DIALOG_HOWTO :
				ret = createHowToDialog();
				break;	
			case Constants.DIALOG_PREFERENCES :
				ret = createPreferencesDialog();
				break;
		}
		return ret;
	}
				
	/**
	 * Cancelling restores the offset from before the fetch and cancels the running task, so the
	 * next paging click starts from the old page. The flag is cleared here so a new fetch can
	 * start at once.
	 */
	private Dialog createLoadingDialog() {
		ProgressDialog loadingDialog = new ProgressDialog(PatternsActivity.this);
		loadingDialog.setMessage("Loading patterns...");
		loadingDialog.setIndeterminate(true);
		loadingDialog.setCancelable(true);				
		loadingDialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				index = savedIndex;
				if(currentFetchTask != null) {
					currentFetchTask.cancel(true);
					currentFetchTask = null;
				}
				isFetchingData = false;
			}			
		});
		return loadingDialog;
	}
	
	private Dialog createWallpaperDialog() {
		Dialog ret = null;
		
		// Without a loaded bitmap, a plain alert is cached under the same id instead. Every button below
		// removes the dialog so the next show rebuilds it.
		if(patternSelected != null && patternSelected.getBm() != null) {
			ret = new Dialog(this);
			ret.requestWindowFeature(Window.FEATURE_NO_TITLE);
			ret.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
						
			ret.setCancelable(true);
			ret.setContentView(R.layout.dialog_set_wallpaper);
			
			ImageView ivPattern = ret.findViewById(R.id.dialog_pattern);
			// Repeat tiling fills the preview with copies of the bitmap rather than stretching it.
			BitmapDrawable bd = new BitmapDrawable(patternSelected.getBm());
			bd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
			ivPattern.setImageDrawable(bd);
			
			Button setButton = ret.findViewById(R.id.button_set_wallpaper);
			setButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {		
					removeDialog(Constants.DIALOG_SET_WALLPAPER);
					if(patternSelected != null && patternSelected.getBm() != null) {		
						try {
							new SetWallpaperTask(getApplicationContext(), 
									patternSelected.getTitle(), 
									patternSelected.getBm())				
							.execute((Void[]) null);
						} catch(RejectedExecutionException ex) {
							showToastMessage("System too busy. Please retry...");
						}
					}
				}
			});
			
			Button heartButton = ret.findViewById(R.id.button_heart_wallpaper);
			// The label shows the action the click will take: unheart when the pattern is already
			// a favourite, heart otherwise.
			heartButton.setText(prefs.indexOfFavouritePattern(patternSelected) >= 0 ? R.string.unheart_label : R.string.heart_label);
			heartButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {		
					removeDialog(Constants.DIALOG_SET_WALLPAPER);
					if(patternSelected != null) {
						// In hearts view the same position is removed from the adapter, which
						// relies on both lists having the same order.
						int favouriteIndex = prefs.indexOfFavouritePattern(patternSelected);
						if(favouriteIndex >= 0) {
							prefs.removeFavouritePattern(patternSelected);
							if(viewState == VIEW_STATE.VIEW_HEARTS) {
								adapter.removePattern(favouriteIndex);
								// totalResults follows the smaller list, so hasNext stays false in
								// hearts view.
								totalResults = adapter.getCount();
								adapter.notifyDataSetInvalidated();
							}
							showToastMessage("Pattern removed from your hearts");
						} else {
							prefs.addFavouritePattern(patternSelected);	
							showToastMessage("Pattern added to your hearts");
						}						
					}
				}
			});						
			
			Button saveButton = ret.findViewById(R.id.button_save_wallpaper);
			saveButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					removeDialog(Constants.DIALOG_SET_WALLPAPER);
					if(patternSelected != null && patternSelected.getBm() != null) {		
						try {
							new SaveWallpaperTask(getApplicationContext(), 
									patternSelected.getTitle(), 
									patternSelected.getBm())				
							.execute((Void[]) null);
						} catch(RejectedExecutionException ex) {
							showToastMessage("System too busy. Please retry...");
						}
					}
				}
			});						
			
			Button cancelButton = ret.findViewById(R.id.button_cancel_wallpaper);
			cancelButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					removeDialog(Constants.DIALOG_SET_WALLPAPER);
				}
			});		
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);			
			builder.setTitle("Wallpaper");
			builder.setCancelable(true);
			builder.setMessage("Pattern not loaded yet... Please retry.");
			builder.setPositiveButton(getApplicationContext().getString(android.R.string.ok), null);
			ret = builder.create();		
		}			
		return ret;
	}	
	
	private Dialog createHowToDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);			
		builder.setTitle("Informations");
		builder.setCancelable(true);
		builder.setMessage(R.string.info_text);
		builder.setPositiveButton(getApplicationContext().getString(android.R.string.ok), null);
		return builder.create();
	}
	
	private Dialog createPreferencesDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);			
		builder.setTitle("Preferences");
		builder.setCancelable(true);		
		
		LinearLayout pLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dialog_preferences, null);
		final SeekBar sbShakeSensivity = pLayout.findViewById(R.id.seekBarShakeSensivity);
		final SeekBar sbMaxHearts = pLayout.findViewById(R.id.seekBarMaxHearts);
		final SeekBar sbMinAutoWallpaper = pLayout.findViewById(R.id.seekBarMinAutoWallpaper);
		
		// The sliders show transformed values, and Save applies the reverse formulas. For example,
		// sensitivity 7 shows as 3, max hearts 30 as 2 and interval 5 as 4. Max hearts is divided
		// with integer division, so 35 shows as 2 and is saved back as 30.
		sbShakeSensivity.setProgress(10 - prefs.getShakeSensivity());
		sbMaxHearts.setProgress((prefs.getMaxFavouritePatterns() / 10) - 1);
		sbMinAutoWallpaper.setProgress(prefs.getIntervalAutoWallpaper() - 1);
		
		builder.setView(pLayout);
		builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {		
				prefs.setShakeSensivity(10 - sbShakeSensivity.getProgress());
				prefs.setMaxFavouritePatterns((sbMaxHearts.getProgress() + 1) * 10);
				prefs.setIntervalAutoWallpaper(sbMinAutoWallpaper.getProgress() + 1);
				// Pushes the new sensitivity into the running listener, since it was read only
				// once in onCreate.
				shakeListener.setSensivity(prefs.getShakeSensivity());
				showToastMessage("Your preferences were saved");
				
				// Stop the wallpaper changer service first.
				stopService(new Intent(PatternsActivity.this, WallpaperChangerService.class));
				// Restart it if the auto wallpaper option is enabled.
				if(prefs.isAutoWallpaperEnabled()) {
					startService(new Intent(PatternsActivity.this, WallpaperChangerService.class));
				} 
			}
		});					
		builder.setNegativeButton(getApplicationContext().getString(android.R.string.cancel), null);
		return builder.create();
	}
	
	@Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // showDialog caches dialogs by id. Removing the wallpaper dialog first makes onCreateDialog rebuild it
        // for the newly selected pattern.
        removeDialog(Constants.DIALOG_SET_WALLPAPER);
        
        // A pattern whose bitmap is still null gets a toast instead of the dialog.
        this.patternSelected = (Pattern)adapter.getItem(position);
        if(this.patternSelected.getBm() == null) {
        	showToastMessage("Pattern not loaded yet...");
        } else {
        	showDialog(Constants.DIALOG_SET_WALLPAPER);
        }
    }
	
	@Override
	protected void onDestroy() {
		if(adapter != null) {
			adapter.destroy();
		}
		super.onDestroy();
	}

	// Shake event.	
	public void onShake() {
		handleIntent(null);
	}
	
	/**
	 * Replaces the list, scrolls to the top and re-evaluates prev and next from the new total and
	 * item count. index is not changed here, so callers set it before the data arrives.
	 */
	public void onDataFetched(int totalResults, List<Pattern> patterns, VIEW_STATE viewState) {
		this.totalResults = totalResults;
		this.viewState = viewState;
		
		adapter.setPatterns(patterns);
		adapter.notifyDataSetInvalidated();			
		setSelection(0);		
				
		setButtonsState();
	}
	
	public void showToastMessage(String message) {
		Toast.makeText(PatternsActivity.this, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Starts a fetch for a null intent, as from the random button, menu or a shake, and for any
	 * non-MAIN intent such as a search. A MAIN intent starts one only while the random list is
	 * still empty. Nothing is fetched while a fetch is running, but the ad check above runs on
	 * every call.
	 */
	private void handleIntent(Intent intent) {	
			
		// Get the ad view and control it.
		AdView adView = findViewById(R.id.ad);
		// With the PRO key the ad is hidden and its request interval set to 0.
		if (AppUtil.isPROKeyInstalled(this)) {			
			adView.setVisibility(View.GONE);
			adView.setRequestInterval(0);				
		}	
		
		// Display random patterns each application launch.
		if((intent == null || 
				!Intent.ACTION_MAIN.equals(intent.getAction()) ||
				(adapter.getCount() <= 0 && viewState == VIEW_STATE.VIEW_RANDOM)) && 		
				!this.isFetchingData) {
			this.savedIndex = this.index;
			this.index = 0;

			// A search starts at offset 0. Any other case clears the query and picks a random
			// offset from 0 to 999,999.
			if(intent != null && Intent.ACTION_SEARCH.equals(intent.getAction())) {
			    this.searchQuery = intent.getStringExtra(SearchManager.QUERY);
			} else {
				// Reset all.
				this.searchQuery = null;
				this.index = (int)Math.floor(Math.random() * 1E06); 
			}
			
			fetchData();
		}
	}
	
	private void setButtonsState() {
		ImageButton prevButton = findViewById(R.id.button_prev);
		ImageButton nextButton = findViewById(R.id.button_next);
		prevButton.setEnabled(hasPrev());
		nextButton.setEnabled(hasNext());
	}
	
	private boolean hasPrev() {
		return (this.index > 0);
	}
	
	/**
	 * For example, index 20 with 10 shown and a total of 35 gives 30 < 35, so next is enabled. At
	 * index 30 with 5 shown, 35 is not less than 35.
	 */
	private boolean hasNext() {
		return ((this.index + adapter.getCount()) < this.totalResults);	
	}
	
	/**
	 * Loads hearts from Preferences without a network call. Index 0 disables prev, and passing the
	 * list size as the total makes index plus count equal the total, which disables next.
	 */
	private void fetchFavourites() {		
		this.index = 0;
		List<Pattern> favourites = prefs.getFavouritePatterns();
		onDataFetched(favourites.size(), favourites, VIEW_STATE.VIEW_HEARTS);
		this.setTitle("Heart Patterns");
	}
	
	/**
	 * The flag is set before the task starts so clicks during the fetch are ignored. The task is
	 * kept in currentFetchTask so the loading dialog can cancel it.
	 */
	private void fetchData() {
		if(!this.isFetchingData) {
			this.isFetchingData = true;
			currentFetchTask = new FetchPatternsTask(this);
			try {
				currentFetchTask.execute((Void[]) null);	
			} catch(RejectedExecutionException ex) {
				showToastMessage("System too busy. Please retry...");
			}			
		}		
	}		
	
	/**
	 * The state passed to onDataFetched. Only VIEW_HEARTS changes how the heart button acts on the
	 * shown list.
	 */
	public enum VIEW_STATE {VIEW_RANDOM, VIEW_SEARCH, VIEW_HEARTS};
}

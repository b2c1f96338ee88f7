/*
 * Book screen that hosts aDisplayBookFragment above a bottom image-cards menu and an optional
 * bottom sheet. onCreate applies the theme, loads ChapterListViewModel from the intent extras,
 * binds views, tints the nav bar and picks a theme before showing the fragment. onResume recreates
 * the fragment when the menu is missing and counts launches for the onboarding prompt. Volume keys
 * resize the text unless a preference hands them to the system. Outside touches and back presses
 * collapse the menu. The extras bundle passes between onCreate, state saving and state restoring.
 */
package com.syvero.reader;

import android.app.FragmentManager;
import androidx.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.preference.PreferenceManager;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import com.syvero.reader.bottomview.ImageCardsMenuView;
import com.syvero.reader.compare.BottomSheetController;
import com.syvero.reader.compare.ErrorReporter;
import com.syvero.reader.compare.SheetContentView;
import com.syvero.reader.compare.UiUtils;
import com.syvero.reader.compare.ViewTag;
import com.syvero.reader.fragments.aDisplayBookFragment;
import com.syvero.reader.viewmodel.ChapterListViewModel;

public class aDisplayBookActivity extends AppCompatActivity implements ViewTag {

	/**
	 * Set in onCreate; showBookFragment needs it.
	 */
	private FragmentManager fragmentManager;
	public aDisplayBookFragment bookFragment;
	/**
	 * Created by showBookFragment and handed to the cards menu.
	 */
	private aDisplayBookFragment currentFragment;
	private Context context;
	
	/**
	 * Filled by view binding. bottom_drawer and bottomMenu are optional and may stay null.
	 */
	FrameLayout bottom_drawer;
	CoordinatorLayout coordinator_layout;
	LinearLayoutCompat bottomMenu;

	public ImageCardsMenuView cardsMenu;
	public BottomSheetController drawerController;
	
	/**
	 * Taken from the intent, or from the restored state after recreation.
	 */
	private Bundle extras;
	ChapterListViewModel chapterListViewModel;
	
	/**
	 * The positive action records agreement so checkOnboardingCounter stops prompting, then opens
	 * the help. It relies on the context field set in onCreate.
	 */
	private void showOnboardingDialog() {
		AppUtils.showConfirmDialog(this, getString(R.string.onboarding_header), getString(R.string.onboarding_message), getString(R.string.btn_later), getString(R.string.btn_YES),
				new Runnable() { 
					@Override
					public void run() { 
						SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
						prefs.edit().putBoolean("PREF_ONBOARDING_AGREED", true).commit();
						AppUtils.openWelcomeHelp(context);
					}});
	}
	
	/**
	 * replace keeps a single fragment in the container even when called again from onResume. A
	 * non-null cardsMenu afterwards marks the fragment as shown.
	 */
	private void showBookFragment() {
		currentFragment = aDisplayBookFragment.newInstance();
		fragmentManager.beginTransaction().replace(R.id.container, currentFragment).commit();
		cardsMenu = new ImageCardsMenuView(0,
															  this, bottomMenu, currentFragment);
	}

	private void checkOnboardingCounter() {
		try {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			int counter = prefs.getInt("PREF_ONBOARDING_COUNTER", 0);
			if (!prefs.getBoolean("PREF_ONBOARDING_AGREED", false)) {
				// The counter is tested before it is incremented. A stored value of 3 shows the
				// prompt and saves 4, so prompts come on the 4th, 11th, 21st, 51st and 101st
				// resume. Counting continues after agreement.
				if (counter == 3 || counter == 10 || counter == 20 ||  counter == 50 || counter == 100)  {
					showOnboardingDialog();	
					AppUtils.copyHelpAssets(this,  AppUtils.libraryManager.getDirPath());
				}
			}
			prefs.edit().putInt("PREF_ONBOARDING_COUNTER", ++counter).commit();
		} catch (Exception e) {
			ErrorReporter.reportError(e);
		}
	}
	
	public void setDrawerEnabled(boolean on) {
		if (!drawerController.hasContent())  {
			drawerController.expandSheet(on);
		}
	}	

	/**
	 * The first call inflates the menu, binds its settings and expands it. Each later call rebinds
	 * the settings and toggles expansion, so opening the same section twice collapses it.
	 */
	public void updateCardsMenu(int curBookId) {
		
		try {
			cardsMenu.setBookId(curBookId);
			boolean noInit = false;
			if (!cardsMenu.isInflated()) {
				cardsMenu.inflate2();   // setup content
				cardsMenu.bindSettings();
				noInit = true;
			}
			
			if (noInit) {
				cardsMenu.setExpanded(true);
			}
			else {
				cardsMenu.bindSettings();
				cardsMenu.setExpanded(cardsMenu.isExpanded() ? false : true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int action = event.getAction();
	    int keyCode = event.getKeyCode();
	    // With the "volume" setting the keys reach the system unchanged. The default "pagefont"
	    // sends them to font sizing.
	    String pref = AppUtils.prefs.getString(AppUtils.resources.getString(R.string.pr_use_volume_key), "pagefont");
	    if (pref.equals(("volume"))) {
	    		return super.dispatchKeyEvent(event);
	    }
	    int volumeInc = 1;
	    // Any value other than "no" reverses the direction, so volume up shrinks the text.
	    if (!AppUtils.prefs.getString(AppUtils.resources.getString(R.string.pr_volume_key), "no").equals("no")) {
	    		volumeInc = -volumeInc;
	    }
	    switch (keyCode) {
	        case KeyEvent.KEYCODE_VOLUME_UP:
	            // Up acts on release and down acts on press. Both keys are consumed for every
	            // action, so the system volume never changes. For example, with the default
	            // setting, releasing volume up calls changeFontSize(1).
	            if (action == KeyEvent.ACTION_UP) {
	                    bookFragment.changeFontSize(volumeInc);
	            }
	            return true;
	        case KeyEvent.KEYCODE_VOLUME_DOWN:
	            if (action == KeyEvent.ACTION_DOWN) {
	                 	bookFragment.changeFontSize(- volumeInc);
	            }
	            return true;
	        default:
	            return super.dispatchKeyEvent(event);
	    }
	}
	      
	  @Override
	  public boolean dispatchTouchEvent(MotionEvent event) {
		  // Only the initial press is checked, and the event is always passed on to the views.
		  if (event.getAction() == MotionEvent.ACTION_DOWN) {   	    
		    if (cardsMenu != null && cardsMenu.isExpanded()) {
		    	Rect outRect = new Rect();
		    	bottomMenu.getGlobalVisibleRect(outRect);
		    	// collapse the menu on a touch outside of it
		    	if (!outRect.contains((int)event.getRawX(), (int)event.getRawY())) {
		    			cardsMenu.setPeekHeight(4);
		    	}
		    } 
		  } 
		    return super.dispatchTouchEvent(event); 
		 }
	  
	  public CoordinatorLayout getCoordinatorLayout() { return coordinator_layout; }
	  /**
	   * Created on first use and then cached. The provider scopes it to this activity.
	   */
	  public ChapterListViewModel getChapterListViewModel() { 
      	if (chapterListViewModel == null) chapterListViewModel = ViewModelProviders.of(this).get(ChapterListViewModel.class);		
		return chapterListViewModel;
	  }
	  
	  /**
	   * extras is refreshed from the intent on every call. load is skipped when the view model
	   * already holds a book, for example after a configuration change.
	   */
	  public void initChapterListViewModel() {	
	  		  extras = this.getIntent().getExtras();
		      if (chapterListViewModel != null && chapterListViewModel.book != null) {
		    	  return;
		      }
		      chapterListViewModel = ViewModelProviders.of(this).get( ChapterListViewModel.class);
		      chapterListViewModel.load(extras);
	  }
	  
	  @Override
	  public void onBackPressed() {
		// Back first hides the drawer, then collapses the cards menu, and only then finishes.
		try {
			if (isDrawerOpen()) {
				setDrawerOpen(false);
			} else if (cardsMenu != null && cardsMenu.isExpanded()) {
				cardsMenu.setPeekHeight(4);
			} else {
				finish();
			}
		} catch (Exception e) {
			ErrorReporter.reportError(e);
		}

	  }

	  @Override
	  protected void onCreate(Bundle savedInstanceState) {
		  super.onCreate(savedInstanceState);
		  try {
			  int themeId;  
			  context = this;
			  AppUtils.applyThemeFromPrefs(this);  
			  requestWindowFeature(Window.FEATURE_NO_TITLE);
			  initChapterListViewModel();
			  setContentView(R.layout.activity_chapter_list);
			  ButterKnife.bind(this);
			  
			  // The subtitle holds a hex color without the '#'; an empty subtitle skips the tint.
			  // Under theme 2 the color is scaled by 0.8.
			  if (chapterListViewModel.bookDetails != null && !chapterListViewModel.bookDetails.subtitle.equals(""))  {
				  int clr = UiUtils.scaleColor(Color.parseColor("#" + chapterListViewModel.bookDetails.subtitle), (AppUtils.isTheme2Enabled() ? 0.8f : 1f));
				  AppUtils.applyNavBarColor(this, clr);
			  }
			  
			  if (bottom_drawer != null) {
				  drawerController = new BottomSheetController(bottom_drawer);
			  }
			  
			  fragmentManager = getFragmentManager();
			
			  // Theme 2 selects GB_N unless feature 6745637 fails the license check, which forces
			  // GB_O.
			  themeId = AppUtils.isTheme2Enabled()  ?   R.style.GB_N :  R.style.GB_O;
			  if (!AppUtils.licenseChecker.checkFeature(6745637, this, false)) {
					themeId = R.style.GB_O;
			  }
			  
			  // The key combines the prefix with the levels extra; levels 2 gives "cChapterList2".
			  AppUtils.saveThemeForClass("cChapterList" + extras.getInt(PrefKeys.levels), themeId);
			  setTheme(themeId);

			// Skipped on recreation. cardsMenu is then null, so onResume calls showBookFragment
			// instead.
			if (savedInstanceState == null) {
					showBookFragment();		
			}
			
		  }   catch (Exception e) {
			  ErrorReporter.reportError(e);
		  }
	  }
	  
	  @Override
	  protected void onRestoreInstanceState(Bundle savedInstanceState) {
	    // Always call the superclass so it can restore the view hierarchy
	    super.onRestoreInstanceState(savedInstanceState);
	    // The bundle filled by onSaveInstanceState replaces extras.
	    extras = savedInstanceState;
	  }

	@Override
	public void onResume() {
		super.onResume();
		try {
			if (cardsMenu == null) {
				showBookFragment();
			}
			checkOnboardingCounter();
			UiUtils.applyTheme(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}
	
	  @Override
	  public void onSaveInstanceState(Bundle savedInstanceState, PersistableBundle persistentState) {
	    super.onSaveInstanceState(savedInstanceState, persistentState);
	    // Copies the current extras into the saved state so onRestoreInstanceState gets them back.
	    savedInstanceState.putAll(extras);
	  }
	
	  public boolean isDrawerOpen() {
		  // A missing controller, when the layout has no bottom_drawer, counts as closed.
		  return drawerController == null ? false : drawerController.isExpanded();
	  }
	  
	  public void closeDrawer() {
		  if (drawerController.hasContent()) {
			  drawerController.clear();
		  }
	  } 
	  
	  /**
	   * Existing content is kept; new content is ignored until closeDrawer clears the sheet.
	   */
	  public void openDrawerItem(SheetContentView view) {
		  if (!drawerController.hasContent()) {
			  drawerController.setContent(view);
		  }
	  }
	  
	  /** Opens the image-cards options of a section (its settings are kept per section id). */
	  public void openSection(int sectionId) {
		  updateCardsMenu(sectionId);
	  }

	  /**
	   * Content is set before the sheet is shown, so the sheet opens already filled.
	   */
	  public void showCardsView(SheetContentView view) {
		  openDrawerItem(view);
		  setDrawerOpen(true);
	  }

	  public void setDrawerOpen(boolean open) {
		  drawerController.setSheetVisible(open);
	  }

}

/*
 * Shows two texts side by side in two paged web views so they can be compared. onCreate loads the
 * intent extras into the view model, fills each header with an asset icon, a title and a subtitle,
 * and gives each pager an adapter opened at the view model's start index. Paging the first pager
 * steps the second one page in the same direction, while paging the second pager updates only its
 * own subtitle and index. The fields currentIndex1 and currentIndex2 are the state these two
 * listeners share. Volume keys can resize the text, which is saved to preferences and applied to
 * the visible fragment of each pager, and clicking a title rechecks verse visibility on that
 * pager's current page and its neighbours.
 */
package com.syvero.reader;

import androidx.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.AppCompatActivity;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;

import butterknife.ButterKnife;

import com.syvero.reader.adapter.DisplayTextPagerAdapter;
import com.syvero.reader.compare.ErrorReporter;
import com.syvero.reader.viewmodel.aCompareItemsVM;
import com.syvero.reader.viewmodel.aDisplayTextFragVM;
import com.syvero.reader.webview.WebViewPager;

public class aCompareItemsAct extends AppCompatActivity {
	
	ImageView	m_icon1;
	ImageView	m_fullscreen;
	ImageView	m_icon2;
	TextView	m_title1;
	TextView	m_title2;
	TextView	m_subtitle1;
	TextView	m_subtitle2;
	WebViewPager 	m_vp1;
	WebViewPager 	m_vp2;
	
	aCompareItemsVM viewModel;
	int currentIndex1;
	int currentIndex2;
	
	/**
	 * Opens the second text on its own in the display activity, passing its row id, language and
	 * db language; the loading dialog appears before the start, and a failed start is reported
	 * instead of thrown.
	 */
	private void openFullscreen() {
		Intent my_intent = new Intent(this, AppUtils.getDisplayActivityClass());
		my_intent.putExtra(PrefKeys.rowId,  viewModel.text2.rowId);
		my_intent.putExtra(PrefKeys.language,  viewModel.text2.language);
		my_intent.putExtra(PrefKeys.dbTypePref,  viewModel.text2.dbLang);
		AppUtils.showLoadingDialog(this);

		try {
		startActivity(my_intent);
		} catch (Exception e) {
			ErrorReporter.reportError(e);
		}
		
		
	}

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
		try {
        int action = event.getAction();
        int keyCode = event.getKeyCode();
        // A value of "volume" lets the keys keep their normal role; any other value, including the
        // default "pagefont", makes them resize text.
        String pref = AppUtils.prefs.getString(AppUtils.resources.getString(R.string.pr_use_volume_key), "pagefont");
        if (pref.equals(("volume"))) {
            return super.dispatchKeyEvent(event);
        }
        // The step is a string preference parsed as a float; a non-numeric value throws
        // NumberFormatException, which is caught below so the event falls through to default
        // handling.
        float pageFontStep = Float.valueOf(AppUtils.prefs.getString(AppUtils.resources.getString(R.string.pr_change_font_size_step_text_key), "1"));
        // Each press changes the size by step times 5, with the sign flipped when the volume
        // preference is anything but "no"; with step 1 and "no", volume up adds 5 and volume down
        // subtracts 5.
        int volumeInc = 5;
        if (!AppUtils.prefs.getString(AppUtils.resources.getString(R.string.pr_volume_key), "no").equals("no")) {
            volumeInc = -volumeInc;
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                // Up acts on key release and down on key press, yet both return true for every
                // action, so each press changes the size once and no system volume change happens.
                if (action == KeyEvent.ACTION_UP) {

                    changeFontSize(pageFontStep * volumeInc);

                }
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (action == KeyEvent.ACTION_DOWN) {
                    changeFontSize(- pageFontStep * volumeInc);
                }
                return true;
            default:
                return super.dispatchKeyEvent(event);
        }
		} catch (Resources.NotFoundException e) {
			ErrorReporter.reportError(e);
		} catch (NumberFormatException e) {
			ErrorReporter.reportError(e);
		}
        return super.dispatchKeyEvent(event);
    }


	@Override
	  protected void onCreate(Bundle savedInstanceState) {
		try {
			viewModel = ViewModelProviders.of(this).get(aCompareItemsVM.class);
			AppUtils.applyThemeFromPrefs(this);
			super.onCreate(savedInstanceState);
			setContentView(R.layout.compare_items_act_);
			ButterKnife.bind(this);
			
			Bundle extras = getIntent().getExtras();
			// readArguments must run before the headers and adapters below, which all read text1
			// and text2 from the view model.
			viewModel.readArguments(extras);

			loadHeaderImage(m_icon1, viewModel.text1.dbType);  // header image
			loadHeaderImage(m_icon2, viewModel.text2.dbType);
			
			m_title1.setText(viewModel.text1.getTitle());
			m_title1.setOnClickListener(v -> preloadAdjacentPages(1));

			m_title2.setText(viewModel.text2.getTitle()); 
			m_title2.setOnClickListener(v -> preloadAdjacentPages(2));
			
			m_subtitle1.setText(viewModel.text1.getDisplayText());
			m_subtitle2.setText(viewModel.text2.getDisplayText());
			
			m_fullscreen.setOnClickListener(view -> openFullscreen());
			
			DisplayTextPagerAdapter adapter1 = new DisplayTextPagerAdapter(getSupportFragmentManager(), viewModel.text1);
			m_vp1.setAdapter(adapter1);

			currentIndex1 = viewModel.getText1Index();
			m_vp1.setCurrentItem(currentIndex1);
			
			// scrolling the first pager moves the second one in the same direction
			m_vp1.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override public void onPageSelected(int position) {
					aDisplayTextFragment fragment = getCurrentFragment(m_vp1);
					if (fragment == null) return;
					aDisplayTextFragVM vm = fragment.viewModel;
					if (vm == null) return;
					m_subtitle1.setText(vm.getTitle());
					
					// Only the direction is used, so a jump of several pages in pager 1 still
					// moves pager 2 by one: from index 3 to 5 takes pager 2 from 10 to 11.
					// currentIndex1 is compared before it is updated.
					int changeDirection = position > currentIndex1  ?  1 : -1;
					currentIndex2 = m_vp2.getCurrentItem() + changeDirection;
					currentIndex1 = position;
					m_vp2.setCurrentItem(currentIndex2);
				}
				@Override public void onPageScrollStateChanged(int state) {}
				@Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			});

			DisplayTextPagerAdapter adapter2 = new DisplayTextPagerAdapter(getSupportFragmentManager(), viewModel.text2);
			m_vp2.setAdapter(adapter2);

			currentIndex2 = viewModel.getText2Index();
			m_vp2.setCurrentItem(currentIndex2);

			m_vp2.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override public void onPageSelected(int position) {	
					aDisplayTextFragment fragment = getCurrentFragment(m_vp2);
					// Scrolling pager 2 never moves pager 1; it only refreshes its subtitle and
					// index.
					if (fragment != null && fragment.viewModel != null) m_subtitle2.setText(fragment.viewModel.getTitle());
					currentIndex2 = m_vp2.getCurrentItem();
				}
				@Override public void onPageScrollStateChanged(int state) {}
				@Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			});

		} catch (Exception e) {
			// Any setup failure is only printed, so the screen can stay partly built.
			e.printStackTrace();
		}
	  }

		/** reload current and adjacent pages for the WebViewPager whose title was clicked */
		private void preloadAdjacentPages(int pos) {  // 1 -> first view pager, 2 -> second
			try {
				WebViewPager vp = (pos == 1) ? m_vp1 : m_vp2;
				
				int totalPageCount = ((DisplayTextPagerAdapter) vp.getAdapter()).getCount();
				int curPageIdx = vp.getCurrentItem();
				
				reloadPage(pos, curPageIdx);
				
				// Bounds checks keep the neighbour indexes inside 0 to count minus one, so the
				// first and last pages reload only one neighbour.
				if (curPageIdx > 0) {
					reloadPage(pos, curPageIdx - 1);
				}
				if (curPageIdx < totalPageCount - 1) {
					reloadPage(pos, curPageIdx + 1);	
				}	
			} catch (Exception e) {
				ErrorReporter.reportError(e);
			}
			
		}

		/** reload a single page of the given pager */
		private void reloadPage(int pos, int pageIdx) {
			try {
				ViewPager vp = ((pos == 1) ? m_vp1 : m_vp2);
				DisplayTextPagerAdapter adapter = (DisplayTextPagerAdapter) vp.getAdapter();
				aDisplayTextFragment frag = adapter.getItem(pageIdx);
				if (frag != null) frag.checkVerseVisibility();
			} catch (Exception e) {
				ErrorReporter.reportError(e);
			}
		}
		
		/** load image from assets */
		@SuppressWarnings("deprecation")
		private void loadHeaderImage(ImageView targetHdeaderIcon, String hdr) {
			try {
				// The db type names the file under img/hdr in assets; if it is missing, the error
				// is reported and the icon is left as it was.
				String imgPath = "img/hdr/" + hdr;
				InputStream ims = getAssets().open(imgPath);   
				targetHdeaderIcon.setImageDrawable(Drawable.createFromStream(ims, null));
			} catch (Exception e) {
				ErrorReporter.reportError(e);
			}
		}
		
		/** change text size and store it in preferences */
		private void changeFontSize(float val ) {
			try {
				// textSize is stored with putInt, so the compound assignment truncates the
				// fraction: 16 plus 2.5 gives 18.
				viewModel.textSize += val;
			    Toast.makeText(this, String.valueOf(viewModel.textSize), Toast.LENGTH_SHORT).show();    
			    AppUtils.prefs.edit().putInt(AppUtils.resources.getString(R.string.pr_text_size3), 
			    			viewModel.textSize).commit();
			    // reload current fragments
			    aDisplayTextFragment f1 = getCurrentFragment(m_vp1);
			    // Only the fragment on screen in each pager is told to update here.
			    if (f1 != null) f1.updateTextSize();
			    aDisplayTextFragment f2 = getCurrentFragment(m_vp2);
			    if (f2 != null) f2.updateTextSize();
				
			} catch (Resources.NotFoundException e) {
				ErrorReporter.reportError(e);
			}
		}
		
		/** get current pager with fragment */
		private aDisplayTextFragment getCurrentFragment(ViewPager vp) {
			int currentPage = vp.getCurrentItem();
			DisplayTextPagerAdapter adapter = (DisplayTextPagerAdapter) vp.getAdapter();
			// Returns null when the adapter holds no cached fragment for that page, so every
			// caller checks for null.
			return  adapter.getCachedFragment(currentPage);
		}

}

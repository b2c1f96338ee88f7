/*
 * Adds page-by-page reading to a ListActivity's list. The height of every adapter row is measured
 * and cached, the total is divided into pages of the list's visible height, and a footer view is
 * padded so the last page fills a whole screen; the current page is shown as "page/total".
 * bindViews must run first: it looks up the buttons and creates the one-shot layout listener,
 * which updateControls then registers, and on the next layout pass that listener adds the footer,
 * restores a saved scroll position and sets control visibility. Page mode is kept in the
 * "PSModeEnabled" preference. navigate scrolls by one list height or, at the end of the list,
 * calls a sibling method on the owner by reflection.
 */
package com.syvero.reader;

import android.app.ListActivity;
import android.content.res.Resources;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvero.reader.compare.ErrorReporter;

import java.lang.reflect.Method;

public class PagedListController {
	/**
	 * The class name of this object picks which sibling method navigate calls by reflection.
	 */
	private Object owner;

    ListActivity activity;

	private ListView listView;

	/**
	 * Footer inflated by the layout listener; its height is set to footerHeight to pad the last
	 * page.
	 */
	private View overscrollView;

	ViewTreeObserver.OnGlobalLayoutListener layoutListener;

	private int footerHeight = 0;

	private ListAdapter adapter;

	private int itemCount;

	/**
	 * Measured height per adapter position; null forces a fresh measurement.
	 */
	private int[] itemHeights = null;

	private int contentHeight;

	private int viewportHeight;

	private ImageButton nextButton;

	private ImageButton prevButton;

	private ImageButton nextPageButton;

	private ImageButton prevPageButton;

	private ImageButton closePageButton;

	/**
	 * Saved scroll state as "position,offset"; it takes precedence over savedIndex and both are
	 * consumed once on the first layout that has pages.
	 */
	private String savedPosition = null;

	private int savedIndex = -1;

	private boolean skipBoundary = false;

	private LinearLayout pageControls;

	private TextView pageNumberView;

	private boolean heightKnown = false;

	private int pageCount;

	private int currentPage() {
		// Sums the list's top padding and the heights of rows 0 through the middle visible row,
		// then divides by the page height. Example: rows of 100, visible rows 0 to 10 and a page
		// of 500 give row 5, sum 600, 600/500 = 1, plus 1 = page 2.
		int pageBottom = listView.getPaddingTop();

		try {
			final int refItem = (listView.getFirstVisiblePosition() + listView
					.getLastVisiblePosition()) / 2;

			for (int i = 0; i < refItem + 1; i++)
				pageBottom += itemHeights[i];
		} catch (Exception e) {
			ErrorReporter.reportError(e);
		}

		// A zero page height or zero sum yields page 0 instead of dividing by zero.
		return viewportHeight == 0 || pageBottom == 0 ? 0 : (int) (float) pageBottom
				/ viewportHeight + 1;
	}

	/**
	 * Returns top and bottom padding plus all row heights, measuring and caching each row when the
	 * cache is empty.
	 */
	private int measureContentHeight() {
		int totalHeight = listView.getPaddingTop() + listView.getPaddingBottom();

		try {
			if (itemCount == 0 || itemHeights == null) {
				adapter = listView.getAdapter();
				itemCount = adapter.getCount();

				if (adapter == null)
					return 0;

				// Rows are measured at most as wide as the list; the zero height spec is
				// UNSPECIFIED, so each row takes its natural height.
				final int widthSpec = View.MeasureSpec.makeMeasureSpec(listView
						.getWidth(), View.MeasureSpec.AT_MOST);
				itemHeights = new int[itemCount];

				for (int i = 0; i < itemCount; i++) {
					final View item = adapter.getView(i, null, listView);

					// The extra-scroll footer row is left at height 0 so the padding it adds does
					// not count as content.
					if (item.getId() == R.id.lv_footer_extra_scroll || item == null)
						continue;

					final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					item.setLayoutParams(params);

					item.measure(widthSpec, 0);
					final int height = item.getMeasuredHeight();
					totalHeight += height;
					itemHeights[i] = height;
				}
			}
			else			
				for (int i = 0; i < itemCount; i++)
					totalHeight += itemHeights[i];
		} catch (Exception e) {
			ErrorReporter.reportError(e);
		}

		return totalHeight;
	}

	private boolean hasMorePages() {
        try {
            final String settings = AppUtils.prefs.getString(
                    AppUtils.resources.getString(R.string.pr_page_buttons_can_list_parent_key), "yes");
			
			// When sibling navigation is off or boundaries are skipped, there are more pages only
			// if the child at the last visible index reaches below the list's bottom; a missing
			// child counts as more.
			if ((skipBoundary || !settings.equals("yes")))
			{
				final int last = listView.getLastVisiblePosition();
				final int height = listView.getHeight();
				final View view = listView.getChildAt(last);

				if (view == null)
					return true;
			
				return view.getBottom() > height;
			}
		} catch (Exception e) {
			ErrorReporter.reportError(e);
			// A failure counts as having no more pages.
			return false;
		}
		
		return true;
	}

	/**
	 * Computes page count and footer padding. Example: content 1300 in a page of 500 gives
	 * round(2.6) = 3 pages and a remainder of 300, so the footer is 200 and the padded content is
	 * exactly 1500. With 1200 the rounding gives 2, which is raised to 3, and the footer is 300.
	 */
	private void computePageHeight() {
		try {
			footerHeight = 0;
			viewportHeight = listView.getHeight(); // height of displayed view
			contentHeight = viewportHeight;

			// When the height is flagged as known, the content counts as a single page and no rows
			// are measured.
			if (!heightKnown)
				contentHeight = measureContentHeight();

			pageCount = Math.round((float) contentHeight / viewportHeight);

			if (pageCount * viewportHeight < contentHeight)
				pageCount++;

			final int remainder = contentHeight % viewportHeight;
			footerHeight = remainder == 0 ? 0 : viewportHeight - remainder;
		} catch (Exception e) {
			ErrorReporter.reportError(e);
		}
	}

	public boolean isPageModeEnabled() {
        return AppUtils.prefs.getBoolean("PSModeEnabled", false);
	}

	public void setPageModeEnabled(final boolean enabled) {
        AppUtils.prefs.edit().putBoolean("PSModeEnabled", enabled).commit();
	}
	
	public void setSkipBoundary(final boolean skip)	{
		skipBoundary = skip;
	}

	/**
	 * Flips the stored page mode and shows or hides the controls. Header next/previous buttons are
	 * hidden in page mode only if the hide setting is "yes", and they are always shown when page
	 * mode is off.
	 */
	public void togglePageMode() {
		try {
			final boolean newStatus = !isPageModeEnabled();
			setPageModeEnabled(newStatus);
			pageControls.setVisibility(newStatus ? View.VISIBLE : View.GONE);
			
			if (pageNumberView != null)
				pageNumberView.setVisibility(newStatus ? View.VISIBLE : View.GONE);

			// Registers the layout listener again, so the pages are recomputed on the next layout.
			updateControls();
			
			final String settings = AppUtils.prefs.getString(
                    AppUtils.resources.getString(R.string.pr_hide_next_prev_header_buttons_key),
					"no");
			
			final int newVisibility = settings.equals("yes") ? View.GONE : View.VISIBLE;
			
			if (prevButton != null)
				prevButton.setVisibility(newStatus ? newVisibility : View.VISIBLE);
			
			if (nextButton != null)
				nextButton.setVisibility(newStatus ? newVisibility : View.VISIBLE);
		} catch (Exception e) {
			ErrorReporter.reportError(e);
		}
	}

	/**
	 * Syncs control visibility with the stored mode and queues one layout pass; layoutListener is
	 * null until bindViews has run.
	 */
	public void updateControls() {
		try {
			final boolean pageModeEnabled = isPageModeEnabled();

			if (pageControls != null)
				pageControls.setVisibility(pageModeEnabled ? View.VISIBLE
						: View.GONE);

			final String settings = AppUtils.prefs.getString(
                    AppUtils.resources.getString(R.string.pr_hide_next_prev_header_buttons_key),
					"no");
			
			if (settings.equals("yes")) {
				if (prevButton != null) {
					prevButton.setVisibility(pageModeEnabled ? View.GONE
							: View.VISIBLE);
				}
				if (nextButton != null) {
					nextButton.setVisibility(pageModeEnabled ? View.GONE
							: View.VISIBLE);
				}
			}
			
			if (listView != null) {
				final ViewTreeObserver vto = listView.getViewTreeObserver();
				vto.addOnGlobalLayoutListener(layoutListener);
			}
		} catch (Resources.NotFoundException e) {
			ErrorReporter.reportError(e);
		}
	}

	public void refreshLayout() {
		try {
			// Dropping the cache makes computePageHeight remeasure every row.
			itemHeights = null;

			if (pageNumberView != null)
				computePageHeight();
			
			// overscrollView is only created by the layout listener, so this needs one earlier
			// pass with pages.
			ViewGroup.LayoutParams params = overscrollView.getLayoutParams();
			
			if (params != null)
				params.height = footerHeight;
				
			if (pageNumberView != null) {
				// refresh the page number
				int page = currentPage();
				pageNumberView.setText(String.valueOf(page) + "/" + String.valueOf(pageCount));				
			}
		} catch (Exception e) {
			ErrorReporter.reportError(e);
		}
	}
	
	public void setSavedPosition(final String position, final int index) {
		savedPosition = position;
		savedIndex = index;
	}

	public void setHeightKnown(final boolean known) {
		heightKnown = known;
	}

	/**
	 * Runs once: a found pageControls makes later calls return early and keep the first listeners.
	 */
	public void bindViews() {
		if (pageControls != null)
			return;

		final boolean initialMode = isPageModeEnabled();
		
		prevPageButton = (ImageButton) activity.findViewById(R.id.btnPrevPage);
		nextPageButton = (ImageButton) activity.findViewById(R.id.btnNextPage);
		closePageButton = (ImageButton) activity.findViewById(R.id.btnClosePage);
		pageNumberView = (TextView) activity.findViewById(R.id.pageNumber);
		prevButton = (ImageButton) activity.findViewById(R.id.btnPrev);
		nextButton = (ImageButton) activity.findViewById(R.id.btnNext);
		
		if (prevPageButton != null) {
			prevPageButton.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					navigate(-1);
				}
			});
		
			prevPageButton.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View arg0) {
					// A long press jumps to the first row.
					listView.smoothScrollToPosition(0);
					return true;
				}
			});
		}
		
		if (nextPageButton != null) {
			nextPageButton.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					navigate(1);
				}
			});
			
			nextPageButton.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View arg0) {
					listView.smoothScrollToPosition(listView.getCount() - 1);
					return true;
				}
			});
		
			// The close button is only wired when the next-page button exists.
			closePageButton.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					navigate(0);
				}
			});
		}

		listView = activity.getListView();

        // View.setOnScrollChangeListener exists only from API 23, so older devices do not update
        // the page number while scrolling.
        if (Build.VERSION.SDK_INT > 22)
		{
			// set callback to change the page number whenever scrolled
			listView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
				@Override
				public void onScrollChange(View view, int i, int i1, int i2, int i3) {
					try {
						if (pageNumberView != null) {
							// refresh the page number
							final int page = currentPage();
		
							// Page 0 means the position could not be computed, so the label keeps
							// its last value.
							if (page != 0)
								pageNumberView.setText(String.valueOf(page) + "/" + String.valueOf(pageCount));
						}
					} catch (Exception e) {
						ErrorReporter.reportError(e);
					}
				}
			});
		}

		pageControls = (LinearLayout) activity.findViewById(R.id.pageControls);
		
		// Hide next/prev buttons from the header if the settings indicate so
        final String settings = AppUtils.prefs.getString(
                AppUtils.resources.getString(R.string.pr_hide_next_prev_header_buttons_key), "no");
		
		if (settings.equals("yes") && initialMode) {
			if (prevButton != null)
				prevButton.setVisibility(View.GONE);

			if (nextButton != null)
				nextButton.setVisibility(View.GONE);
		}
		
		// Removes itself before doing any work, so each registration causes exactly one pass; the
		// removal method was renamed in API 16.
		layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				final ViewTreeObserver vto = listView.getViewTreeObserver();

                if (Build.VERSION.SDK_INT >= 16)
					vto.removeOnGlobalLayoutListener(this);
				else
					vto.removeGlobalOnLayoutListener(this);

				if (hasMorePages()) {
					// there is something to scroll, so make sure the controls
					// are in place

					final boolean pageModeEnabled = isPageModeEnabled();

					pageControls
							.setVisibility(pageModeEnabled ? View.VISIBLE
									: View.GONE);

					if (pageNumberView != null) {
						pageNumberView.
								setVisibility(pageModeEnabled ? View.VISIBLE
										: View.GONE);
					}
					
					listView.setVerticalScrollbarPosition(pageModeEnabled ? View.SCROLLBAR_POSITION_LEFT
							: View.SCROLLBAR_POSITION_RIGHT);

					final LayoutInflater inflater = activity.getLayoutInflater();
					overscrollView = inflater.inflate(
							R.layout.listview_paged_overscroll, listView, false);
					final ViewGroup.LayoutParams params = overscrollView.getLayoutParams();
					
					final String display = AppUtils.prefs.getString(
						AppUtils.resources.getString(R.string.pr_chapter_page_nums_key), "yes");
					
					// With page numbers turned off and more than 80 rows, the label is dropped, so
					// computePageHeight is skipped and no per-row measuring takes place.
					if (display.equals("no"))	{					
						final int items = listView != null ? listView.getCount() : 100;
						
						if (items > 80)	{
							if (pageNumberView != null)
								pageNumberView.setVisibility(View.GONE);
							
							pageNumberView = null;
						}
					}

					if (pageNumberView != null)
						computePageHeight();
					
					if (params != null)
						params.height = footerHeight;

					// The padding footer is added only once.
					if (listView.getFooterViewsCount() == 0)
						listView.addFooterView(overscrollView);

					if (savedPosition != null) {
						// Example: "12,-40" places row 12 with its top 40 pixels above the list's
						// top edge.
						final String[] parts = savedPosition.split(",");
						listView.setSelectionFromTop(Integer.valueOf(parts[0]),
								Integer.valueOf(parts[1]));
					}
					else if (savedIndex != -1)
						listView.setSelectionFromTop(savedIndex, 0); // top of visible screen

					savedPosition = null;
					savedIndex = -1;
					
					if (pageNumberView != null) {
						// refresh the page number
						final int page = currentPage();
						pageNumberView.setText(String.valueOf(page) + "/" + String.valueOf(pageCount));					
					}
				} else {
					// Content fits on one screen: a single page and no paging controls.
					pageCount = 1;
					
					if (pageControls != null)
						pageControls.setVisibility(View.GONE);

					listView.setVerticalScrollbarPosition(View.SCROLLBAR_POSITION_RIGHT);
				}
			}
		};
	}

	public PagedListController(final Object ap, final ListActivity parentActivity,
							   String position, int index) {
        // The position and index are applied on the first layout that finds pages.
        activity = parentActivity;
		itemCount = 0;
		pageCount = 0;
		savedPosition = position;
		savedIndex = index;
		owner = ap;
	}

	/**
	 * Performs one of the navigation actions.
	 *
	 * @param which 0 - close/done, -1 - previous, 1 - next
	 */
	public void navigate(final int which) {
        // Closing skips the feature check; paging requires it to pass.
        if (which == 0 || AppUtils.licenseChecker.checkFeature(6745641, activity, true) == true)
		{
			if (which == 0)	{
				final String settings = AppUtils.prefs.getString(
                        AppUtils.resources.getString(R.string.pr_exit_button_exits_screen_key), "yes");
			
				// With the exit setting on, closing ends the activity; otherwise it only leaves
				// page mode.
				if (settings.equals("yes"))
					activity.finish();
				else {
					setPageModeEnabled(false);
					pageControls.setVisibility(View.GONE);
				
					if (pageNumberView != null)
						pageNumberView.setVisibility(View.GONE);
				}
			
				return;
			}

			if (listView != null) {
				try {
					final String settings = AppUtils.prefs.getString(
                            AppUtils.resources.getString(R.string.pr_page_buttons_can_list_parent_key),
							"yes");
					
					// When the list cannot scroll 10 pixels further in the requested direction, an
					// owner of a known class is asked to show its sibling in that direction, e.g.
					// which 1 calls ShowSiblingChapter(1) or ShowSibling(1).
					if (settings.equals("yes")
							&& !listView.canScrollVertically(10 * which) && owner != null) {
						final String className = owner.getClass().getName();
						
						if (className.equals("com.syvero.reader.cDisplayChapter")) {
							final Method method = owner.getClass().getMethod(
									"ShowSiblingChapter", Integer.TYPE);
							method.invoke(owner, which);
							return;
						} else if (className.equals("com.syvero.reader.cChapterList")) {
							final Method method = owner.getClass().getMethod(
									"ShowSibling", Integer.TYPE);
							method.invoke(owner, which);
							return;
						}
					}

					final int height = listView.getHeight();
					// Scrolls exactly one list height up or down, matching the page size used for
					// counting.
					listView.scrollListBy(which * height);

					if (pageNumberView != null) {
						// refresh the page number
						final int page = currentPage();
						pageNumberView.setText(String.valueOf(page) + "/" + String.valueOf(pageCount));						
					}
				} catch (final Exception e) {
					ErrorReporter.reportError(e);
				}
			}
		}
	}
}

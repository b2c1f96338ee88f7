/*
 * Shows the results of a text search, a page at a time, under a header that describes the query.
 * onCreate gets the view model, logs analytics and reads the saved list text size. onViewCreated
 * hands the hosting activity's intent extras to the view model, fills the header and starts the
 * search. Each time the view model's searchDone value turns true, the result list is rebuilt from
 * page 1. Later pages come through the scroll listener and loadResults, coordinated by the shared
 * pageNumber and loading fields. The header popup menu changes the text size or the searched
 * column, which resets paging and runs the search again.
 */
package com.syvero.reader;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.google.android.material.appbar.AppBarLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.syvero.reader.adapter.EndlessScrollListener;
import com.syvero.reader.adapter.SearchResultsAdapter;
import com.syvero.reader.compare.ErrorReporter;
import com.syvero.reader.model.ContentItem;
import com.syvero.reader.viewmodel.SearchResultsVM;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;

public class aSearchFragment extends Fragment {

    RecyclerView mRecycler;
    TextView mSearchingFor;
    ConstraintLayout header;
    AppBarLayout appbar;
    CoordinatorLayout coordinator;
    AutoResizeTextView m_title2;
	ImageView mBMIconHeader;
	ImageView mRightHeaderButton;
	ImageView mSearchAgainBtn;

    /**
     * Anchor view for the popup menu
     */
    View mHeaderAnchorView;

    ProgressBar progress;

    SearchResultsAdapter adapter;
    private SearchResultsVM viewModel;
    Context context;
    private FirebaseAnalytics analytics;

    /**
     * Text size for search results
     */
    private float textSize;

    /**
     * Starts at 1 because setupResults fetches page 1 directly. loadMore increments it before
     * loading, so the first extra request is for page 2. setSearchType resets it to 1.
     */
    private int pageNumber = 1;
    /**
     * Set to true by loadMore and back to false in loadResults' onChanged. isLoading reports it,
     * so the scroll listener does not request another page while one is pending.
     */
    boolean loading = false;

    public aSearchFragment() {
    }

    /**
     * All of the binding runs inside one try block. If any step throws, the steps after it are
     * skipped, so later click listeners stay unset, and the exception goes to ErrorReporter.
     */
    private void bindHeader() {
        try {

            // The font is loaded on every call but applied only when the title view exists and the
            // database language is "rus".
            Typeface tf = Typeface.createFromAsset(context.getAssets(), "gt.ttf");
            if (m_title2 != null) {
                if (viewModel.dbLang.equals("rus")) {
                    //only for the russian database
                    m_title2.setTypeface(tf, Typeface.NORMAL);
                }
            }

            mSearchingFor.setText(Html.fromHtml(viewModel.getSearchHeading()));

            m_title2.setText(viewModel.queryWord);

            mBMIconHeader.setOnClickListener(new View.OnClickListener() {
                @Override
				public void onClick(View v) {
					showSearchMenu();
				}
			});

            mRightHeaderButton.setOnClickListener(new View.OnClickListener() {
                @Override
				public void onClick(View v) {
                    // Opens the main activity on its first tab, index 0, through the firstTab
                    // extra.
                    Intent i = new Intent(context, cCentral.class);
                    i.putExtra(PrefKeys.firstTab, 0); //open the first tab
                    aSearchFragment.this.startActivity(i);
                }
            });

			//search again button
			mSearchAgainBtn.setOnClickListener(new View.OnClickListener() {
		            @Override
					public void onClick(View v) {
				        try {
                            // An empty verse number opens the dialog with -1 for every number, so
                            // the dialog starts blank.
                            if (viewModel.shlokaNumber.equals("")) {
				                //no verse number - pass empty data
                                AppUtils.showSearchDialog(context, -1, -1, -1, "", -1, viewModel.dbType, viewModel.dbLang, true, false);
				            } else {
							    //convert string data to integer type
                                AppUtils.showSearchDialog(context, Integer.valueOf(viewModel.shlokaNumber), viewModel.song.equals("") ? -1 : Integer.valueOf(viewModel.song), viewModel.chapter.equals("") ? -1 : Integer.valueOf(viewModel.chapter), "", viewModel.levels, viewModel.dbType, viewModel.dbLang, true, false);
	                    	}
				        } catch (NumberFormatException ex) {
				            ex.printStackTrace();
				        }
		            }
		       });

        } catch (Exception e) {
            ErrorReporter.reportError(e);
        }
    }

    /**
     * The preference is stored as a string with default "18". changeTextSize writes values such as
     * "19.0", which Float.valueOf reads back as 19.0f. A non-numeric stored value would throw
     * here.
     */
    private void loadTextSize() {
    		//load text size preference..
		String sztext = AppUtils.prefs.getString(AppUtils.resources.getString(R.string.pr_text_list_size), "18");

		textSize = 18;
		if (sztext != null) textSize = Float.valueOf(sztext);
	}


    /**
     * Observes the view model's data for the current pageNumber with this fragment as lifecycle
     * owner, and each call adds a new observer. When results arrive, the loading placeholder is
     * removed first, then the page is appended, then loading is cleared so the next page can be
     * requested.
     */
    private void loadResults() {
        viewModel.getPageLiveData(pageNumber).observe(this, new Observer<List<SearchResult>>() {
            @Override
            public void onChanged(List<SearchResult> results) {
                adapter.removeLoadingItem();
                adapter.addItems(results);
                loading = false;
            }
        });
    }


    /**
     * Logs two events. The first is named from searchPrefix plus the database type and carries
     * scope, query and language. The second is a generic search event with no parameters. It reads
     * view model fields, so it must run after viewModel is assigned.
     */
    private void logSearchEvent(){
        analytics = FirebaseAnalytics.getInstance(context);
        //log search event with parameters
        final Bundle params = new Bundle();
        params.putString("scope", viewModel.searchTitle);
        params.putString("query", viewModel.queryWord);
        params.putString("dblang", viewModel.dbLang);
        analytics.logEvent(PrefKeys.searchPrefix + viewModel.dbType, params);

        analytics.logEvent(PrefKeys.search, null);
    }

    /**
     * Builds a new adapter on every call. Because searchDone can become true again after
     * setSearchType, a repeated search replaces the list instead of appending to it.
     */
    private void setupResults(){

        mSearchingFor.setText(Html.fromHtml(viewModel.getSearchHeading()));

        // Page 1 is fetched synchronously here. Further pages go through loadResults.
        List<SearchResult> results = viewModel.getPage(1);//the first page only

        // The third argument is true when the search has no verse number.
        adapter = new SearchResultsAdapter(context, results, viewModel.shlokaNumber.equals(""));
        adapter.setTextSize(textSize);
        adapter.setChapterListener((SearchResultsAdapter.OnChapterClickListener)(result)->{
            // Looks up the row for the clicked result. The chapter opens only if the cursor is
            // non-null and has a first row.
            Cursor c = viewModel.database.getTextsForNums(result.rowId);
            if (c != null && c.moveToFirst()) {
                openChapter(c, result.offsets);
            }
        });
        adapter.setItemListener((SearchResultsAdapter.OnItemClickListener)(result)->{
            //call display activity
            Intent intent = new Intent(getContext(), AppUtils.getDisplayActivityClass());
            intent.putExtra(PrefKeys.language, viewModel.database.language);
            intent.putExtra(PrefKeys.dbTypePref, viewModel.database.textsType);
            intent.putExtra(PrefKeys.rowId, result.rowId);
            intent.putExtra(PrefKeys.searchOffsets, result.offsets);
            intent.putExtra(PrefKeys.searchQuery, viewModel.queryWord);

            // The loading dialog is shown before startActivity. If the start fails, the error
            // appears as a toast.
            AppUtils.showLoadingDialog(context);

            try {
                startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(getContext(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        mRecycler.setLayoutManager(linearLayoutManager);
        mRecycler.setItemAnimator(new DefaultItemAnimator());
        mRecycler.setAdapter(adapter);

        // The progress bar shown by setSearchType, or by the layout, is hidden once the adapter is
        // attached.
        progress.setVisibility(View.GONE);
        mRecycler.setVisibility(View.VISIBLE);

        mRecycler.addOnScrollListener(new EndlessScrollListener(linearLayoutManager) {
            @Override
            public boolean isLoading() {
                return loading;
            }

            @Override
            protected void loadMore() {
                loading = true;
                pageNumber++;
                // The placeholder row is added at once, so it is visible during the 200 ms delay
                // before loadResults runs on this thread's looper.
                adapter.addLoadingItem();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadResults();
                    }
                }, 200);
            }

            @Override
            public boolean isLastPage() {
                // Returns false in every case, so the listener is never told that paging has
                // ended.
                return false;
            }
        });
    }

    private void showSearchMenu(){
        try {
            int selected = AppUtils.getThemeStyle(context);
            // Wraps the context in the menu style that the current theme resolves for
            // mainMenuStyle_ch, so the popup matches the selected theme.
            ContextThemeWrapper wrapper = new ContextThemeWrapper(context, AppUtils.getThemeResourceId(context, selected, R.attr.mainMenuStyle_ch));
            PopupMenu popup = new ContextMenuPopup(wrapper, mHeaderAnchorView);
            popup.inflate(R.menu.search_menu);


            //hide the menu item of the scope that is currently searched
            popup.getMenu().findItem(R.id.tmenu_srch_sanskrit).setVisible(!viewModel.searchIn.equals(GitaDatabase.translitColumn));
            popup.getMenu().findItem(R.id.tmenu_srch_text).setVisible(!viewModel.searchIn.equals(GitaDatabase.transl2IndexColumn));
            popup.getMenu().findItem(R.id.tmenu_srch_purp).setVisible(!viewModel.searchIn.equals(GitaDatabase.commentColumn));
            popup.getMenu().findItem(R.id.tmenu_srch_all).setVisible(!viewModel.searchIn.equals("textindex"));

            //handle click
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch(item.getItemId()){
                        // The font items change the size by one step each. The scope items rerun
                        // the search through setSearchType. Any other id returns false, leaving
                        // the click unhandled.
                        case R.id.tmenu_font_inc:
                            changeTextSize(1);
                            return true;
                        case R.id.tmenu_font_dec:
                            changeTextSize(-1);
                            return true;
                        case R.id.tmenu_srch_sanskrit:
                            setSearchType(GitaDatabase.translitColumn);
                            return true;
                        case R.id.tmenu_srch_text:
                            setSearchType(GitaDatabase.transl2IndexColumn);
                            return true;
                        case R.id.tmenu_srch_purp:
                            setSearchType(GitaDatabase.commentColumn);
                            return true;
                        case R.id.tmenu_srch_all:
                            setSearchType("textindex");
                            return true;
                    }
                    return false;
                }
            });


            popup.show();
        } catch (Exception e) {
            Toast.makeText(context, "Error showing menu:" + e.getMessage(), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    /**
     * Order matters here: viewModel and context must be set before logSearchEvent uses them. The
     * cast assumes the host is aSearchResultsActivity and throws ClassCastException otherwise.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        viewModel = ViewModelProviders.of(this).get(SearchResultsVM.class);
        context = getContext();

        //track event
        logSearchEvent();

        loadTextSize();

        ((aSearchResultsActivity)getActivity()).setSearchFragment(this);

    }

    /**
     * action is added with no bounds, so repeated decreases can go to zero or below. For example,
     * 18 becomes 19 and is saved as "19.0" with a synchronous commit. Before results exist,
     * adapter is null and only the preference changes.
     */
    public void changeTextSize(int action) {
        textSize += action;


        AppUtils.prefs.edit().putString(AppUtils.resources.getString(R.string.pr_text_list_size), String.valueOf(textSize)).commit();
        if (adapter != null) {
            adapter.setTextSize(textSize);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_search, container, false);
        // ButterKnife binds the inflated layout's views to this fragment before onViewCreated uses
        // them.
        ButterKnife.bind(this, rootView);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Search parameters are read from the hosting activity's intent extras, not from fragment
        // arguments.
        Bundle args = getActivity().getIntent().getExtras();
        viewModel.readArguments(args);

        bindHeader();


        // The search starts before the observer is attached. setupResults runs on every true
        // value, including each rerun started by setSearchType.
        viewModel.startSearch();
        viewModel.searchDone.observe(this, searchDone -> {
            if (searchDone) {
                setupResults();
            }
        });

    }

    /**
     * Clears the current list and shows progress. New results appear when searchDone fires again
     * and setupResults builds a fresh adapter.
     */
    private void setSearchType(String searchType) {
        viewModel.searchIn = searchType;
        pageNumber = 1;
        if (adapter != null) adapter.clear();

        progress.setVisibility(View.VISIBLE);
        viewModel.startSearch();

    }

    private void openChapter(Cursor cursor, String offsets) {
        ContentItem item = new ContentItem();
        item.loadFromCursor(cursor, viewModel.database, context);

        //call chapter display activity
        final Intent intent = new Intent(context, cDisplayChapter.class);
        // ContentItem fields are passed under differently named keys: itemId as bookId, bookId as
        // songId, page as chapterNum and chapterNo as scrollToTextNum. The first three are sent as
        // strings.
        intent.putExtra(PrefKeys.bookId, String.valueOf(item.itemId));
        intent.putExtra(PrefKeys.songId, String.valueOf(item.bookId));
        intent.putExtra(PrefKeys.chapterNum, String.valueOf(item.page));
        intent.putExtra(PrefKeys.scrollToTextNum, item.chapterNo);
        intent.putExtra(PrefKeys.chapterTitle, item.pageText);
        intent.putExtra(PrefKeys.chapterIntro, "");
        intent.putExtra(PrefKeys.levels, item.kind);
        intent.putExtra(PrefKeys.language, viewModel.database.language);

        intent.putExtra(PrefKeys.dbTypePref, viewModel.database.textsType);
        // The offsets and query word are passed on with the chapter, together with the database's
        // language and text type.
        intent.putExtra(PrefKeys.searchOffsets, offsets);
        intent.putExtra(PrefKeys.searchQuery, viewModel.queryWord);


        AppUtils.showLoadingDialog(context);

        startActivity(intent);
    }
}

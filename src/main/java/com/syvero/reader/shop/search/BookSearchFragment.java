/*
 * Runs the shop's book search screen: typed text goes to the shared shop view model, and the
 * results are listed. Edits are debounced by a Timer, so a search starts one second after typing
 * stops and is posted back to the UI thread. search observes the result and either fills the
 * adapter or calls showMessage, which switches between the list and the message view.
 * onDestroyView cancels any pending timer.
 */
package com.syvero.reader.shop.search;

import android.content.Context;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.syvero.reader.R;
import com.syvero.reader.shop.aShopActivity;
import com.syvero.reader.shop.aShopViewModel;
import com.syvero.reader.shop.category_list.BookListingOptions;
import com.syvero.reader.shop.category_list.BooksListingAdapter;
import com.syvero.reader.compare.StringUtils;

import java.util.Timer;
import java.util.TimerTask;

public class BookSearchFragment extends Fragment {

	public BooksListingAdapter adapter;
	ImageView back_button;
	EditText query;
	RecyclerView rv_filtered;
	TextView errMsg;
	ImageView btnClear;

	public aShopViewModel viewModel;

	private Context context;

	/**
	 * Replaced on every edit, because a cancelled java.util.Timer cannot schedule new tasks.
	 */
	private Timer timer = new Timer();


	public static BookSearchFragment newInstance() {
		BookSearchFragment fragment = new BookSearchFragment();
		return fragment;
	}


	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getContext();
		// The host activity must be an aShopActivity, or this cast throws ClassCastException.
		viewModel = ((aShopActivity) getActivity()).viewModel;
	}


	private void search(String query) {
		// Input that StringUtils reports as null or empty shows the search prompt instead of
		// querying the view model.
		if (StringUtils.isNullOrEmpty(query)) {
			showMessage(true, getString(R.string.msg_enter_query_search_shop));
			return;
		}
		// The query is lowercased before it reaches the view model.
		viewModel.search(query.toLowerCase()).observe(getViewLifecycleOwner(), books -> {
			if(books == null) {
				// A null result shows the message area and keeps whatever text it last had.
				showMessage(true, null);
				return;
			}
			if (books.isEmpty()) {
				showMessage(true, getString(R.string.msg_no_search_results));
			} else {
				showMessage(false, null);
				adapter.setBooks(books);
				adapter.notifyDataSetChanged();
			}
		});
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.shop_search_fragment, container, false);
		ButterKnife.bind(this, v);
		return v;
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		back_button.setOnClickListener(v -> getActivity().onBackPressed());

		btnClear.setOnClickListener(v -> {
			query.setText("");
			search((String) null);
		});

		query.addTextChangedListener(new TextWatcher() {
			// restarts the search one second after the last edit
			public void afterTextChanged(Editable s) {
				// Example: edits at 0, 200 and 400 ms each cancel the previous timer, so only one
				// search runs, at about 1400 ms, with the final text.
				timer.cancel();
				timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						// TimerTask runs on the timer's background thread, so the search is posted
						// to the main thread before it touches views.
						query.post(() -> search(s.toString()));
					}
				}, 1000);
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			public void onTextChanged(CharSequence s, int start, int before, int count) { }
		});

		if (query.requestFocus()) {
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(query, InputMethodManager.SHOW_IMPLICIT);
			imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
		}

		BookListingOptions options = new BookListingOptions(
				false, true, true, false, true
		);
		// Starts with an empty list, which search later replaces through setBooks.
		adapter = new BooksListingAdapter(requireContext(), viewModel.bookId, new java.util.ArrayList<>(), options);
		rv_filtered.setAdapter(adapter);
		LinearLayoutManager llm = new LinearLayoutManager(requireContext());
		rv_filtered.setLayoutManager(llm);

		search((String) null);
	}


	@Override
	public void onDestroyView() {
		timer.cancel();
		super.onDestroyView();
	}


	private void showMessage(boolean show, String msg){
		// If show is true, the list is hidden and errMsg is shown; a null msg leaves the existing
		// text.
		getActivity().runOnUiThread(() -> {
			rv_filtered.setVisibility(show ? View.GONE : View.VISIBLE);
			errMsg.setVisibility(show ? View.VISIBLE : View.GONE);
			if (msg != null)
				errMsg.setText(msg);
		});
	}
}

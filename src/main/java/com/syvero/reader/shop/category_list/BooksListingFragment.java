/*
 * Shows the books of one author or one category, using shop data already held by the hosting
 * activity's view model. newInstance packs the id, language, title and author flag into arguments;
 * onCreate reads them back and takes the view model from the activity. onCreateView inflates and
 * binds the views, and onViewCreated finds the list whose id matches and hands its books to a
 * BooksListingAdapter. Nothing is fetched here, so the progress bar is hidden as soon as the view
 * is set up.
 */
package com.syvero.reader.shop.category_list;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.annimon.stream.Stream;

import com.syvero.reader.R;
import com.syvero.reader.model.BookList;
import com.syvero.reader.shop.aShopViewModel;
import com.syvero.reader.shop.aShopActivity;
import com.syvero.reader.compare.ErrorReporter;

import java.util.List;

public class BooksListingFragment extends Fragment {

    private String title, lang, bookId;
    private Boolean isAuthor;

    /**
     * putBoolean takes a primitive, so passing a null isAuthor throws a NullPointerException while
     * unboxing.
     */
    public static BooksListingFragment newInstance(final String bookId, final String lang, final Boolean isAuthor, final String title) {
        final BooksListingFragment _p = new BooksListingFragment();
        final Bundle bundle = new Bundle();
        bundle.putString("id", bookId);
        bundle.putBoolean("is_author", isAuthor);
        bundle.putString("title", title);
        bundle.putString("lang", lang);
        _p.setArguments(bundle);
        return _p;
    }


    TextView tv_title;

    ImageView btn_back;

    RecyclerView recycler;

    ProgressBar progress;

    public aShopViewModel viewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments these fields stay null; a null isAuthor then throws when onViewCreated
        // picks the source list, so instances should come from newInstance.
        if (getArguments() != null) {
            bookId = getArguments().getString("id");
            title = getArguments().getString("title");
            lang = getArguments().getString("lang");
            isAuthor = getArguments().getBoolean("is_author");
        }

        // The host must be an aShopActivity with its viewModel already set, or this cast fails or
        // leaves the field null.
        viewModel = ((aShopActivity) getActivity()).viewModel;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = null;

        // An inflate or bind failure is shown as a toast and reported, and a null view is
        // returned.
        try {
            v = inflater.inflate(R.layout.fragment_category_list, container, false);

            ButterKnife.bind(this, v);

        } catch (Exception ex) {
            Toast.makeText(getContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
            ErrorReporter.report(ex);
        }

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tv_title.setText(title);
        // Back pops the activity's fragment back stack rather than finishing the activity.
        btn_back.setOnClickListener(v -> getActivity().getSupportFragmentManager().popBackStack());

        // isAuthor chooses authors or categories; matching compares ids with equals, so a null
        // bookId matches nothing.
        List<? extends BookList> _list = Stream.of(
                isAuthor ?
                        viewModel.shopData.authors :
                        viewModel.shopData.categories)
                .filter(item -> item.id.equals(bookId))
                .toList();

        // The bar is hidden before the result is checked, so a missing id leaves an empty list
        // with no message.
        progress.setVisibility(View.GONE);

        if (_list != null && !_list.isEmpty()) {
            // If several lists share the id, only the first match is shown.
            BookList _bk = _list.get(0);

            // isAuthor is forwarded as the first option; the remaining flags are fixed for this
            // screen.
            BooksListingAdapter adapter = new BooksListingAdapter(
                    getContext(),
                    lang,
                    _bk.books,
                    new BookListingOptions(isAuthor, false, true, true, false));

            recycler.setAdapter(adapter);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            recycler.setLayoutManager(layoutManager);

        }
    }

}

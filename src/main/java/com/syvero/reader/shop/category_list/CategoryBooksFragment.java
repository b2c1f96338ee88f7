/*
 * Shows the books of one category or one author in a list, taken from shop data already held by
 * the hosting shop activity's view model. newInstance packs the group id, language, author flag
 * and title into arguments, and onCreate reads them back. onCreate also borrows the activity's
 * view model, so the fragment only works inside aShopActivity. onViewCreated looks up the matching
 * group by id and hands its books to a CategoryBooksAdapter.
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

import com.syvero.reader.model.CategoryGroup;
import com.syvero.reader.shop.aShopActivity;
import com.syvero.reader.shop.aShopViewModel;
import com.syvero.reader.utils.Logger;

import java.util.List;

public class CategoryBooksFragment extends Fragment {
    private String bookId;
    private String title;
    private String lang;
    private Boolean isAuthor;

    TextView tv_title;
    ImageView btn_back;
    RecyclerView recycler;
    ProgressBar progress;

    public aShopViewModel viewModel;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment CategoryBooksFragment.
     */

    public static CategoryBooksFragment newInstance(String bookId, String lang, Boolean isAuthor, String title) {
        CategoryBooksFragment fragment = new CategoryBooksFragment();
        Bundle args = new Bundle();
        // These four keys must match the ones read back in onCreate.
        args.putString("id", bookId);
        // isAuthor must not be null, because putBoolean takes a primitive and the Boolean is
        // unboxed here.
        args.putBoolean("is_author", isAuthor);
        args.putString("title", title);
        args.putString("lang", lang);
        fragment.setArguments(args);
        return fragment;
    }

    public CategoryBooksFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, all four fields stay null.
        if (getArguments() != null) {
            bookId = getArguments().getString("id");
            title = getArguments().getString("title");
            lang = getArguments().getString("lang");
            // getBoolean returns false when the key is absent.
            isAuthor = getArguments().getBoolean("is_author");
        }
        // The cast throws ClassCastException under any other activity. Sharing the activity's view
        // model is what makes its already loaded shopData visible here.
        viewModel = ((aShopActivity)getActivity()).viewModel;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = null;
        // If inflating or binding fails, the message is shown and logged and null is returned. A
        // fragment with a null view gets no onViewCreated call.
        try {
            v = inflater.inflate(com.syvero.reader.R.layout.fragment_category_list, container, false);
            // Fills tv_title, btn_back, recycler and progress, which stay null until this runs.
            ButterKnife.bind(this, v);
        }
        catch (Exception err) {
            Toast.makeText(getContext(), err.getMessage(), Toast.LENGTH_LONG).show();
            Logger.log(err);
        }
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tv_title.setText(title);
        // Pops the activity's fragment back stack, returning to whatever was shown before this
        // fragment was added.
        btn_back.setOnClickListener((v) -> getActivity().getSupportFragmentManager().popBackStack());

        // isAuthor picks the source list, and ids are compared with equals. For example, isAuthor
        // false and bookId "7" keeps only the categories whose id is "7".
        List<CategoryGroup> groups = Stream.of(isAuthor ? viewModel.shopData.authors : viewModel.shopData.categories)
                .filter((g)-> g.id.equals(bookId))
                .toList();
        // The spinner is hidden before the result is checked, so with no match the screen shows an
        // empty list and no spinner.
        progress.setVisibility(View.GONE);
        if(groups != null && !groups.isEmpty()) {
            // If several groups share the id, only the first is shown.
            CategoryGroup group = groups.get(0);
            CategoryBooksAdapter adapter = new CategoryBooksAdapter(getContext(), lang, group.books, isAuthor, true);
            recycler.setAdapter(adapter);
            LinearLayoutManager llm = new LinearLayoutManager(getContext());
            recycler.setLayoutManager(llm);
        }

    }
}

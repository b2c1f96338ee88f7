/*
 * Shows the images of one chapter in a swipeable ViewPager with TabLayout indicators, and
 * remembers which page was last viewed. The constructor binds the views and asks the view model
 * for the images of chapterId and bookId. It then sets up the pager, and for sets of five or more
 * images it may offer to jump back to a saved position. The page listener keeps currentPage
 * current, and onDetachedFromWindow writes it into the shared images_state and saves it.
 */
package com.syvero.reader.bottomview;

import android.content.Context;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import androidx.viewpager.widget.ViewPager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.syvero.reader.R;
import com.syvero.reader.adapter.Cards2Adapter;
import com.syvero.reader.book.aDisplayBookViewModel;
import com.syvero.reader.model.ImagesState;
import com.syvero.reader.model.BookImage;
import com.syvero.reader.utils.BaseBottomView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

public class ImageCardsView2 extends BaseBottomView {
  /**
   * Starts as the page passed in, follows every page selection, and is what gets saved on detach.
   */
  int            currentPage;
  int            chapterId;
  Context        context;
  int            bookId;
  @BindView(R.id.coordLayout)     CoordinatorLayout coordLayout;
  @BindView(R.id.vpBG)            ViewPager viewpagerBG;
  @BindView(R.id.tabLayout)       TabLayout tabLayout;
  aDisplayBookViewModel viewModel;

  public ImageCardsView2(Context context,
                         int themeResId,
                         aDisplayBookViewModel viewModel,
                         int chapterId, int page, int bookId) {
    super(context, themeResId);
    this.currentPage = page;
    this.viewModel = viewModel;
    this.context = context;
    this.bookId = bookId;
    this.chapterId = chapterId;
    ButterKnife.bind(this);
    FirebaseAnalytics.getInstance(context);

    loadImages();
  }

  private void loadImages() {
    ArrayList<BookImage> indexes = this.viewModel.getImagesByType(chapterId,bookId);
    // With no list, the pager gets no adapter and no restore offer is made, but detaching still
    // saves currentPage.
    if (indexes == null) {
      return;
    }
    Cards2Adapter adapter = new Cards2Adapter(context, indexes);
    viewpagerBG.setAdapter(adapter);
    viewpagerBG.setCurrentItem(currentPage);
    // Keeps up to three pages on each side of the current one alive.
    viewpagerBG.setOffscreenPageLimit(3);
    viewpagerBG.setCurrentItem(currentPage);
    viewpagerBG.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int i, float v, int i1) {
      }

      @Override
      public void onPageSelected(int i) {
        currentPage = i;
      }

      @Override
      public void onPageScrollStateChanged(int i) {
      }
    });
    // Passing true lets the tabs rebuild when the pager adapter changes.
    tabLayout.setupWithViewPager(viewpagerBG, true);

    // Sets with fewer than five images never offer to restore a position.
    if (indexes.size() < 5) return;
    viewModel.images_state.load(viewModel.bi);
    ImagesState ist = viewModel.images_state;
    // offer to return to the last viewed position of the same image set
    if (ist.bookId == bookId && ist.chapterId == chapterId && ist.imageType == 3) {
      if (ist.position != currentPage) {
        Snackbar snackbar = Snackbar.make(coordLayout, R.string.restore_image_browsing_last_position, Snackbar.LENGTH_LONG);
        snackbar.setAction(R.string.btn_YES, v -> {
          // Reloads at tap time so the jump uses the stored position as it is then.
          viewModel.images_state.load(viewModel.bi);
          viewpagerBG.setCurrentItem(viewModel.images_state.position);
        });
        TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_bookmark_volumes,0,0,0);
        textView.setCompoundDrawablePadding(getResources().getDimensionPixelOffset(R.dimen.snackbar_icon_padding));

        snackbar.show();
      }
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // Saves the page the user leaves on, so the next view of the same chapter can offer it.
    viewModel.images_state.position = currentPage;
    viewModel.images_state.save(viewModel.bi);
  }
}

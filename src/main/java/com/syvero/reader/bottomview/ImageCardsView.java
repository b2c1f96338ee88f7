/*
 * Shows one chapter's images as swipeable cards on a foreground ViewPager stacked over a
 * background ViewPager. Both pagers take the same image list and open at the same start position.
 * The foreground pager drives the background one: it forwards touches to it and passes each page
 * selection on. Tapping a card opens the reading activity at that image's row through openReader.
 */
package com.syvero.reader.bottomview;

import android.content.Context;
import android.content.Intent;
import androidx.viewpager.widget.ViewPager;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.syvero.reader.AppUtils;
import com.syvero.reader.PrefKeys;
import com.syvero.reader.R;
import com.syvero.reader.adapter.CardsAdapter;
import com.syvero.reader.adapter.CardsBGAdapter;
import com.syvero.reader.compare.DepthPageTransformer;
import com.syvero.reader.compare.SheetContentView;
import com.syvero.reader.compare.TouchForwarder;
import com.syvero.reader.model.ImageItem;
import com.syvero.reader.viewmodel.ChapterListViewModel;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

public class ImageCardsView extends SheetContentView {

  ViewPager viewpagerBG;
  ViewPager viewpager;

  Context context;
  ChapterListViewModel viewModel;
  int startPosition;
  private FirebaseAnalytics analytics;
  int chapterId;
  int bookId;

  public ImageCardsView(Context context, int paddingBottom, ChapterListViewModel viewModel, int bookId, int pos, int chapterId) {
    super(context, paddingBottom);
    this.startPosition = pos;
    this.viewModel = viewModel;
    this.context = context;
    this.chapterId = chapterId;
    this.bookId = bookId;

    ButterKnife.bind(this);
    analytics = FirebaseAnalytics.getInstance(context);

    setupPagers();
  }

  private void setupPagers() {
    // Both adapters share this one list, so the indexes of the two pagers match.
    ArrayList<ImageItem> list = viewModel.getImages(bookId, chapterId);
    CardsBGAdapter adapterBG = new CardsBGAdapter(context, list);
    viewpagerBG.setAdapter(adapterBG);
    viewpagerBG.setCurrentItem(startPosition);
    // Keeps three pages on each side of the current one alive, so nearby cards do not have to be
    // rebuilt while swiping.
    viewpagerBG.setOffscreenPageLimit(3);

    CardsAdapter adapterTOP = new CardsAdapter(context, list,
        (image) -> openReader(image, viewModel, context)
    );
    viewpager.setAdapter(adapterTOP);
    viewpager.setCurrentItem(startPosition);

    // With clipping off and a page margin set, nearby cards can draw outside the page bounds so
    // they show beside the current one.
    viewpager.setClipChildren(false);
    viewpager.setPageMargin(getResources().getDimensionPixelOffset(R.dimen.pager_margin));
    viewpager.setOffscreenPageLimit(3);
    viewpager.setPageTransformer(false, new DepthPageTransformer(context));
    viewpagerBG.setCurrentItem(startPosition);

    // Touches on the foreground pager are also passed to the background pager.
    viewpager.setOnTouchListener(new TouchForwarder(viewpagerBG));
    viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageSelected(int position) {
        // sync BG position with main
        viewpagerBG.setCurrentItem(position, true);
        if (analytics != null) analytics.logEvent(PrefKeys.imagesTabSwipeSlide, null);
      }

      @Override
      public void onPageScrollStateChanged(int state) {
      }

      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      }
    });
  }

  /**
   * Returns early without opening anything when the view model gives a row id of 0 for the image.
   * Otherwise it passes the row id, image id, language and text type as intent extras. The loading
   * dialog is shown before the activity starts, and any exception is shown as a long toast instead
   * of being thrown.
   */
  public static void openReader(ImageItem image, ChapterListViewModel viewModel, Context context) {
    try {
      long rowId = viewModel.getImagePosition(image);
      if (rowId == 0) return;
      Intent intent = new Intent(context, AppUtils.getDisplayActivityClass());
      final String rowIdText = PrefKeys.rowId;
      intent.putExtra(rowIdText, rowId);
      intent.putExtra(PrefKeys.scrollToImageId, image.imageId);
      intent.putExtra(PrefKeys.language, viewModel.database.language);
      intent.putExtra(PrefKeys.dbTypePref, viewModel.database.textsType);

      AppUtils.showLoadingDialog(context);
      context.startActivity(intent);
    } catch (Exception e) {
      Toast.makeText(context, "openTextFragment(): " + e.getMessage(), Toast.LENGTH_LONG).show();
    }
  }

}

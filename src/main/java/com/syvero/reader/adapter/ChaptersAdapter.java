/*
 * Feeds a RecyclerView in one of two modes chosen by viewMode. When it is 1, each row is a chapter
 * record from the view model's notes, showing title, number, page count, a bookmark icon and note
 * counters. Otherwise rows come from image groups: a shuffled group becomes a sticky header row
 * and any other group becomes a nested image grid. The sticky-header callbacks read the same
 * chapters list as the row binding, so the pinned header matches the nearest shuffled group above.
 * Taps open a chapter, its notes, a bookmark, or the fragment's image item.
 */
package com.syvero.reader.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.syvero.reader.ChapterNotesList;
import com.syvero.reader.AppUtils;
import com.syvero.reader.PrefKeys;
import com.syvero.reader.R;
import com.syvero.reader.ReadingCounters;
import com.syvero.reader.ReadingRecord;
import com.syvero.reader.cDisplayChapter;
import com.syvero.reader.compare.SpacingItemDecoration;
import com.syvero.reader.compare.StickyHeaderDecoration;
import com.syvero.reader.fragments.aDisplayBookFragment;
import com.syvero.reader.model.ChapterGroup;
import com.syvero.reader.viewmodel.ChapterListViewModel;

import java.util.ArrayList;

public class ChaptersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements StickyHeaderDecoration.StickyHeaderAdapter {

	Context context;
	private final LayoutInflater inflater;
	ChapterListViewModel viewModel;
	private final Typeface titleTypeface;
	private final Typeface textTypeface;
	/**
	 * Filled by loadChapters only when viewMode is 2; the viewMode 1 paths read viewModel.notes
	 * instead.
	 */
	ArrayList<ChapterGroup> chapters;
	int viewMode, bookId;
	private final aDisplayBookFragment fragment;

	public ChaptersAdapter(Context context, ChapterListViewModel model, int viewMode, int bookId, aDisplayBookFragment fragment) {
		this.context = context;
		this.viewModel = model;
		this.viewMode = viewMode;
		this.bookId = bookId;
		this.fragment = fragment;
		inflater = LayoutInflater.from(context);
		// Both typefaces are loaded once here and reused on every bind.
		titleTypeface = Typeface.createFromAsset(context.getAssets(), "slide-text-bold.ttf");
		textTypeface = Typeface.createFromAsset(context.getAssets(), "slide-text.ttf");

		// Runs last because it reads viewMode, bookId and viewModel.
		loadChapters();
	}

	/**
	 * Holder for viewMode 1 rows; rootView keeps the whole row so it can take the open-chapter
	 * click.
	 */
	public class ChapterVH extends RecyclerView.ViewHolder {
		TextView numView;
		TextView titleView;
		TextView volumeView;
		ImageView bookmark_icon;
		View vUserNotesLayout;

		View rootView;

		public ChapterVH(View view) {
			super(view);
			this.rootView = view;
			ButterKnife.bind(this, view);
		}
	}

	public class ChapterImagesVH extends RecyclerView.ViewHolder {
		RecyclerView recycler;

		public ChapterImagesVH(View view) {
			super(view);
			ButterKnife.bind(this, view);
		}
	}

	public class ChapterImagesStickyVH extends RecyclerView.ViewHolder {
		TextView numView;
		TextView titleView;
		ConstraintLayout header;

		public ChapterImagesStickyVH(View view) {
			super(view);
			ButterKnife.bind(this, view);
		}
	}

	/**
	 * Looks the record up again by position and returns quietly when that entry is null or the
	 * feature check fails.
	 */
	private void openChapterNotes(int position) {
		ReadingRecord chapter = viewModel.notes.get(position);
		if (chapter == null) return;

		// access check guarding the notes screen
		if (!AppUtils.licenseChecker.checkFeature(6745634, this.context, true)) return;

		Intent intent = new Intent(this.context, ChapterNotesList.class);
		intent.putExtra(PrefKeys.chapterNumber, String.valueOf(chapter.bookId));
		intent.putExtra(PrefKeys.bookId, String.valueOf(viewModel.book.id));
		intent.putExtra(PrefKeys.bookAbbrev, viewModel.book.coverUrl);
		intent.putExtra(PrefKeys.songNo, viewModel.chapterId);
		intent.putExtra(PrefKeys.language, viewModel.database.language);
		intent.putExtra(PrefKeys.dbType, viewModel.database.textsType);
		intent.putExtra(PrefKeys.levels, viewModel.book.position);
		intent.putExtra(PrefKeys.chapterTitle, chapter.bookTitle);
		// For book position 4 the chapter id is prefixed: chapterId "12" and bookId 5 give "12.5";
		// otherwise just "5".
		String chapterNumberText = (viewModel.book.position == 4 ? viewModel.chapterId + "." : "") + chapter.bookId;
		intent.putExtra(PrefKeys.fullChapterNumber, chapterNumberText);
		// A failed start is shown as a long toast rather than escaping the click handler.
		try {
			this.context.startActivity(intent);
		} catch (Exception e) {
			Toast.makeText(this.context, "Err25: " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// In viewMode 1 every view type uses the same row layout; the type only picks a layout for
		// image groups, where 1 is the sticky header row.
		if (viewMode == 1) {
			View view = inflater.inflate(R.layout.chapterslist_row, parent, false);
			ChapterVH holder = new ChapterVH(view);
			return holder;
		}
		int resourceID = (viewType == 1 ? R.layout.chapterslist_row_images_sticky : R.layout.chapterslist_row_images);
		View view = inflater.inflate(resourceID, parent, false);
		if (viewType == 1) {
			return new ChapterImagesStickyVH(view);
		}
		return new ChapterImagesVH(view);
	}

	@Override
	public int getHeaderPosition(int itemPosition) {
		// Walks back from the item until a shuffled group is found: with headers at 0 and 3, item
		// 5 gives 3. If none is found, it stops at 0 rather than returning -1.
		int headerPosition = itemPosition;
		while (!this.hasHeader(headerPosition)) {
			if (--headerPosition < 0) {
				headerPosition = 0;
				break;
			}
		}
		return headerPosition;
	}

	public void loadChapters() {
		if (viewMode == 2) {
			chapters = viewModel.getSectionImageGroups(bookId);
		}
	}

	@Override
	public int getItemViewType(int position) {
		if (viewMode == 1) {
			ReadingRecord chapter = viewModel.notes.get(position);
			// Records with bookId 0 get type 3 and all others type 2; neither changes the layout
			// in this mode.
			if (chapter.bookId == 0) return 3;
			return 2;
		}
		ChapterGroup section = chapters.get(position);
		// A null group counts as a plain grid row, matching hasHeader, which reports no header for
		// it.
		if (section == null) return 2;
		return (section.shuffled) ? 1 : 2;
	}

	@Override
	public int getItemCount() {
		if (viewMode == 1) {
			// A null notes list yields an empty list.
			if (viewModel.notes == null) return 0;
			return viewModel.notes.size();
		}
		return chapters.size();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		int viewType = getItemViewType(position);
		if (viewMode == 1) {
			final ReadingRecord chapter = viewModel.notes.get(position);
			ChapterVH chapterHolder = (ChapterVH)holder;

			chapterHolder.titleView.setText(chapter.bookTitle);
			chapterHolder.titleView.setTextSize(viewModel.fontSize);
			chapterHolder.titleView.setTypeface(titleTypeface);
			// Only mode 3 fills the number and page-count lines; their sizes scale from fontSize,
			// so 20 gives 17 and 11.
			if (viewModel.mode == 3) {
				chapterHolder.numView.setText(AppUtils.resources.getString(viewModel.isPaged() ? R.string.txt_part : R.string.txt_chapter) + " " + String.valueOf(chapter.bookId));
				chapterHolder.numView.setTextSize((float)(viewModel.fontSize * 0.85));
				chapterHolder.numView.setTypeface(textTypeface);
				chapterHolder.volumeView.setText((chapter.readingTime > 0) ? String.valueOf(chapter.readingTime) + " " + AppUtils.resources.getString(R.string.txt_pages) : "");
				chapterHolder.volumeView.setTypeface(textTypeface);
				chapterHolder.volumeView.setTextSize((float)(viewModel.fontSize * 0.55));
			}
			// INVISIBLE rather than GONE keeps the row's spacing for records with bookId 0.
			chapterHolder.numView.setVisibility((chapter.bookId == 0) ? View.INVISIBLE : View.VISIBLE);
			chapterHolder.rootView.setOnClickListener(v -> openChapter(chapter, false));
			// The icon shows only on the record whose bookId equals the view model's lastPage.
			chapterHolder.bookmark_icon.setVisibility(chapter.bookId == viewModel.lastPage ? View.VISIBLE : View.GONE);
			chapterHolder.bookmark_icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The chapter id is passed as an integer only for book position 4; other books
					// pass 0.
					AppUtils.openBookmark(
						context,
						viewModel.book.id,
						viewModel.book.position == 4 ? Integer.valueOf(viewModel.chapterId) : 0,
						viewModel.database.textsType,
						viewModel.database.language,
						null,
						true);
				}
			});
			// Hidden first because a recycled holder may still show another row's counters; they
			// reappear only when a match is found below.
			ReadingCounters.hideCounters(chapterHolder.vUserNotesLayout);
			if (viewModel.pageRangesByNumber != null) {
				// Keys join chapterId and bookId with a dash: "7" and 3 give "7-3".
				ReadingCounters counters = viewModel.pageRangesByNumber.get(viewModel.chapterId + "-" + chapter.bookId);
				if (counters != null) {
					chapterHolder.vUserNotesLayout.setVisibility(View.VISIBLE);
					counters.updateCounters(chapterHolder.vUserNotesLayout);
					chapterHolder.vUserNotesLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The position is read at click time, so the lookup follows the row if
							// items shift after binding.
							openChapterNotes(chapterHolder.getAdapterPosition());
						}
					});
				}
			}
		} else {

			ChapterGroup section = chapters.get(position);
			if (viewType == 1) {
				ChapterImagesStickyVH voh = (ChapterImagesStickyVH)holder;
				// The group with id -1 hides the header entirely instead of showing an id and
				// name.
				if (section.id != -1) {
					voh.header.setVisibility(View.VISIBLE);
					voh.numView.setText(String.valueOf(section.id));
					voh.titleView.setText(String.valueOf(section.name));
				} else {
					voh.header.setVisibility(View.GONE);
				}
			} else {
				final ChapterImagesVH vh = (ChapterImagesVH) holder;

				// A new nested adapter is built on each bind, so a recycled holder never keeps the
				// previous group's images.
				ChapterImagesFlatAdapter adapter = new ChapterImagesFlatAdapter(context, section.items, bookId);
				// Groups with id -1 report position -1 to openItem instead of their list index.
				int actualPosition = section.id == -1 ? -1 : position;
				adapter.setOnImageClickListener(imageIndex -> {
					fragment.openItem( actualPosition, imageIndex, bookId);
				});
				vh.recycler.setAdapter(adapter);
				vh.recycler.setNestedScrollingEnabled(false);
				vh.recycler.setHasFixedSize(true);
				vh.recycler.setItemViewCacheSize(20);
				vh.recycler.setDrawingCacheEnabled(true);

				int sectionSize = viewModel.getSectionSize(bookId);
				// The grid's column count comes from the view model for this book.
				GridLayoutManager layoutManager = new GridLayoutManager(context, sectionSize, RecyclerView.VERTICAL, false);
				vh.recycler.setLayoutManager(layoutManager);
				SpacingItemDecoration itemDecoration = new SpacingItemDecoration(context, R.dimen.image_items_grid_gap);
				// Added only when the recycler has no decoration yet, so rebinding a recycled
				// holder does not stack gaps.
				if (vh.recycler.getItemDecorationCount() == 0) {
					vh.recycler.addItemDecoration(itemDecoration);
				}
			}

		}
	}

	@Override
	public void bindHeader(View header, int position) {
		ChapterGroup section = chapters.get(position);
		// Wraps the decoration's header view in a new sticky holder so its fields get bound, then
		// fills it as onBindViewHolder fills a sticky row.
		ChapterImagesStickyVH voh = new ChapterImagesStickyVH(header);
		if (section.id != -1) {
			voh.header.setVisibility(View.VISIBLE);
			voh.numView.setText(String.valueOf(section.id));
			voh.titleView.setText(String.valueOf(section.name));
		} else {
			voh.header.setVisibility(View.GONE);
		}
	}

	@Override
	public int getHeaderId(int position) {
		// All headers share this one id, the sticky layout resource.
		return R.layout.chapterslist_row_images_sticky;
	}

	@Override
	public boolean hasHeader(int position) {
		// A null list or null group means no header; otherwise the shuffled flag decides, the same
		// test that gives view type 1.
		if (chapters == null) return false;
		ChapterGroup section = chapters.get(position);
		if (section == null) return false;
		return section.shuffled;
	}

	private void openChapter(ReadingRecord chapter, boolean openSingleChapterText) {
		String chapterId = String.valueOf(chapter.bookId);
		String chapterTitle = chapter.bookTitle;
		// The record's bookAuthor is sent as the chapter intro.
		String chapterIntro = chapter.bookAuthor;

		Intent intent = new Intent(context, cDisplayChapter.class);
		intent.putExtra(PrefKeys.bookId, viewModel.bookId);
		intent.putExtra(PrefKeys.chapterNum, chapterId);
		intent.putExtra(PrefKeys.chapterTitle, chapterTitle);
		intent.putExtra(PrefKeys.chapterIntro, chapterIntro);
		intent.putExtra(PrefKeys.levels, viewModel.mode);
		intent.putExtra(PrefKeys.language, viewModel.database.language);
		intent.putExtra(PrefKeys.dbTypePref, viewModel.database.textsType);
		intent.putExtra(PrefKeys.singleChapter, openSingleChapterText);
		// The song id extra is added only when the view model has a chapter id.
		if (viewModel.chapterId != null) {
			intent.putExtra(PrefKeys.songId, viewModel.chapterId);
		}

		try {
			// The loading dialog is shown before the start; if the start throws, its message is
			// shown in a toast.
			AppUtils.showLoadingDialog(context);
			context.startActivity(intent);
		} catch (Exception e) {
			String msg = "Error: " + e.getMessage();
			Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
		}
	}

}

/*
 * Backs a RecyclerView of files: each row is inflated from one layout, its three text views are
 * filled from the FileItem at that position, and a tap hands that item's name to the listener
 * given at construction. The adapter keeps the caller's list reference rather than a copy.
 * FileItem orders entries newest first for callers that sort the list.
 */
package com.syvero.reader.adapter;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvero.reader.R;

import java.util.ArrayList;

public class FileListAdapter extends RecyclerView.Adapter<FileListAdapter.FileHolder> {

	private ArrayList<FileItem> files;
	private LayoutInflater inflater;
	private OnFileSelectedListener listener;

	public static class FileItem implements Comparable {
		public String name;
		public String sizeText;
	    public long timestamp;
	    public String path;
		
		@Override
		public int compareTo(Object other) {
			long t2 = ((FileItem)other).timestamp;
			if (timestamp==t2) 
				return 0;
			else
				return timestamp>t2? -1 : 1;
		}
	}
	
	class FileHolder extends RecyclerView.ViewHolder{
		TextView nameView;
		TextView dateView;
		TextView sizeView;
		
		public FileHolder(View itemView) {
			super(itemView);
			nameView = (TextView) itemView.findViewById(R.id.filename);
			dateView = (TextView) itemView.findViewById(R.id.filedate);
			sizeView = (TextView) itemView.findViewById(R.id.filesize);
		}

		
	}
	
	public interface OnFileSelectedListener{
		void onFileSelected(String filename);
	}
	
	public FileListAdapter(Context context, ArrayList<FileItem> files, OnFileSelectedListener listener) {
		inflater = LayoutInflater.from(context);	
		this.files = files;
		this.listener = listener;
	}

	@Override
	public void onBindViewHolder(FileHolder holder, int position) {
		// A failure in one row is printed and skipped, and a recycled view then keeps the text it
		// showed before.
		try {
		    holder.nameView.setText(files.get(position).name);
		    holder.dateView.setText(files.get(position).path);
		    holder.sizeView.setText(files.get(position).sizeText);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public FileHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView = inflater.inflate(R.layout.file_item_row, parent, false);
		FileHolder holder =  new FileHolder(itemView);
		itemView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The position is read when the tap happens, not when the row was bound, so it
				// follows the row after inserts or moves.
				int position = holder.getPosition();
				FileItem item = files.get(position);
				listener.onFileSelected(item.name);
			}
		});
		return holder;
	}

	@Override
	public int getItemCount() {
		// A null list counts as empty, so no rows are drawn.
		return files==null? 0: files.size();
	}

}

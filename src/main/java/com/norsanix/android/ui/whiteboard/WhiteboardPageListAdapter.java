/*
 * Shows the whiteboard pages as a RecyclerView list of page numbers. The adapter holds the
 * caller's own ArrayList, so the caller must notify the adapter after changing it. Each row click
 * reports the row's position to the PageViewListener, which decides what selecting a page means.
 */
package com.norsanix.android.ui.whiteboard;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norsanix.student.R;

import java.util.ArrayList;

public class WhiteboardPageListAdapter extends
		RecyclerView.Adapter<WhiteboardPageListAdapter.WhiteboardPageViewHolder> {

	private Context context;
	private ArrayList<WhiteboardPage> pages;
	private WhiteboardPage boundPage;
	private LayoutInflater inflater;

	private PageViewListener listener;

	public WhiteboardPageListAdapter(Context context,
			ArrayList<WhiteboardPage> pages, PageViewListener listener) {
		this.context = context;
		this.pages = pages;
		this.inflater = LayoutInflater.from(context);
		this.listener = listener;
	}

	@Override
	public WhiteboardPageViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {
		return new WhiteboardPageViewHolder(inflater.inflate(
				R.layout.whiteboard_page_row_item_layout, parent, false));
	}

	@Override
	public void onBindViewHolder(WhiteboardPageViewHolder holder, int position) {
		// Selected state is set in both branches because holders are reused; leaving it unset
		// would carry a previous row's highlight over.
		boundPage = pages.get(position);
		if(boundPage.selected)
			holder.pageNumberView.setSelected(true);
		else
			holder.pageNumberView.setSelected(false);
		holder.pageNumberView.setText(String.valueOf((boundPage.pageNumber)));
	}

	@Override
	public int getItemCount() {
		return pages.size();
	}

	public class WhiteboardPageViewHolder extends RecyclerView.ViewHolder {
		private TextView pageNumberView;

		public WhiteboardPageViewHolder(View itemView) {
			super(itemView);
			pageNumberView = (TextView) itemView
					.findViewById(R.id.page_number_text_view);
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// getAdapterPosition is NO_POSITION while a row is being removed or before
					// layout catches up, and such clicks are dropped instead of sending -1.
					if (getAdapterPosition() != RecyclerView.NO_POSITION) {
						listener.onPageSelected(getAdapterPosition());
					}
				}
			});
		}
	}

	public interface PageViewListener {
		void onPageSelected(int position);
	}
}

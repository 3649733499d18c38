/*
 * Binds a list of AdEntity domains to rows, each with a delete view that only responds in edit
 * mode; a tap on it is passed to an OnItemClickListener as the row position. setEdit flips the
 * mode and redraws all rows, which also switches the row background between white and grey.
 */
package com.tormetra.wbrowser.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tormetra.wbrowser.entity.AdEntity;

import java.util.ArrayList;

import org.adblockplus.libadblockplus.R;

public class AdAdapter extends BaseAdapter {

	private ArrayList<AdEntity> mlist;
	private OnItemClickListener mOnItemClickListener;
	private boolean misEdit = false;
	private final LayoutInflater mInflater;

	public AdAdapter(ArrayList<AdEntity> list, Context context,boolean isEdit) {
		mInflater = LayoutInflater.from(context);
		mlist = list;
		misEdit = isEdit;
	}

	@Override
	public int getCount() {
		return mlist.size();
	}

	@Override
	public Object getItem(int position) {
		return mlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		AdItemViewHolder viewholder;
		// Rows are recycled, so every text, colour and listener below is reassigned on each bind,
		// not only when the row is first inflated.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.ad_item, null);
			viewholder = new AdItemViewHolder();
			viewholder.domainText = convertView
					.findViewById(R.id.domaintxt);
			viewholder.deleteView = convertView
					.findViewById(R.id.tv_remove);
			convertView.setTag(viewholder);
		} else {
			viewholder = (AdItemViewHolder) convertView.getTag();
		}
		final AdEntity entity = mlist.get(position);
		viewholder.domainText.setText(entity.getDomain());
		if (misEdit) {
			convertView.setBackgroundColor(Color.WHITE);
			// Requires setOnItemClickListener to have been called first; the position reported is
			// the one this row was bound with.
			viewholder.deleteView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mOnItemClickListener.onItemClick(position);
				}
			});
		} else {
			convertView.setBackgroundColor(Color.parseColor("#e5e5e5"));
			// Clearing the listener stops a recycled row that was bound in edit mode from still
			// reporting deletes.
			viewholder.deleteView.setOnClickListener(null);
		}
		return convertView;
	}

	public void setEdit(boolean isEdit) {
		misEdit = isEdit;
		notifyDataSetChanged();
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		mOnItemClickListener = onItemClickListener;
	}

	class AdItemViewHolder {

		TextView domainText;
		TextView deleteView;
	}

	public interface OnItemClickListener {
		public abstract void onItemClick(int position);
	}

}

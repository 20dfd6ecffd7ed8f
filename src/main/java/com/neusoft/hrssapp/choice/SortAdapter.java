/*
 * List adapter for SortModel items that are already ordered by sort letter. getView shows each
 * item's name, and shows the letter header only on the first item of that letter's group, which
 * getPositionForSection finds by scanning from the top. Rows reuse their views through ViewHolder
 * tags.
 */
package com.neusoft.hrssapp.choice;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.neusoft.hrssapp.R;

import java.util.List;

/**
 * 按首字母分组的列表适配器，每组第一项上方显示该组字母
 */
public class SortAdapter extends BaseAdapter {

	private List<SortModel> list = null;
	private Context mContext;

	public SortAdapter(Context mContext, List<SortModel> list) {
		this.mContext = mContext;
		// Only the reference is stored, so later changes by the caller appear after
		// notifyDataSetChanged.
		this.list = list;
	}

	public int getCount() {
		return this.list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View view, ViewGroup arg2) {
		ViewHolder viewHolder = null;
		final SortModel mContent = list.get(position);
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.choiceitem, null);
			viewHolder.tvTitle = (TextView) view.findViewById(R.id.choice_title);
			viewHolder.tvLetter = (TextView) view.findViewById(R.id.choice_catalog);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		// 该组的第一项显示字母
		if (position == getPositionForSection(mContent.getSortLetters().charAt(0))) {
			viewHolder.tvLetter.setVisibility(View.VISIBLE);
			viewHolder.tvLetter.setText(mContent.getSortLetters());
		} else {
			// A recycled row may still show a header from an earlier item, so the header is hidden
			// explicitly.
			viewHolder.tvLetter.setVisibility(View.GONE);
		}

		viewHolder.tvTitle.setText(mContent.getName());

		return view;
	}

	final static class ViewHolder {
		TextView tvLetter;
		TextView tvTitle;
	}

	/**
	 * 首字母为section的第一项的位置，没有则返回-1
	 */
	public int getPositionForSection(char section) {
		// Needs the list sorted so that each letter's items sit together. The stored letter's
		// first character is uppercased before the match, and an empty sort letter throws at
		// charAt(0).
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}
}

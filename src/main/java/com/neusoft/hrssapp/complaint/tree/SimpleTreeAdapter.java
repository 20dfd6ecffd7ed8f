/*
 * Concrete TreeListViewAdapter that inflates one row per visible node, showing an expand-state
 * icon and the node's name. The base class getView adds the indentation afterwards.
 */
package com.neusoft.hrssapp.complaint.tree;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.hrssapp.R;

import java.util.List;

/**
 * 树形列表的行：展开/收起图标和名称
 */
public class SimpleTreeAdapter<T> extends TreeListViewAdapter<T> {

	public SimpleTreeAdapter(ListView mTree, Context context, List<T> datas, int defaultExpandLevel)
			throws IllegalArgumentException, IllegalAccessException {
		super(mTree, context, datas, defaultExpandLevel);
	}

	@Override
	public View getConvertView(Node node, int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			// Inflated against parent without attaching, so the row keeps its layout params.
			convertView = mInflater.inflate(R.layout.activity_complaint_tree_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.icon = (ImageView) convertView.findViewById(R.id.id_treenode_icon);
			viewHolder.label = (TextView) convertView.findViewById(R.id.id_treenode_label);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// A leaf gets its own icon whatever its expand flag; other nodes show as expanded or
		// collapsed. Icon and text are set on every call because rows are recycled.
		if (node.isLeaf()) {
			viewHolder.icon.setImageResource(R.drawable.tree_ec_no);
		} else if (node.expand) {
			viewHolder.icon.setImageResource(R.drawable.tree_ec);
		} else {
			viewHolder.icon.setImageResource(R.drawable.tree_ex);
		}
		viewHolder.label.setText(node.getName());
		return convertView;
	}

	private final class ViewHolder {
		ImageView icon;
		TextView label;
	}
}

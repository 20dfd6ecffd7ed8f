/*
 * Builds a tree from annotated entities and shows it as an expandable ListView. The constructor
 * turns the entities into Nodes by reflection, links parents and children, lays them out
 * depth-first in mAllNodes and derives the visible subset mNodes. A row click toggles that node's
 * expand flag, rebuilds mNodes from mAllNodes, notifies the list and then calls the click
 * listener. Subclasses supply only the row view.
 */
package com.neusoft.hrssapp.complaint.tree;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 树形列表适配器：由带@TreeNodeId/@TreeNodePid/@TreeNodeLabel注解字段的实体列表生成节点树，
 * 点击节点展开或收起其下级，并通知OnTreeNodeClickListener
 */
public abstract class TreeListViewAdapter<T> extends BaseAdapter {

	protected Context mContext;
	protected LayoutInflater mInflater;
	/** 所有节点(按树的先序排列) */
	protected List<Node> mAllNodes;
	/** 当前可见的节点 */
	protected List<Node> mNodes;

	private OnTreeNodeClickListener onTreeNodeClickListener;

	public interface OnTreeNodeClickListener {
		void onClick(Node node, int position);
	}

	public void setOnTreeNodeClickListener(OnTreeNodeClickListener onTreeNodeClickListener) {
		this.onTreeNodeClickListener = onTreeNodeClickListener;
	}

	/**
	 * @param mTree 显示树的ListView
	 * @param context
	 * @param datas 树实体列表
	 * @param defaultExpandLevel 层级小于该值的节点默认展开(1即根节点展开，显示第二级)
	 */
	public TreeListViewAdapter(ListView mTree, Context context, List<T> datas, int defaultExpandLevel)
			throws IllegalArgumentException, IllegalAccessException {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		// mAllNodes must exist before mNodes is derived from it. The caller still has to set this
		// adapter on mTree, because the constructor does not.
		mAllNodes = getSortedNodes(datas, defaultExpandLevel);
		mNodes = filterVisibleNode(mAllNodes);

		mTree.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Read before the toggle. Only later rows appear or disappear, so position still
				// points at this node afterwards.
				Node node = mNodes.get(position);
				expandOrCollapse(position);
				if (onTreeNodeClickListener != null) {
					onTreeNodeClickListener.onClick(node, position);
				}
			}
		});
	}

	/**
	 * 展开或收起某个节点的下级
	 */
	private void expandOrCollapse(int position) {
		Node n = mNodes.get(position);
		if (n != null && !n.isLeaf()) {
			// Leaves never toggle, so a click on one only reaches the listener.
			n.expand = !n.expand;
			// Rebuilding from the full preorder list keeps rows in tree order. Deeper nodes under
			// an expanded child reappear as they were left.
			mNodes = filterVisibleNode(mAllNodes);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return mNodes.size();
	}

	@Override
	public Object getItem(int position) {
		return mNodes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Node node = mNodes.get(position);
		convertView = getConvertView(node, position, convertView, parent);
		// 按层级缩进
		convertView.setPadding(node.level * 30, 3, 3, 3);
		return convertView;
	}

	public abstract View getConvertView(Node node, int position, View convertView, ViewGroup parent);

	/**
	 * 实体转成节点，建立父子关系后按先序排列
	 */
	private List<Node> getSortedNodes(List<T> datas, int defaultExpandLevel)
			throws IllegalArgumentException, IllegalAccessException {
		List<Node> nodes = convertData2Node(datas);
		List<Node> result = new ArrayList<Node>();
		for (Node node : nodes) {
			// Nodes whose pId matched no other node are roots. Each root pulls in its subtree, so
			// result holds the tree in preorder.
			if (node.parent == null) {
				addNode(result, node, defaultExpandLevel, 0);
			}
		}
		return result;
	}

	private void addNode(List<Node> result, Node node, int defaultExpandLevel, int level) {
		node.level = level;
		// Example: defaultExpandLevel 1 expands only roots, so roots and their direct children
		// show at start; 0 shows only roots.
		node.expand = level < defaultExpandLevel;
		result.add(node);
		for (Node child : node.children) {
			addNode(result, child, defaultExpandLevel, level + 1);
		}
	}

	private List<Node> convertData2Node(List<T> datas) throws IllegalArgumentException, IllegalAccessException {
		List<Node> nodes = new ArrayList<Node>();
		for (T t : datas) {
			long id = 0;
			long pId = 0;
			String label = null;
			// Only fields declared on the entity's own class are read, not inherited ones. A
			// missing annotation leaves id and pId at 0 and label null. The id and pid fields must
			// hold Number values and the label a String, or the casts throw.
			for (Field f : t.getClass().getDeclaredFields()) {
				if (f.getAnnotation(TreeNodeId.class) != null) {
					f.setAccessible(true);
					id = ((Number) f.get(t)).longValue();
				}
				if (f.getAnnotation(TreeNodePid.class) != null) {
					f.setAccessible(true);
					pId = ((Number) f.get(t)).longValue();
				}
				if (f.getAnnotation(TreeNodeLabel.class) != null) {
					f.setAccessible(true);
					label = (String) f.get(t);
				}
			}
			nodes.add(new Node(id, pId, label));
		}

		// 父节点id找不到对应节点的为根节点
		for (Node n : nodes) {
			for (Node m : nodes) {
				// The first match wins when ids repeat, and m != n stops a node from being its own
				// parent. Example: pId 1 links to the node with id 1, while pId 0 with no node of
				// id 0 leaves a root. The pairwise scan is quadratic in the number of nodes.
				if (m != n && m.getId() == n.pId) {
					n.parent = m;
					m.children.add(n);
					break;
				}
			}
		}
		return nodes;
	}

	private List<Node> filterVisibleNode(List<Node> nodes) {
		// Keeps the order of mAllNodes, so the visible list is still in preorder.
		List<Node> result = new ArrayList<Node>();
		for (Node node : nodes) {
			if (node.isVisible()) {
				result.add(node);
			}
		}
		return result;
	}
}

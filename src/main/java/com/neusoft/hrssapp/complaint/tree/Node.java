/*
 * One tree entry with an id, a parent id and a label, plus the links and display state that
 * TreeListViewAdapter fills in. isVisible walks up the parent chain, so collapsing any ancestor
 * hides every node below it.
 */
package com.neusoft.hrssapp.complaint.tree;

import java.util.ArrayList;
import java.util.List;

/**
 * 树节点：由树实体的@TreeNodeId/@TreeNodePid/@TreeNodeLabel字段生成
 */
public class Node {

	private long id;
	/** 父节点id，根节点的父节点不存在 */
	long pId;
	private String name;

	/** 所在层级，根节点为0 */
	int level;
	/** 是否展开 */
	boolean expand = false;
	/**
	 * null for a root. It is set together with the parent's children list.
	 */
	Node parent;
	List<Node> children = new ArrayList<Node>();

	Node(long id, long pId, String name) {
		this.id = id;
		this.pId = pId;
		this.name = name;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	boolean isLeaf() {
		return children.size() == 0;
	}

	/** 所有上级节点都已展开时可见 */
	boolean isVisible() {
		for (Node p = parent; p != null; p = p.parent) {
			if (!p.expand) {
				return false;
			}
		}
		// A root reaches here at once and is always visible.
		return true;
	}
}

/*
 * Holds one tree node's id, parent id and label, each field marked with its matching runtime
 * annotation.
 */
package com.neusoft.hrssapp.complaint.tree;

public class TreeBean
{

	@TreeNodeId
	private long _id;
	
	@TreeNodePid
	private long parentId;
	
	@TreeNodeLabel
	private String name;
	private long length;
	private String desc;

	public TreeBean(long id, long pId,String name)
	{
		this._id = id;
		this.parentId = pId;
		this.name = name;
	}
}

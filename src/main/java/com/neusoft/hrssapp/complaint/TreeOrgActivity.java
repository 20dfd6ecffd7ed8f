/*
 * Shows a tree of organisations and reports which one the user picks. initView fills mDatas with
 * TreeBean nodes, either from the list cached in Constant or from a fresh request in
 * sendGetOrgInfo. It then wraps the ListView in a SimpleTreeAdapter built from mDatas. A click
 * posts the node's id and name on the InternalMessageBus and closes the screen.
 */
package com.neusoft.hrssapp.complaint;

import android.os.Bundle;
import android.widget.ListView;

import com.neusoft.hrssapp.R;
import com.neusoft.hrssapp.complaint.tree.Node;
import com.neusoft.hrssapp.complaint.tree.SimpleTreeAdapter;
import com.neusoft.hrssapp.complaint.tree.TreeBean;
import com.neusoft.hrssapp.complaint.tree.TreeListViewAdapter;
import com.neusoft.hrssapp.util.Constant;
import com.neusoft.hrssapp.util.HttpPacketsObject;
import com.neusoft.hrssapp.util.HttpRequestService;

import framework.messageCenter.InternalMessageBus;
import framework.messageCenter.MessageBundle;
import framework.utilBase.uiBase.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class TreeOrgActivity extends BaseActivity {
	
	private TreeListViewAdapter mAdapter;
	/**
	 * Holds the flat list of nodes (id, parent id, name) that the tree adapter is built from;
	 * transferTreeData appends to it.
	 */
	private List<TreeBean> mDatas = new ArrayList<TreeBean>();
	private ListView mTree;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complaint_tree);
		
		createTitle("劳动保障监察机构");
		
        initView();
	}
	
	public void initView(){
		
		// The data is loaded before the adapter is created, so mDatas already holds the nodes when
		// it is passed to SimpleTreeAdapter.
		if(Constant.complaintOrgArrayList!=null && Constant.complaintOrgArrayList.size()>0){
			transferTreeData(Constant.complaintOrgArrayList);
		}else{
			sendGetOrgInfo();
		}
		
        mTree = (ListView) findViewById(R.id.org_tree);
        try
        {
            // Any exception from building the adapter or setting the listener is printed, and the
            // list is left without an adapter.
            mAdapter = new SimpleTreeAdapter<TreeBean>(mTree, this,mDatas, 1);
            mAdapter.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener()
            {
                @Override
                public void onClick(Node node, int position)
                {
                	// The receiver gets the node id as a decimal string under "tree_id" and its
                	// name under "tree_label".
                	Bundle bundel = new Bundle();
                	bundel.putString("tree_id", String.valueOf(node.getId()));
                	bundel.putString("tree_label", node.getName());
					MessageBundle msgBundle = new MessageBundle();
					msgBundle.name = ComplaintActivity.MESSAGE_SELECT__COMPLAINT_ORG;
					msgBundle.bundle = bundel;
					InternalMessageBus.getInstance().postMessage(msgBundle);
					// The selection is posted before pop(), so the message is on the bus when this
					// screen closes.
					TreeOrgActivity.this.pop();
                }
            });
            mTree.setAdapter(mAdapter);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        	
	}
	
	@Override
	public boolean backKeyDownEvent() {
		return super.backKeyDownEvent();
	}
	
	/**
	 * Sends only the stored key id from the "lock" preferences, with no user id or token. The
	 * reply is read synchronously and fills mDatas.
	 */
	public void sendGetOrgInfo() {
		HttpPacketsObject packetsObject = new HttpPacketsObject();
		packetsObject.setUserid("x");
		packetsObject.setServiceid("9007010001");
		packetsObject.setEncryptkeymode("2");
		packetsObject.setBodyencryptedflag("1");
		packetsObject.setHeaderencryptedflag("1");
		packetsObject.setSrcsysauthtype("1");
		packetsObject.setSrcsystoken("1233333321");
		packetsObject.setUserauthtype("1");
		String secretkeyid = getSharedPreferences("lock", MODE_PRIVATE).getString("secretkeyid", "");
		packetsObject.setSecretkeyid(secretkeyid);
		packetsObject.setUsertoken("x");
		packetsObject.setBatchno("x");
		packetsObject.setSrcmsgid("x");
		packetsObject.setDesmsgid("x");
		
		JSONObject returnJson = HttpRequestService
				.sendHttpRequest(this, packetsObject, null);
		if (returnJson != null) {
			try {
				JSONObject packetsJson = returnJson
						.optJSONObject("pspenv");
				if (packetsJson != null) {
					JSONObject pilotJson = packetsJson
							.optJSONObject("psppilot");
					JSONObject bodyJson = packetsJson.optJSONObject("pspbody");
					String statuscode = pilotJson.optString("statuscode");
					if ("900000".equals(statuscode)) {
						ArrayList<HashMap<String, Object>> dataList = HttpRequestService
								.decryptBodyData(this, pilotJson, bodyJson);
						// A success reply with an empty list leaves mDatas empty and sets no
						// cache, so the next visit requests again.
						if(dataList.size()>0){
							transferTreeData(dataList);
							// The cache is set only after transferTreeData returns; a parse error
							// there skips this line, so a bad list is never cached.
							Constant.complaintOrgArrayList = dataList;
						}
					}
					else{
						showMessageBox(
								false,
								pilotJson.optString("statusmessage") == null?"":
									pilotJson.optString("statusmessage"));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Maps "distictcode" to the node id, "parentid" to its parent and "distictname" to its label.
	 * A missing or empty id becomes 0, so a row with no parentid hangs under parent 0.
	 */
	public void transferTreeData(ArrayList<HashMap<String, Object>> dataList){
		for (HashMap<String, Object> map : dataList) {
			String orgid = map.get("distictcode") == null ? ""
					: map.get("distictcode").toString();
			String orgname = map.get("distictname") == null ? ""
					: map.get("distictname").toString();
			String parentid = map.get("parentid") == null ? ""
					: map.get("parentid").toString();
			// A non-numeric code makes Long.parseLong throw NumberFormatException. For example,
			// "210100" gives the id 210100.
			long tree_id = orgid.equals("") ? 0 : Long.parseLong(orgid);
			long parentLong = parentid.equals("") ? 0 : Long.parseLong(parentid);
			TreeBean treeBean = new TreeBean(tree_id, parentLong, orgname);
			mDatas.add(treeBean);
		}

	}
	
}

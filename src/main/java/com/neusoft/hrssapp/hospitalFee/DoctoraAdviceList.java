/*
 * Shows a doctor's-order list for one fee record: a header (name, date, hospital, department,
 * total) over a list of medicine rows. onCreate reads "mzid", "grid" and "name" from the optional
 * "parameterBundle" extra and binds the views. queryDAList then starts a worker thread that waits
 * 2 s, builds a DoctorAdvice with fixed values and five items, stores it in da and sends message
 * 1. The handler fills the header and attaches MyAdapter, which reads every row straight from da's
 * item list.
 */
package com.neusoft.hrssapp.hospitalFee;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.hrssapp.R;
import com.neusoft.hrssapp.hospitalFee.pojo.DocAdviceItem;
import com.neusoft.hrssapp.hospitalFee.pojo.DoctorAdvice;

import framework.uiComponent.XListView;
import framework.utilBase.uiBase.BaseActivity;

import java.util.ArrayList;

/**
 * 类说明：我的医保费用——》 单张 费用的——》医嘱清单
 */
@SuppressLint({ "WorldReadableFiles", "NewApi" })


public class DoctoraAdviceList extends BaseActivity implements XListView.IXListViewListener {
	// These stay empty if the bundle is absent; if the bundle lacks a key, Bundle.getString
	// returns null for that field.
	private String mzid = "";
	private String grid = "";
	private String name = "";
	
	// Written by the worker thread in queryDAList and read by the handler and MyAdapter; the
	// adapter is created only after message 1, so it never sees null here.
	DoctorAdvice da = null;
	
	TextView tv_name = null;
	TextView tv_date = null;
	TextView tv_hos = null;
	TextView tv_dept = null;
	TextView tv_sum = null;
	
	XListView adlist = null;
	MyAdapter ma = null;
	
	
	// Built during construction on the main thread, so handleMessage runs on the main looper and
	// may touch views. Only what == 1 is handled; other codes are ignored.
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==1){
				dismissProgressIndicator(TAG);
				tv_name.setText(da.getDa_name());
				tv_date.setText(da.getDa_date());
				tv_hos.setText(da.getDa_hos());
				tv_dept.setText(da.getDa_dept());
				// The total gets a yuan sign in front, e.g. "150" is shown as "￥150".
				tv_sum.setText("￥"+da.getDa_sum());
				ma = new MyAdapter();
				adlist.setAdapter(ma);
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor_advice);
		this.createTitle("医嘱详细");
		Bundle bundle = getIntent().getBundleExtra("parameterBundle");
		if(bundle!=null){
			mzid = bundle.getString("mzid");
			grid = bundle.getString("grid");
			name = bundle.getString("name");			
		}		
		initButton();
		queryDAList();
	}
	
	public void initButton(){
		tv_name = (TextView)findViewById(R.id.yz_name);
		tv_date = (TextView)findViewById(R.id.yz_time);
		tv_hos = (TextView)findViewById(R.id.yz_hos);
		tv_dept = (TextView)findViewById(R.id.yz_dept);
		tv_sum = (TextView)findViewById(R.id.yz_fee);
		
		adlist = (XListView)findViewById(R.id.yzlist);
		// The list is filled once by MyAdapter after loading; pull refresh and pull load-more are
		// switched off here.
		adlist.setPullLoadEnable(false);
		adlist.setPullRefreshEnable(false);
	}
	
	public void queryDAList(){
		showProgressIndicator(TAG, "数据加载中...");
		// If the 2000 ms sleep is interrupted, the thread goes on at once. It builds five items
		// whose names end in 0 to 4.
		Thread queryt = new Thread(new Runnable() {
			public void run() {
				try{
					Thread.sleep(2000);			
				}catch (InterruptedException e) {
					e.printStackTrace();
				}				
				da = new DoctorAdvice();
				da.setDa_name("张四");
				da.setDa_dept("神经内科门诊");
				da.setDa_date("2017年1月18日");
				da.setDa_sum("150");
				da.setDa_hos("昆明医学院第二附属医院");
				ArrayList<DocAdviceItem> al1 = new ArrayList<DocAdviceItem>();
				for(int i=0;i<5;i++){
					DocAdviceItem dai = new DocAdviceItem();
					dai.setDai_id("test");
					dai.setDai_name("阿莫西林胶囊"+i);
					dai.setDai_price("￥15");
					dai.setDai_count("2盒");
					al1.add(dai);
				}
				da.setAl1(al1);
				// Views are updated only in the handler, never on this worker thread.
				handler.sendEmptyMessage(1);
			}
		});
		queryt.start();
	}
	
	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
	}
	
	
	
	// getItem and getItemId return placeholders (null and 0), so a caller that needs the item
	// object gets nothing from them.
	class MyAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return da.getAl1().size();
		}
		
		@Override
		public Object getItem(int position) {
			return null;
		}
		
		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DocAdviceItem dai = (DocAdviceItem) da.getAl1().get(position);
			View v = null;
			// A recycled convertView is reused; a new cell_doctoradvice view is inflated only when
			// none is passed in.
			if(convertView==null){
				v = View.inflate(DoctoraAdviceList.this, R.layout.cell_doctoradvice, null);
			}else{
				v = convertView;
			}
			if(da.getAl1().size()>0){
				// alternate row backgrounds
				if(position%2 ==1){
					RelativeLayout cellBg = (RelativeLayout)v.findViewById(R.id.ad_cellbg);
					cellBg.setBackgroundResource(R.drawable.ad_pic1);
				}else{
					RelativeLayout cellBg = (RelativeLayout)v.findViewById(R.id.ad_cellbg);
					cellBg.setBackgroundResource(R.drawable.ad_pic2);
				}
				
				TextView medicine_num = (TextView)v.findViewById(R.id.medicine_num);
				medicine_num.setText(dai.getDai_count());
				
				TextView medicine_name = (TextView)v.findViewById(R.id.medicine_name);
				medicine_name.setText(dai.getDai_name());
				
				TextView medicine_price = (TextView)v.findViewById(R.id.medicine_price);
				medicine_price.setText(dai.getDai_price());
			}
			return v;
		}
		
	}


}

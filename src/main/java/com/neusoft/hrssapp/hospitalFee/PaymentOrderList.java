/*
 * Shows a list of clinic visit records filtered by a time span and a payment state, and opens a
 * follow-up screen when a row is tapped. Taps handled by onClickEvent set clinicTime and isPay.
 * showTimeAndPayment then restyles the seven filter views to mark the current pair and calls
 * queryOrderList. That query builds rows on a worker thread and passes them to handler. handler
 * replaces listdate on the main thread and refreshes MyAdapter, which reads listdate directly.
 * isreadonly is set from the start of a query until handler delivers it, and onClickEvent ignores
 * taps while it is set.
 */
package com.neusoft.hrssapp.hospitalFee;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.hrssapp.R;
import com.neusoft.hrssapp.hospitalFee.pojo.PaymentOrder;

import framework.uiComponent.XListView;
import framework.utilBase.SimpleActivityLaunchManager;
import framework.utilBase.uiBase.BaseActivity;

import java.util.ArrayList;
import java.util.List;

@SuppressLint({ "WorldReadableFiles", "NewApi" })
public class PaymentOrderList extends BaseActivity implements XListView.IXListViewListener{
	// clinicTime and isPay hold the current filter codes, and their defaults select the seven and
	// isdefault views on first display. Time codes are w, m, tm and hy; payment codes are 2, 1 and
	// 0. hospId and patientId are not read anywhere in this class.
	String hospId = "",patientId = "",clinicTime = "w",isPay = "2"; 
	TextView seven = null, month = null, month3 = null, month6 = null, isdefault = null,
			 payment = null, nopayment = null;
	XListView orderlist = null;
	MyAdapter ma = null;
	RelativeLayout rl = null;
	// Shared by the adapter, the item click listener and handler. It is changed only on the main
	// thread; the worker fills its own local list.
	List<PaymentOrder> listdate = new ArrayList<PaymentOrder>();
	boolean isreadonly = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment_order);
		createTitle("门诊记录");
		initButton();
	}

	// Must run after setContentView, because every findViewById here needs the inflated layout.
	public void initButton() {
		seven = (TextView) findViewById(R.id.seven);
		seven.setOnClickListener(onClickListener);
		month = (TextView) findViewById(R.id.month);
		month.setOnClickListener(onClickListener);
		month3 = (TextView) findViewById(R.id.month3);
		month3.setOnClickListener(onClickListener);
		month6 = (TextView) findViewById(R.id.month6);
		month6.setOnClickListener(onClickListener);
		isdefault = (TextView) findViewById(R.id.isdefault);
		isdefault.setOnClickListener(onClickListener);
		payment = (TextView) findViewById(R.id.payment);
		payment.setOnClickListener(onClickListener);
		nopayment = (TextView) findViewById(R.id.nopayment);
		nopayment.setOnClickListener(onClickListener);
		
		// The first query starts here, before orderlist, rl and ma are assigned. That is why
		// queryOrderList checks ma for null. The result arrives through the main-thread message
		// queue, so it cannot be handled before onCreate returns and those fields are set.
		showTimeAndPayment(clinicTime,isPay);
		orderlist = (XListView) findViewById(R.id.paymentlist);
		rl = (RelativeLayout) findViewById(R.id.bgpic);
		
		// Pull to refresh and load more stay off, so the empty onRefresh and onLoadMore callbacks
		// are not reached by pulling.
		orderlist.setPullLoadEnable(false);
		orderlist.setPullRefreshEnable(false);
		
		ma = new MyAdapter();
		orderlist.setAdapter(ma);
		orderlist.setXListViewListener(this);
		orderlist.setOnItemClickListener(new onItemClickListener());
	}

	@Override
	protected void onClickEvent(View v) {
		// Taps during a running query are dropped entirely, so the filter fields and highlight
		// keep the values of the query in flight.
		if(!isreadonly){
			switch (v.getId()) {
			case R.id.seven:
				clinicTime = "w";
				break;
			case R.id.month:
				clinicTime = "m";
				break;
			case R.id.month3:
				clinicTime = "tm";
				break;
			case R.id.month6:
				clinicTime = "hy";
				break;
			case R.id.isdefault:
				isPay = "2";
				break;
			case R.id.payment:
				isPay = "1";
				break;
			case R.id.nopayment:
				isPay = "0";
				break;
			default:
				break;
			}
	
			// Called even when the tapped view matched no case, so any accepted tap restyles the
			// buttons and starts a new query.
			showTimeAndPayment(clinicTime,isPay);
		}
	}

	// All seven views are first reset to the plain style, because only one view per group is
	// restyled afterwards and a previous highlight would otherwise remain. An unrecognised time
	// code highlights seven and an unrecognised payment code highlights isdefault, matching the
	// else branches of queryOrderList.
	public void showTimeAndPayment(String timename,String paymentname) {
		// 先全体设置默认值
		seven.setBackgroundColor(Color.parseColor("#51b664"));
		seven.setTextColor(Color.parseColor("#ffffff"));
		month.setBackgroundColor(Color.parseColor("#51b664"));
		month.setTextColor(Color.parseColor("#ffffff"));
		month3.setBackgroundColor(Color.parseColor("#51b664"));
		month3.setTextColor(Color.parseColor("#ffffff"));
		month6.setBackgroundColor(Color.parseColor("#51b664"));
		month6.setTextColor(Color.parseColor("#ffffff"));
		isdefault.setBackgroundColor(Color.parseColor("#51b664"));
		isdefault.setTextColor(Color.parseColor("#ffffff"));
		payment.setBackgroundColor(Color.parseColor("#51b664"));
		payment.setTextColor(Color.parseColor("#ffffff"));
		nopayment.setBackgroundColor(Color.parseColor("#51b664"));
		nopayment.setTextColor(Color.parseColor("#ffffff"));
		
		//再对所点击的按钮加以处理
		if (timename.equals("hy")) {
			month6.setBackgroundResource(R.drawable.textview_radius);
			month6.setTextColor(Color.parseColor("#51b664"));
		} else if (timename.equals("m")) {
			month.setBackgroundResource(R.drawable.textview_radius);
			month.setTextColor(Color.parseColor("#51b664"));
		} else if (timename.equals("tm")) {
			month3.setBackgroundResource(R.drawable.textview_radius);
			month3.setTextColor(Color.parseColor("#51b664"));
		} else {
			seven.setBackgroundResource(R.drawable.textview_radius);
			seven.setTextColor(Color.parseColor("#51b664"));
		}
		
		if (paymentname.equals("1")) {
			payment.setBackgroundResource(R.drawable.textview_radius);
			payment.setTextColor(Color.parseColor("#51b664"));
		} else if (paymentname.equals("0")) {
			nopayment.setBackgroundResource(R.drawable.textview_radius);
			nopayment.setTextColor(Color.parseColor("#51b664"));
		} else {
			isdefault.setBackgroundResource(R.drawable.textview_radius);
			isdefault.setTextColor(Color.parseColor("#51b664"));
		}
		
		// Every call, including the initial one from initButton, reloads the list.
		queryOrderList();
	}
	
	// Back finishes the activity directly. Returning false without calling super leaves other keys
	// unconsumed by this method.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}
	
	
	public void queryOrderList(){
		// 查询门诊记录
		listdate.clear();
		if (ma != null) {
			ma.notifyDataSetChanged();
		}
		// Filter taps are ignored from here until the handler handles message 1 and clears the
		// flag. This keeps a second query from starting while one is still running.
		isreadonly = true;
		// The worker reads isPay and clinicTime when it wakes, not when it starts. For isPay 2 and
		// clinicTime w, it adds one po1 and then two po, giving three rows.
		Thread queryt = new Thread(new Runnable() {
			@Override
			public void run() {
				// A local list that shadows the field, so the worker never modifies the list the
				// adapter is showing.
				List<PaymentOrder> listdate = new ArrayList<PaymentOrder>();
				PaymentOrder po = new PaymentOrder();
				po.setOutPatientNo("test");
				po.setHospId("1");
				po.setHospName("昆明医学院第一附属医院");
				po.setDeptId("test");
				po.setDeptName("神经内科");
				po.setMedicalType("test");
				po.setClinicTime("2017年1月11日");
				po.setClinicPayStatus("已缴费");
				po.setPatientId("test");
				po.setPatientName("王丽丽");
				po.setTotalFee("150");
				
				PaymentOrder po1 = new PaymentOrder();
				po1.setOutPatientNo("test");
				po1.setHospId("1");
				po1.setHospName("昆明医学院第一附属医院");
				po1.setDeptId("test");
				po1.setDeptName("神经内科");
				po1.setMedicalType("test");
				po1.setClinicTime("2017年1月11日");
				po1.setClinicPayStatus("未缴费");
				po1.setPatientId("test");
				po1.setPatientName("王丽丽");
				po1.setTotalFee("150");
				
				// If the sleep is interrupted, the stack trace is printed and the rows are still
				// built and sent.
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				// The row count rises with the time span. For payment 0 it goes 1, 2, 3, 4; for
				// payment 1 it goes 2, 3, 4, 5; for the default it goes 3, 5, 7, 9. The same
				// object is added repeatedly.
				if (isPay.equals("0")) {
					if (clinicTime.equals("w")) {
						listdate.add(po1);
					} else if (clinicTime.equals("m")) {
						listdate.add(po1);
						listdate.add(po1);
					} else if (clinicTime.equals("tm")) {
						listdate.add(po1);
						listdate.add(po1);
						listdate.add(po1);
					} else {
						listdate.add(po1);
						listdate.add(po1);
						listdate.add(po1);
						listdate.add(po1);
					}
				} else if (isPay.equals("1")) {
					if (clinicTime.equals("w")) {
						listdate.add(po);
						listdate.add(po);
					} else if (clinicTime.equals("m")) {
						listdate.add(po);
						listdate.add(po);
						listdate.add(po);
					} else if (clinicTime.equals("tm")) {
						listdate.add(po);
						listdate.add(po);
						listdate.add(po);
						listdate.add(po);
					} else {
						listdate.add(po);
						listdate.add(po);
						listdate.add(po);
						listdate.add(po);
						listdate.add(po);
					}
				} else {
					if (clinicTime.equals("w")) {
						listdate.add(po1);
						listdate.add(po);
						listdate.add(po);
					} else if (clinicTime.equals("m")) {
						listdate.add(po1);
						listdate.add(po1);
						listdate.add(po);
						listdate.add(po);
						listdate.add(po);
					} else if (clinicTime.equals("tm")) {
						listdate.add(po1);
						listdate.add(po1);
						listdate.add(po1);
						listdate.add(po);
						listdate.add(po);
						listdate.add(po);
						listdate.add(po);
					} else {
						listdate.add(po1);
						listdate.add(po1);
						listdate.add(po1);
						listdate.add(po1);
						listdate.add(po);
						listdate.add(po);
						listdate.add(po);
						listdate.add(po);
						listdate.add(po);
					}
				}
				
				// With no rows, no message is sent, so isreadonly would stay set and filter taps
				// would remain ignored.
				if (listdate.size() != 0) {
					handler.sendMessage(handler.obtainMessage(1, listdate));
				}
			}
		});
		
		queryt.start();
	}

	// Reads listdate directly. notifyDataSetChanged is needed after every change to the field
	// list.
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return listdate.size();
		}

		/**
		 * getItem returns null and getItemId returns 0, so callers must use listdate by position
		 * instead of the adapter's items.
		 */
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
			// 这里填充每一项的数据
			if (convertView == null) {
				// 给convertView赋值
				convertView = View.inflate(PaymentOrderList.this, R.layout.cell_paymentorder, null);
			} 
			// Recycled rows keep their old background and texts, so every field is rewritten. Odd
			// positions use jishulie and even positions use oushulie; for example, position 3
			// gives 3 % 2 == 1 and gets jishulie.
			if (listdate.size() > 0) {
				if (position % 2 == 1) {
					((RelativeLayout) convertView.findViewById(R.id.cellbg))
							.setBackgroundResource(R.drawable.jishulie);
				} else {
					((RelativeLayout) convertView.findViewById(R.id.cellbg))
							.setBackgroundResource(R.drawable.oushulie);
				}

				// 获取数据
				PaymentOrder po1 = listdate.get(position);
				String HospName = po1.getHospName();
				String deptName = po1.getDeptName();
				String clinictime = po1.getClinicTime();
				String patientName = po1.getPatientName();
				String clinicpayStatus = po1.getClinicPayStatus();
				
				// 给TextView赋值
				TextView hosname = (TextView) convertView.findViewById(R.id.HospName);
				hosname.setText(HospName);
				TextView name = (TextView) convertView.findViewById(R.id.name);
				name.setText(patientName);
				TextView time = (TextView) convertView.findViewById(R.id.time);
				time.setText(clinictime);
				TextView clinicPayStatus = (TextView) convertView.findViewById(R.id.clinicPayStatus);
				clinicPayStatus.setText(clinicpayStatus);
				TextView DeptName = (TextView) convertView.findViewById(R.id.DeptName);
				DeptName.setText(deptName);
			}
			 return convertView;
		}
	}
	
	class onItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			// The row is taken from listdate one below the clicked position. A status that matches
			// neither string opens nothing.
			PaymentOrder po = listdate.get(arg2 - 1);
			
			//表示已缴门诊费
			if (po.getClinicPayStatus().equals("已缴费")) {
				// The paid branch launches DoctoraAdviceList with no extras.
				SimpleActivityLaunchManager simpleActivityLaunchHelper = SimpleActivityLaunchManager.getInstance();
				simpleActivityLaunchHelper.lanunch(com.neusoft.hrssapp.hospitalFee.DoctoraAdviceList.class, null);
			}
			
			//表示未缴门诊费
			if (po.getClinicPayStatus().equals("未缴费")) {
				// The unpaid branch passes the whole record under the key PaymentOrder, so
				// PaymentOrder must be Serializable for putSerializable.
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("PaymentOrder", po);
				SimpleActivityLaunchManager simpleActivityLaunchHelper = SimpleActivityLaunchManager.getInstance();
				simpleActivityLaunchHelper.lanunch(com.neusoft.hrssapp.hospitalFee.PayHospitalFee.class, mBundle);
			}
			
		}

	}

	public void showErrorDialog(String msg) {
		// The dialog is built on the parent activity, not on this one. The button listener is
		// empty, so the button only closes the dialog.
		AlertDialog.Builder builer = new AlertDialog.Builder(this.getParent());
		builer.setTitle("提示信息");
		builer.setMessage(msg);
		builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		builer.create().show();
	}
	
	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {

	}

	private void onLoad() {
	 }
	
	// Created with the no-argument constructor during field initialisation, so it is bound to the
	// looper of the thread that constructs the activity. handleMessage runs there and may touch
	// views.
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			if (msg.what == 1) {
				// 刷新listview
				isreadonly = false;
				// Replacing, not appending, keeps the list equal to the latest query. Clearing the
				// flag first re-enables the filters.
				listdate.clear();
				listdate.addAll((List<PaymentOrder>) msg.obj);
				orderlist.setVisibility(View.VISIBLE);
				// Hides the bgpic layout once rows arrive and shows the list in its place.
				rl.setVisibility(View.GONE);
				orderlist.setPullLoadEnable(false);
				ma.notifyDataSetChanged();
				dismissProgressIndicator(TAG);
			}
		}
	};

}

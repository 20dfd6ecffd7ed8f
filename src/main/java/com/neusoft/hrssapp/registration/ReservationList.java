/*
 * Runs one registration booking from the reservation form through payment. It takes the hospital,
 * department, doctor and schedule slot from the launching intent. On a fresh booking it loads the
 * account's visitors, then on the hold-number tap looks up the visitor's hospital card, opening
 * card binding when none exists, and reserves the number. When launched with fromflag
 * "RegisterHistoryPeopleInfo" the reservation already exists, so the screen opens at the payment
 * step. Every network step is queued by tag through startDelayLanuch and run in delayRunAction,
 * and the steps pass results to each other through the shared string fields. A
 * PAYWITHOUTCARDRESULTBACK message carries the pay outcome, which leads to a success notice, a
 * cancel notice or a return to the main page.
 */
package com.neusoft.hrssapp.registration;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.os.StrictMode;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.hrssapp.R;
import com.neusoft.hrssapp.util.Constant;
import com.neusoft.hrssapp.util.HttpPacketsObject;
import com.neusoft.hrssapp.util.HttpRequestService;

import framework.utilBase.SimpleActivityLaunchManager;
import framework.utilBase.uiBase.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Activity that keeps the whole booking flow in instance fields; request methods read fields set
 * by earlier steps, so the order of steps in delayRunAction matters.
 */
public class ReservationList extends BaseActivity
{
	/**
	 * Message name registered with the base activity in onCreate, next to
	 * PAYWITHOUTCARDRESULTBACK; UIMessageHandler here acts only on the latter.
	 */
	public static String MESSAGE_RESERVATIONLIST = "MESSAGE_RESERVATIONLIST";

	/**
	 * Visitor row, fee and visit-time views, bound in initView. RelativeLayout1_1 is the visitor
	 * change row, RelativeLayout4 holds the pay-type grid, RelativeLayout5 the hold-number button
	 * and RelativeLayout6 the pay button.
	 */
	private ImageView ImageView_visitPeople;
	private TextView TextView_visitPeople;
	private TextView TextView_visitPeopleID;
	private TextView TextView_hospital;
	private TextView TextView_outpatient;
	private TextView TextView_doctor;
	private TextView TextView_visitTime;
	private TextView TextView_registerFee;
	private RelativeLayout RelativeLayout1_1;
	private TextView TextView_changeVisitPeople;
	private Button Btn_changeVisitPeople;
	private RelativeLayout RelativeLayout4;
	private GridView GridView_payType;
	private RelativeLayout RelativeLayout5;
	private Button Btn_holdNum;
	private RelativeLayout RelativeLayout6;
	private Button Btn_pay;

	/**
	 * Each packet object is used only by the sentDataRequest method with the same digit, which
	 * sets its header fields again before every send.
	 */
	private HttpPacketsObject httpPacketsObject1 = new HttpPacketsObject();
	private HttpPacketsObject httpPacketsObject2 = new HttpPacketsObject();
	private HttpPacketsObject httpPacketsObject3 = new HttpPacketsObject();
	private HttpPacketsObject httpPacketsObject4 = new HttpPacketsObject();
	private HttpPacketsObject httpPacketsObject5 = new HttpPacketsObject();
	private HttpPacketsObject httpPacketsObject6 = new HttpPacketsObject();
	private HttpPacketsObject httpPacketsObject7 = new HttpPacketsObject();
	/**
	 * Replaced by the family member list the server returns in sentDataRequest1; its maps are then
	 * decorated and appended to visitPeople_list.
	 */
	private ArrayList<HashMap<String, Object>> familyMemberList = new ArrayList<HashMap<String, Object>>();
	/**
	 * Account holder first, then family members in server order; passed whole to SelectVisitPeople
	 * so the picker can list them.
	 */
	private ArrayList<HashMap<String, Object>> visitPeople_list = new ArrayList<HashMap<String, Object>>();
	/**
	 * Pay-type entries are appended in initView on the history path and in sentDataRequest3, each
	 * time isapplysitpay equals ISAPPLYSITPAY_1; payType_list is rebuilt from it and holds the
	 * same map objects in the same order.
	 */
	private ArrayList<HashMap<String, Object>> payTypeDataList = new ArrayList<HashMap<String, Object>>();
	private List<Map<String, Object>> payType_list;

	/**
	 * Kept as a field only by showDialog; the two error dialogs build their own local builder.
	 */
	private AlertDialog.Builder builer;

	/**
	 * Text for the validation dialog shown when a required choice is missing on a button tap.
	 */
	private String check_error_msg;
	private String fromflag = "";
	private String visittime = "";
	/**
	 * The selected_ fields describe the visitor shown in the visitor row. They are filled from the
	 * default visitor in sentDataRequest1 or from the SelectVisitPeople result, and copied into
	 * the request fields on the hold-number tap.
	 */
	private String selected_memberid = "";
	private String selected_membertype = "";
	private String selected_idnumber = "";
	private String selected_membername = "";
	private String selected_birthday = "";
	private String selected_sextype = "";
	private String selected_phonenumber = "";
	private String selected_minumber = "";
	private String selected_areano = "";
	private String selected_relationAndName = "";
	/**
	 * Drawable id for the visitor image; -1 until a visitor is chosen.
	 */
	private int selected_headPicture = -1;

	/**
	 * Request fields: the schedule ones come from the launching bundle, the visitor ones are
	 * copied from the selection on the hold-number tap, and sentDataRequest3 overwrites several of
	 * them from its response.
	 */
	private String userid;
	private String srcsysid;
	private String hospid;
	private String hospname;
	private String deptid;
	private String deptname = "";
	private String drid;
	private String drname;
	private String reglevelid;
	private String scheduletype;
	private String scheduledate;
	private String noonid;
	private String noonname;
	private String begintime;
	private String endtime;
	private String scheduletime;
	private String totalfee;
	private String scheduleid;
	private String schemaid;
	private String schemaseq;
	private String outpatientid = "";
	private String outpatientname;
	private String birthdate;
	private String idno;
	private String sicardno;
	private String sipersonno;
	private String phone;
	private String gender;
	/**
	 * Reservation results, defaulted to empty strings so request maps never get a null from fields
	 * not yet filled by the server.
	 */
	private String orderid = "";
	private String regno = "";
	private String patientno = "";
	private String hospcode = "";
	private String doctorname = "";
	private String regdate = "";
	private String diagnosefee = "";
	private String regfee = "";
	private String inspectfee = "";
	private String spclfee = "";
	private String couponinfo = "";
	private String rmngnum = "";
	private String paystatus = "";
	/**
	 * Null until a pay-type grid item is clicked; the pay button treats null and empty alike as no
	 * choice.
	 */
	private String paymenttypecode;
	private String isapplysitpay = "";
	/**
	 * akc-named fields and the pay-order values below are copied from the pay order response in
	 * sentDataRequest4; sipayorderid and payordersecuritycode are later sent in the cancel notice.
	 */
	private String akc087 = "";
	private String payphone = "";
	private String sipayorderid = "";
	private String akc190 = "";
	private String akc264 = "";
	private String akc260 = "";
	private String akc255 = "";
	private String akc261 = "";
	private String payordersecuritycode = "";
	private String busicycleno = "";
	private String operatorid = "";
	/**
	 * Pay result map from the PAYWITHOUTCARDRESULTBACK message, sent as the whole request body in
	 * sentDataRequest6.
	 */
	private HashMap<String, String> payResultHashMap;
	/**
	 * Last status message from the success notice or the order status query; showDialog shows it.
	 * When a request fails before any response arrives, the dialog shows whatever it held before.
	 */
	private String refreshMsg = "";

	/**
	 * Reads the booking from the launching intent, builds the visit-time text, chooses the fresh
	 * or the history path, registers the message names and then binds the views. The launcher must
	 * supply the "parameterBundle" bundle with a serializable HashMap under "putnext"; without it
	 * the casts and lookups fail with an exception.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registration_reservationlist);
		createTitle("预约单");

		Bundle bundle = getIntent().getBundleExtra("parameterBundle");
		HashMap<String, Object> bundleMap = (HashMap<String, Object>) bundle.getSerializable("putnext"); //获取Bundle集合中的数据
		// fromflag is defaulted to an empty string so the equals checks below need no null test.
		fromflag = bundleMap.get("fromflag") == null ? "" : (String) bundleMap.get("fromflag");
		hospid = (String) bundleMap.get("hospid");
		hospname = (String) bundleMap.get("hospname");
		deptid = (String) bundleMap.get("deptid");
		deptname = (String) bundleMap.get("deptname");
		drid = (String) bundleMap.get("drid");
		drname = (String) bundleMap.get("drname");
		reglevelid = (String) bundleMap.get("reglevelid");
		scheduletype = (String) bundleMap.get("scheduletype");
		scheduledate = (String) bundleMap.get("scheduledate");
		noonid = (String) bundleMap.get("noonid");
		noonname = (String) bundleMap.get("noonname");
		begintime = (String) bundleMap.get("begintime");
		endtime = (String) bundleMap.get("endtime");
		scheduleid = (String) bundleMap.get("scheduleid");
		scheduletime = (String) bundleMap.get("scheduletime");
		totalfee = (String) bundleMap.get("totalfee");

		// scheduletype must not be null. With type 1, scheduledate D and noonname N give "D  N";
		// with type 2, begintime B and endtime E give "D  B 至 E". Any other type leaves visittime
		// empty.
		if (scheduletype.equals(Constant.SCHEDULETYPE_1))
		{
			visittime = scheduledate + "  " + noonname;
		}
		else if (scheduletype.equals(Constant.SCHEDULETYPE_2))
		{
			visittime = scheduledate + "  " + begintime + " 至 " + endtime;
		}
		// Defaulted to empty because they are only sent for one hospital in sentDataRequest3.
		schemaid = bundleMap.get("schemaid") == null ? "" : (String) bundleMap.get("schemaid");
		schemaseq = bundleMap.get("schemaseq") == null ? "" : (String) bundleMap.get("schemaseq");

		// A permitAll thread policy turns off StrictMode detection for the current thread, so disk
		// and network calls made on it are not reported as violations.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);

		// The second test is the exact complement of the first. The fresh path shows the progress
		// indicator and queues the visitor list query after 1000 ms; the history path copies the
		// existing reservation from the bundle instead.
		if (!fromflag.equals("RegisterHistoryPeopleInfo"))
		{
			showProgressIndicator(TAG, "数据加载中...");
			startDelayLanuch(1000, "queryVisitPeoples");
		}
		else if (fromflag.equals("RegisterHistoryPeopleInfo"))
		{
			orderid = (String) bundleMap.get("orderid");
			patientno = (String) bundleMap.get("patientno");
			outpatientid = (String) bundleMap.get("outpatientid");
			outpatientname = (String) bundleMap.get("outpatientname");
			gender = (String) bundleMap.get("gender");
			sipersonno = (String) bundleMap.get("sipersonno");
			// On the history path the bundle's doctorname replaces drname, so the doctor view
			// shows the reservation's doctor.
			drname = (String) bundleMap.get("doctorname");
			isapplysitpay = (String) bundleMap.get("isapplysitpay");
		}

		// Both names are registered so the base activity routes these messages to
		// UIMessageHandler.
		addMessage(MESSAGE_RESERVATIONLIST);
		addMessage("PAYWITHOUTCARDRESULTBACK");

		// Runs after every field above is set, because initView writes hospname, deptname, drname,
		// visittime and totalfee into the views.
		initView();
	}

	/**
	 * Binds the views and sets up one of two layouts. On the history path the visitor row is
	 * disabled, the hold row hidden and the pay-type grid and pay button shown, then the method
	 * returns. On the fresh path only the hold button is usable and the visitor row stays disabled
	 * until sentDataRequest1 finishes.
	 */
	private void initView()
	{
		ImageView_visitPeople = (ImageView) findViewById(R.id.ImageView_visitPeople);
		TextView_visitPeople = (TextView) findViewById(R.id.TextView_visitPeople);
		TextView_visitPeopleID = (TextView) findViewById(R.id.TextView_visitPeopleID);
		TextView_hospital = (TextView) findViewById(R.id.TextView_hospital);
		TextView_hospital.setText(hospname);
		TextView_outpatient = (TextView) findViewById(R.id.TextView_outpatient);
		TextView_outpatient.setText(deptname);
		TextView_doctor = (TextView) findViewById(R.id.TextView_doctor);
		TextView_doctor.setText(drname);
		TextView_visitTime = (TextView) findViewById(R.id.TextView_visitTime);
		TextView_visitTime.setText(visittime);
		TextView_registerFee = (TextView) findViewById(R.id.TextView_registerFee);
		// The fee is shown as text with a yuan suffix, so "12" appears as "12元"; a null totalfee
		// would read "null元".
		TextView_registerFee.setText(totalfee + "元");

		if (fromflag.equals("RegisterHistoryPeopleInfo"))
		{
			RelativeLayout1_1 = (RelativeLayout) findViewById(R.id.RelativeLayout1_1);
			TextView_changeVisitPeople = (TextView) findViewById(R.id.TextView_changeVisitPeople);
			Btn_changeVisitPeople = (Button) findViewById(R.id.Btn_changeVisitPeople);
			// On the history path the visitor row gets no click listener and is drawn grey, since
			// the reservation already fixes the visitor.
			RelativeLayout1_1.setEnabled(false);
			TextView_changeVisitPeople.setTextColor(getResources().getColor(R.color.gray_bfbfbf));
			Btn_changeVisitPeople.setBackgroundResource(R.drawable.change2);
			RelativeLayout4 = (RelativeLayout) findViewById(R.id.RelativeLayout4);
			GridView_payType = (GridView) findViewById(R.id.GridView_payType);
			RelativeLayout4.setVisibility(View.VISIBLE);
			RelativeLayout5 = (RelativeLayout) findViewById(R.id.RelativeLayout5);
			Btn_holdNum = (Button) findViewById(R.id.Btn_holdNum);
			RelativeLayout5.setVisibility(View.INVISIBLE);
			RelativeLayout6 = (RelativeLayout) findViewById(R.id.RelativeLayout6);
			Btn_pay = (Button) findViewById(R.id.Btn_pay);
			Btn_pay.setOnClickListener(onClickListener);
			RelativeLayout6.setVisibility(View.VISIBLE);
			TextView_visitPeople.setText(outpatientname);
			TextView_visitPeopleID.setText(outpatientid);
			// gender must not be null here; a value matching neither sex constant leaves the image
			// from the layout.
			if (gender.equals(Constant.SEXTYPE_MAN))
			{
				ImageView_visitPeople.setImageResource(R.drawable.relationman1);
			}
			else if (gender.equals(Constant.SEXTYPE_WOMAN))
			{
				ImageView_visitPeople.setImageResource(R.drawable.relationwoman1);
			}

			// The only pay type built here is the one with MOBILIZEHOSPITALIZE_PAYTYPECODE_01,
			// added when isapplysitpay equals ISAPPLYSITPAY_1; otherwise the grid stays empty and
			// the pay tap shows the choose-pay-type dialog.
			if (isapplysitpay.equals(Constant.ISAPPLYSITPAY_1))
			{
				HashMap<String, Object> payTypeMap = new HashMap<String, Object>();
				payTypeMap.put("paymenttypecode", Constant.MOBILIZEHOSPITALIZE_PAYTYPECODE_01);
				payTypeDataList.add(payTypeMap);
			}

			/************************************* 支付方式 START *************************************/
			payType_list = new ArrayList<Map<String, Object>>();
			String[] from = { "itemUnSelectedImage" };
			int[] to = { R.id.paytype_item_image };
			// Each entry map gains an unselected and a selected image id in place; the adapter
			// reads itemUnSelectedImage and the click listener reads itemSelectedImage from these
			// same maps.
			for (int i = 0; i < payTypeDataList.size(); i++)
			{
				HashMap<String, Object> payTypeHashMap = payTypeDataList.get(i);
				String paymenttypecode = (String) payTypeHashMap.get("paymenttypecode");
				if (paymenttypecode.equals(Constant.MOBILIZEHOSPITALIZE_PAYTYPECODE_01))
				{
					payTypeHashMap.put("itemUnSelectedImage", R.drawable.paywithoutmicard1);
					payTypeHashMap.put("itemSelectedImage", R.drawable.paywithoutmicard2);
				}
				payType_list.add(payTypeHashMap);
			}
			// The adapter keeps the payType_list reference, so the grid shows exactly the maps
			// built in the loop above.
			ImageAdapter gridViewPayType = new ImageAdapter(ReservationList.this, payType_list, R.layout.activity_registration_selectpaytype_item, from,
					to);
			GridView_payType.setAdapter(gridViewPayType);

			/*************** GridView 监听按钮点击事件 START ***************/
			GridView_payType.setOnItemClickListener(new PayTypeOnItemClickListener());
			/*************** GridView 监听按钮点击事件 END ***************/
			return;
			/************************************* 支付方式 END *************************************/
		}

		// Fresh path: the visitor row gets its click listener but stays disabled and grey until
		// sentDataRequest1 enables it, so the picker cannot open before the list exists.
		RelativeLayout1_1 = (RelativeLayout) findViewById(R.id.RelativeLayout1_1);
		TextView_changeVisitPeople = (TextView) findViewById(R.id.TextView_changeVisitPeople);
		Btn_changeVisitPeople = (Button) findViewById(R.id.Btn_changeVisitPeople);
		RelativeLayout1_1.setOnClickListener(onClickListener);
		RelativeLayout1_1.setEnabled(false);
		TextView_changeVisitPeople.setTextColor(getResources().getColor(R.color.gray_bfbfbf));
		Btn_changeVisitPeople.setBackgroundResource(R.drawable.change2);
		RelativeLayout4 = (RelativeLayout) findViewById(R.id.RelativeLayout4);
		GridView_payType = (GridView) findViewById(R.id.GridView_payType);
		// The pay-type grid and the pay row stay hidden until sentDataRequest3 reserves the number
		// and shows them.
		RelativeLayout4.setVisibility(View.INVISIBLE);
		RelativeLayout5 = (RelativeLayout) findViewById(R.id.RelativeLayout5);
		Btn_holdNum = (Button) findViewById(R.id.Btn_holdNum);
		// The hold button is the entry to the lookup and reservation steps; its handler in
		// onClickEvent checks that a visitor is selected first.
		Btn_holdNum.setOnClickListener(onClickListener);
		RelativeLayout6 = (RelativeLayout) findViewById(R.id.RelativeLayout6);
		Btn_pay = (Button) findViewById(R.id.Btn_pay);
		Btn_pay.setOnClickListener(onClickListener);
		RelativeLayout6.setVisibility(View.INVISIBLE);
	}

	/*****************************************************
	 * ************************* GridView适配器定义 【START】 *
	 * *****************************************************
	 */
	public class ImageAdapter extends BaseAdapter
	{
		/**
		 * Keeps only the context and the data list; the layout id and the from and to arrays given
		 * to the constructor are not stored.
		 */
		private Context mContext;
		List<? extends Map<String, ?>> mData;

		/**
		 * data must hold HashMap items with an Integer under itemUnSelectedImage, as getView casts
		 * and unboxes that entry.
		 */
		public ImageAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to)
		{
			mContext = context;
			mData = data;
		}

		@Override
		public int getCount()
		{
			// One grid cell per pay-type map; an empty list gives an empty grid.
			return mData.size();
		}

		@Override
		public Object getItem(int position)
		{
			// Returns the map itself, which the item click listener casts back to HashMap to read
			// the pay type code and images.
			return mData.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// Item ids are the positions, as the maps carry no separate id.
			return position;
		}

		/**
		 * Builds a fresh ImageView on every call, without reusing convertView. The loop visits
		 * every entry but sets the image only where the index equals position, so a cell at
		 * position 1 shows the unselected image of the second map.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ImageView imageView = new ImageView(mContext);
			for (int i = 0; i < mData.size(); i++)
			{
				if (i == position)
				{
					HashMap<String, Object> map = (HashMap<String, Object>) mData.get(i);
					// The Integer is unboxed to int, so a map without itemUnSelectedImage throws a
					// NullPointerException here.
					int itemUnSelectedImageId = (Integer) map.get("itemUnSelectedImage");
					imageView.setImageResource(itemUnSelectedImageId);
					imageView.setAdjustViewBounds(true);
				}
			}
			return imageView;
		}
	}

	/*****************************************************
	 * *************************** GridView适配器定义 【END】 *
	 * *****************************************************
	 */

	/*****************************************************
	 * ****************** GridView监听按钮点击事件 【START】 *
	 * *****************************************************
	 */
	private class PayTypeOnItemClickListener implements AdapterView.OnItemClickListener
	{
		/**
		 * Records the tapped item's code in the activity's paymenttypecode field and shows its
		 * selected image on the tapped cell. Then, for each other entry whose code differs, it
		 * puts the unselected image back on the child view at that index; with entries A and B,
		 * tapping B shows B selected and resets A. It reads codes from payTypeDataList and images
		 * through the adapter, relying on payType_list holding the same maps in the same order.
		 */
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
		{
			HashMap<String, Object> selectedItem = (HashMap<String, Object>) adapterView.getItemAtPosition(position);
			// This assignment is what lets the pay button pass its null-or-empty check in
			// onClickEvent.
			paymenttypecode = (String) selectedItem.get("paymenttypecode");// 获取选中选项的标识属性值
			int itemSelectedImageId = (Integer) selectedItem.get("itemSelectedImage");// 获取选中选项的图片
			// The cell views are the plain ImageViews created by ImageAdapter.getView, so the cast
			// holds.
			ImageView selectedImageView = (ImageView) view;
			selectedImageView.setImageResource(itemSelectedImageId);

			for (int i = 0; i < payType_list.size(); i++)
			{
				HashMap<String, Object> paySchoolHashMap = payTypeDataList.get(i);
				String paymenttypecodeTemp = (String) paySchoolHashMap.get("paymenttypecode");
				if (!paymenttypecode.equals(paymenttypecodeTemp))
				{
					int itemUnSelectedImageId = (Integer) ((HashMap<String, Object>) adapterView.getItemAtPosition(i)).get("itemUnSelectedImage");
					ImageView unSelectedImageView = (ImageView) adapterView.getChildAt(i);
					unSelectedImageView.setImageResource(itemUnSelectedImageId);
				}
			}
		}
	}

	/*****************************************************
	 * ****************** GridView监听按钮点击事件 【END】 *
	 * *********************************************************************
	 */

	@Override
	protected void onClickEvent(View v)
	{
		// Dispatches clicks from the listeners set in initView: the visitor row, the hold button
		// and the pay button; other views return without action.
		switch (v.getId())
		{
		// Opens the visitor picker with request code 1, passing the current selection and the full
		// visitor list; the result is read in onActivityResult case 1.
		case R.id.RelativeLayout1_1:
			Intent intent1_1 = new Intent(ReservationList.this, SelectVisitPeople.class);
			Bundle b1_1 = new Bundle();
			b1_1.putString("memberid", selected_memberid);
			b1_1.putString("membertype", selected_membertype);
			b1_1.putString("idnumber", selected_idnumber);
			b1_1.putString("membername", selected_membername);
			b1_1.putString("birthday", selected_birthday);
			b1_1.putString("sextype", selected_sextype);
			b1_1.putString("phonenumber", selected_phonenumber);
			b1_1.putString("minumber", selected_minumber);
			b1_1.putString("areano", selected_areano);
			b1_1.putString("relationAndName", selected_relationAndName);
			b1_1.putInt("headPicture", selected_headPicture);
			b1_1.putSerializable("visitPeople_list", visitPeople_list);
			intent1_1.putExtras(b1_1);
			startActivityForResult(intent1_1, 1);
			break;
		case R.id.Btn_holdNum:
			// A visitor must be chosen before holding a number; selected_memberid is set by
			// sentDataRequest1 or by the picker result.
			if (selected_memberid == null || selected_memberid.equals(""))
			{
				check_error_msg = "请选择就诊人！";
				showCheckErrorDialog(check_error_msg);
			}
			else
			{
				// Visitor change is locked while the lookup and reservation run. It is re-enabled
				// when the lookup fails or card binding is abandoned or fails in onActivityResult.
				RelativeLayout1_1.setEnabled(false);
				TextView_changeVisitPeople.setTextColor(getResources().getColor(R.color.gray_bfbfbf));
				Btn_changeVisitPeople.setBackgroundResource(R.drawable.change2);
				// userid and idno both take the selected ID number and sicardno is cleared; these
				// fields, with name, birthday, phone and sex, are what sentDataRequest2 and
				// sentDataRequest3 send.
				userid = selected_idnumber;
				outpatientname = selected_membername;
				birthdate = selected_birthday;
				idno = selected_idnumber;
				sicardno = "";
				sipersonno = selected_minumber;
				phone = selected_phonenumber;
				gender = selected_sextype;
				showProgressIndicator(TAG, "处理中...");
				// The card lookup is queued after 1000 ms; its success path then queues the
				// reservation itself, so one tap can run both requests.
				startDelayLanuch(1000, "queryVisitPeopleInfo");
			}
			break;
		case R.id.Btn_pay:
			// paymenttypecode is set only by a tap on a pay-type grid item.
			if (paymenttypecode == null || paymenttypecode.equals(""))
			{
				check_error_msg = "请选择支付方式！";
				showCheckErrorDialog(check_error_msg);
			}
			else
			{
				// The button is disabled before the request so a second tap cannot create a second
				// pay order. sentDataRequest4 enables it again when the server returns a
				// non-success status or the request throws.
				Btn_pay.setEnabled(false);
				Btn_pay.setBackgroundColor(getResources().getColor(R.color.gray_bfbfbf));
				// The MOBILIZEHOSPITALIZE_PAYTYPECODE_01 code queues creation of the pay order
				// after 1000 ms under a progress indicator.
				if (paymenttypecode.equals(Constant.MOBILIZEHOSPITALIZE_PAYTYPECODE_01))
				{
					showProgressIndicator(TAG, "处理中...");
					startDelayLanuch(1000, "createPayOrder");
				}
			}
			break;
		default:
			return;
		}
	}

	@Override
	protected void delayRunAction(String tag)
	{
		// Maps each tag queued with startDelayLanuch to its request; an unknown tag does nothing.
		// The flow runs queryVisitPeoples, then on the hold tap queryVisitPeopleInfo and holdNum,
		// then on the pay tap createPayOrder, then successNotice or cancelNotice from the pay
		// result message. queryOrderStatus comes only from the refresh button in showDialog.
		if (tag.equals("queryVisitPeoples"))
		{
			sentDataRequest1(); // 查询就诊人列表
		}
		else if (tag.equals("queryVisitPeopleInfo"))
		{
			sentDataRequest2(); // 查询就诊人详情
		}
		else if (tag.equals("holdNum"))
		{
			sentDataRequest3(); // 挂号预约
		}
		else if (tag.equals("createPayOrder"))
		{
			sentDataRequest4(); // 创建支付订单
		}
		else if (tag.equals("cancelNotice"))
		{
			sentDataRequest5(); // 通知HIS订单已取消支付
		}
		else if (tag.equals("successNotice"))
		{
			sentDataRequest6(); // 向HIS确认支付成功
		}
		else if (tag.equals("queryOrderStatus"))
		{
			sentDataRequest7(); // 查询订单状态
		}
	}

	/* 处理onActivityResult响应数据 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Request code 1 returns from the visitor picker and request code 2 from card binding;
		// other codes are ignored after the base class call.
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode)
		{
		case 1:
			// A returned intent must carry a non-null memberid; an empty memberid keeps the
			// previous selection and the visitor row unchanged.
			if (data != null && !data.getExtras().getString("memberid").equals(""))
			{
				selected_memberid = data.getExtras().getString("memberid");
				selected_membertype = data.getExtras().getString("membertype");
				selected_idnumber = data.getExtras().getString("idnumber");
				selected_membername = data.getExtras().getString("membername");
				selected_birthday = data.getExtras().getString("birthday");
				selected_sextype = data.getExtras().getString("sextype");
				selected_phonenumber = data.getExtras().getString("phonenumber");
				selected_minumber = data.getExtras().getString("minumber");
				selected_areano = data.getExtras().getString("areano");
				selected_relationAndName = data.getExtras().getString("relationAndName");
				selected_headPicture = data.getExtras().getInt("headPicture");
				TextView_visitPeople.setText(selected_relationAndName);
				// headPicture is read with getInt, whose default is 0 when the picker omits it.
				ImageView_visitPeople.setImageResource(selected_headPicture);
			}
			break;
		case 2:
			// Card binding result: a non-empty outpatientid in the first map of dataList shows the
			// id and queues holdNum. A null intent means binding was left, so the visitor row is
			// re-enabled with no dialog. Missing extras or an empty id re-enable the row and show
			// the error dialog.
			boolean errorFlag = false;
			String errorMessage = "";
			if (data != null)
			{
				if (data.getExtras() != null)
				{
					ArrayList<HashMap<String, Object>> dataList = (ArrayList<HashMap<String, Object>>) data.getExtras().getSerializable("dataList");
					// dataList must be present and non-empty, since its first map is read
					// unchecked.
					HashMap<String, Object> returnMap = dataList.get(0);
					outpatientid = returnMap.get("outpatientid") == null ? "" : (String) returnMap.get("outpatientid");
					if (outpatientid.equals(""))
					{
						errorFlag = true;
						errorMessage = "服务异常，请稍后重试！";
					}
					else
					{
						TextView_visitPeopleID.setText(outpatientid);
						showProgressIndicator(TAG, "处理中...");
						startDelayLanuch(1000, "holdNum");
					}
				}
				else
				{
					errorFlag = true;
					errorMessage = "服务异常，请稍后重试！";
				}
			}
			else
			{
				RelativeLayout1_1.setEnabled(true);
				TextView_changeVisitPeople.setTextColor(getResources().getColor(R.color.bk_colorbtn));
				Btn_changeVisitPeople.setBackgroundResource(R.drawable.change1);
			}

			if (errorFlag)
			{
				RelativeLayout1_1.setEnabled(true);
				TextView_changeVisitPeople.setTextColor(getResources().getColor(R.color.bk_colorbtn));
				Btn_changeVisitPeople.setBackgroundResource(R.drawable.change1);
				showErrorDialog(errorMessage);
			}
			break;
		}
	}

	/*****************************************************
	 * **************************************** 在线查询就诊人列表的网络请求 【START】 *
	 * *****************************************************
	 */
	private void sentDataRequest1()
	{
		// Loads the account's visitors. secretkeyid, aac002 and aac003 come from the "lock"
		// preferences, each defaulting to an empty string when absent.
		SharedPreferences read = getSharedPreferences("lock", MODE_PRIVATE);
		// Header fields of the request packet; the same pattern repeats in every sentDataRequest
		// method with only the service id changing.
		httpPacketsObject1.setUserid("");
		httpPacketsObject1.setServiceid("8008010001");
		httpPacketsObject1.setEncryptkeymode("2");
		httpPacketsObject1.setBodyencryptedflag("1");
		httpPacketsObject1.setHeaderencryptedflag("1");
		httpPacketsObject1.setSrcsysauthtype("1");
		httpPacketsObject1.setSrcsystoken("1233333321");
		httpPacketsObject1.setUserauthtype("0");
		String secretkeyid = read.getString("secretkeyid", "");//秘钥
		httpPacketsObject1.setSecretkeyid(secretkeyid);
		httpPacketsObject1.setUsertoken("");
		httpPacketsObject1.setBatchno("x");
		httpPacketsObject1.setSrcmsgid("x");
		httpPacketsObject1.setDesmsgid("x");
		httpPacketsObject1.setDistrictid("");

		// The body carries the two stored account values as-is; empty strings are sent if they
		// were never saved.
		String aac002 = read.getString("aac002", "");
		String aac003 = read.getString("aac003", "");
		HashMap<String, String> input = new HashMap<String, String>();
		input.put("aac002", aac002);
		input.put("aac003", aac003);

		boolean errorFlag = false;
		String errorMessage = "";
		try
		{
			// The response is an envelope: pspenv holds the psppilot header with statuscode and
			// statusmessage, and pspbody holds the encrypted body that HttpRequestService
			// decrypts. org.json getJSONObject throws JSONException when a key is missing, and the
			// catch turns that into the network error text.
			JSONObject json = HttpRequestService.sendHttpRequest(ReservationList.this, httpPacketsObject1, input);
			if (json == null)
			{
				errorFlag = true;
				errorMessage = "服务异常，请稍后重试！";
			}
			else
			{
				// 1. 参数容器Pspenv
				JSONObject packetsJson = json.getJSONObject("pspenv");
				if (packetsJson == null)
				{
					errorFlag = true;
					errorMessage = "服务异常，请稍后重试！";
				}
				else
				{
					// 2. Header头Psppilot
					JSONObject pilotJson = packetsJson.getJSONObject("psppilot");
					// get throws when statuscode is absent, again ending in the catch; optString
					// yields an empty string for a missing statusmessage.
					String statuscode = (pilotJson.get("statuscode") == null) ? "" : pilotJson.get("statuscode").toString();// 状态代码
					String statusmessage = (pilotJson.optString("statusmessage") == null) ? "" : pilotJson.optString("statusmessage");// 状态描述

					// "900000" is the only status every request in this class treats as success;
					// any other code shows the server's statusmessage.
					if ("900000".equals(statuscode))
					{
						errorFlag = false;
						JSONObject bodyJsonObject = packetsJson.getJSONObject("pspbody");
						// 3. header、body解密算法
						HashMap<String, Object> returnData = HttpRequestService.decryptBodyDataForSelectVisitPeople(ReservationList.this, pilotJson,
								bodyJsonObject);

						String peopleid = (String) returnData.get("peopleid");
						String idnumber = (String) returnData.get("idnumber");
						String peoplename = (String) returnData.get("peoplename");
						String birthday = (String) returnData.get("birthday");
						String sextype = (String) returnData.get("sextype");
						String phonenumber = (String) returnData.get("phonenumber");
						String minumber = (String) returnData.get("minumber");
						String areano = (String) returnData.get("areano");
						String defaultflag = (String) returnData.get("defaultflag");

						/************************************************************************************
						 * 先展示自己 【START】
						 ***********************************************************************************/
						HashMap<String, Object> myselfHashMap = new HashMap<String, Object>();
						// The account holder becomes the first visitor with membertype
						// FAMILYMEMBER_RELATIONTYPE_MYSELF and is the default selection unless a
						// family member is flagged below.
						myselfHashMap.put("memberid", peopleid);
						myselfHashMap.put("membertype", Constant.FAMILYMEMBER_RELATIONTYPE_MYSELF);
						myselfHashMap.put("idnumber", idnumber);
						myselfHashMap.put("membername", peoplename);
						myselfHashMap.put("birthday", birthday);
						myselfHashMap.put("sextype", sextype);
						myselfHashMap.put("phonenumber", phonenumber);
						myselfHashMap.put("minumber", minumber);
						myselfHashMap.put("areano", areano);
						myselfHashMap.put("defaultflag", defaultflag);

						// The image pair depends on sex; the unselected image also becomes the
						// visitor row image through selected_headPicture.
						if (sextype.equals(Constant.SEXTYPE_MAN))
						{
							myselfHashMap.put("itemUnSelectedImage", R.drawable.relationman1);// 未选中状态图片
							myselfHashMap.put("itemSelectedImage", R.drawable.relationman2);// 选中状态图片
						}
						else if (sextype.equals(Constant.SEXTYPE_WOMAN))
						{
							myselfHashMap.put("itemUnSelectedImage", R.drawable.relationwoman1);// 未选中状态图片
							myselfHashMap.put("itemSelectedImage", R.drawable.relationwoman2);// 选中状态图片
						}
						// The label is the relation text joined to the name by a dash, so a holder
						// named X shows as "我-X".
						myselfHashMap.put("relationAndName", "我-" + peoplename);// 与本人关系
						visitPeople_list.add(myselfHashMap);
						// 查询该显示的默认就诊人为本人
						selected_memberid = (String) myselfHashMap.get("memberid");
						selected_membertype = (String) myselfHashMap.get("membertype");
						selected_idnumber = (String) myselfHashMap.get("idnumber");
						selected_membername = (String) myselfHashMap.get("membername");
						selected_birthday = (String) myselfHashMap.get("birthday");
						selected_sextype = (String) myselfHashMap.get("sextype");
						selected_phonenumber = (String) myselfHashMap.get("phonenumber");
						selected_minumber = (String) myselfHashMap.get("minumber");
						selected_areano = (String) myselfHashMap.get("areano");
						selected_relationAndName = (String) myselfHashMap.get("relationAndName");
						selected_headPicture = (Integer) myselfHashMap.get("itemUnSelectedImage");
						/************************************************************************************
						 * 先展示自己 【END】
						 ***********************************************************************************/

						// 调用服务，解析展示服务列表用户返回的familyMemberList列表
						familyMemberList = (ArrayList<HashMap<String, Object>>) returnData.get("familyMemberList");
						// Each family member map is decorated in place with an image pair and a
						// relation label chosen by membertype, then appended to visitPeople_list.
						// For kinsfolk, friend and other, the images follow the member's sex
						// instead of the relation.
						for (int i = 0; i < familyMemberList.size(); i++)
						{
							HashMap<String, Object> familyMemberHashMap = familyMemberList.get(i);
							String membertype = (String) familyMemberHashMap.get("membertype");
							String membername = (String) familyMemberHashMap.get("membername");
							String sextype2 = (String) familyMemberHashMap.get("sextype");
							String defaultflag2 = (String) familyMemberHashMap.get("defaultflag");

							if (membertype.equals(Constant.FAMILYMEMBER_RELATIONTYPE_FATHER))
							{
								familyMemberHashMap.put("itemUnSelectedImage", R.drawable.relationfather1);// 未选中状态图片
								familyMemberHashMap.put("itemSelectedImage", R.drawable.relationfather2);// 选中状态图片
								// Labels follow one pattern, relation text plus dash plus name; a
								// father named Y shows as "爸爸-Y".
								familyMemberHashMap.put("relationAndName", "爸爸-" + membername);// 与本人关系
							}
							else if (membertype.equals(Constant.FAMILYMEMBER_RELATIONTYPE_MOTHER))
							{
								familyMemberHashMap.put("itemUnSelectedImage", R.drawable.relationmother1);// 未选中状态图片
								familyMemberHashMap.put("itemSelectedImage", R.drawable.relationmother2);// 选中状态图片
								familyMemberHashMap.put("relationAndName", "妈妈-" + membername);// 与本人关系
							}
							else if (membertype.equals(Constant.FAMILYMEMBER_RELATIONTYPE_LOVER))
							{
								familyMemberHashMap.put("itemUnSelectedImage", R.drawable.relationlover1);// 未选中状态图片
								familyMemberHashMap.put("itemSelectedImage", R.drawable.relationlover2);// 选中状态图片
								familyMemberHashMap.put("relationAndName", "爱人-" + membername);// 与本人关系
							}
							else if (membertype.equals(Constant.FAMILYMEMBER_RELATIONTYPE_SON))
							{
								familyMemberHashMap.put("itemUnSelectedImage", R.drawable.relationson1);// 未选中状态图片
								familyMemberHashMap.put("itemSelectedImage", R.drawable.relationson2);// 选中状态图片
								familyMemberHashMap.put("relationAndName", "儿子-" + membername);// 与本人关系
							}
							else if (membertype.equals(Constant.FAMILYMEMBER_RELATIONTYPE_DAUGHTER))
							{
								familyMemberHashMap.put("itemUnSelectedImage", R.drawable.relationdaughter1);// 未选中状态图片
								familyMemberHashMap.put("itemSelectedImage", R.drawable.relationdaughter2);// 选中状态图片
								familyMemberHashMap.put("relationAndName", "女儿-" + membername);// 与本人关系
							}
							else if (membertype.equals(Constant.FAMILYMEMBER_RELATIONTYPE_BROTHER))
							{
								familyMemberHashMap.put("itemUnSelectedImage", R.drawable.relationbrother1);// 未选中状态图片
								familyMemberHashMap.put("itemSelectedImage", R.drawable.relationbrother2);// 选中状态图片
								familyMemberHashMap.put("relationAndName", "兄弟-" + membername);// 与本人关系
							}
							else if (membertype.equals(Constant.FAMILYMEMBER_RELATIONTYPE_SISTHER))
							{
								familyMemberHashMap.put("itemUnSelectedImage", R.drawable.relationsisther1);// 未选中状态图片
								familyMemberHashMap.put("itemSelectedImage", R.drawable.relationsisther2);// 选中状态图片
								familyMemberHashMap.put("relationAndName", "姐妹-" + membername);// 与本人关系
							}
							else if (membertype.equals(Constant.FAMILYMEMBER_RELATIONTYPE_KINSFOLK))
							{
								if (sextype2.equals(Constant.SEXTYPE_MAN))
								{
									familyMemberHashMap.put("itemUnSelectedImage", R.drawable.relationman1);// 未选中状态图片
									familyMemberHashMap.put("itemSelectedImage", R.drawable.relationman2);// 选中状态图片
								}
								else if (sextype2.equals(Constant.SEXTYPE_WOMAN))
								{
									familyMemberHashMap.put("itemUnSelectedImage", R.drawable.relationwoman1);// 未选中状态图片
									familyMemberHashMap.put("itemSelectedImage", R.drawable.relationwoman2);// 选中状态图片
								}
								familyMemberHashMap.put("relationAndName", "亲属-" + membername);// 与本人关系
							}
							else if (membertype.equals(Constant.FAMILYMEMBER_RELATIONTYPE_FRIEND))
							{
								if (sextype2.equals(Constant.SEXTYPE_MAN))
								{
									familyMemberHashMap.put("itemUnSelectedImage", R.drawable.relationman1);// 未选中状态图片
									familyMemberHashMap.put("itemSelectedImage", R.drawable.relationman2);// 选中状态图片
								}
								else if (sextype2.equals(Constant.SEXTYPE_WOMAN))
								{
									familyMemberHashMap.put("itemUnSelectedImage", R.drawable.relationwoman1);// 未选中状态图片
									familyMemberHashMap.put("itemSelectedImage", R.drawable.relationwoman2);// 选中状态图片
								}
								familyMemberHashMap.put("relationAndName", "朋友-" + membername);// 与本人关系
							}
							else if (membertype.equals(Constant.FAMILYMEMBER_RELATIONTYPE_OTHER))
							{
								if (sextype2.equals(Constant.SEXTYPE_MAN))
								{
									familyMemberHashMap.put("itemUnSelectedImage", R.drawable.relationman1);// 未选中状态图片
									familyMemberHashMap.put("itemSelectedImage", R.drawable.relationman2);// 选中状态图片
								}
								else if (sextype2.equals(Constant.SEXTYPE_WOMAN))
								{
									familyMemberHashMap.put("itemUnSelectedImage", R.drawable.relationwoman1);// 未选中状态图片
									familyMemberHashMap.put("itemSelectedImage", R.drawable.relationwoman2);// 选中状态图片
								}
								familyMemberHashMap.put("relationAndName", "其他-" + membername);// 与本人关系
							}
							visitPeople_list.add(familyMemberHashMap);

							// defaultflag2 must not be null. Each flagged member overwrites the
							// selection, so when members two and four are both flagged, member
							// four is shown; with none flagged the account holder stays selected.
							if (defaultflag2.equals(Constant.DEFAULTFLAG_1))
							{
								// 默认就诊人为该家庭成员
								selected_memberid = (String) familyMemberHashMap.get("memberid");
								selected_membertype = (String) familyMemberHashMap.get("membertype");
								selected_idnumber = (String) familyMemberHashMap.get("idnumber");
								selected_membername = (String) familyMemberHashMap.get("membername");
								selected_birthday = (String) familyMemberHashMap.get("birthday");
								selected_sextype = (String) familyMemberHashMap.get("sextype");
								selected_phonenumber = (String) familyMemberHashMap.get("phonenumber");
								selected_minumber = (String) familyMemberHashMap.get("minumber");
								selected_areano = (String) familyMemberHashMap.get("areano");
								selected_relationAndName = (String) familyMemberHashMap.get("relationAndName");
								selected_headPicture = (Integer) familyMemberHashMap.get("itemUnSelectedImage");
							}
						}
						// Shows the chosen visitor and enables the visitor row, which initView
						// left disabled on the fresh path.
						TextView_visitPeople.setText(selected_relationAndName);
						ImageView_visitPeople.setImageResource(selected_headPicture);
						RelativeLayout1_1.setEnabled(true);
						TextView_changeVisitPeople.setTextColor(getResources().getColor(R.color.bk_colorbtn));
						Btn_changeVisitPeople.setBackgroundResource(R.drawable.change1);
					}
					else
					{
						errorFlag = true;
						errorMessage = statusmessage;
					}
				}
			}
		}
		catch (Exception e)
		{
			errorFlag = true;
			errorMessage = "网络异常，请稍后重试！";
		}
		// The progress indicator closes on every path before any error dialog appears.
		dismissProgressIndicator(TAG);
		if (errorFlag)
		{
			showErrorDialog(errorMessage);
		}
	}

	/*****************************************************
	 * **************************************** 在线查询就诊人列表的网络请求 【END】 *
	 * *********************************************************************
	 */

	/*****************************************************
	 * **************************************** 在线查询就诊人详情的网络请求 【START】 *
	 * ***************************************************************************
	 */
	private void sentDataRequest2()
	{
		// Looks up the visitor's card at this hospital by hospid, name and ID number, using the
		// fields copied on the hold-number tap.
		SharedPreferences read = getSharedPreferences("lock", MODE_PRIVATE);
		httpPacketsObject2.setUserid("");
		httpPacketsObject2.setServiceid("8008020005");// 服务码
		httpPacketsObject2.setEncryptkeymode("2");
		httpPacketsObject2.setBodyencryptedflag("1");
		httpPacketsObject2.setHeaderencryptedflag("1");
		httpPacketsObject2.setSrcsysauthtype("1");
		httpPacketsObject2.setSrcsystoken("1233333321");
		httpPacketsObject2.setUserauthtype("0");
		String secretkeyid = read.getString("secretkeyid", "");//秘钥
		httpPacketsObject2.setSecretkeyid(secretkeyid);
		httpPacketsObject2.setUsertoken("");
		httpPacketsObject2.setBatchno("x");
		httpPacketsObject2.setSrcmsgid("x");
		httpPacketsObject2.setDesmsgid("x");
		httpPacketsObject2.setDistrictid("");

		HashMap<String, String> input = new HashMap<String, String>();
		input.put("hospid", hospid);
		input.put("outpatientname", outpatientname);
		input.put("idno", idno);

		boolean errorFlag = false;
		String errorMessage = "";
		try
		{
			JSONObject json = HttpRequestService.sendHttpRequest(ReservationList.this, httpPacketsObject2, input);// 取得返回值
			if (json == null)
			{
				errorFlag = true;
				errorMessage = "服务异常，请稍后重试！";
			}
			else
			{
				// 1. 参数容器Pspenv
				JSONObject packetsJson = json.getJSONObject("pspenv");
				if (packetsJson == null)
				{
					errorFlag = true;
					errorMessage = "服务异常，请稍后重试！";
				}
				else
				{
					// 2. Header头Psppilot
					JSONObject pilotJson = packetsJson.getJSONObject("psppilot");
					JSONObject bodyJsonObject = packetsJson.getJSONObject("pspbody");
					String statuscode = (pilotJson.get("statuscode") == null) ? "" : pilotJson.get("statuscode").toString();// 状态代码
					String statusmessage = (pilotJson.optString("statusmessage") == null) ? "" : pilotJson.optString("statusmessage");// 状态描述
					// 3. header、body解密算法
					ArrayList<HashMap<String, Object>> returnData = HttpRequestService.decryptBodyData(ReservationList.this, pilotJson, bodyJsonObject);
					if ("900000".equals(statuscode))
					{
						errorFlag = false;
						// An empty result means no card here, so card binding opens with request
						// code 2, carrying the visitor's details and empty nation, nationality and
						// address; onActivityResult case 2 carries on from its result.
						if (returnData.isEmpty()) // 数据返回为空，跳转到绑定就诊卡界面
						{
							Intent intent = new Intent(ReservationList.this, BindingTreatmentCard.class);
							Bundle b = new Bundle();
							b.putString("hospid", hospid);
							b.putString("outpatientid", outpatientid);
							b.putString("outpatientname", outpatientname);
							b.putString("idno", idno);
							b.putString("sex", gender);
							b.putString("nation", "");
							b.putString("nationality", "");
							b.putString("address", "");
							b.putString("phone", phone);
							b.putString("birthdate", birthdate);
							b.putString("hospname", hospname);
							intent.putExtras(b);
							startActivityForResult(intent, 2);
							// The progress indicator is closed here and on error. On the other
							// success branch it stays up because holdNum follows immediately.
							dismissProgressIndicator(TAG);
						}
						else
						{
							// Only the first record is used; a missing outpatientid becomes an
							// empty string before holdNum is queued.
							HashMap<String, Object> returnDataMap = returnData.get(0);
							// 已办卡，执行挂号预约
							outpatientid = returnDataMap.get("outpatientid") == null ? "" : (String) returnDataMap.get("outpatientid");
							TextView_visitPeopleID.setText(outpatientid);
							showProgressIndicator(TAG, "处理中...");
							startDelayLanuch(1000, "holdNum");
						}
					}
					else
					{
						errorFlag = true;
						errorMessage = statusmessage;
					}
				}
			}
		}
		catch (Exception e)
		{
			errorFlag = true;
			errorMessage = "网络异常，请稍后重试！";
		}
		// Every failure closes the progress indicator and re-enables the visitor row that the hold
		// tap locked, so the user can choose again and retry.
		if (errorFlag)
		{
			dismissProgressIndicator(TAG);
			RelativeLayout1_1.setEnabled(true);
			TextView_changeVisitPeople.setTextColor(getResources().getColor(R.color.bk_colorbtn));
			Btn_changeVisitPeople.setBackgroundResource(R.drawable.change1);
			showErrorDialog(errorMessage);
		}
	}

	/*****************************************************
	 * **************************************** 在线查询就诊人详情的网络请求 【END】 *
	 * *********************************************************************
	 */

	/*****************************************************
	 * **************************************** 挂号预约的网络请求 【START】 *
	 * *****************************************************
	 */
	private void sentDataRequest3()
	{
		// Reserves the number with the schedule fields from onCreate and the visitor fields from
		// the hold tap; srcsysid is always Constant.SRCSYSID_10001.
		SharedPreferences read = getSharedPreferences("lock", MODE_PRIVATE);
		httpPacketsObject3.setUserid("");
		httpPacketsObject3.setServiceid("8008020006");// 服务码
		httpPacketsObject3.setEncryptkeymode("2");
		httpPacketsObject3.setBodyencryptedflag("1");
		httpPacketsObject3.setHeaderencryptedflag("1");
		httpPacketsObject3.setSrcsysauthtype("1");
		httpPacketsObject3.setSrcsystoken("1233333321");
		httpPacketsObject3.setUserauthtype("0");
		String secretkeyid = read.getString("secretkeyid", "");//秘钥
		httpPacketsObject3.setSecretkeyid(secretkeyid);
		httpPacketsObject3.setUsertoken("");
		httpPacketsObject3.setBatchno("x");
		httpPacketsObject3.setSrcmsgid("x");
		httpPacketsObject3.setDesmsgid("x");
		httpPacketsObject3.setDistrictid("");

		HashMap<String, String> input = new HashMap<String, String>();
		input.put("userid", userid);
		input.put("srcsysid", Constant.SRCSYSID_10001);
		input.put("hospid", hospid);
		input.put("deptid", deptid);
		input.put("drid", drid);
		input.put("drname", drname);
		input.put("reglevelid", reglevelid);
		input.put("scheduletype", scheduletype);
		input.put("scheduledate", scheduledate);
		input.put("noonid", noonid);
		input.put("noonname", noonname);
		input.put("begintime", begintime);
		input.put("endtime", endtime);
		input.put("scheduletime", scheduletime);
		input.put("outpatientid", outpatientid);
		input.put("outpatientname", outpatientname);
		input.put("birthdate", birthdate);
		input.put("idno", idno);
		input.put("sicardno", sicardno);
		input.put("sipersonno", sipersonno);
		input.put("phone", phone);
		input.put("gender", gender);
		// hospid must not be null. The HOSPITALID_YUNDA hospital takes schemaid and schemaseq,
		// every other hospital takes scheduleid, and only one of the two forms is sent.
		if (hospid.equals(Constant.HOSPITALID_YUNDA))
		{
			input.put("schemaid", schemaid);
			input.put("schemaseq", schemaseq);
		}
		else
		{
			input.put("scheduleid", scheduleid);
		}

		boolean errorFlag = false;
		String errorMessage = "";
		try
		{
			JSONObject json = HttpRequestService.sendHttpRequest(ReservationList.this, httpPacketsObject3, input);// 取得返回值
			if (json == null)
			{
				errorFlag = true;
				errorMessage = "服务异常，请稍后重试！";
			}
			else
			{
				// 1. 参数容器Pspenv
				JSONObject packetsJson = json.getJSONObject("pspenv");
				if (packetsJson == null)
				{
					errorFlag = true;
					errorMessage = "服务异常，请稍后重试！";
				}
				else
				{
					// 2. Header头Psppilot
					JSONObject pilotJson = packetsJson.getJSONObject("psppilot");
					JSONObject bodyJsonObject = packetsJson.getJSONObject("pspbody");
					String statuscode = (pilotJson.get("statuscode") == null) ? "" : pilotJson.get("statuscode").toString();// 状态代码
					String statusmessage = (pilotJson.optString("statusmessage") == null) ? "" : pilotJson.optString("statusmessage");// 状态描述
					// 3. header、body解密算法
					ArrayList<HashMap<String, Object>> returnData = HttpRequestService.decryptBodyData(ReservationList.this, pilotJson, bodyJsonObject);
					if ("900000".equals(statuscode))
					{
						errorFlag = false;
						// The first record supplies the reservation. orderid is then sent by the
						// pay order, cancel notice and status query requests, and patientno is
						// sent as outpatientcardno in sentDataRequest4. The values here replace
						// the ones read from the launching bundle.
						HashMap<String, Object> returnDataMap = returnData.get(0);
						orderid = returnDataMap.get("orderid") == null ? "" : (String) returnDataMap.get("orderid");
						regno = returnDataMap.get("regno") == null ? "" : (String) returnDataMap.get("regno");
						patientno = returnDataMap.get("patientno") == null ? "" : (String) returnDataMap.get("patientno");
						hospcode = returnDataMap.get("hospcode") == null ? "" : (String) returnDataMap.get("hospcode");
						hospname = returnDataMap.get("hospname") == null ? "" : (String) returnDataMap.get("hospname");
						doctorname = returnDataMap.get("doctorname") == null ? "" : (String) returnDataMap.get("doctorname");
						deptname = returnDataMap.get("deptname") == null ? "" : (String) returnDataMap.get("deptname");
						scheduletime = returnDataMap.get("scheduletime") == null ? "" : (String) returnDataMap.get("scheduletime");
						reglevelid = returnDataMap.get("reglevelid") == null ? "" : (String) returnDataMap.get("reglevelid");
						regdate = returnDataMap.get("regdate") == null ? "" : (String) returnDataMap.get("regdate");
						totalfee = returnDataMap.get("totalfee") == null ? "" : (String) returnDataMap.get("totalfee");
						diagnosefee = returnDataMap.get("diagnosefee") == null ? "" : (String) returnDataMap.get("diagnosefee");
						regfee = returnDataMap.get("regfee") == null ? "" : (String) returnDataMap.get("regfee");
						inspectfee = returnDataMap.get("inspectfee") == null ? "" : (String) returnDataMap.get("inspectfee");
						spclfee = returnDataMap.get("spclfee") == null ? "" : (String) returnDataMap.get("spclfee");
						couponinfo = returnDataMap.get("couponinfo") == null ? "" : (String) returnDataMap.get("couponinfo");
						rmngnum = returnDataMap.get("rmngnum") == null ? "" : (String) returnDataMap.get("rmngnum");
						paystatus = returnDataMap.get("paystatus") == null ? "" : (String) returnDataMap.get("paystatus");
						isapplysitpay = returnDataMap.get("isapplysitpay") == null ? "" : (String) returnDataMap.get("isapplysitpay");
						akc087 = returnDataMap.get("akc087") == null ? "" : (String) returnDataMap.get("akc087");
						payphone = returnDataMap.get("payphone") == null ? "" : (String) returnDataMap.get("payphone");

						// Same pay-type rule as the history path in initView: an entry is added
						// only when isapplysitpay equals ISAPPLYSITPAY_1.
						if (isapplysitpay.equals(Constant.ISAPPLYSITPAY_1))
						{
							HashMap<String, Object> payTypeMap = new HashMap<String, Object>();
							payTypeMap.put("paymenttypecode", Constant.MOBILIZEHOSPITALIZE_PAYTYPECODE_01);
							payTypeDataList.add(payTypeMap);
						}

						/************************************* 支付方式 START *************************************/
						payType_list = new ArrayList<Map<String, Object>>();
						String[] from = { "itemUnSelectedImage" };
						int[] to = { R.id.paytype_item_image };
						for (int i = 0; i < payTypeDataList.size(); i++)
						{
							HashMap<String, Object> payTypeHashMap = payTypeDataList.get(i);
							String paymenttypecode = (String) payTypeHashMap.get("paymenttypecode");
							if (paymenttypecode.equals(Constant.MOBILIZEHOSPITALIZE_PAYTYPECODE_01))
							{
								payTypeHashMap.put("itemUnSelectedImage", R.drawable.paywithoutmicard1);
								payTypeHashMap.put("itemSelectedImage", R.drawable.paywithoutmicard2);
							}
							payType_list.add(payTypeHashMap);
						}
						ImageAdapter gridViewPayType = new ImageAdapter(ReservationList.this, payType_list, R.layout.activity_registration_selectpaytype_item,
								from, to);
						GridView_payType.setAdapter(gridViewPayType);
						/*************** GridView 监听按钮点击事件 START ***************/
						GridView_payType.setOnItemClickListener(new PayTypeOnItemClickListener());
						/*************** GridView 监听按钮点击事件 END ***************/
						/************************************* 支付方式 END *************************************/
						RelativeLayout5.setVisibility(View.INVISIBLE);
						RelativeLayout6.setVisibility(View.VISIBLE);
						RelativeLayout4.setVisibility(View.VISIBLE);
					}
					else
					{
						errorFlag = true;
						errorMessage = statusmessage;
					}
				}
			}
		}
		catch (Exception e)
		{
			errorFlag = true;
			errorMessage = "网络异常，请稍后重试！";
		}
		// The progress indicator closes on every path; the visitor row stays locked after the hold
		// tap whether this succeeds or fails.
		dismissProgressIndicator(TAG);
		if (errorFlag)
		{
			showErrorDialog(errorMessage);
		}
	}

	/*****************************************************
	 * **************************************** 挂号预约的网络请求 【END】 *
	 * *********************************************************************
	 */

	/*****************************************************
	 * ******************************* 创建无卡支付订单的网络请求 【START】 *
	 * *****************************************************
	 */
	private void sentDataRequest4()
	{
		// Creates the pay order for the reservation with orderid, the visitor name and patientno
		// as the card number.
		SharedPreferences read = getSharedPreferences("lock", MODE_PRIVATE);
		httpPacketsObject4.setUserid("");
		httpPacketsObject4.setServiceid("8008020015");// 服务码
		httpPacketsObject4.setEncryptkeymode("2");
		httpPacketsObject4.setBodyencryptedflag("1");
		httpPacketsObject4.setHeaderencryptedflag("1");
		httpPacketsObject4.setSrcsysauthtype("1");
		httpPacketsObject4.setSrcsystoken("1233333321");
		httpPacketsObject4.setUserauthtype("0");
		String secretkeyid = read.getString("secretkeyid", "");//秘钥
		httpPacketsObject4.setSecretkeyid(secretkeyid);
		httpPacketsObject4.setUsertoken("");
		httpPacketsObject4.setBatchno("x");
		httpPacketsObject4.setSrcmsgid("x");
		httpPacketsObject4.setDesmsgid("x");
		httpPacketsObject4.setDistrictid("");

		HashMap<String, String> input = new HashMap<String, String>();
		input.put("orderid", orderid);
		input.put("outpatientname", outpatientname);
		input.put("outpatientcardno", patientno);

		boolean errorFlag = false;
		String errorMessage = "";
		try
		{
			JSONObject json = HttpRequestService.sendHttpRequest(ReservationList.this, httpPacketsObject4, input);// 取得返回值
			if (json == null)
			{
				errorFlag = true;
				errorMessage = "服务异常，请稍后重试！";
			}
			else
			{
				// 1. 参数容器Pspenv
				JSONObject packetsJson = json.getJSONObject("pspenv");
				if (packetsJson == null)
				{
					errorFlag = true;
					errorMessage = "服务异常，请稍后重试！";
				}
				else
				{
					// 2. Header头Psppilot
					JSONObject pilotJson = packetsJson.getJSONObject("psppilot");
					JSONObject bodyJsonObject = packetsJson.getJSONObject("pspbody");
					String statuscode = (pilotJson.get("statuscode") == null) ? "" : pilotJson.get("statuscode").toString();// 状态代码
					String statusmessage = (pilotJson.optString("statusmessage") == null) ? "" : pilotJson.optString("statusmessage");// 状态描述
					// 3. header、body解密算法
					ArrayList<HashMap<String, Object>> returnData = HttpRequestService.decryptBodyData(ReservationList.this, pilotJson, bodyJsonObject);
					if ("900000".equals(statuscode))
					{
						errorFlag = false;
						// The response's first record fills the pay order fields. The pay screen
						// is then launched with sipayorderid as "orderid" and payordersecuritycode
						// as "ordervalidcode".
						HashMap<String, Object> returnDataMap = returnData.get(0);
						sipayorderid = returnDataMap.get("sipayorderid") == null ? "" : (String) returnDataMap.get("sipayorderid");
						akc190 = returnDataMap.get("akc190") == null ? "" : (String) returnDataMap.get("akc190");
						akc264 = returnDataMap.get("akc264") == null ? "" : (String) returnDataMap.get("akc264");
						akc260 = returnDataMap.get("akc260") == null ? "" : (String) returnDataMap.get("akc260");
						akc255 = returnDataMap.get("akc255") == null ? "" : (String) returnDataMap.get("akc255");
						akc261 = returnDataMap.get("akc261") == null ? "" : (String) returnDataMap.get("akc261");
						akc087 = returnDataMap.get("akc087") == null ? "" : (String) returnDataMap.get("akc087");
						payphone = returnDataMap.get("payphone") == null ? "" : (String) returnDataMap.get("payphone");
						payordersecuritycode = returnDataMap.get("payordersecuritycode") == null ? "" : (String) returnDataMap.get("payordersecuritycode");
						busicycleno = returnDataMap.get("busicycleno") == null ? "" : (String) returnDataMap.get("busicycleno");
						operatorid = returnDataMap.get("operatorid") == null ? "" : (String) returnDataMap.get("operatorid");

						Bundle bundle = new Bundle();
						bundle.putString("orderid", sipayorderid);
						bundle.putString("ordervalidcode", payordersecuritycode);
						SimpleActivityLaunchManager.getInstance().lanunch(ReservationListPayWithoutSMSVerify.class, bundle);
					}
					else
					{
						// A non-success status or an exception re-enables the pay button.
						errorFlag = true;
						errorMessage = statusmessage;
						Btn_pay.setEnabled(true);
						Btn_pay.setBackgroundColor(getResources().getColor(R.color.bk_colorbtn));
					}
				}
			}
		}
		catch (Exception e)
		{
			errorFlag = true;
			errorMessage = "网络异常，请稍后重试！";
			Btn_pay.setEnabled(true);
			Btn_pay.setBackgroundColor(getResources().getColor(R.color.bk_colorbtn));
		}
		// On success the pay button stays disabled, so the same reservation cannot create a second
		// order from this screen.
		dismissProgressIndicator(TAG);
		if (errorFlag)
		{
			showErrorDialog(errorMessage);
		}
	}

	/*****************************************************
	 * ******************************* 创建无卡支付订单的网络请求 【END】 *********************************************************************
	 */

	/*****************************************************
	 * ******************************* 取消挂号预约来通知HIS订单已被取消支付的网络请求 【START】 *
	 * *****************************************************
	 */
	private void sentDataRequest5()
	{
		// Tells the server the pay order was cancelled, sending orderid, sipayorderid and
		// payordersecuritycode. The result is not shown: every outcome, failures and exceptions
		// included, ends only by closing the progress indicator.
		SharedPreferences read = getSharedPreferences("lock", MODE_PRIVATE);
		httpPacketsObject5.setUserid("");
		httpPacketsObject5.setServiceid("8008020017");// 服务码
		httpPacketsObject5.setEncryptkeymode("2");
		httpPacketsObject5.setBodyencryptedflag("1");
		httpPacketsObject5.setHeaderencryptedflag("1");
		httpPacketsObject5.setSrcsysauthtype("1");
		httpPacketsObject5.setSrcsystoken("1233333321");
		httpPacketsObject5.setUserauthtype("0");
		String secretkeyid = read.getString("secretkeyid", "");//秘钥
		httpPacketsObject5.setSecretkeyid(secretkeyid);
		httpPacketsObject5.setUsertoken("");
		httpPacketsObject5.setBatchno("x");
		httpPacketsObject5.setSrcmsgid("x");
		httpPacketsObject5.setDesmsgid("x");

		HashMap<String, String> input = new HashMap<String, String>();
		input.put("orderid", orderid);
		input.put("sipayorderid", sipayorderid);
		input.put("payordersecuritycode", payordersecuritycode);

		try
		{
			JSONObject json = HttpRequestService.sendHttpRequest(ReservationList.this, httpPacketsObject5, input);// 取得返回值
			if (json != null)
			{
				// 1. 参数容器Pspenv
				JSONObject packetsJson = json.getJSONObject("pspenv");
				if (packetsJson != null)
				{
					// 2. Header头Psppilot
					JSONObject pilotJson = packetsJson.getJSONObject("psppilot");
					JSONObject bodyJsonObject = packetsJson.getJSONObject("pspbody");
					String statuscode = (pilotJson.get("statuscode") == null) ? "" : pilotJson.get("statuscode").toString();// 状态代码
					String statusmessage = (pilotJson.optString("statusmessage") == null) ? "" : pilotJson.optString("statusmessage");// 状态描述
					// 3. header、body解密算法
					ArrayList<HashMap<String, Object>> returnData = HttpRequestService.decryptBodyData(ReservationList.this, pilotJson, bodyJsonObject);
					if ("900000".equals(statuscode))
					{
						HashMap<String, Object> returnDataMap = returnData.get(0);
					}
				}
			}
		}
		catch (Exception e)
		{
		}
		dismissProgressIndicator(TAG);
	}

	/*****************************************************
	 * ******************************* 取消挂号预约来通知HIS订单已被取消支付的网络请求 【END】 *
	 * *********************************************************************
	 */

	/*****************************************************
	 * ******************************* 无卡支付成功，通知HIS订单已支付的网络请求  【START】 *
	 * *************************************************************************
	 */
	private void sentDataRequest6()
	{
		// Reports a successful payment, sending payResultHashMap as the whole body as prepared in
		// UIMessageHandler. A success or "980080" status returns to the main page; any other
		// status, a null response or an exception opens showDialog so the user can query the order
		// status or leave.
		SharedPreferences read = getSharedPreferences("lock", MODE_PRIVATE);
		httpPacketsObject6.setUserid("");
		httpPacketsObject6.setServiceid("8008020009");// 服务码
		httpPacketsObject6.setEncryptkeymode("2");
		httpPacketsObject6.setBodyencryptedflag("1");
		httpPacketsObject6.setHeaderencryptedflag("1");
		httpPacketsObject6.setSrcsysauthtype("1");
		httpPacketsObject6.setSrcsystoken("1233333321");
		httpPacketsObject6.setUserauthtype("0");
		String secretkeyid = read.getString("secretkeyid", "");//秘钥
		httpPacketsObject6.setSecretkeyid(secretkeyid);
		httpPacketsObject6.setUsertoken("");
		httpPacketsObject6.setBatchno("x");
		httpPacketsObject6.setSrcmsgid("x");
		httpPacketsObject6.setDesmsgid("x");

		try
		{
			JSONObject json = HttpRequestService.sendHttpRequest(ReservationList.this, httpPacketsObject6, payResultHashMap);// 取得返回值
			if (json != null)
			{
				// 1. 参数容器Pspenv
				JSONObject packetsJson = json.getJSONObject("pspenv");
				if (packetsJson != null)
				{
					// 2. Header头Psppilot
					JSONObject pilotJson = packetsJson.getJSONObject("psppilot");
					JSONObject bodyJsonObject = packetsJson.getJSONObject("pspbody");
					String statuscode = (pilotJson.get("statuscode") == null) ? "" : pilotJson.get("statuscode").toString();// 状态代码
					String statusmessage = (pilotJson.optString("statusmessage") == null) ? "" : pilotJson.optString("statusmessage");// 状态描述
					// 3. header、body解密算法
					HttpRequestService.decryptBodyData(ReservationList.this, pilotJson, bodyJsonObject);
					// Stored before the branch so showDialog, and a later refresh, show this
					// response's message.
					refreshMsg = statusmessage;
					if ("900000".equals(statuscode) || "980080".equals(statuscode))// 用户支付成功和已支付过回到首页
					{
						popToMainPage();
					}
					else
					{
						showDialog(refreshMsg);
					}
				}
			}
			else
			{
				showDialog(refreshMsg);
			}
		}
		catch (Exception e)
		{
			showDialog(refreshMsg);
		}
		// The progress indicator closes after any dialog is opened or the page is left.
		dismissProgressIndicator(TAG);
	}

	/*****************************************************
	 * ******************************* 无卡支付成功，通知HIS订单已支付的网络请求  【END】 *
	 * *************************************************************************
	 */

	/*****************************************************
	 * **************************************** 查询订单状态的网络请求  【START】 *
	 * ********************************************************************
	 */
	@SuppressLint("ShowToast")
	private void sentDataRequest7()
	{
		// Queries the reservation's state by orderid after the refresh button. A success or
		// "980080" status shows a toast and returns to the main page; another status or an
		// exception opens showDialog again, so the user can refresh repeatedly. A null response
		// only closes the progress indicator.
		SharedPreferences read = getSharedPreferences("lock", MODE_PRIVATE);
		httpPacketsObject7.setUserid("");
		httpPacketsObject7.setServiceid("8008020019");// 服务码
		httpPacketsObject7.setEncryptkeymode("2");
		httpPacketsObject7.setBodyencryptedflag("1");
		httpPacketsObject7.setHeaderencryptedflag("1");
		httpPacketsObject7.setSrcsysauthtype("1");
		httpPacketsObject7.setSrcsystoken("1233333321");
		httpPacketsObject7.setUserauthtype("0");
		String secretkeyid = read.getString("secretkeyid", "");//秘钥
		httpPacketsObject7.setSecretkeyid(secretkeyid);
		httpPacketsObject7.setUsertoken("");
		httpPacketsObject7.setBatchno("x");
		httpPacketsObject7.setSrcmsgid("x");
		httpPacketsObject7.setDesmsgid("x");
		httpPacketsObject7.setDistrictid("");

		HashMap<String, String> input = new HashMap<String, String>();
		input.put("orderid", orderid);

		try
		{
			JSONObject json = HttpRequestService.sendHttpRequest(ReservationList.this, httpPacketsObject7, input);// 取得返回值
			if (json != null)
			{
				// 1. 参数容器Pspenv
				JSONObject packetsJson = json.getJSONObject("pspenv");
				if (packetsJson != null)
				{
					// 2. Header头Psppilot
					JSONObject pilotJson = packetsJson.getJSONObject("psppilot");
					JSONObject bodyJsonObject = packetsJson.getJSONObject("pspbody");
					String statuscode = (pilotJson.get("statuscode") == null) ? "" : pilotJson.get("statuscode").toString();// 状态代码
					String statusmessage = (pilotJson.optString("statusmessage") == null) ? "" : pilotJson.optString("statusmessage");// 状态描述
					// 3. header、body解密算法
					HttpRequestService.decryptBodyData(ReservationList.this, pilotJson, bodyJsonObject);
					refreshMsg = statusmessage;
					if ("900000".equals(statuscode) || "980080".equals(statuscode))// 用户支付成功和已支付过的都是回到首页
					{
						// The toast shows the server's status message, not a fixed text.
						showToast(refreshMsg);
						popToMainPage();
					}
					else
					{
						showDialog(refreshMsg);
					}
				}
			}
		}
		catch (Exception e)
		{
			showDialog(refreshMsg);
		}
		dismissProgressIndicator(TAG);
	}

	/*****************************************************
	 * ******************************************** 查询订单状态的网络请求  【END】 *************************************************************************
	 */

	/*****************************************************
	 * **************************************** 隐藏软键盘处理   【START】 *
	 * *************************************************************************
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		// On every touch-down, hides the soft keyboard when the focused view is an EditText and
		// the touch falls outside it; the event always goes on to the base dispatch.
		if (ev.getAction() == MotionEvent.ACTION_DOWN)
		{
			View v = getCurrentFocus();
			if (isHideInput(v, ev))
			{
				hideSoftInput(v);
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * True only for a focused EditText touched outside its window rectangle. The bounds are
	 * strict, so for a field at left 10 and width 100, x 10 counts as outside and x 50 as inside.
	 * A null or non-EditText focus gives false.
	 */
	private boolean isHideInput(View v, MotionEvent ev)
	{
		boolean result = false;
		if (v != null && v instanceof EditText)
		{
			int[] leftTop =
			{ 0, 0 };
			// getLocationInWindow fills leftTop with the view's window position, the same frame as
			// the activity-level touch coordinates compared below.
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (ev.getX() > left && ev.getX() < right && ev.getY() > top && ev.getY() < bottom)
			{
				result = false;
			}
			else
			{
				result = true;
			}
		}
		return result;
	}

	private void hideSoftInput(View v)
	{
		// The service may be absent, hence the null check before hiding the keyboard from the
		// view's window.
		InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
		if (imm != null)
		{
			imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/*****************************************************
	 * **************************************** 隐藏软键盘处理   【END】 *
	 * ****************************************************************
	 */

	public void showCheckErrorDialog(String msg)
	{
		// Validation dialog with one button that only closes it. The builder uses the parent
		// activity's context, so this screen must run inside a parent activity.
		AlertDialog.Builder builer = new AlertDialog.Builder(this.getParent());
		builer.setTitle("提示信息");
		builer.setMessage(msg);
		builer.setPositiveButton("确定", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
			}
		});
		builer.create().show();
	}

	public void showErrorDialog(String msg)
	{
		// Same layout as the validation dialog; used for server and network errors in the request
		// methods and for card binding failures.
		AlertDialog.Builder builer = new AlertDialog.Builder(this.getParent());
		builer.setTitle("提示信息");
		builer.setMessage(msg);
		builer.setPositiveButton("确定", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
			}
		});
		builer.create().show();
	}

	public void showDialog(String message)
	{
		// Payment status dialog, also built on the parent activity's context. Cancel closes it and
		// returns to the main page; refresh queues queryOrderStatus after 1000 ms, which can open
		// this dialog again.
		builer = new AlertDialog.Builder(this.getParent());
		builer.setTitle("提示信息");
		builer.setMessage(message);
		builer.setPositiveButton("取消", new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.cancel();
				ReservationList.this.popToMainPage();
			}
		});
		builer.setNegativeButton("刷新", new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// The refresh button re-queries with the same orderid; nothing here limits how
				// often it can be tapped.
				showProgressIndicator(TAG, "数据加载中...");
				startDelayLanuch(1000, "queryOrderStatus");
			}

		});
		builer.create();
		builer.show();
	}

	@SuppressLint("ShowToast")
	@Override
	public void UIMessageHandler(Message message)
	{
		// Acts only on PAYWITHOUTCARDRESULTBACK; the bundle must carry a "name" string and, for
		// that name, "finalPayStatus". Success queues the success notice, fail and not-sure show a
		// toast and return to the main page, and cancel queues the cancel notice, shows a toast
		// and returns to the main page. A status matching none of the four constants is ignored.
		super.UIMessageHandler(message);
		Bundle bundle = message.getData();
		if (bundle.getString("name").equals("PAYWITHOUTCARDRESULTBACK"))
		{
			String showMessage;
			String finalPayStatus = bundle.getString("finalPayStatus");
			if (finalPayStatus.equals(Constant.FINALPAYSTATUS_SUCCESS))
			{
				showMessage = "支付成功！";
				showToast(showMessage);
				// The pay result map gains the reservation's orderid and loses resultcode and
				// resultmsg before sentDataRequest6 sends it as the request body.
				payResultHashMap = (HashMap<String, String>) bundle.get("payResultHashMap");
				payResultHashMap.put("orderid", orderid);
				payResultHashMap.remove("resultcode");
				payResultHashMap.remove("resultmsg");
				showProgressIndicator(TAG, "处理中...");
				startDelayLanuch(1000, "successNotice");
			}
			else if (finalPayStatus.equals(Constant.FINALPAYSTATUS_FAIL))
			{
				showMessage = "支付失败！";
				showToast(showMessage);
				popToMainPage();
			}
			else if (finalPayStatus.equals(Constant.FINALPAYSTATUS_NOTSURE))
			{
				showMessage = "您取消了本次支付！";
				showToast(showMessage);
				popToMainPage();
			}
			else if (finalPayStatus.equals(Constant.FINALPAYSTATUS_CANCEL))
			{
				showMessage = "您取消了本次支付！";
				// The cancel notice is queued before the page change, so it runs on the delay
				// timer after popToMainPage.
				showProgressIndicator(TAG, "处理中...");
				startDelayLanuch(1000, "cancelNotice");
				showToast(showMessage);
				popToMainPage();
			}
		}
	}

}

/*
 * Shows the details of one outpatient payment order and walks the user through confirming it,
 * choosing a payment type and paying. onCreate reads a serialized PaymentOrder from the intent,
 * and initView fills the text views from it. The confirm button runs submitOrder, which builds a
 * ZjOrder on a worker thread and posts message 1 to the handler; the handler then fills the
 * payment-type grid and swaps the visible panels. Picking a grid item sets ischose, which the pay
 * button requires before launching ReservationListPay, and the payment outcome returns as a
 * PAYWITHOUTCARDRESULTBACK message handled by UIMessageHandler.
 */
package com.neusoft.hrssapp.hospitalFee;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.hrssapp.R;
import com.neusoft.hrssapp.hospitalFee.pojo.PaymentOrder;
import com.neusoft.hrssapp.hospitalFee.pojo.ZjOrder;
import com.neusoft.hrssapp.registration.ReservationListPay;
import com.neusoft.hrssapp.util.Constant;

import framework.utilBase.SimpleActivityLaunchManager;
import framework.utilBase.uiBase.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PayHospitalFee extends BaseActivity {
	private PaymentOrder paymentOrder = null;
	private ZjOrder zjOrder = null;
	private TextView hz_name = null;
	private TextView hz_date = null;
	private TextView hospital = null;
	private TextView menzhenid = null;
	private TextView keshi = null;
	private TextView huanzhe = null;
	private TextView allfee = null;
	private Button pay = null;
	private Button querenpay = null;
	private RelativeLayout RelativeLayout5_1 = null;
	private RelativeLayout RelativeLayout4_1 = null;
	private RelativeLayout RelativeLayout6_1 = null;
	private RelativeLayout RelativeLayout3_1 = null;
	private GridView GridView_payType1 = null;
	private ArrayList<HashMap<String, Object>> payTypeDataList = new ArrayList<HashMap<String, Object>>();
	String paymenttypecode = "";
	/**
	 * Set to true only by a click on a payment-type grid item, and never reset in this class; the
	 * pay button checks it.
	 */
	boolean ischose = false;
	/**
	 * True from the start of submitOrder until the handler receives message 1; while it is true,
	 * every click only shows a toast.
	 */
	boolean isreadonly = false;
	private List<Map<String, Object>> payType_list;
	public static String MESSAGE_RESERVATIONLIST = "MESSAGE_RESERVATIONLIST";
	private HashMap<String, String> payResultHashMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_pay_hospital_fee);
		createTitle("门诊详细");
		// The launching screen must supply a bundle under "parameterBundle" holding a PaymentOrder
		// under "PaymentOrder", or this line throws.
		paymentOrder = (PaymentOrder) this.getIntent().getBundleExtra("parameterBundle").getSerializable("PaymentOrder");
		// Must run after paymentOrder is assigned, because initView reads its fields straight
		// away.
		initView();
		//消息机制，代替广播 监听message标志字符串
		this.addMessage("PAYWITHOUTCARDRESULTBACK");
	}

	private void initView() {
		
		hz_name = (TextView) findViewById(R.id.hz_name);
		hz_date = (TextView) findViewById(R.id.hz_date);
		hospital = (TextView) findViewById(R.id.TextView_hospital);
		menzhenid = (TextView) findViewById(R.id.TextView_menzhenid);
		keshi = (TextView) findViewById(R.id.keshi);
		huanzhe = (TextView) findViewById(R.id.huanzhe);
		allfee = (TextView) findViewById(R.id.allfee);
		querenpay = (Button) findViewById(R.id.Btn_holdNum1_1);
		pay = (Button) findViewById(R.id.Btn_pay1_1);
		RelativeLayout5_1 = (RelativeLayout) findViewById(R.id.RelativeLayout5_1);
		RelativeLayout4_1 = (RelativeLayout) findViewById(R.id.RelativeLayout4_1);
		RelativeLayout6_1 = (RelativeLayout) findViewById(R.id.RelativeLayout6_1);
		RelativeLayout3_1 = (RelativeLayout) findViewById(R.id.RelativeLayout3_1);
		GridView_payType1 = (GridView) findViewById(R.id.GridView_payType1);
		
		hz_name.setText(paymentOrder.getPatientName());
		hz_date.setText(paymentOrder.getClinicTime());
		hospital.setText(paymentOrder.getHospName());
		menzhenid.setText(paymentOrder.getOutPatientNo());
		keshi.setText(paymentOrder.getDeptName());
		huanzhe.setText(paymentOrder.getPatientName());
		allfee.setText(paymentOrder.getTotalFee()+"元");
		
		// Starting state shows only panel 5_1; the handler inverts all three once the order is
		// generated.
		RelativeLayout5_1.setVisibility(View.VISIBLE);
		RelativeLayout4_1.setVisibility(View.INVISIBLE);
		RelativeLayout6_1.setVisibility(View.INVISIBLE);
		
		 querenpay.setOnClickListener(onClickListener);
		 pay.setOnClickListener(onClickListener);
		 RelativeLayout3_1.setOnClickListener(onClickListener);
	}

	@Override
	protected void onClickEvent(View v) {
		// Guards every button while an order is being generated, so the confirm button cannot
		// start a second worker thread.
		if (!isreadonly) {
			switch (v.getId()) {
			case R.id.Btn_holdNum1_1:
				submitOrder();
				break;
			case R.id.Btn_pay1_1://缴费
			// Paying is allowed only after a payment type has been tapped in the grid, and the
			// grid is filled only after the order is generated.
			if (ischose) {//有支付方式
				Bundle bundle = new Bundle();
				bundle.putString("orderid", "XXXX");
				bundle.putString("ordervalidcode", "XXXX");
				SimpleActivityLaunchManager.getInstance().lanunch(ReservationListPay.class,bundle);
			} else {//未选择支付方式
				showToast("请选择支付方式");
			}
				break;
			case R.id.RelativeLayout3_1:
				SimpleActivityLaunchManager.getInstance().lanunch(DoctoraAdviceList.class,null);
				break;

			default:
				break;
			}
		} else {
			showToast("查询数据中请勿点击按钮!");
		}
		
	}
	/**
	 * 生成订单
	 */
	public void submitOrder() {
		showProgressIndicator(TAG, "数据加载中...");
		// Set before the thread starts, so a click that arrives during the wait is already
		// rejected.
		isreadonly = true;// 为防止在加载中用户再点击确认排号按钮，页面按钮不可点击
		// 创建线程，生成订单
		Thread queryt = new Thread(new Runnable() {
			@Override
			public void run() {
				// 填充测试订单数据
				zjOrder = new ZjOrder();
				zjOrder.setAkc087("test");
				zjOrder.setAKC190("test");
				zjOrder.setAKC255("test");
				zjOrder.setAKC260("test");
				zjOrder.setAKC261("test");
				zjOrder.setAKC264("test");
				zjOrder.setPayOrderId("test");
				zjOrder.setPayOrdersecurityCode("test");
				zjOrder.setPayPhone("test");
				zjOrder.setSiPayOrderID("test");
				
				try {
					// Waits 2000 ms before reporting; an interrupt only prints the trace and the
					// message is still posted.
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// zjOrder is assigned just above, so message 1 is always sent.
				if (null != zjOrder) {
					// The worker thread does not touch views; it hands off to the handler, which
					// touches them.
					handler.sendEmptyMessage(1);
				}
			}
		});
		// 启动线程
		queryt.start();
	}

	/**
	 * 线程执行完毕后，更新界面 在handler匿名子类中，进行数据的绑定设置工作
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only message 1 is acted on, and it first clears isreadonly so buttons work again.
			if (msg.what == 1) {
				isreadonly = false;
				// 读取支付方式
				payType_list = new ArrayList<Map<String, Object>>();
				String[] from = new String[] { "itemUnSelectedImage" };
				int[] to = new int[] { R.id.paytype_item_image };
				HashMap<String, Object> payTypeHashMap = new HashMap<String, Object>();
				// Each entry carries two drawable ids: getView shows the unselected one, and the
				// click listener swaps in the selected one.
				payTypeHashMap.put("itemUnSelectedImage",R.drawable.paywithoutmicard1);
				payTypeHashMap.put("itemSelectedImage",R.drawable.paywithoutmicard2);
				payType_list.add(payTypeHashMap);
				GridView_payType1.setAdapter(new ImageAdapter(PayHospitalFee.this, payType_list,R.layout.activity_registration_selectpaytype_item, from, to));
				GridView_payType1.setOnItemClickListener(new PayTypeOnItemClickListener());
				// Hides panel 5_1 and shows 4_1 and 6_1, the reverse of the state set in initView.
				RelativeLayout5_1.setVisibility(View.INVISIBLE);
				RelativeLayout4_1.setVisibility(View.VISIBLE);
				RelativeLayout6_1.setVisibility(View.VISIBLE);
				
				dismissProgressIndicator(TAG);
			}

		}
	};

	/**
	 * Supplies one image per map in the list; the count, item and id all come straight from the
	 * list index.
	 */
	public class ImageAdapter extends BaseAdapter {
		private Context mContext;

		List<? extends Map<String, ?>> mData;

		public ImageAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			mContext = context;
			mData = data;
		}

		public int getCount() {
			return mData.size();
		}

		public Object getItem(int position) {
			return mData.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView;
			// A new ImageView is built on every call rather than reusing convertView.
			imageView = new ImageView(mContext);
			// Picks out the map whose index equals position: for the one-entry list and position
			// 0, it shows that map's unselected drawable.
			for (int i = 0; i < mData.size(); i++) {

				if (i == position) {
					HashMap<String, Object> map = (HashMap<String, Object>) mData.get(i);
					int itemUnSelectedImageId = (Integer) map.get("itemUnSelectedImage");

					imageView.setImageResource(itemUnSelectedImageId);
					imageView.setAdjustViewBounds(true);
				}
			}
			return imageView;
		}

	}

	private class PayTypeOnItemClickListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {

			// The grid's items are the HashMaps from payType_list, so this cast matches what the
			// adapter returns.
			HashMap<String, Object> selectedPayType = (HashMap<String, Object>) parent
					.getItemAtPosition(position);
			System.out.println(selectedPayType.size());
			paymenttypecode = (String) (selectedPayType.get("paymenttypecode"));
			int itemSelectedImageId = (Integer) (selectedPayType.get("itemSelectedImage"));
			ImageView imageView = (ImageView) view;
			// Changes only the tapped view's image; other items keep the image getView gave them.
			imageView.setImageResource(itemSelectedImageId);

			ischose = true;
		}
	}

	@SuppressLint("ShowToast") @Override
	public void UIMessageHandler(Message message) {

		super.UIMessageHandler(message);

		Bundle bundle = message.getData();

		// The message bundle must carry a "name" string, or this comparison throws.
		if (bundle.getString("name").equals("PAYWITHOUTCARDRESULTBACK")) {
			
			String showMessage = "";
			
			String finalPayStatus = bundle.getString("finalPayStatus");

		    // 最终支付结果为成功
			if (finalPayStatus.equals(Constant.FINALPAYSTATUS_SUCCESS)) {

				showMessage = "支付成功！";

				// 简短提示信息
				showToast(showMessage);

				// The map from the message is edited in place: orderid is added and the two result
				// fields are dropped.
				payResultHashMap = (HashMap<String, String>)bundle.get("payResultHashMap");
				
				payResultHashMap.put("orderid", "XXXX");
				payResultHashMap.remove("resultcode");
				payResultHashMap.remove("resultmsg");

				showProgressIndicator(TAG, "处理中...");

				// 等待用户反馈,停留信息框
				startDelayLanuch(1000, "successNotice");

			} else if (finalPayStatus.equals(Constant.FINALPAYSTATUS_FAIL)) {

				showMessage = "支付失败！";

				showToast(showMessage);

				popToMainPage();

			} else if (finalPayStatus.equals(Constant.FINALPAYSTATUS_NOTSURE)) {
				
				// The "not sure" status shows the same cancelled text as the cancel status but
				// skips the delayed launch.
				showMessage = "您取消了本次支付！";
				
				showToast(showMessage);
				
				popToMainPage();

			} else if (finalPayStatus.equals(Constant.FINALPAYSTATUS_CANCEL)) {
				
				// Cancel schedules the 1000 ms "cancelNotice" launch, then shows the toast and
				// pops to the main page straight away.
				showMessage = "您取消了本次支付！";

				showProgressIndicator(TAG, "处理中...");

				// 等待用户反馈,停留信息框
				startDelayLanuch(1000, "cancelNotice");
				
				showToast(showMessage);

				popToMainPage();

			}
		}
	}
}

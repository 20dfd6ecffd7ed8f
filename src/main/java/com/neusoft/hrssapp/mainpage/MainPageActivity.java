/*
 * Builds the app's home screen: a grid of twelve service tiles, an image carousel filled from a
 * network news query, and a full-screen guide overlay shown only when no login is stored. onCreate
 * registers the tiles, sets up the image loader and schedules a delayed fetch. The fetch's
 * background task stores rows in listData, then initialize turns them into carousel pages on the
 * UI thread. Tile taps are routed by each tile's stored type: some types check the "lock"
 * preferences and show login or phone-binding dialogs. Other types post bus messages or launch the
 * tile's class. The overlay's visibility is tracked in showAssert so the back key can remove it.
 */
package com.neusoft.hrssapp.mainpage;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.neusoft.hrssapp.R;
import com.neusoft.hrssapp.complaint.ComplaintManagerActivity;
import com.neusoft.hrssapp.home.CommonQueryListActivity;
import com.neusoft.hrssapp.home.EmployeeAndEnterpriseActivity;
import com.neusoft.hrssapp.home.PublicNormalListActivity;
import com.neusoft.hrssapp.home.RecruitmentActivity;
import com.neusoft.hrssapp.setting.LoginActivity;
import com.neusoft.hrssapp.setting.Phone_Activity;
import com.neusoft.hrssapp.setting.SettingNoLoginActivity;
import com.neusoft.hrssapp.util.ADInfo;
import com.neusoft.hrssapp.util.Constant;
import com.neusoft.hrssapp.util.CycleViewPager;
import com.neusoft.hrssapp.util.ViewFactory;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import framework.messageCenter.InternalMessageBus;
import framework.messageCenter.MessageBundle;
import framework.uiComponent.XListView;
import framework.utilBase.SimpleActivityLaunchManager;
import framework.utilBase.simpleAppInfBundle;
import framework.utilBase.uiBase.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Requires API level 11 because it uses the platform Fragment and FragmentManager for both the
 * carousel and the guide overlay.
 */
@SuppressLint({ "NewApi", "ValidFragment" })
@TargetApi(11)
public class MainPageActivity extends BaseActivity {

	// Appending class.toString() gives message names that are distinct per declaring class; both
	// fields are public and non-final.
	public static String MESSAGE_CHANGE_ROOT_ANIMATION_SETTING = "message_change_root_animation_setting"+ MainPageActivity.class.toString();
	public static String MESSAGE_USER_ACCOUNT_CHANGED = "message_user_account_changed"+ MainPageActivity.class.toString();	
	private CycleViewPager cycleViewPager;
	
	private XListView mListView;
	private SimpleAdapter mAdapter;

	private Fragment detailsAssertFragment;
	
	// Replaced as a whole by the background fetch, then read on the UI thread by initialize once
	// onPostExecute runs.
	private ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>(); 
	private HashMap<String, Object> listData1 = new HashMap<String, Object>(); 
	private int listType;
	
	private int oldPageNumber = 0;				//记录当前页码
	private int currentPageNumber = 1;			//当前网络请求的页面
	private int countPerPage = 5;				//每页记录数
	private String listTitle = null;
	private String searchStr = "";
	private String picVersionNew = "";
	
	private Button bt_last_presse=null;
	private GridView gridView	= null;
	
	private List<HashMap<String, Object>> appList = new ArrayList<HashMap<String, Object>>();
	
	// For n carousel items this holds n + 2 image views: the last image first, the n images, then
	// the first image again.
	private List<ImageView> views = new ArrayList<ImageView>();
	private List<ADInfo> infos = new ArrayList<ADInfo>();
	private View rootView;
	// True while the guide overlay fragment is attached; onKeyUp reads it to decide whether back
	// removes the overlay.
	private boolean showAssert = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initAppPanel();
		
		configImageLoader();
		// The image loader is configured before the delayed fetch is scheduled, so it is
		// initialized before any carousel views are made.
		startDelayLanuch(1000, "getData");
		
	}
	// The method name is not examined; every call starts a new fetch task.
	@Override
	protected void delayRunAction(String method) {
	    MyTask mTask = new MyTask();
	    mTask.execute();
	}
	// The tile order here is the grid order, because the adapter indexes appList by position.
	private void initAppPanel(){
		
		gridView = (GridView) findViewById(R.id.gridView1);
		gridView.setSelector(new ColorDrawable(0));
		
		//初始化民生速递
		addApp(R.drawable.rsdt, 362, "", "人社动态", PublicNormalListActivity.class);
		addApp(R.drawable.zkzp, 458, "", "招考招聘", PublicNormalListActivity.class);
		addApp(R.drawable.sjb, 636, "", "手机报", PublicNormalListActivity.class);
		addApp(R.drawable.bszn, 611, "", "办事指南", PublicNormalListActivity.class);
		// Type 98 opens HotspotActivity on tap, not the PublicNormalListActivity registered here.
		addApp(R.drawable.ywzx, 98, "", "业务咨询", PublicNormalListActivity.class);
		// Type 99 is gated on tap: it needs a stored login and a phone-binding flag before
		// ComplaintManagerActivity opens.
		addApp(R.drawable.ldwq, 99, "", "劳动维权", PublicNormalListActivity.class);
		
		//初始化便民服务
		addApp(R.drawable.jycy, 1002, "", "就业创业", EmployeeAndEnterpriseActivity.class);
		addApp(R.drawable.zcwj, 560, "", "政策文件", PublicNormalListActivity.class);
		// Type 1001 posts MainPageActivityGroup.MESSAGE_CHANGE_MINE on tap instead of launching
		// MineActivity1.
		addApp(R.drawable.sbcx, 1001, "", "社保查询", MineActivity1.class);
		addApp(R.drawable.ggcx, 1000, "", "公共查询", CommonQueryListActivity.class);
		addApp(R.drawable.qzyg, 1003, "", "求职用工", RecruitmentActivity.class);
		addApp(R.drawable.sbjf, 1004, "", "社保缴费", SocialSecurityPayMain.class);
		
		// Only the icon is bound in getView; the "itemText" mapping has no effect there, and it is
		// empty for every tile anyway.
		Mygridadpter adapter = new Mygridadpter(this,appList,
				R.layout.lv_mainpage_item
				,new String[] { "itemImage", "itemText" }, 
				new int[] { R.id.iv_app_center_item_image,R.id.tv_app_center_item_title }
				);
					
					gridView.setAdapter(adapter);
					gridView.setOnTouchListener(onTouchListener);
					
					Button btSetting = (Button)findViewById(R.id.button1);
					btSetting.setOnClickListener(onClickListener);
					
					rootView = findViewById(R.id.root);
					
					final Handler mHandler = new Handler();
					// An empty "loginSuccess" value in the "lock" preferences means no login is
					// stored; only then is the overlay added.
					final SharedPreferences read = this.getSharedPreferences("lock",0);
					mHandler.postDelayed(new  Runnable() {   
					    @SuppressLint("NewApi")
						@Override   
					    public void run() {   
					        //未登录时，待根视图完成布局后显示引导层
					    	String secretkid = read.getString("loginSuccess", "");
							if("".equals(secretkid)){
					    	// The overlay sizes itself to rootView, so it is added only after
					    	// layout has given the root a nonzero width.
					    	if(rootView.getWidth()>0){
					    		detailsAssertFragment = new MyJobDetailsAssertFragment();
								
								getFragmentManager().beginTransaction()
								.add(R.id.root, detailsAssertFragment).commit();
					    	}else{
					    		// Re-posts the same runnable every 100 ms until layout completes,
					    		// which may repeat several times on a slow first layout.
					    		mHandler.postDelayed(this, 100);
					    	}
							}
				    }   
					}, 500); 
		
	}
	
	
	// Only button1 is handled: it posts the animation-setting message on the internal bus before
	// opening the settings screen.
	@Override
	protected void onClickEvent(View v) {
		switch(v.getId()){
		case R.id.button1:{
			Bundle bundel = new Bundle();
			bundel.putString("message", String.valueOf("change root view animation setting"));
			
			MessageBundle msgBundle = new MessageBundle();
			msgBundle.name = MainPageActivity.MESSAGE_CHANGE_ROOT_ANIMATION_SETTING;
			msgBundle.bundle = bundel;
			
			InternalMessageBus.getInstance().postMessage(msgBundle);
			SimpleActivityLaunchManager.getInstance().lanunch(SettingNoLoginActivity.class,null);
			break;
		}
		}
		
	}

	
	//添加APP
	private void addApp(int img,int type,String title,String desc,Class<?> classType){
		
		// The caller's third argument becomes itemText and the fourth becomes itemDes. Tiles pass
		// "" as the third argument and their label as the fourth, so the label reaches the next
		// screen as "listTitle".
		HashMap<String, Object> appItem = new HashMap<String, Object>();
		appItem.put("itemImage", img);	
		appItem.put("itemText", title);	
		appItem.put("itemType", type);	
		appItem.put("itemDes", desc);	
		appItem.put("appInfBundle", new simpleAppInfBundle(title,type,classType));
		
		appList.add(appItem);
	}
	
	// Only logs the incoming message's "name" after the base handling; no message changes this
	// screen.
	@Override
	public void UIMessageHandler(Message message){
		super.UIMessageHandler(message);
		String messageName = message.getData().getString("name");
		
		Log.d(TAG,messageName);
	}
	
	//刷新数据
	private void onLoad () {
		// Ends both pull states of mListView and stamps its refresh time in HH:mm:ss form.
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(Constant.getFormatedTimeString("HH:mm:ss"));
	}
	
	// Any exception, such as invalid Base64 input, is caught and yields null; BitmapFactory also
	// returns null for bytes it can't decode.
	public Bitmap stringtoBitmap(String string){
		Bitmap bitmap = null;
		try {
		byte[] bitmapArray;
		bitmapArray = Base64.decode(string, Base64.DEFAULT);
		bitmap =BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
		} catch (Exception e) {
		e.printStackTrace();
		}
		return bitmap;
		}
	
	// Reads the "NewsID", "ThemePic" and "NewsContentURL" keys from each fetched row; a missing
	// value is treated as "".
	@SuppressLint("NewApi")
	private void initialize() {
		cycleViewPager = (CycleViewPager) getFragmentManager().findFragmentById(R.id.fragment_cycle_viewpager_content);
		if(listData!=null && !listData.isEmpty()){
			for (int i = 0; i < listData.size(); i++) {
				String sId;
				String sName;
				String sUrl;
				
				sId = listData.get(i).get("NewsID").toString();
				
				if(listData.get(i).get("ThemePic") == null){
					sName = "";
				}else{
					sName =  listData.get(i).get("ThemePic").toString();
				}
				
				if(listData.get(i).get("NewsContentURL") == null){
					sUrl = "";
				}else{
					sUrl = listData.get(i).get("NewsContentURL").toString();
				}
				
				// The scan returns at the first row whose image or content URL is empty, and the
				// carousel setup after the loop is then skipped.
				if (sName.equals("") || sUrl.equals("")) {
					return;
				}else{
					ADInfo info = new ADInfo();
					info.setId(sId);
					info.setUrl(sName);
					info.setContentUrl(sUrl);
					
					info.setContent("图片-->" + i);
					infos.add(info);
				}
			}
			// 设置循环，在调用setData方法前调用
			views.add(ViewFactory.getImageView(this, infos.get(infos.size()-1).getUrl()));
			// Padding both ends lets the pager wrap around seamlessly. With items A, B and C,
			// views becomes C, A, B, C, A.
			for (int i = 0; i < infos.size(); i++) {
				views.add(ViewFactory.getImageView(this, infos.get(i).getUrl()));
			}
			views.add(ViewFactory.getImageView(this, infos.get(0).getUrl()));
			// 滚动视图
			cycleViewPager.setCycle(true);
			
			// 在加载数据前设置是否循环
			cycleViewPager.setData(views, infos, mAdCycleViewListener);
			// Wheel mode with setTime(5000) advances the carousel automatically every 5000 ms.
			cycleViewPager.setWheel(true);
	
			// 设置轮播时间
			cycleViewPager.setTime(5000);
			cycleViewPager.setIndicatorCenter();
		}	
		
	}
	// A tap opens GonggaoActivity with the tapped item's content URL under "contentUrl", but only
	// while the pager is in cycle mode.
	private CycleViewPager.ImageCycleViewListener mAdCycleViewListener = new CycleViewPager.ImageCycleViewListener() {
		
		@Override
		public void onImageClick(ADInfo info, int position, View imageView) {
			if (cycleViewPager.isCycle()) {
				Bundle bundle = new Bundle();
				//定位到相应轮播图片
				bundle.putSerializable("contentUrl", info.getContentUrl());

				SimpleActivityLaunchManager.getInstance().lanunch(GonggaoActivity.class,bundle);
			}

		}
	};
	
	// The options give stub, empty-URI and failure placeholder drawables and cache images in both
	// memory and disk.
	private void configImageLoader() {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.icon_stub) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.icon_empty) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.icon_error) // 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
				.build(); // 创建配置过得DisplayImageOption对象

		// Loader threads run at NORM_PRIORITY - 2, which is 3. Each URI keeps only one size in
		// memory, disk cache files get MD5-hashed names, and LIFO loads the most recently
		// requested images first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext()).defaultDisplayImageOptions(options)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();
		// ImageLoader is a process-wide singleton, so this configures it for the whole app.
		ImageLoader.getInstance().init(config);
	}
	// The network call runs off the UI thread in doInBackground, and initialize runs on the UI
	// thread in onPostExecute. This keeps carousel building on the thread that owns the views.
	private class MyTask extends AsyncTask<String,Integer,String>
	{
		@Override
		protected void onPreExecute() {
			Log.i(TAG, "onPreExecute() called");
		}

		@Override
		protected String doInBackground(String... params) {
			Log.i(TAG, "doInBackground(Params... params) called");
			
			String whereParam;
			String tempString;

			// The query asks for page 1 with 5 rows of class 647 on site 1, with an empty keyword
			// and DateType 3.
			whereParam = "CommandID=100003&Token=YOUR_APP_TOKEN";
			tempString = "&ClassID="+ 647;
			whereParam = whereParam + tempString;
			tempString = "&SiteID=1";
			whereParam = whereParam + tempString;
			tempString = "&KeyWord=";
			whereParam = whereParam + tempString;
			tempString = "&PageNumber=1&PageSize=5";
			whereParam = whereParam + tempString;
			tempString = "&DateType=3";
			whereParam = whereParam + tempString;
			
			// The result is assigned from the background thread; it is read only after
			// onPostExecute, which runs after this method returns.
			listData = HttpServiceInformation.sendHttpRequest(MainPageActivity.this, "hrss", whereParam);
			
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... progresses) {
			Log.i(TAG, "onProgressUpdate(Progress... progresses) called");
		}

		@Override
		protected void onPostExecute(String result) {
			Log.i(TAG, "onPostExecute(Result result) called");
			initialize();
		}

		@Override
		protected void onCancelled() {    
			Log.i(TAG, "onCancelled() called");
		}
	}

	
	// Inner (non-static) class so getView can reach appList and the activity's dialog methods.
	public class Mygridadpter extends SimpleAdapter{

		public Mygridadpter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from,
				int[] to) {
			super(context, data, resource, from, to);
		}
       /**
        * The icon and the click listener are set on every call, so a recycled cell shows and opens
        * the current position.
        */
       public View getView(final int position, View v, ViewGroup parent) {
       	ViewHolder holder;
       	 if (v == null) {
             holder = new ViewHolder();
             v = LayoutInflater.from(MainPageActivity.this).inflate(R.layout.lv_mainpage_item, null);
             
             holder.icon_veiw = (ImageView) v.findViewById(R.id.iv_app_center_item_image);
             
             v.setTag(holder);
             
         } else {
             holder = (ViewHolder) v.getTag();
         }
             // Icons come from appList directly, not from the data passed to the constructor; the
             // two are the same list here.
             HashMap<String, Object> map = appList.get(position);
			if (map != null) {
	    	   int iconRes = (Integer) map.get("itemImage");
	    	   holder.icon_veiw.setImageResource(iconRes);
	       }
                     
		// The listener captures this call's position, so on tap it reads the tile currently shown
		// in this cell. A tap on the icon is handled here rather than by the grid's item click.
		holder.icon_veiw.setOnClickListener(new View.OnClickListener() {
						
			@SuppressLint("NewApi")
			@Override
				  public void onClick(View view) {
				    	  //grid的item监听
					HashMap<String, Object> map = appList.get(position);
				if(map != null){
					String txt = (String) map.get("itemText");
					String desc = (String) map.get("itemDes");
					simpleAppInfBundle appInf = (simpleAppInfBundle)map.get("appInfBundle");
					
					if(appInf != null){
						if(appInf.classType != null){
							        		// Example trace: the tile added with type 560 falls
							        		// through to the last branch. It opens
							        		// PublicNormalListActivity with listType 560 and
							        		// listTitle set to its label.
							        		int listType = (Integer)map.get("itemType");
							        		if(listType==99){
							        			SharedPreferences read = MainPageActivity.this.
							        					getSharedPreferences("lock",0);
							        			String secretkid = read.getString("loginSuccess", "");
						    					// Only the exact value "1" counts as logged in.
						    					// Without it the login dialog shows; with it,
						    					// "bindState9" must equal "99", or the binding
						    					// dialog shows.
						    					if("1".equals(secretkid)){
						    						String nickName = read.getString("bindState9", "");
						        				if("99".equals(nickName)){
						        					SimpleActivityLaunchManager.getInstance().lanunch(ComplaintManagerActivity.class,null);
						        					} else{
						        						MainPageActivity.this.showdialogBind();
						        					}
						    					}else{
						        				MainPageActivity.this.showdialog();
						        				}
							        		}else if(listType==98){
							        			SimpleActivityLaunchManager.getInstance().lanunch(HotspotActivity.class,null);//舆情热点
							        		}else if(listType == 1001){

												MessageBundle msgBundle = new MessageBundle();
												msgBundle.name = MainPageActivityGroup.MESSAGE_CHANGE_MINE;
	
												InternalMessageBus.getInstance().postMessage(msgBundle);
											}else{
												// The default branch passes the type and label so
												// one list activity can serve several tiles.
												Bundle bundle = new Bundle();
							        		bundle.putInt("listType", listType);
							        			bundle.putString("listTitle", desc);
							        			SimpleActivityLaunchManager.getInstance().lanunch(appInf.classType,bundle);
							        		}
											
										}else{
											
												// Reached only when a tile was registered with a
												// null class; every tile in initAppPanel has a
												// class.
												MainPageActivity.this.showMessageBox(true, "即将上线,敬请期待...");
										}
									}
								} 
			   }
			});
		return v;
     }
	}
	
	// The dialog is built on getParent(), the activity hosting this one, so it needs a parent
	// activity to be present.
	public void showdialog(){
    	AlertDialog.Builder builer = new AlertDialog.Builder(getParent());
    	builer.setTitle("该业务需先登录，是否前往？");
      // The positive slot carries the dismiss label and does nothing; the negative slot opens
      // LoginActivity.
      builer.setPositiveButton("取消",
    		new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					
				}
		});
      builer.setNegativeButton("确定",
    		new DialogInterface.OnClickListener() {

    			@Override
    			public void onClick(DialogInterface arg0, int arg1) {
				SimpleActivityLaunchManager.getInstance().lanunch(LoginActivity.class,null);
	            }
    	  	});
         builer.create().show();
    }
	
	//绑定
	public void showdialogBind(){
    	// Same layout as showdialog, but the confirming (negative) slot opens Phone_Activity for
    	// phone binding.
    	AlertDialog.Builder builer = new AlertDialog.Builder(getParent());
    	builer.setTitle("该业务需先绑定手机号，是否前往？");
      builer.setPositiveButton("取消",new DialogInterface.OnClickListener() {
  					@Override
  					public void onClick(DialogInterface arg0, int arg1) {
  					}
  			});
        builer.setNegativeButton("确定",new DialogInterface.OnClickListener() {
    				@Override
    				public void onClick(DialogInterface arg0, int arg1) {
    					SimpleActivityLaunchManager.getInstance().lanunch(Phone_Activity.class,null);
    				}
    		});
         builer.create().show();
    }
	
	// Caches the icon view per cell so recycled cells skip findViewById.
	class ViewHolder {
       ImageView icon_veiw;
   }
	
	// Routes grid item clicks by tile type with the same rules as the icon listener in getView. It
	// acts only when the event comes from gridView1.
	class onItemClickListener implements AdapterView.OnItemClickListener {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if(findViewById(R.id.gridView1) == parent){
				HashMap<String, Object> map = appList.get(position);
				if(map != null){
					String txt = (String) map.get("itemText");
					String desc = (String) map.get("itemDes");
					simpleAppInfBundle appInf = (simpleAppInfBundle)map.get("appInfBundle");
					
					if(appInf != null){
						if(appInf.classType != null){
							int listType = (Integer)map.get("itemType");
							if(listType==99){
								SharedPreferences read = MainPageActivity.this.getSharedPreferences("lock",0);
								String secretkid = read.getString("loginSuccess", "");
								if("1".equals(secretkid)){
									if("99".equals(read.getString("bindState9", ""))){
										SimpleActivityLaunchManager.getInstance().lanunch(ComplaintManagerActivity.class,null);
									}else{
										MainPageActivity.this.showdialogBind();
									}
								}else{
									MainPageActivity.this.showdialog();
								}
							}else if(listType==98){
								SimpleActivityLaunchManager.getInstance().lanunch(HotspotActivity.class,null);
							}else if(listType == 1001){
								MessageBundle msgBundle = new MessageBundle();
								msgBundle.name = MainPageActivityGroup.MESSAGE_CHANGE_MINE;
								InternalMessageBus.getInstance().postMessage(msgBundle);
							}else{
								Bundle bundle = new Bundle();
								bundle.putInt("listType", listType);
								bundle.putString("listTitle", desc);
								SimpleActivityLaunchManager.getInstance().lanunch(appInf.classType,bundle);
							}
						}else{
							MainPageActivity.this.showMessageBox(true, "即将上线,敬请期待...");
						}
					}
				}
			}
		}
	}
	
	// Returning false leaves every key-down unconsumed, and the base class is not called; back is
	// handled in onKeyUp.
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event){
		return false;
	}
	
	// Expects detailsAssertFragment to be the overlay added in initAppPanel; clearing showAssert
	// gives back its default behavior.
	private void hideTheAssert(){
		
			getFragmentManager().beginTransaction()
			.remove(detailsAssertFragment).commit();
		
		
		showAssert = false;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	// static, as the platform's FragmentManager requires of every fragment it adds; it reaches its
	// MainPageActivity through getActivity().
	@SuppressLint("NewApi")
	public static class MyJobDetailsAssertFragment extends Fragment {

		
		@TargetApi(11)
		@Override
		public View onCreateView(LayoutInflater inflater,
				ViewGroup container, Bundle savedInstanceState) {
			// The description text uses the font bundled at assets/font/fzjljt.TTF.
			View view = inflater.inflate(R.layout.my_jobs_details_assert, null);
			TextView description = (TextView)view.findViewById(R.id.description);
			final MainPageActivity page = (MainPageActivity) getActivity();
			Typeface type = Typeface.createFromAsset(page.getAssets(),
					"font/fzjljt.TTF");
			description.setTypeface(type);
			 // Matches the overlay to the root's measured size; this is why the fragment is added
			 // only after rootView has a width.
			 ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(page.rootView.getWidth(),page.rootView.getHeight());
			 view.setLayoutParams(lp);
			 
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					page.hideTheAssert();
					
				}
			});
			// Set when the view is created, so back-key handling is active from the moment the
			// overlay appears.
			page.showAssert = true;
			return view;
			
		}
		
	}
	
	// Back while the overlay is shown removes it and consumes the event; every other key-up goes
	// to the base class.
	@Override
	public boolean onKeyUp(int keyCode,KeyEvent event){
		if(showAssert && keyCode ==  KeyEvent.KEYCODE_BACK){
			hideTheAssert();
			return true;
		}else{
			return super.onKeyUp(keyCode, event);
		}
	}
	
	private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returning false after forwarding the event to detector leaves the touch unconsumed,
			// so the grid still scrolls and its cells still get clicks.
			detector.onTouchEvent(event);
			return false;
		}
	};
	
	/**
	 * 分发所有事件
	 * @param ev
	 * @return
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		
		return super.dispatchTouchEvent(ev);
	}
	
	
}

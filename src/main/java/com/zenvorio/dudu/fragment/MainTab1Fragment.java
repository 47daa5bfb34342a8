/*
 * Implements the phone tab: a dial pad, the device call log and a live contact search, plus
 * server-placed calls and an app version check. Two AsyncQueryHandlers fill mData (call log,
 * newest first) and tData (phone contacts) from the system providers. Each keypad press or
 * backspace rebuilds the number in phone_text and calls search(), which shows either the full call
 * log or the contacts matching the input. A list tap or the call button stores the target in phone
 * and name and goes through phoneCallTask(): a confirm dialog, then a POST whose reply reaches
 * callBack with what = 1. The version request made in findView() returns to the same callback with
 * what = 2.
 */
package com.zenvorio.dudu.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.zenvorio.dudu.R;
import com.zenvorio.dudu.activity.more.RechargeActivity;
import com.zenvorio.dudu.activity.other.FriendsProfileActivity;
import com.zenvorio.dudu.entity.CallLogBean;
import com.zenvorio.dudu.entity.Version;
import com.zenvorio.dudu.nohttp.FastJsonRequest;
import com.zenvorio.dudu.nohttp.HttpCallBack;
import com.zenvorio.dudu.nohttp.NoHttpUtil;
import com.zenvorio.dudu.util.JsonUtil;
import com.zenvorio.dudu.util.StringUtil;
import com.zenvorio.dudu.util.UserUtil;
import com.zenvorio.dudu.util.adapter.CommonAdapter;
import com.zenvorio.dudu.util.adapter.ViewHolder;
import com.zenvorio.dudu.view.CustomDialog;
import com.zenvorio.dudu.view.RoundImageView;
import com.yolanda.nohttp.RequestMethod;
import com.yolanda.nohttp.Response;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keypad, list taps and network callbacks all read and write the shared fields phone, name, unfold
 * and isDial, so a change to one handler's use of them affects the others.
 */
@SuppressLint("SimpleDateFormat")
public class MainTab1Fragment extends BaseFragment{
	/**
	 * Call-log list; visible when the dialed string is empty.
	 */
	private ListView mListView;
	/**
	 * Contact list; visible with filtered matches while digits are entered.
	 */
	private ListView tListView;
	private ContentResolver contentResolver;
	/**
	 * Loads the call log into mData through MyAsyncQueryHandler.
	 */
	private AsyncQueryHandler asyncQuery;
	/**
	 * Loads phone contacts into tData through TAsyncQueryHandler.
	 */
	private AsyncQueryHandler asyncQueryHandler;

	private CommonAdapter<CallLogBean> mAdapter;
	private CommonAdapter<CallLogBean> tAdapter;
	private TextView fragment_title;
	private TextView phone_text;
	private View view;
	private UserUtil uu;
	/**
	 * User record read once in onCreate; supplies fromTel and userId.
	 */
	private JSONObject jo;
	private ImageView btn_tab_bottom_weixin;
	private LinearLayout mTabBtnWeixin;
	private LinearLayout dial_bottom_bar;
	private RelativeLayout bottom_bar;
	private RelativeLayout dial_tab_bottom_weixin;
	private TableLayout table_btn;
	private ImageView btn_call;
	private RelativeLayout btn_back;
	private ImageButton dial_btn_tab_bottom_weixin;
	/**
	 * Subset of tData that matched the last non-empty search input; rebuilt on every search.
	 */
	private List<CallLogBean> searchTData;
	/**
	 * All phone contacts; stays null until the contacts query returns at least one row, and
	 * search() does nothing for non-empty input until then.
	 */
	private List<CallLogBean> tData;
	private List<CallLogBean> searchData;
	private List<CallLogBean> mData = new ArrayList<CallLogBean>();//通话记录为空时也可搜索联系人
	/**
	 * True when the keypad has been hidden through the main tab button; the scroll listeners also
	 * set it to true.
	 */
	private boolean unfold = false;
	/**
	 * True when the keypad is shown through the dial-bar button; it starts true and the scroll
	 * listeners set it to false.
	 */
	private boolean isDial = true;
	/**
	 * Number to dial. Typing and backspace build it from phone_text, a list tap replaces it, and
	 * phoneCallTask normalizes it.
	 */
	private String phone;
	/**
	 * Contact name for the pending call; keypad input resets it to null, so the hang-up dialog
	 * then falls back to the number.
	 */
	private String name;
	private CustomDialog mDialog;
	/**
	 * Caller number inserted into the call URL; it stays null if the user record has no "tel" key.
	 */
	private String fromTel;
	private int userId;
	private Dialog dialog;
    private ImageView dialog_hang_up;
    private RoundImageView user_touxiang;
    private TextView user_name;
	private static Boolean isExit = false;//退出标识
	/**
	 * Timer for the latest hang-up dialog; each successful call creates a new one.
	 */
	private Timer tExit;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// If either key is missing, the exception is only printed and fromTel or userId keep their
		// defaults (null, 0).
		super.onCreate(savedInstanceState);
		uu = new UserUtil();
		jo = uu.getUser(getActivity());
		try {
			fromTel = jo.getString("tel");
			userId = jo.getInt("id");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// view must be assigned before findView(), which looks up every child through it.
		view = inflater.inflate(R.layout.main_tab_01, container, false);
        findView();
		return view;
    }

    /**
     * Binds fragment views and host-activity views (bottom bars, call and back buttons), so the
     * activity layout must already hold those ids. It then starts both provider queries and sends
     * the version request.
     */
    public void findView(){
		fragment_title = (TextView) view.findViewById(R.id.fragment_title);
		phone_text = (TextView) view.findViewById(R.id.phone_text);
		// Seeds phone with whatever text the layout gives phone_text.
		phone = phone_text.getText().toString();
		btn_tab_bottom_weixin = (ImageView) getActivity().findViewById(R.id.btn_tab_bottom_weixin);
		mTabBtnWeixin = (LinearLayout) getActivity().findViewById(R.id.id_tab_bottom_weixin);
		dial_bottom_bar = (LinearLayout) getActivity().findViewById(R.id.dial_bottom_bar);
		bottom_bar = (RelativeLayout) getActivity().findViewById(R.id.bottom_bar);
		dial_tab_bottom_weixin = (RelativeLayout) getActivity().findViewById(R.id.dial_tab_bottom_weixin);
		table_btn = (TableLayout) view.findViewById(R.id.table_btn);
		dial_btn_tab_bottom_weixin = (ImageButton) getActivity().findViewById(R.id.dial_btn_tab_bottom_weixin);

		btn_call = (ImageView) getActivity().findViewById(R.id.btn_call);
		btn_back = (RelativeLayout) getActivity().findViewById(R.id.btn_back);
		
		// numClick arguments are the digit itself, or -1 for "*" and -2 for "#".
		view.findViewById(R.id.btn_tel_1).setOnClickListener(new numClick(1));
		view.findViewById(R.id.btn_tel_2).setOnClickListener(new numClick(2));
		view.findViewById(R.id.btn_tel_3).setOnClickListener(new numClick(3));
		view.findViewById(R.id.btn_tel_4).setOnClickListener(new numClick(4));
		view.findViewById(R.id.btn_tel_5).setOnClickListener(new numClick(5));
		view.findViewById(R.id.btn_tel_6).setOnClickListener(new numClick(6));
		view.findViewById(R.id.btn_tel_7).setOnClickListener(new numClick(7));
		view.findViewById(R.id.btn_tel_8).setOnClickListener(new numClick(8));
		view.findViewById(R.id.btn_tel_9).setOnClickListener(new numClick(9));
		view.findViewById(R.id.btn_tel_0).setOnClickListener(new numClick(0));
		view.findViewById(R.id.btn_tel_xing).setOnClickListener(new numClick(-1));
		view.findViewById(R.id.btn_tel_jing).setOnClickListener(new numClick(-2));
		
		btn_tab_bottom_weixin.setOnClickListener(bListener);
		dial_tab_bottom_weixin.setOnClickListener(bListener);
		btn_call.setOnClickListener(bListener);
		btn_back.setOnClickListener(bListener);
		
		mListView = (ListView)view.findViewById(R.id.msg_list);
		tListView = (ListView)view.findViewById(R.id.contact_list);
		
		// Both handlers must exist before init() and initContacts(), which start queries on them.
		asyncQuery = new MyAsyncQueryHandler(getActivity().getContentResolver());
		asyncQueryHandler = new TAsyncQueryHandler(getActivity().getContentResolver());

		init();
		initContacts();
		
		mListView.setOnItemClickListener(mListener);
		tListView.setOnItemClickListener(tListener);
		mListView.setOnScrollListener(sListener);
		tListView.setOnScrollListener(tTListener);
		
		fragment_title.setText(getResources().getString(R.string.tab_phone_record));
		
		// Version check; the 2 passed to add() is the what value that callBack's second branch
		// handles.
		String url = getResources().getString(R.string.url) + "Index/version";
        FastJsonRequest requset = new FastJsonRequest(url, RequestMethod.GET);
		NoHttpUtil.getNewInstance().add(getActivity(), requset, callBack, 2, true,true,true);
    }
	/**
	 * Handles the two keypad toggle buttons, the call button and backspace.
	 */
	private OnClickListener bListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()){
				case R.id.btn_tab_bottom_weixin:
					// The icon and visibility change together with the flag, so a later scroll
					// only has to force the collapsed state.
					if(unfold == true){//表格收起
						unfold = false;
						((ImageButton)mTabBtnWeixin.findViewById(R.id.btn_tab_bottom_weixin)).setImageResource(R.drawable.main_communicate_back);
						table_btn.setVisibility(View.VISIBLE);
					}else{
						((ImageButton)mTabBtnWeixin.findViewById(R.id.btn_tab_bottom_weixin)).setImageResource(R.drawable.main_communicate_pressed);
						unfold = true;
						table_btn.setVisibility(View.GONE);
					}
					break;
				case R.id.dial_tab_bottom_weixin:
					if(isDial == true){//表格收起
						isDial = false;
						dial_btn_tab_bottom_weixin.setImageResource(R.drawable.main_communicate_back);
						table_btn.setVisibility(View.GONE);
					}else{
						table_btn.setVisibility(View.VISIBLE);
						dial_btn_tab_bottom_weixin.setImageResource(R.drawable.main_communicate_pressed);
						isDial = true;
					}
					break;
				case R.id.btn_call:
					phoneCallTask();
					break;
				case R.id.btn_back:
					// The number is re-read from the display because a list tap may have
					// overwritten phone. The last character is then dropped, e.g. "1380" becomes
					// "138".
					phone = phone_text.getText().toString();//显示的号码（选中的联系人可能已改了phone）
					phone = phone.substring(0, phone.length() - 1);	
					phone_text.setText(phone);
					// When the last digit is removed, the title and the normal bottom bar replace
					// the number display and dial bar.
					if(phone.equals("")){
						fragment_title.setVisibility(View.VISIBLE);
						phone_text.setVisibility(View.GONE);
						dial_bottom_bar.setVisibility(View.GONE);
						bottom_bar.setVisibility(View.VISIBLE);
					}
					search(phone);
					break;
			}
		}
	};
	
	/**
	 * Dials a call-log row; its name is the cached name or the number / unknown-number label set
	 * in MyAsyncQueryHandler.
	 */
	private OnItemClickListener mListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
			CallLogBean cb = (CallLogBean) mAdapter.getItem(position);
			phone = cb.getNumber();
			name = cb.getName();
			phoneCallTask();
		}
	};
	
	/**
	 * Dials a contact row with its stripped number and display name.
	 */
	private OnItemClickListener tListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
			CallLogBean cb = (CallLogBean) tAdapter.getItem(position);
			phone = cb.getNumber();
			name = cb.getName();
			phoneCallTask();
		}
	};
	
	
	/**
	 * Any scroll-state change collapses the keypad and sets both flags to the collapsed state, so
	 * the next press of either toggle shows it again.
	 */
	private OnScrollListener sListener = new OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			((ImageButton)mTabBtnWeixin.findViewById(R.id.btn_tab_bottom_weixin)).setImageResource(R.drawable.main_communicate_pressed);
			dial_btn_tab_bottom_weixin.setImageResource(R.drawable.main_communicate_back);
			unfold = true;
			isDial = false;
			table_btn.setVisibility(View.GONE);
		}
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		}
	};
	
	/**
	 * Same collapse behaviour for the contact list.
	 */
	private OnScrollListener tTListener = new OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			((ImageButton)mTabBtnWeixin.findViewById(R.id.btn_tab_bottom_weixin)).setImageResource(R.drawable.main_communicate_pressed);
			dial_btn_tab_bottom_weixin.setImageResource(R.drawable.main_communicate_back);
			unfold = true;
			isDial = false;
			table_btn.setVisibility(View.GONE);
		}
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		}
	};
	/**
	 * Shared response handler. what = 1 is the call request from phoneCallTask and what = 2 is the
	 * version check from findView.
	 */
	private HttpCallBack<String> callBack = new HttpCallBack<String>() {
		@SuppressLint("InflateParams")
		@Override
		public void onSucceed(int what, Response<String> response) {
			try {
				if(what == 1){
					JSONObject jo = new JSONObject(response.get());
					String r = jo.optString("msg");
					Log.d("拨打电话MainTab1Fragment",r);
					// The server reports the outcome through "msg"; any value other than the five
					// handled here produces no feedback.
					if(r.equals("error")){
						toast("拨号失败!");
					}else if(r.equals("ok")){
						// Records the call as an outgoing entry with duration "1" before init()
						// re-queries, so the new row appears at the top of the refreshed list.
						insertCallLog(phone, "1", name, 0);
						init();
						
						// Replaces the handler after init() has already queued its query on the
						// previous one; later init() calls use the new handler.
						asyncQuery = new MyAsyncQueryHandler(getActivity().getContentResolver());
						
				        // Full-screen hang-up screen, sized to the display by setParams and not
				        // closable by touching outside.
				        dialog = new Dialog(getActivity(), R.style.dialog_fullscreen);
				        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				        View layout = inflater.inflate(R.layout.dialog_hang_up, null);
				        user_touxiang = (RoundImageView)layout.findViewById(R.id.user_touxiang);
				        user_touxiang.setRectAdius(110);
				        dialog_hang_up = (ImageView)layout.findViewById(R.id.dialog_hang_up);
				        user_name = (TextView) layout.findViewById(R.id.user_name);
				        // Shows the contact name, falling back to the dialed number.
				        if (!(name == null || name == "")) {
				        	user_name.setText(name);
				        }else{
				        	user_name.setText(phone);
				        }
				        dialog_hang_up.setOnClickListener(imageListener);
				        dialog.setContentView(layout);
				        ViewGroup.LayoutParams lay = dialog.getWindow().getAttributes();
				        setParams(lay);
				        dialog.setCanceledOnTouchOutside(false);
				        dialog.show();
				        // The Timer task runs on a background thread after 10000 ms, that is 10
				        // seconds. It captures the final local timer because tExit may already
				        // point to a newer timer when the task runs.
				        tExit = new Timer();
				        final Timer timer = tExit;
						tExit.schedule(new TimerTask() {
							@Override
							public void run() {
								if(dialog != null){
									dialog.dismiss();
								}
								timer.cancel();//任务完成，结束计时线程
							}
						}, 10000);
					}else if(r.equals("friendError")){
						toast("你不是对方的好友，无法拨号，请先加为好友!");
					}else if(r.equals("moneyError")){//请进入充值页面充值后再拨打
						CustomDialog.Builder customBuilder = new CustomDialog.Builder(getActivity());
	                     customBuilder.setMessage("余额不足，是否进入充值页面进行充值")
	                             .setNegativeButton("取消", new DialogInterface.OnClickListener() {
	                                 public void onClick(DialogInterface dialog, int which) {
	                                   }
	                              }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
	                                 public void onClick(DialogInterface dialog, int which) {
	                            		 Intent intent = new Intent(getActivity(), RechargeActivity.class);
	                            		 startActivity(intent);
	                              }
	                         }).create();
	               mDialog = customBuilder.create();
	               mDialog.show();
					}else if(r.equals("userError")){
						toast("找不到拨打用户!");
					}
				}else if(what == 2){
					// An error reply parses without a version, which is caught here before the
					// comparison.
					Version cl = (Version) JsonUtil.json2Bean(response.get(), Version.class);
					
					if(cl.getVersion() == null){//出错时没有版本号
						toast("系统繁忙，请稍后重试");
						return;
					}
					String version = cl.getVersion();
					String versionNow = getVersion();
					// Prompts on any inequality, not only when the server value is newer.
					// getVersion() returns "" when the package lookup fails, and that skips the
					// prompt.
					if(!versionNow.equals("") && !versionNow.equals(version)){
						CustomDialog.Builder customBuilder = new CustomDialog.Builder(getActivity());
						customBuilder.setMessage("发现新版本，是否下载？").setNegativeButton("取消", new DialogInterface.OnClickListener() {
						          public void onClick(DialogInterface dialog, int which) {

						          }
						       }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
						          public void onClick(DialogInterface dialog, int which) {
						  			// The download link is opened by whatever app handles
						  			// ACTION_VIEW for it, usually a browser.
						  			Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse("https://app-update.example/update/app.apk"));
						 			startActivity(intent);
						          	}
						       }).create();
						       mDialog = customBuilder.create();
						       mDialog.show();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	};
    /**
     * Hang-up only closes the dialog locally; the 10-second timer still fires later, and dismiss
     * is guarded only by the null check.
     */
    private OnClickListener imageListener = new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			switch (arg0.getId()) {
				case R.id.dialog_hang_up:
					if(dialog != null){
						dialog.dismiss();
					}
					break;
				default:
					break;
			}
		}
	};
	

	/**
	 * Normalizes phone through StringUtil.mobileNumber, then accepts it if it passes either the
	 * mobile or the landline check. The request is sent only after the user confirms.
	 */
	private void phoneCallTask(){
		phone = StringUtil.mobileNumber(phone);
		if(!StringUtil.isMobileNumber(phone) && !StringUtil.isTel(phone)){
			toast("请输入正确的手机号码或固话");
		}else{
			CustomDialog.Builder customBuilder = new CustomDialog.Builder(getActivity());
			customBuilder.setMessage("使用嘟嘟，拨打电话").setNegativeButton("取消",
		          new DialogInterface.OnClickListener() {
		          public void onClick(DialogInterface dialog, int which) {

		          }
		       }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
		          public void onClick(DialogInterface dialog, int which) {
		  			// The URL is built when the user confirms, so it uses the value of phone at
		  			// that moment, with caller and callee as path segments.
		  			String adress_Http =  getResources().getString(R.string.url) + "Tel/online";
					adress_Http += "/fromTel/"+fromTel;
					adress_Http += "/toTel/"+phone;
		  			Log.d("拨打电话的url", adress_Http);
		  			FastJsonRequest request = new FastJsonRequest(adress_Http, RequestMethod.POST);
		  			request.add("isApp","1");
		  			// The 1 passed to add() routes the reply into the what == 1 branch of
		  			// callBack.
		  			NoHttpUtil.getNewInstance().add(getContext(), request, callBack, 1, true,true,true);
		          	}
		       }).create();
		       mDialog = customBuilder.create();
		       mDialog.show();
		}
	}
    /**
     * Sets the dialog window's layout params to the full display width and height in pixels.
     */
    private void setParams(ViewGroup.LayoutParams lay) { 
   DisplayMetrics dm = new DisplayMetrics();
   getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
   Rect rect = new Rect();
   View view = getActivity().getWindow().getDecorView();
   view.getWindowVisibleDisplayFrame(rect);
   lay.height = dm.heightPixels;
   lay.width = dm.widthPixels;
  }
	/**
	 * Queries the system call log sorted by date descending (token 0, no cookie); rows arrive in
	 * MyAsyncQueryHandler.onQueryComplete.
	 */
	private void init() {
		Uri uri = Calls.CONTENT_URI;
		String[] projection = { 
				Calls.DATE,//日期 
				Calls.NUMBER,//号码
				Calls.TYPE,
				Calls.CACHED_NAME,
				Calls.DURATION,
				Calls._ID
		};
		asyncQuery.startQuery(0, null, uri, projection, null, null,Calls.DATE+" DESC"); // 按照时间逆序排列，最近打的最先显示
	}
	
	/**
	 * Keypad key that appends one character to the displayed number and re-runs the search.
	 */
	class numClick implements OnClickListener{
		int num;
		public numClick(int num){
			this.num=num;
		}
		@Override
		public void onClick(View v) {
			// Clears name because a typed number is not tied to a contact.
			phone = phone_text.getText().toString();//显示的号码（返回键可能已清空）
			name = null;
			fragment_title.setVisibility(View.GONE);
			phone_text.setVisibility(View.VISIBLE);
			// Appending always leaves at least one character, so the branches below depend on
			// StringUtil.empty's result for a non-empty string.
			if(num == -1){
				phone = phone+"*";
			}else if(num == -2){
			    phone = phone+"#";
			}else{
			    phone = phone+num;
			}
			phone_text.setText(phone);
			if(StringUtil.empty(phone)){
				fragment_title.setVisibility(View.VISIBLE);
				phone_text.setVisibility(View.GONE);
				dial_bottom_bar.setVisibility(View.GONE);
				bottom_bar.setVisibility(View.VISIBLE);
			}else if (phone == ""){
				fragment_title.setVisibility(View.VISIBLE);
				phone_text.setVisibility(View.GONE);
			}else{
				dial_bottom_bar.setVisibility(View.VISIBLE);
				bottom_bar.setVisibility(View.GONE);
			}
			// Every keystroke re-filters the contact list.
			search(phone);
		}
	};
	
	
	/**
	 * Builds a new contact adapter each time; rows show the name and the number passed through
	 * removeSymbol.
	 */
	private void setTAdapter(final List<CallLogBean> contacts) {
		tAdapter = new CommonAdapter<CallLogBean>(getActivity(),contacts, R.layout.list_contact) {
			@Override
			public void convert(ViewHolder helper,final CallLogBean item) {
				helper.setText(R.id.user_name, item.getName());
				helper.setText(R.id.user_phone, StringUtil.removeSymbol(item.getNumber()));

                // The row's arrow opens the profile screen with "name" and "number" extras instead
                // of dialing.
                helper.getView(R.id.round_right_more).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),FriendsProfileActivity.class);
						String name=item.getName();
						String phone=item.getNumber();
						intent.putExtra("name", name);
						intent.putExtra("number", phone);
						startActivity(intent);
					}
				});
			}
		};
		tListView.setAdapter(tAdapter);
		tAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Builds a new call-log adapter each time; rows show photo placeholder, name, duration, date
	 * and a direction icon.
	 */
	private void setAdapter(List<CallLogBean> callLogs) {
		mAdapter = new CommonAdapter<CallLogBean>(getContext(),callLogs, R.layout.item_call_log) {

			@Override
			public void convert(ViewHolder helper, final CallLogBean item) {
				helper.setImageResource(R.id.user_photo, R.drawable.register_head_portrait);
				TextView userName = helper.getView(R.id.user_name);
				userName.setText(item.getName());
				TextView callTime = helper.getView(R.id.call_time);
				callTime.setText("通话时间:"+item.getDuration());
				helper.setText(R.id.holding_time, item.getDate());
				ImageView call_type = helper.getView(R.id.turnover);
				final String type = item.getType();
				// The type codes come from MyAsyncQueryHandler; "gd" and any other value fall
				// through to the incoming icon and normal colour.
				if(type.equals("hr")){//呼入
					call_type.setImageResource(R.drawable.tel_beat_in);
					userName.setTextColor(getResources().getColor(R.color.main_forn));
				}else if(type.equals("hc")){//呼出
					call_type.setImageResource(R.drawable.tel_knockout);
					userName.setTextColor(getResources().getColor(R.color.main_forn));
				}else if(type.equals("wj")){//未接
					call_type.setImageResource(R.drawable.tel_knockout);
					userName.setTextColor(getResources().getColor(R.color.dark_red));
					// Missed calls always show a zero duration, whatever the provider stored.
					callTime.setText("通话时间:00:00");
				}else{
					call_type.setImageResource(R.drawable.tel_beat_in);
					userName.setTextColor(getResources().getColor(R.color.main_forn));
				}
                helper.getView(R.id.round_right_more).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),FriendsProfileActivity.class);
						String name=item.getName();
						String phone=item.getNumber();
						intent.putExtra("name", name);
						intent.putExtra("number",phone);
						startActivity(intent);
					}
				});
			}
		};
		mListView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
	}
	
	
	
	
	/**
	 * Copies each call-log row into a CallLogBean and replaces mData. A null or empty cursor
	 * leaves the previous mData and adapter in place.
	 */
	private class MyAsyncQueryHandler extends AsyncQueryHandler {

		@SuppressLint("HandlerLeak")
		public MyAsyncQueryHandler(ContentResolver cr) {
			super(cr);
		}

		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			if (cursor != null && cursor.getCount() > 0) {
				mData = new ArrayList<CallLogBean>();
				// Dates show month-day and hour:minute only, with no year.
				SimpleDateFormat sfd = new SimpleDateFormat("MM-dd HH:mm");
				cursor.moveToFirst(); // 游标移动到第一项
				for (int i = 0; i < cursor.getCount(); i++) {
					cursor.moveToPosition(i);
					Date date = new Date(cursor.getLong(cursor.getColumnIndex(Calls.DATE)));
					String number = cursor.getString(cursor.getColumnIndex(Calls.NUMBER));
					int ty = cursor.getInt(cursor.getColumnIndex(Calls.TYPE));
					String duration = cursor.getString(cursor.getColumnIndex(Calls.DURATION));
			        // Only the cached name uses getColumnIndexOrThrow; the other columns use
			        // getColumnIndex.
			        String cachedName = cursor.getString(cursor.getColumnIndexOrThrow(Calls.CACHED_NAME));
			        int id = cursor.getInt(cursor.getColumnIndex(Calls._ID));
					CallLogBean cb = new CallLogBean();
					cb.setId(id);
					cb.setNumber(number);
				    cb.setName(cachedName);
				    // DURATION holds seconds as text. Integer.parseInt throws
				    // NumberFormatException if it is null or not numeric, and that exception would
				    // escape the callback.
				    cb.setDuration(StringUtil.secToTime(Integer.parseInt(duration)));
				    // Display name fallback: an empty number gets the unknown-number label, and a
				    // missing cached name is replaced by the number.
				    if(StringUtil.empty(number)){
				    	cb.setName("未知号码");
				    }else if (cachedName == null || "".equals(cachedName)){
				    	cb.setName(number);
				    }
				    String type;
					switch (ty) {
					case Calls.INCOMING_TYPE:
						type = "hr";//呼入
						break;
					case Calls.OUTGOING_TYPE:
						type = "hc";//呼出
						break;
					case Calls.MISSED_TYPE:
						type = "wj";//未接
						break;
					default:
						type = "gd";
					}
				    cb.setType(type);
					cb.setDate(sfd.format(date));
					mData.add(cb);
				}
				if (mData.size() > 0) {
					setAdapter(mData);
				}
			}
			// The cursor is closed after all rows are copied, since the beans hold plain values.
			if (cursor != null) {
				cursor.close();
			}
			super.onQueryComplete(token, cookie, cursor);
		}
	}
	
	/**
	 * Chooses the visible list. Empty input restores the full call log. Other input keeps each
	 * contact whose name or number StringUtil.isHad matches against the input.
	 */
	private void search(String phone){
		if(mData!=null){
				// phone must be non-null; callers pass text read from phone_text.
				if(phone.equals("")){
					tListView.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
					searchData = mData;
					setAdapter(searchData);
				}else{
					// With no contacts loaded, the method returns and the currently visible list
					// stays unchanged.
					if(tData != null && tData.size() >= 1){
						tListView.setVisibility(View.VISIBLE);
						mListView.setVisibility(View.GONE);
						searchTData = new ArrayList<CallLogBean>();
						for(int i=0;i < tData.size();i++){
							CallLogBean cb = tData.get(i);
							String name = cb.getName();
							String tel = cb.getNumber();
							if(StringUtil.isHad(name, phone) || StringUtil.isHad(tel, phone)){
								searchTData.add(cb);
							}
						}
						setTAdapter(searchTData);
					}else{
						return;
					}
				}
		}else{
			return;
		}
	}
	
	
	@SuppressLint({ "HandlerLeak", "UseSparseArrays" })
	private class TAsyncQueryHandler extends AsyncQueryHandler {

		@SuppressLint("HandlerLeak")
		public TAsyncQueryHandler(ContentResolver cr) {
			super(cr);
		}

		// Reads columns by position: 1 is DISPLAY_NAME and 2 is NUMBER, following initContacts'
		// projection order, so reordering that projection changes what is read here.
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {

			if (cursor != null && cursor.getCount() > 0) {
				tData = new ArrayList<CallLogBean>();
				cursor.moveToFirst(); // 游标移动到第一项
				for (int i = 0; i < cursor.getCount(); i++) {
					cursor.moveToPosition(i);
					String name = cursor.getString(1);
					String number = cursor.getString(2);
					CallLogBean contact = new CallLogBean();
					contact.setName(name);
					// Numbers are stored after removeSymbol, so search() matches against that
					// form.
					contact.setNumber(StringUtil.removeSymbol(number));
					tData.add(contact);
				}
				if (tData.size() > 0) {
					setTAdapter(tData);
				}
			}
			if (cursor != null) {
				cursor.close();
			}
			super.onQueryComplete(token, cookie, cursor);
		}
	}

	/**
	 * Loads every phone entry, sorted ascending by sort key with locale collation.
	 */
	private void initContacts() {
		Uri uri = Phone.CONTENT_URI;
		String[] projection = { 
				Phone._ID, 
				Phone.DISPLAY_NAME, 
				Phone.NUMBER,
				Phone.SORT_KEY_PRIMARY, 
				Phone.CONTACT_ID, 
				Phone.PHOTO_ID,
				Phone.LOOKUP_KEY 
		};
		asyncQueryHandler.startQuery(0, null, uri, projection, null, null,"sort_key COLLATE LOCALIZED asc");
	}

	// 插入通话记录
	private void insertCallLog(String strNUMBER, String strDURATION,
			String name, long i) {
		ContentValues values = new ContentValues();
		values.put(Calls.NUMBER, strNUMBER);
		values.put(Calls.DATE, System.currentTimeMillis() + i);
		values.put(Calls.DURATION, strDURATION);
		values.put(Calls.CACHED_NAME, name);
		values.put(Calls.TYPE, Calls.OUTGOING_TYPE);
		values.put(Calls.NEW, 0);
		getActivity().getContentResolver().insert(Calls.CONTENT_URI, values);
	}

	/**
	 * Returns the installed versionName, or "" if the lookup throws.
	 */
	public String getVersion() {
		String version="";
		try {
			// ---get the package info---
			PackageManager pm = getActivity().getPackageManager();
			PackageInfo pi = pm.getPackageInfo(getActivity().getPackageName(), 0);
			version = pi.versionName;
		}catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}


}

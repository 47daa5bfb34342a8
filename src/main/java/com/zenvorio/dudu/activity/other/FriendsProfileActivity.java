/*
 * Shows one contact's phone numbers from the device contacts provider and places calls through a
 * server. findView reads the user's own tel and the friend's name, number and contact id, then
 * init starts an asynchronous contacts query. The query callback collects the matching numbers
 * into mData, and setAdapter binds them to the list. Tapping a number normalizes it, asks for
 * confirmation and POSTs fromTel/toTel to the Tel/online endpoint. callBack branches on the
 * reply's "msg": on "ok" it writes a call-log row, re-queries contacts and shows a fullscreen
 * hang-up dialog that a Timer dismisses after 10 seconds.
 */
package com.zenvorio.dudu.activity.other;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvorio.dudu.R;
import com.zenvorio.dudu.activity.IndexBaseActivity;
import com.zenvorio.dudu.activity.more.RechargeActivity;
import com.zenvorio.dudu.nohttp.FastJsonRequest;
import com.zenvorio.dudu.nohttp.HttpCallBack;
import com.zenvorio.dudu.nohttp.NoHttpUtil;
import com.zenvorio.dudu.util.StringUtil;
import com.zenvorio.dudu.util.UserUtil;
import com.zenvorio.dudu.util.adapter.CommonAdapter;
import com.zenvorio.dudu.util.adapter.ViewHolder;
import com.zenvorio.dudu.view.CustomDialog;
import com.zenvorio.dudu.view.ExtListView;
import com.zenvorio.dudu.view.RoundImageView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.yolanda.nohttp.RequestMethod;
import com.yolanda.nohttp.Response;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/** 
 * 描述:个人资料
 *
 */

public class FriendsProfileActivity extends IndexBaseActivity {
	
	/**
	 * List of this contact's numbers; setAdapter fills it and installs mItemListener.
	 */
	@ViewInject(R.id.friend_phone_list)
	private ExtListView friend_phone_list;
	@ViewInject(R.id.phone_record_list)
	private ExpandableListView phone_record_list;
	@ViewInject(R.id.friend_photo)
	private ImageView friend_photo;//头像
	@ViewInject(R.id.friend_name)
	private TextView friend_name;//姓名
	
	//拨打电话dialog控件
	private Dialog dialog;
	private RoundImageView user_touxiang;//头像
	private ImageView dialog_hang_up;//挂机图片
	private TextView user_name;//名字
	
	/**
	 * Holds the most recent confirmation dialog; phoneCallTask and the moneyError branch each
	 * replace it.
	 */
	private CustomDialog mDialog;
	private AsyncQueryHandler asyncQueryHandler; // 异步查询数据库类对象
	/**
	 * Numbers belonging to this contact; the query callback rebuilds it each time the cursor has
	 * rows.
	 */
	private List<String> mData = new ArrayList<>();//联系人
	private CommonAdapter<String> mAdapter;//公用adapter
	/**
	 * A new timer is created for each successful call, to dismiss the hang-up dialog.
	 */
	private Timer tExit;	
	/**
	 * Set on item click; used as toTel in the request, in the call-log row, and as the dialog's
	 * name fallback.
	 */
	private String phone;//手机号码
	private String number;//联系人电话
	private String friendName;//联系人名称
	private String fromTel;//个人电话号码
	/**
	 * A value of 0 means the contact is unknown, so onQueryComplete matches rows by number and
	 * then stores the found id here.
	 */
	private int contact_id;//联系人ID
	
	private UserUtil uu;
	
	@Override
	protected int getScrollViewContentLayoutId() {
		return R.layout.activity_friends_profile;
	}
	@Override
	public void findView() {
		// Injection must run before init, because the query callback writes friend_name and
		// friend_phone_list.
		ViewUtils.inject(this);
		initCommonHead();
		getCommonHead().setTitle("个人资料");
		uu=new UserUtil();
		JSONObject user=uu.getUser(this);
		try {
			// If "tel" is missing, the exception is only printed and fromTel stays null.
			fromTel=user.getString("tel");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		friendName=getBundleExtrasString("name");
		number=getBundleExtrasString("number");
		contact_id=getBundleExtrasInteger("contact_id");
		// The handler must exist before init(), which calls startQuery on it.
		asyncQueryHandler = new MyAsyncQueryHandler(getContentResolver());
		init();
	}
	
	//联系人listitem
		private AdapterView.OnItemClickListener mItemListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> list, View item, int position, long id) {
				phone = (String) mAdapter.getItem(position);
				// The cleaned string is stored in phone, which phoneCallTask reads instead of
				// taking a parameter.
				phone=StringUtil.removeSymbol(phone);
				phoneCallTask();

			}
		};
		
	//拨打电话dialog的点击事件
		private View.OnClickListener mListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shared by the hang-up button and every row's invitation view, so it dispatches
				// on the view id.
				switch (v.getId()) {
				//挂机
				case R.id.dialog_hang_up:
					if(dialog != null){
						dialog.dismiss();
					}
					break;
				//邀请
				case R.id.invitation:
					toast("已邀请");
					break;
				default:
					break;	
				}
									
			}
		};
		//拨打电话的方法
		private void phoneCallTask(){
			// The result overwrites phone and is accepted only if it passes the mobile or landline
			// check.
			this.phone = StringUtil.mobileNumber(this.phone);

			if (StringUtil.isMobileNumber(phone) || StringUtil.isTel(phone)) {
				CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
				customBuilder
						.setMessage("使用嘟嘟，拨打电话")
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								
							}
						})//返回的方法
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								String adress_Http = getResources().getString(R.string.url)+"Tel/online";
								// For fromTel "A" and phone "B", this builds
								// <url>Tel/online/fromTel/A/toTel/B.
								adress_Http += "/"+"fromTel"+"/"+fromTel;
								adress_Http += "/"+"toTel"+"/"+phone;
								FastJsonRequest request = new FastJsonRequest(adress_Http, RequestMethod.POST);
									request.add("isApp", "1");
								// The request code 1 is the only what value that
								// callBack.onSucceed handles.
								NoHttpUtil.getNewInstance().add(FriendsProfileActivity.this, request,
										callBack, 1, true, true, true);
							}
						}).create();
				mDialog=customBuilder.create();
				mDialog.show();
			
			} else {
				toast("请输入正确的手机号码或固话");
			}
		}
		//异步网络加载
		private HttpCallBack<String> callBack = new HttpCallBack<String>() {
			@Override
			public void onSucceed(int what, Response<String> response) {
				if (what == 1) {
					try {
						JSONObject jObject = new JSONObject(response.get());
						// optString gives "" when "msg" is absent, so no branch matches and
						// nothing is shown.
						String r=jObject.optString("msg");
						Log.d("拨打电话MainTab1Fragment", r);
						if (r.equals("error")) {
							toast("拨号失败!");
						} else if (r.equals("ok")) {
							//插入通话记录
							insertCallLog(phone, "1", friendName, 0);
							//dialog
							init();
							dialog = new Dialog(FriendsProfileActivity.this,R.style.dialog_fullscreen);
							LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
							View layout = inflater.inflate(R.layout.dialog_hang_up, null);
							user_touxiang = (RoundImageView) layout.findViewById(R.id.user_touxiang);
							user_touxiang.setRectAdius(110);
							dialog_hang_up = (ImageView) layout.findViewById(R.id.dialog_hang_up);
							user_name = (TextView) layout.findViewById(R.id.user_name);
							// Falls back to the dialed number when no contact name is known.
							if(friendName != null && !friendName.isEmpty()){
								user_name.setText(friendName);
							}else{
								user_name.setText(phone);
							}
							dialog_hang_up.setOnClickListener(mListener);
							dialog.setContentView(layout);
							ViewGroup.LayoutParams lay = dialog.getWindow().getAttributes();
							// Stretches the dialog window to the full screen size.
							setParams(lay);
							// Touches outside the dialog don't close it; the hang-up button or the
							// timer does.
							dialog.setCanceledOnTouchOutside(false);
							dialog.show();
							tExit = new Timer();
							// A final copy is taken so the task cancels the timer that scheduled
							// it, even if a later call reassigns tExit.
							final Timer timer = tExit;
							// The delay is 10000 ms, so the dialog is dismissed after 10 seconds
							// unless it was hung up earlier.
							tExit.schedule(new TimerTask() {
								
								@Override
								public void run() {
									if(dialog != null){
										dialog.dismiss();
									}
									timer.cancel();//任务完成，结束计时线程
								}
							},10000);
						} else if (r.equals("friendError")) {
							toast("你不是对方的好友，无法拨号，请先加为好友!");
						} else if (r.equals("moneyError")) {
							CustomDialog.Builder customBuilder = new CustomDialog.Builder(FriendsProfileActivity.this);
							customBuilder
							.setMessage("余额不足，是否进入充值页面进行充值")
							.setNegativeButton("取消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							})
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent intent=new Intent(FriendsProfileActivity.this,RechargeActivity.class);
									startActivity(intent);
								}
							}).create();
							mDialog=customBuilder.create();
							mDialog.show();
						} else if (r.equals("userError")) {
							toast("找不到拨打用户!");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};
		//填充数据
		private void init() {
			// 内容提供者的访问路径
			Uri uri=ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
			// 将要查询出的列放入字符串数组中
			String[] projection = new String[] { ContactsContract.CommonDataKinds.Phone._ID,// ID
					ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,// 联系人名字
					ContactsContract.CommonDataKinds.Phone.CONTACT_ID,// 联系人ID
					ContactsContract.CommonDataKinds.Phone.NUMBER,// 电话号码
					ContactsContract.CommonDataKinds.Phone.LABEL,// 电话标签
					ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY,// 联系人sort key
					ContactsContract.CommonDataKinds.Phone.PHOTO_ID,// 联系人的照片ID
					ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY,// 联系人查找的key
					ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER// 联系人是否有电话号码
			};
			// 异步查询联系人
			asyncQueryHandler.startQuery(0, null, uri, projection, null,
					null, ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY
							+ " COLLATE LOCALIZED asc");
		}

		@SuppressLint({ "HandlerLeak", "UseSparseArrays" })
		private class MyAsyncQueryHandler extends AsyncQueryHandler {
			public MyAsyncQueryHandler(ContentResolver cr) {
				super(cr);
			}

			// 查询结束的回调函数
			@Override
			protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			
				// A null or empty cursor leaves mData and the current adapter untouched.
				if ((cursor != null) && (cursor.getCount() > 0)) {
					mData = new ArrayList<>();
					cursor.moveToFirst(); // 游标移动到第一项
					// Columns are read by projection index: 1 is the display name, 2 the contact
					// id, 3 the number.
					for (int i = 0; i < cursor.getCount(); i++) {
						cursor.moveToPosition(i);
						String name = cursor.getString(1);
						int contactId = cursor.getInt(2);
						String number = cursor.getString(3);
						// PhoneNumberUtils.compare matches loosely formatted numbers. The first
						// match stores its contact id, so later rows in this same loop take the
						// id-filter branch instead. It also starts a second query through a new
						// handler, which re-collects every number of that contact.
						if(contact_id == 0){
							if(PhoneNumberUtils.compare(FriendsProfileActivity.this.number, number)){
								mData.add(number);
								friend_name.setText("");
								contact_id = contactId;
								asyncQueryHandler = new MyAsyncQueryHandler(getContentResolver());
								init();
								friendName = name;
								friend_name.setText(friendName);
							}
						}else{
							if(contactId == contact_id){
								mData.add(number);
								friend_name.setText("");
								friend_name.setText(name);
							}
						}
								
					}
					// Each completed query installs a new adapter over the fresh list.
					setAdapter(mData);
				}
				// Closed here because this callback owns the cursor.
				if (cursor != null) {
					cursor.close();
				}

				super.onQueryComplete(token, cookie, cursor);
			}
		}
	//初始化adapter
		private void setAdapter(List<String> mData) {
			// Each row shows one number, and its invitation view reuses mListener, which only
			// toasts.
			friend_phone_list.setAdapter(mAdapter = new CommonAdapter<String>(getApplicationContext(), mData,
					R.layout.item_friend_profile)
			{
				@Override
				public void convert(ViewHolder helper, String item) {
					helper.setText(R.id.friend_phone,item);
					helper.getView(R.id.invitation).setOnClickListener(mListener);
				}
								
			});
			friend_phone_list.setOnItemClickListener(mItemListener);
			mAdapter.notifyDataSetChanged();//数据更新
			
		}
		 //插入通话记录
	    private void insertCallLog(String strNUMBER, String strDURATION, String name, long i) {
			ContentValues values = new ContentValues();
			/**
			 * 通话事件
			 */
			values.put(android.provider.CallLog.Calls.NUMBER, strNUMBER);
			values.put(android.provider.CallLog.Calls.DATE,
					System.currentTimeMillis() + i);
			values.put(android.provider.CallLog.Calls.DURATION, strDURATION);
			values.put(android.provider.CallLog.Calls.NEW, 0);
			// Written under the literal column name "name" alongside the CallLog constants.
			values.put("name", name);
			values.put(android.provider.CallLog.Calls.TYPE,
					android.provider.CallLog.Calls.OUTGOING_TYPE);
			getContentResolver().insert(android.provider.CallLog.Calls.CONTENT_URI, values);
		
		}
		//dialog
		private void setParams(ViewGroup.LayoutParams lay) {
			DisplayMetrics dm = new DisplayMetrics(); // 获取屏幕信息
			// Reads the default display's pixel size, which setParams copies into the dialog's
			// layout params.
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			Rect rect = new Rect();
			View view = getWindow().getDecorView();
			view.getWindowVisibleDisplayFrame(rect);
			// Height and width are set to the full display, for example 1920 by 1080 on a
			// 1080x1920 screen.
			lay.height = dm.heightPixels;
			lay.width = dm.widthPixels;
		}

		
}

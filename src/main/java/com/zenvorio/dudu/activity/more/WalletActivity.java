/*
 * Shows the user's wallet: profile header, balance, remaining call time, two lists of purchasable
 * packages and a tariff note, and lets the user buy a package or go to recharge. findView injects
 * the views, sends an unlogged user to LoginActivity and binds both list adapters. onStart reads
 * id, money and isMeal from the cached user and calls loadData, which sends four GET requests that
 * all report to one callback, told apart by the what codes 1, 2, 3 and 6. A purchase goes through
 * a confirm dialog, then request 4; on "ok" the user info (what 1) is fetched again. The adapters
 * read the shared money and isMeal fields each time a row is drawn.
 */
package com.zenvorio.dudu.activity.more;

import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenvorio.dudu.R;
import com.zenvorio.dudu.activity.IndexBaseActivity;
import com.zenvorio.dudu.activity.account.LoginActivity;
import com.zenvorio.dudu.entity.DuduUser;
import com.zenvorio.dudu.entity.Tariff;
import com.zenvorio.dudu.entity.WalletItem;
import com.zenvorio.dudu.nohttp.FastJsonRequest;
import com.zenvorio.dudu.nohttp.HttpCallBack;
import com.zenvorio.dudu.nohttp.NoHttpUtil;
import com.zenvorio.dudu.util.JsonUtil;
import com.zenvorio.dudu.util.StringUtil;
import com.zenvorio.dudu.util.UserUtil;
import com.zenvorio.dudu.util.adapter.CommonAdapter;
import com.zenvorio.dudu.util.adapter.ViewHolder;
import com.zenvorio.dudu.view.CustomDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.yolanda.nohttp.RequestMethod;
import com.yolanda.nohttp.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WalletActivity extends IndexBaseActivity {

	/**
	 * User id taken from the cached user in onStart and put into the getUser and doMeal URLs; it
	 * stays 0 until a logged-in onStart succeeds.
	 */
	private int id;

	@ViewInject(R.id.wallet_text)
	private TextView wallet_text;
	@ViewInject(R.id.more_wallet_time)
	private TextView more_wallet_time;
	@ViewInject(R.id.more_wallet_money)
	private TextView more_wallet_money;
	@ViewInject(R.id.include_time_list)
	private ListView include_time_list;
	@ViewInject(R.id.include_next_list)
	private ListView include_next_list;
	@ViewInject(R.id.more_wallet_time_relative)
	private RelativeLayout more_wallet_time_relative;
	@ViewInject(R.id.more_wallet_money_relative)
	private RelativeLayout more_wallet_money_relative;
	@ViewInject(R.id.more_wallet_inquire_relative)
	private RelativeLayout more_wallet_inquire_relative;
	@ViewInject(R.id.wallet_expenses_text)
	private TextView wallet_expenses_text;

	// 个人信息的字段
	private String userName;
	private String userTalk;
	private String userPhone;
	private String picUrl;
	private UserUtil uu;
	@ViewInject(R.id.user_name)
	private TextView user_name;
	@ViewInject(R.id.user_talk)
	private TextView user_talk;
	@ViewInject(R.id.user_photo)
	private ImageView user_photo;
	@ViewInject(R.id.user_information)
	private RelativeLayout user_information;

	/**
	 * The adapters keep references to nextData and timeData, so the callback refills these same
	 * lists in place and then calls notifyDataSetChanged.
	 */
	private CommonAdapter<WalletItem> nextAdapter;
	private List<WalletItem> nextData = new ArrayList<>();
	private CommonAdapter<WalletItem> timeAdapter;
	private List<WalletItem> timeData = new ArrayList<>();
	/**
	 * Holds only the most recent request; every new request overwrites it.
	 */
	private FastJsonRequest requset = null;
	/**
	 * Balance compared with a package price to choose between the purchase dialog and the recharge
	 * prompt; set in onStart and updated from the user-info response.
	 */
	private double money = 0;
	/**
	 * 1 means every package button is drawn grey and gets no click listener.
	 */
	private int isMeal;

	@Override
	protected int getScrollViewContentLayoutId() {
		return R.layout.activity_wallet;
	}

	@Override
	public void findView() {
		// Injection must run first so the @ViewInject fields are non-null before the adapters
		// below use them.
		ViewUtils.inject(this);
		this.initCommonHead();
		this.getCommonHead().setTitle("钱包");
		uu = new UserUtil();
		// Starts login with finishSelf but does not finish this activity, so the adapters below
		// are still bound when the user comes back.
		if (!uu.checkUser(this)) {// 检测未登录为true
			Intent intent = new Intent(getApplicationContext(),
					LoginActivity.class);
			intent.putExtra("finishSelf", true);
			startActivity(intent);
		}
		{// 登录后回到此页时也要有列表
			// 消费套餐
			include_next_list.setAdapter(nextAdapter = new CommonAdapter<WalletItem>(
					getApplicationContext(), nextData,
					R.layout.item_wallet_expense) {
				@Override
				public void convert(ViewHolder helper,
						final WalletItem item) {
					helper.setText(R.id.wallet_20, item.getName());
					helper.setText(R.id.wallet_8, "￥" + item.getMoney());
					TextView textView = (TextView) helper.getView(R.id.wallet_btn);// 找到消费套餐的开通按钮
					// isMeal is checked each time a row is drawn, so setting it to 1 and notifying
					// the adapter greys out every row.
					if (isMeal == 1) {
						textView.setClickable(false);
						textView.setBackgroundColor(WalletActivity.this
								.getResources().getColor(R.color.gray));
					} else {
						// 开通套餐
						textView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The price string is parsed on each click, e.g. money 30.0 and
								// price "20" opens doMeal, while money 10.0 opens the recharge
								// prompt.
								if (money >= Double.valueOf(item.getMoney())) {
									doMeal(item);
								} else {
									gotoPay();
								}
							}
						});
					}
				}
			});
			// 按计时套餐
			include_time_list.setAdapter(timeAdapter = new CommonAdapter<WalletItem>(
					getApplicationContext(), timeData,
					R.layout.item_wallet_expense) {
				@Override
				public void convert(ViewHolder helper,
						final WalletItem item) {
					helper.setText(R.id.wallet_20, item.getName());
					helper.setText(R.id.wallet_8, "￥" + item.getMoney());
					TextView textView = (TextView) helper.getView(R.id.wallet_btn);// 找到按计时套餐的开通按钮
					// 开通套餐

					if (isMeal == 1) {
						textView.setClickable(false);
						textView.setBackgroundColor(WalletActivity.this.getResources().getColor(R.color.gray));
					} else {
						textView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (money >= Double.valueOf(item.getMoney())) {
									doMeal(item);
								} else {
									gotoPay();
								}
							}
						});
					}


				}
			});
		}
	}
	private CustomDialog mDialog;
	/**
	 * Asks the user to recharge; "确定" opens RechargeActivity and "取消" only closes the dialog.
	 */
	private void gotoPay() {
		CustomDialog.Builder customDialog = new CustomDialog.Builder(this);
		customDialog
				.setMessage("余额不足，进入充值页面")
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int which) {
							}
						})
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								Intent intent = new Intent(getApplicationContext(), RechargeActivity.class);
								startActivity(intent);
							}
						}).create();
		// The dialog shown is the one from this create() call, kept in mDialog.
		mDialog = customDialog.create();
		mDialog.show();
	}

	/**
	 * Confirms a purchase; only "确定" sends the request, as what 4, whose reply is handled in the
	 * callback.
	 */
	public void doMeal(final WalletItem item) {
		CustomDialog.Builder customDialog = new CustomDialog.Builder(this);
		customDialog
				.setMessage("是否购买此套餐")
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int which) {
							}
						})
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								// The URL carries both the user id and the chosen package id as
								// path segments.
								String url = getResources().getString(R.string.url)+"Meal/doMeal/userId/" + id + "/mealId/"+item.getId();
								requset = new FastJsonRequest(url, RequestMethod.GET);
								NoHttpUtil.getNewInstance().add(WalletActivity.this, requset, callBack, 4, true, true, true);
							}
						}).create();
		mDialog = customDialog.create();
		mDialog.show();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Returning early skips reading the cached user while logged out; onStart runs again after
		// returning from login, and the data loads then.
		if (!uu.checkUser(this)) {// 未登录，登录后回到此页再加载
			return;
		}
		// If the cached JSON lacks a key, the trace is printed, the fields not yet read keep their
		// previous values, and loadData still runs.
		try {
			id = uu.getUser(this).getInt("id");
			money = uu.getUser(this).getDouble("money");
			isMeal = uu.getUser(this).getInt("isMeal");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		loadData();
	}

	/**
	 * Sends four independent requests; each reply is handled only by its what code, and rows read
	 * isMeal when drawn, so the order in which replies arrive does not change the result.
	 */
	private void loadData() {
		// 获得用户信息
		String url = getResources().getString(R.string.url)
				+ "User/getUser/id/" + id;
		requset = new FastJsonRequest(url, RequestMethod.GET);
		NoHttpUtil.getNewInstance().add(this, requset, callBack, 1, true, true,
				true);

		// 获得按次套餐
		String nextUrl = getResources().getString(R.string.url)
				+ "Meal/listMeal/type/2";
		requset = new FastJsonRequest(nextUrl, RequestMethod.GET);
		NoHttpUtil.getNewInstance().add(this, requset, callBack, 2, true, true,
				true);

		// 获得按时间套餐
		String timeUrl = getResources().getString(R.string.url)
				+ "Meal/listMeal/type/1";
		requset = new FastJsonRequest(timeUrl, RequestMethod.GET);
		NoHttpUtil.getNewInstance().add(this, requset, callBack, 3, true, true,
				true);

		String telUrl = getResources().getString(R.string.url)
				+ "Tel/getSystem";
		requset = new FastJsonRequest(telUrl, RequestMethod.GET);
		NoHttpUtil.getNewInstance().add(this, requset, callBack, 6, true, true,
				true);
	}

	/**
	 * Dispatches on what: 1 user info, 2 per-count packages, 3 per-time packages, 4 purchase
	 * result, 6 tariff. A JSONException is printed and that reply is dropped.
	 */
	private HttpCallBack<String> callBack = new HttpCallBack<String>() {

		@Override
		public void onSucceed(int what, Response<String> response) {
			try {
				if (what == 1) {
					JSONObject json = new JSONObject(response.get());
					String temp = json.getString("msg");
					Log.d("个人中心显示的信息", temp);
					// Caches the fresh user JSON so the next onStart reads the updated id, money
					// and isMeal.
					uu.setUser(temp, WalletActivity.this);
					DuduUser info = (DuduUser) JsonUtil.json2Bean(temp, DuduUser.class);
					if (info != null) { // 查的到
						// Falls back to the phone number when the name is empty.
						if (StringUtil.empty(info.getName())) {
							user_name.setText(info.getTel());
						} else {
							user_name.setText(info.getName());
						}
						Log.i("个人账户的monry", "" + info.getMoney());
						user_talk.setText(info.getDemo());
						picUrl = getResources().getString(R.string.userPicPath)
								+ info.getPic();
						Glide.with(WalletActivity.this).load(picUrl).placeholder(R.drawable.register_head_portrait).into(user_photo);

						// An empty money value shows ￥0 but leaves the money field unchanged.
						if (StringUtil.empty(info.getMoney())) {
							more_wallet_money.setText("￥" + 0);
						} else {
							more_wallet_money.setText("￥" + info.getMoney());
							money = Double.valueOf(info.getMoney());
						}
						if (StringUtil.empty(info.getFeeDemo())) {
							wallet_text.setText("剩余通话时长");
						} else {
							wallet_text.setText(info.getFeeDemo());
						}
						if (StringUtil.empty(info.getFeeValue())) {
							more_wallet_time.setText("");
						} else {
							more_wallet_time.setText(info.getFeeValue());
						}

						// This only ever sets isMeal to 1; any other value leaves the current flag
						// as it is.
						if("1".equals(info.getIsMeal())){
							isMeal = 1;
							nextAdapter.notifyDataSetChanged();
							timeAdapter.notifyDataSetChanged();
						}
					}
				} else if (what == 2) {// 次
					JSONObject json = new JSONObject(response.get());
					String list = json.getString("list");
					Log.d("列出计次套餐", list);
					List<WalletItem> tempList = JsonUtil.getObjectList(list,
							WalletItem.class);
					// An empty list shows a toast and keeps the rows already shown.
					if (tempList.size() < 1) {
						toast("系统繁忙，请稍后重试");
					} else {
						nextData.clear();
						nextData.addAll(tempList);
						nextAdapter.notifyDataSetChanged();
					}
				} else if (what == 3) {// 时
					JSONObject json = new JSONObject(response.get());
					String list = json.getString("list");
					Log.d("列出报时套餐", list);
					List<WalletItem> tempList = JsonUtil.getObjectList(list,
							WalletItem.class);
					if (tempList.size() < 1) {
						toast("系统繁忙，请稍后重试");
					} else {
						timeData.clear();
						timeData.addAll(tempList);
						timeAdapter.notifyDataSetChanged();
					}
				} else if (what == 4) {
					JSONObject json = new JSONObject(response.get());
					String msg = json.getString("msg");
					Log.d("开通次/月", msg);
					// The server reports "error", "moneyError" or "ok"; any other value shows
					// nothing.
					if (msg.equals("error")) {
						toast("购买套餐失败");
					} else if (msg.equals("moneyError")) {
						toast("对不起余额不足，请进行充值");
					} else if (msg.equals("ok")) {
						toast("购买套餐成功");
						// 重新获取用户信息
						String url = getResources().getString(R.string.url)
								+ "User/getUser/id/" + id;
						requset = new FastJsonRequest(url, RequestMethod.GET);
						NoHttpUtil.getNewInstance().add(WalletActivity.this, requset,
								callBack, 1, true, true, true);
					}
				} else if (what == 6) {
					JSONObject json = new JSONObject(response.get());
					String msg = json.getString("msg");
					Tariff tariffTool = (Tariff) JsonUtil.json2Bean(msg,
							Tariff.class);
					// Shows the tariff note only if the msg parsed into a Tariff; otherwise the
					// text stays as it was.
					if (tariffTool != null) {
						wallet_expenses_text.setText("资费说明\n" + "1.普通用户资费标准："
								+ tariffTool.getFee() + "元/分钟\n" +
								"2.VIP用户资费标准:");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * The xUtils binding routes clicks on these four panels here.
	 */
	@OnClick({ R.id.user_information, R.id.more_wallet_time_relative,
			R.id.more_wallet_money_relative, R.id.more_wallet_inquire_relative })
	/**
	 * 面板上的一些点击事件
	 * **/
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_information://编辑账户信息
			Intent intent=new Intent(getApplicationContext(),UserInformationChangeActivity.class);
			startActivity(intent);

			break;
		case R.id.more_wallet_time_relative:
			// This panel only points the user to the open buttons in the lists below.
			toast("购买套餐，请点击下面的开通");
			break;
		case R.id.more_wallet_money_relative://账户充值
			Intent money=new Intent(getApplicationContext(),RechargeActivity.class);
			startActivity(money);
			break;
		case R.id.more_wallet_inquire_relative://通话详单
			// Call details are not offered yet; only a toast is shown.
			toast("暂未开通，敬请期待");
			break;
		default:
			break;
		}
	}

}

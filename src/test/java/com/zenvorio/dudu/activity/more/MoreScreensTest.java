/*
 * Checks the wallet, recharge, feedback and task centre screens against the test server, mostly
 * with a logged-in user. Screens load their data after opening, so the helpers wait. buyButton
 * waits until a package list shows two rows, and waitForLoaded until the latest dialog closes.
 * confirm waits until the latest dialog is a CustomDialog, then presses its positive button.
 */
package com.zenvorio.dudu.activity.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.zenvorio.dudu.R;
import com.zenvorio.dudu.TestSupport;
import com.zenvorio.dudu.util.UserUtil;
import com.zenvorio.dudu.view.CustomDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MoreScreensTest {

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void confirm() {
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog);
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.custom_dialog_positive).performClick();
	}

	/**
	 * Returns the buy button of the second row; list picks which package list.
	 */
	private static View buyButton(Activity wallet, int list) {
		ListView rows = wallet.findViewById(list);
		TestSupport.waitFor(() -> rows.getChildCount() == 2);
		return rows.getChildAt(1).findViewById(R.id.wallet_btn);
	}

	private static void waitForLoaded() {
		TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void walletShowsListsBuysWithEnoughMoneyAndOffersRechargeWithout() throws Exception {
		// Without a user, the wallet opens a screen whose intent has finishSelf set to true.
		ActivityController<WalletActivity> loggedOut = Robolectric.buildActivity(WalletActivity.class).setup();
		assertTrue(shadowOf(loggedOut.get()).getNextStartedActivity().getBooleanExtra("finishSelf", false));
		int id = TestSupport.loggedInUser(TestSupport.newTel(), "secret1").getInt("id");
		// After login the same wallet goes through restart and resume, and its lists are expected
		// to fill then.
		loggedOut.pause().stop().restart().start().resume();
		buyButton(loggedOut.get(), R.id.include_time_list);
		WalletActivity wallet = TestSupport.start(WalletActivity.class, null);
		TestSupport.waitFor(() -> text(wallet, R.id.wallet_expenses_text).contains("0.10元/分钟"));
		// The fresh user has no money, so buying and confirming leads to RechargeActivity.
		buyButton(wallet, R.id.include_time_list).performClick();
		confirm();
		assertEquals(RechargeActivity.class.getName(), shadowOf(wallet).getNextStartedActivity().getComponent().getClassName());

		// Funds 50 the way richUser does in MainScreenTest: the order id from doMoney, then
		// paySuccess.
		String order = new JSONObject(TestSupport.get("Money/doMoney/userId/" + id + "/money/50")).getString("msg");
		TestSupport.get("Money/paySuccess/id/" + order);
		WalletActivity again = TestSupport.start(WalletActivity.class, null);
		TestSupport.waitFor(() -> text(again, R.id.more_wallet_money).equals("￥50"));
		// Both lists are awaited before buying from the next list.
		View buy = buyButton(again, R.id.include_next_list);
		buyButton(again, R.id.include_time_list);
		buy.performClick();
		confirm();
		TestSupport.waitForToast("购买套餐成功");
		// The balance drops from 50 to 20, so the package bought costs 30, and 100 uses remain.
		TestSupport.waitFor(() -> text(again, R.id.more_wallet_money).equals("￥20"));
		assertEquals("剩余100次", text(again, R.id.more_wallet_time));
		ListView time = again.findViewById(R.id.include_time_list);
		// The first row of the time list is expected to turn gray once a package is held.
		TestSupport.waitFor(() -> ((ColorDrawable) time.getChildAt(0).findViewById(R.id.wallet_btn).getBackground())
				.getColor() == again.getResources().getColor(R.color.gray));
	}

	@Test
	public void rechargeCreatesOrderAndPaysEachWay() throws Exception {
		String tel = TestSupport.newTel();
		TestSupport.loggedInUser(tel, "secret1");
		RechargeActivity recharge = TestSupport.start(RechargeActivity.class, null);
		assertEquals(tel, text(recharge, R.id.more_user_account));
		CheckBox alipay = recharge.findViewById(R.id.alpay_zf);
		CheckBox wechat = recharge.findViewById(R.id.wechat_zf);
		View pay = recharge.findViewById(R.id.queren_zf);
		pay.performClick();
		assertEquals("请选择一种支付方式，进行支付", ShadowToast.getTextOfLatestToast());
		// Child 3 of single_price is the fifty amount. The second click deselects it, so choosing
		// alipay with no amount is refused and the box stays unchecked.
		View fifty = ((ViewGroup) recharge.findViewById(R.id.single_price)).getChildAt(3);
		fifty.performClick();
		fifty.performClick();
		alipay.performClick();
		assertEquals("请选择支付金额，进行支付", ShadowToast.getTextOfLatestToast());
		assertFalse(alipay.isChecked());

		fifty.performClick();
		wechat.performClick();
		waitForLoaded();
		// Paying is retried until the toast appears, since the order behind it is created in the
		// background.
		TestSupport.waitFor(() -> {
			pay.performClick();
			return "未能调起微信支付，请确认已安装微信".equals(ShadowToast.getTextOfLatestToast());
		});
		alipay.performClick();
		// The two payment methods exclude each other.
		assertFalse(wechat.isChecked());
		waitForLoaded();
		pay.performClick();
		TestSupport.waitForToast("支付失败");
		// setPaid(true) makes the PayTask report success; the finally turns it off again for later
		// tests.
		PayTask.setPaid(true);
		try {
			pay.performClick();
			TestSupport.waitForToast("支付成功");
		} finally {
			PayTask.setPaid(false);
		}
	}

	@Test
	public void feedbackAsksLoginArrivesIntactAndCloses() throws Exception {
		Activity none = TestSupport.start(IdeaFeedbackActivity.class, null);
		assertTrue(shadowOf(none).getNextStartedActivity().getBooleanExtra("finishSelf", false));
		// A stored user with id 0 that the server never registered: submitting gets the busy toast
		// and the screen stays open.
		new UserUtil().setUser("{\"id\":0}", RuntimeEnvironment.getApplication());
		IdeaFeedbackActivity unknown = TestSupport.start(IdeaFeedbackActivity.class, null);
		TestSupport.type(unknown, R.id.more_idea_feedback_text, "好用");
		unknown.findViewById(R.id.common_bar_right_txt).performClick();
		TestSupport.waitForToast("系统繁忙，请稍后重试");
		assertFalse(unknown.isFinishing());
		TestSupport.loggedInUser(TestSupport.newTel(), "secret1");
		IdeaFeedbackActivity feedback = TestSupport.start(IdeaFeedbackActivity.class, null);
		View submit = feedback.findViewById(R.id.common_bar_right_txt);
		submit.performClick();
		assertEquals("请输入你要反馈的意见", ShadowToast.getTextOfLatestToast());
		// Slashes, spaces, %, ?, # and + would change a URL path if sent raw, yet the server must
		// receive the text unchanged.
		String idea = "拨号键盘很好用/通话很清楚 100%满意，能支持国际长途吗? #建议 a+b";
		TestSupport.type(feedback, R.id.more_idea_feedback_text, idea);
		submit.performClick();
		TestSupport.waitForToast("您的意见我们已收到，谢谢支持");
		assertTrue(feedback.isFinishing());
		assertTrue(TestSupport.server().feedback().contains(idea));
	}

	@Test
	public void taskCentreShowsSixTasksAndNamesTheTapped() {
		TaskCenterActivity tasks = TestSupport.start(TaskCenterActivity.class, null);
		GridView grid = tasks.findViewById(R.id.task_center_gridview);
		// Six tasks fill the grid; child 4 carries the text and reward checked below.
		TestSupport.waitFor(() -> grid.getChildCount() == 6);
		View weibo = grid.getChildAt(4);
		assertEquals("分享到微博", ((TextView) weibo.findViewById(R.id.task_text)).getText().toString());
		assertEquals("+1.00元", ((TextView) weibo.findViewById(R.id.task_cost)).getText().toString());
		// Tapping a task shows its name as a toast.
		grid.performItemClick(weibo, 4, 4);
		assertEquals("分享到微博", ShadowToast.getTextOfLatestToast());
	}
}

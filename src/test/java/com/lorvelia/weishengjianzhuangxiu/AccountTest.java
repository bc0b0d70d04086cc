package com.lorvelia.weishengjianzhuangxiu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.lorvelia.weishengjianzhuangxiu.utile.LoginManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 11, 15, 21: account login, the 我的 tab and my rooms. */
public class AccountTest extends AppTest {

	static MeCentreActivity meTab(MainActivity main) {
		click(main, R.id.usercenter_layout);
		return (MeCentreActivity) main.getLocalActivityManager().getCurrentActivity();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Hands the finished activity's result back to the caller that started it. */
	static void returnResult(Activity caller, Activity finished) {
		assertTrue(finished.isFinishing());
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		waitFor(() -> true);
	}

	static void typeLogin(To8toLoginActivity login, String user, String pwd) {
		((EditText) login.findViewById(R.id.item_et_zh)).setText(user);
		((EditText) login.findViewById(R.id.item_et_mm)).setText(pwd);
		click(login, R.id.btn_qd);
	}

	@Test
	public void accountLoginIsRefusedWhenEmptyOrWrongThenKeptAcrossRestartUntilLogout() {
		MeCentreActivity me = meTab(StartTest.start());
		assertEquals("未登录", text(me, R.id.tv_user_name));
		assertEquals("登录", text(me, R.id.btn_right));
		click(me, R.id.btn_right);
		To8toLoginActivity login = openNext(me);
		typeLogin(login, "", "");
		assertEquals("请输入您的账号", ShadowToast.getTextOfLatestToast());
		typeLogin(login, "test01", "");
		assertEquals("请输入您的密码", ShadowToast.getTextOfLatestToast());
		typeLogin(login, "test01", "111111");
		waitFor(() -> "账号密码有误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", text(login, R.id.item_et_mm));
		typeLogin(login, "test01", "123456");
		waitFor(login::isFinishing);
		assertEquals(2, shadowOf(login).getResultCode());
		assertEquals("101", shadowOf(login).getResultIntent().getStringExtra("uid"));
		returnResult(me, login);
		waitFor(() -> "测试用户".equals(text(me, R.id.tv_user_name)));
		assertEquals("退出登录", text(me, R.id.btn_right));

		// the app starts again: To8toApplication.onCreate reads the saved login
		To8toApplication.uid = "";
		To8toApplication.user = null;
		new LoginManager(app()).initlogin();
		MeCentreActivity again = meTab(StartTest.start());
		assertEquals("退出登录", text(again, R.id.btn_right));
		waitFor(() -> "测试用户".equals(text(again, R.id.tv_user_name)));
		click(again, R.id.btn_right);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您确定要退出登录？", shadowOf(confirm).getTitle());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
		assertEquals("未登录", text(again, R.id.tv_user_name));
		assertEquals("登录", text(again, R.id.btn_right));
		To8toApplication.uid = "";
		new LoginManager(app()).initlogin();
		assertEquals("", To8toApplication.uid);
	}
}

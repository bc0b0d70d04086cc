package com.lorvelia.weishengjianzhuangxiu;

import static com.lorvelia.weishengjianzhuangxiu.AccountTest.returnResult;
import static com.lorvelia.weishengjianzhuangxiu.AccountTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.lorvelia.weishengjianzhuangxiu.utile.LoginManager;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.weibo.sdk.android.Weibo;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.Store;
import weibo.sdk.android.api.FriendshipsAPI;
import weibo.sdk.android.api.StatusesAPI;

/** Jobs 16, 17, 18: QQ and Sina login and binding, sharing. */
public class SnsTest extends AppTest {

	@Before
	public void signOut() {
		Tencent.signOutAccount();
		Weibo.signOutAccount();
		Tencent.shares.clear();
		StatusesAPI.posts.clear();
		FriendshipsAPI.follows.clear();
		WXAPIFactory.reqs.clear();
	}

	/** Taps a button that opens an SNS login screen and runs that screen until it finishes. */
	static <T extends Activity> T runLogin(Activity from, View button) {
		button.performClick();
		T sns = openNext(from);
		waitFor(sns::isFinishing);
		return sns;
	}

	static To8toLoginActivity loginScreen(MeCentreActivity me) {
		click(me, R.id.btn_right);
		return openNext(me);
	}

	@Test
	public void qqLoginCancelledLeavesLoggedOutThenAnAuthorisedAccountLogsInAndIsBound() {
		MeCentreActivity me = AccountTest.meTab(StartTest.start());
		To8toLoginActivity login = loginScreen(me);
		returnResult(login, runLogin(login, login.findViewById(R.id.iv_qq)));
		assertFalse(login.isFinishing());
		assertEquals("", To8toApplication.uid);
		assertNull(new LoginManager(app()).getSnsQQinfo());

		Tencent.signInAccount("QQOPENID7", "qqtoken7", "QQ小明", "http://pic.lorvelia.com/user/head.png");
		QQLoginActivity qq = runLogin(login, login.findViewById(R.id.iv_qq));
		Intent result = shadowOf(qq).getResultIntent();
		assertEquals("103", result.getStringExtra("uid"));
		assertEquals("QQ小明", result.getStringExtra("username"));
		assertEquals("http://pic.lorvelia.com/user/head.png", result.getStringExtra("headurl"));
		assertEquals("QQOPENID7", Store.users.get(2).optString("qq"));
		assertEquals("qqtoken7", new LoginManager(app()).getSnsQQinfo().get("AccressToken"));
		assertEquals("QQOPENID7", new LoginManager(app()).getSnsQQinfo().get("OPenid"));
		returnResult(login, qq);
		returnResult(me, login);
		waitFor(() -> "QQ小明".equals(text(me, R.id.tv_user_name)));
		assertEquals("103", To8toApplication.uid);
	}

	@Test
	public void sinaLoginCancelledLeavesLoggedOutThenAnAuthorisedAccountLogsInAndIsBound() {
		MeCentreActivity me = AccountTest.meTab(StartTest.start());
		To8toLoginActivity login = loginScreen(me);
		returnResult(login, runLogin(login, login.findViewById(R.id.iv_sina)));
		assertFalse(login.isFinishing());
		assertEquals("", To8toApplication.uid);

		Weibo.signInAccount("5550007", "wbtoken7", "微博小明", "http://pic.lorvelia.com/user/head.png");
		SinaLoginActivity sina = runLogin(login, login.findViewById(R.id.iv_sina));
		Intent result = shadowOf(sina).getResultIntent();
		assertEquals("103", result.getStringExtra("uid"));
		assertEquals("微博小明", result.getStringExtra("username"));
		assertEquals("5550007", Store.users.get(2).optString("sina"));
		assertEquals("wbtoken7", new LoginManager(app()).getSnsSinainfo().get("AccressToken"));
		assertEquals("5550007", new LoginManager(app()).getSnsSinainfo().get("OPenid"));
		returnResult(login, sina);
		returnResult(me, login);
		waitFor(() -> "微博小明".equals(text(me, R.id.tv_user_name)));
	}

	@Test
	public void sinaLoginWithGuanzhuFollowsTheAppsAccount() {
		Weibo.signInAccount("5550007", "wbtoken7", "微博小明", "http://pic.lorvelia.com/user/head.png");
		Intent intent = new Intent(app(), SinaLoginActivity.class).putExtra("guanzhu", true);
		SinaLoginActivity sina = Robolectric.buildActivity(SinaLoginActivity.class, intent).setup().get();
		waitFor(sina::isFinishing);
		assertTrue(shadowOf(sina).getResultIntent().getBooleanExtra("ok", false));
		assertEquals(1896638514L, FriendshipsAPI.follows.get(0).getLong("uid"));
	}

	@Test
	public void settingsBindAndUnbindQqAndSina() {
		Tencent.signInAccount("QQOPENID7", "qqtoken7", "QQ小明", "http://pic.lorvelia.com/user/head.png");
		Weibo.signInAccount("5550007", "wbtoken7", "微博小明", "http://pic.lorvelia.com/user/head.png");
		MeCentreActivity me = AccountTest.meTab(StartTest.start());
		AccountTest.tapEntry(me, "更多设置");
		SetActivity set = openNext(me);
		for (int bound : new int[] { R.id.qqbindt, R.id.sinabindt }) {
			View row = (View) set.findViewById(bound).getParent();
			assertEquals("未绑定", text(set, bound));
			returnResult(set, runLogin(set, row));
			assertEquals("已绑定", text(set, bound));
			row.performClick();
			assertEquals("未绑定", text(set, bound));
		}
		assertNull(new LoginManager(app()).getSnsQQinfo());
		assertNull(new LoginManager(app()).getSnsSinainfo());
	}
}

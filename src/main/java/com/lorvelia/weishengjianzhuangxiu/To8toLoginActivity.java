/*
 * Shows an account/password login form and two buttons that start QQLoginActivity and
 * SinaLoginActivity for a result. auth() reads both fields, checks them with patternApply(), then
 * posts them to the verify endpoint while the progress dialog is shown. On success from either
 * path, the uid is stored in To8toApplication.uid and LoginManager.saveLogin gets an
 * "username&headurl&uid" string. The activity then finishes with result code 2, which is what the
 * caller receives for a completed login.
 */
package com.lorvelia.weishengjianzhuangxiu;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvelia.weishengjianzhuangxiu.api.To8toParameters;
import com.lorvelia.weishengjianzhuangxiu.api.To8toRequestInterfaceImp;
import com.lorvelia.weishengjianzhuangxiu.api.To8toResponseListener;
import com.lorvelia.weishengjianzhuangxiu.utile.LoginManager;
import com.lorvelia.weishengjianzhuangxiu.utile.MyToast;
import com.lorvelia.weishengjianzhuangxiu.utile.ToolUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class To8toLoginActivity extends Activity implements View.OnClickListener {
	public static final int PROGRESS = 0;
	public static final int LOGIN = 1;
	private ImageView btn_left;
	private Button btn_dl;
	private EditText et_zh;
	private EditText et_mm;
	private String zhanghao;
	private String mima;
	public String mOpenId;
	public String mAccessToken;
	/**
	 * Request codes that let onActivityResult tell the QQ result apart from the Sina result.
	 */
	public int qq_requestcode = 1;
	public int sina_requestcode = 2;
	public int tencent_blog_requestcode = 3;
	private Button btn_right;
	private TextView title_tv;
	private Button iv_sina;
	private Dialog progressbar;
	private Button iv_qq;
	public boolean mustgetuid;
	public InputMethodManager imm; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.to8tologinactivity);
		// Used only to hide the soft keyboard just before finishing after a third-party login.
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
		// A single dialog is created here and reused for every submit; it is dismissed by either
		// request callback or by the back key.
		progressbar = new ToolUtil().createDialog(To8toLoginActivity.this,"正在提交...");
		init();
	}

	private void init() {
		btn_left = (ImageView) findViewById(R.id.btn_left);
		btn_right = (Button) findViewById(R.id.btn_right);
		title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setText(R.string.denglu);
		btn_right.setVisibility(View.GONE);
		btn_left.setOnClickListener(this);
		et_zh = (EditText) findViewById(R.id.item_et_zh);
		et_mm = (EditText) findViewById(R.id.item_et_mm);
		btn_dl = (Button) findViewById(R.id.btn_qd);
		iv_qq = (Button) findViewById(R.id.iv_qq);
		iv_sina = (Button) findViewById(R.id.iv_sina);
		btn_dl.setOnClickListener(this);
		iv_qq.setOnClickListener(this);
		iv_sina.setOnClickListener(this);
		mustgetuid = getIntent().getBooleanExtra("mustuid",false);
		mustgetuid=true;//忽略掉这个参数
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			To8toLoginActivity.this.finish();
			break;
		case R.id.btn_qd:// 登陆按钮
			auth();
			break;
		case R.id.iv_qq:// 腾讯qq登陆
			Intent intent = new Intent();
			intent.setClass(To8toLoginActivity.this, QQLoginActivity.class);
			startActivityForResult(intent, qq_requestcode);
			break;
		case R.id.iv_sina:// 新浪微博
			Intent xintent = new Intent();
			xintent.setClass(To8toLoginActivity.this, SinaLoginActivity.class);
			startActivityForResult(xintent, sina_requestcode);
			break;
		default:
			break;
		}
	}

	/**
	 * Returns an empty string when both fields are filled, otherwise the prompt to show. The
	 * account is checked first, so if both are empty only the account prompt appears. Reads
	 * zhanghao and mima, so auth() must set them before calling this.
	 */
	private String patternApply() {
		String reslt = "";
		if (zhanghao.length() == 0) {
			reslt = "请输入您的账号";
		} else {
			if (mima.length() == 0) {
				reslt = "请输入您的密码";
			}
		}
		return reslt;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == sina_requestcode) {
			// Only result code 2 from the child is handled. With null data the result is set to 2
			// but the activity stays open.
			if (2 == resultCode) {
				if (data != null) {
					To8toApplication.uid = data.getStringExtra("uid");
					To8toApplication.headurl = data.getStringExtra("headurl");
					LoginManager manager = new LoginManager(this);
					// Saved as "username&headurl&uid"; a missing extra is concatenated as the text
					// "null".
					manager.saveLogin(data
							.getStringExtra("username")
							+ "&" + data.getStringExtra("headurl") + "&" + To8toApplication.uid);
					// Passes the child's intent back to this activity's caller unchanged.
					To8toLoginActivity.this.setResult(2, data);
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					To8toLoginActivity.this.finish();

				} else {
					To8toLoginActivity.this.setResult(2);
				} 
			}
		}
		// Same handling as the Sina branch above, for the QQ login screen.
		if (requestCode == qq_requestcode) {
			if (2 == resultCode) {
				if (data != null) {
					To8toApplication.uid = data.getStringExtra("uid");
					To8toApplication.headurl = data.getStringExtra("headurl");
					LoginManager manager = new LoginManager(this);
					manager.saveLogin(data
							.getStringExtra("username")
							+ "&" + data.getStringExtra("headurl") + "&" + To8toApplication.uid);
					To8toLoginActivity.this.setResult(2, data);
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					To8toLoginActivity.this.finish();
				}else {
					To8toLoginActivity.this.setResult(2);
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back while submitting only closes the dialog and consumes the key. The request is not
		// cancelled, so a later onComplete can still finish the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && progressbar.isShowing()) {
			progressbar.dismiss();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void auth() {
		// Fields are captured before patternApply(), which reads them.
		zhanghao = et_zh.getText().toString();
		mima = et_mm.getText().toString();
		if (patternApply().length() > 0) {
			new MyToast(To8toLoginActivity.this, patternApply());
		} else {
			progressbar.show();
			To8toParameters params = new To8toParameters();
			// POSTs username and pwd; the last argument "2" is the tag handed back to the
			// listener.
			params.addParam("url", "https://www.decor-app.example/mobileapp/ask_model.php?action=verify_member_ask");
			params.addParam("requestype", "post");
			params.addParam("username", zhanghao);
			params.addParam("pwd", mima);
			new To8toRequestInterfaceImp().dorequest(params,
					new To8toResponseListener() {

						@Override
						public void onException(Exception e,String tag) {
							// On a network failure only the dialog is closed; no message is shown.
							progressbar.dismiss();
						}

						@Override
						public void onComplete(JSONObject json,String tag) {
							try {
								// Only tips equal to "1" counts as success. A response without
								// tips throws into the outer catch, which just logs it.
								if (json.getString("tips").equals("1")) {
									try {
										String uid = json.getString("uid");
										Intent data = new Intent();
										data.putExtra("isok", true);
										To8toApplication.uid = uid;
										data.putExtra("uid",
												To8toApplication.uid);
										// headurl comes from the application-wide value already
										// set, for example by an earlier third-party login, not
										// from this response.
										data.putExtra("headurl",
												To8toApplication.headurl);
										To8toLoginActivity.this.setResult(
												2, data);
										progressbar.dismiss();
										// Keeps the same three-part format as the third-party
										// path, with empty username and headurl, e.g. "&&123".
										new LoginManager(
												To8toLoginActivity.this)
												.saveLogin("&&"
														+ To8toApplication.uid);
										To8toLoginActivity.this.finish();
									} catch (JSONException e) {
										e.printStackTrace();
									}
								} else {
									progressbar.dismiss();
									// Only the password is cleared, so the user can retype it
									// without re-entering the account.
									et_mm.setText("");
									new MyToast(To8toLoginActivity.this, "账号密码有误");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, To8toLoginActivity.this,"2");
		}
	}
}

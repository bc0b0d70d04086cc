/*
 * Lets the user ask for a free renovation consultation in one of two ways: calling a fixed number
 * after a confirmation dialog, or sending a phone number and a city or community name as a POST
 * request. A progress dialog stays up while the request is pending, and a toast reports the
 * outcome. Resume and pause are reported to the analytics agent.
 */
package com.lorvelia.weishengjianzhuangxiu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvelia.weishengjianzhuangxiu.api.To8toParameters;
import com.lorvelia.weishengjianzhuangxiu.api.To8toRequestInterfaceImp;
import com.lorvelia.weishengjianzhuangxiu.api.To8toResponseListener;
import com.lorvelia.weishengjianzhuangxiu.utile.ToolUtil;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class YuYueActivity extends Activity implements View.OnClickListener {

	private EditText phoneEditText;
	private EditText cityaddress;
	private ProgressDialog pdlog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature has to be requested before setContentView, or Android throws. Here
		// it and the fullscreen flag are set even before super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yuyueactivity);

		phoneEditText=(EditText)findViewById(R.id.phonenumber);
		cityaddress=(EditText)findViewById(R.id.cityaddress);
		TextView calltoTextView=(TextView)findViewById(R.id.call);
		TextView sendtoTextView=(TextView)findViewById(R.id.send);
		
		calltoTextView.setOnClickListener(this);
		sendtoTextView.setOnClickListener(this);
		
		// One dialog is reused for every submission. Each request callback dismisses it.
		pdlog = new ProgressDialog(this);
		pdlog.setMessage("正在提交...");
		// In the shared title bar the right button is hidden and the left button closes the
		// screen.
		findViewById(R.id.btn_right).setVisibility(View.GONE);
		findViewById(R.id.btn_left).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.call:
			AlertDialog.Builder builder = new AlertDialog.Builder(YuYueActivity.this);
			builder.setTitle("提醒");
			builder.setMessage("免费装修咨询，要继续吗？");
			// The confirm action sits on the negative button and cancel sits on the neutral
			// button.
			builder.setNegativeButton("继续", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					ToolUtil toolUtil=new ToolUtil();
					toolUtil.calltelephone("4000000000", YuYueActivity.this);
				}
			});
			builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.setIcon(android.R.drawable.ic_menu_call);
			builder.show();
			break;
		case R.id.btn_left:
			finish();
			break;
		case R.id.send:
			// Checks run in order: the phone number must pass isMobileNO, then the address must
			// not be empty. Only after both checks does the request go out.
			if (!ToolUtil.isMobileNO(phoneEditText.getText().toString())) {
				Toast.makeText(YuYueActivity.this, "请输入您的电话",2000).show();
			} else {
				if (cityaddress.getText() == null) {
					Toast.makeText(YuYueActivity.this, "请输入您的城市与小区名", 2000).show();
				} else {
					if ("".equals(cityaddress.getText().toString())) {
						Toast.makeText(YuYueActivity.this, "请输入您的城市与小区名", 2000)
								.show();
					} else {
						pdlog.show();
						// The url and requestype entries tell the request helper where to send and
						// which method to use. The sourceid, type and sid values are the same for
						// every application.
						To8toParameters tp = new To8toParameters();
						tp.addParam("phone", phoneEditText.getText().toString());
						tp.addParam("url",
								"http://www.decor-service.example/mobileapp/zxhelper.php?action=freeapply");
						tp.addParam("address", cityaddress.getText().toString());
						tp.addParam("sourceid", "27");
						tp.addParam("type", "2");
						tp.addParam("sid", "94");
						tp.addParam("requestype", "post");
						To8toRequestInterfaceImp to8toRequestInterfaceImp = new To8toRequestInterfaceImp();
						// The last two arguments are this activity and the action type "12". Each
						// callback dismisses pdlog, so the dialog closes whether the request
						// succeeds or fails.
						to8toRequestInterfaceImp.dorequest(tp, new To8toResponseListener() {

							@Override
							public void onException(Exception e,String aciontype) {
								// Appending "" keeps a null exception message from reaching Log.i.
								Log.i("osme", e.getMessage() + "");
								Toast.makeText(YuYueActivity.this,
										"发送失败,请重试", 2000).show();
								pdlog.dismiss();
							}

							@Override
							public void onComplete(JSONObject jsonObject,String aciontype) {
								Log.i("osme", jsonObject.toString());
								pdlog.dismiss();
								try {
									// A status of 1 means success, and any other number is shown
									// as a failure. If status is missing or not a number, getInt
									// throws; the catch only prints the stack trace, so no toast
									// appears, although the dialog has already closed.
									if (jsonObject.getInt("status") == 1) {
										Toast.makeText(YuYueActivity.this,
												"您已申请成功", 2000).show();
									} else {
										Toast.makeText(YuYueActivity.this,
												"发送失败,请重试", 2000).show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}, this, "12");
					}
				}
			}
			break;
		default:
			break;
		}
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		// The agent's onResume and onPause calls are paired with the activity's lifecycle so each
		// visit is recorded as a session.
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}

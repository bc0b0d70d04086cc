/*
 * Settings ("More") screen that shows whether QQ and Sina accounts are bound, lets the user bind
 * or unbind each one, and clears cached case images. onCreate reads both binding states from
 * LoginManager into two labels. qqbind, sinabind and onActivityResult keep those labels current.
 * Cache clearing runs on a RemoveCachFile worker thread, which reports completion through the
 * handler so the toast is shown on the UI thread. The remaining public View methods open the about
 * and more-apps screens.
 */
package com.lorvelia.weishengjianzhuangxiu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvelia.weishengjianzhuangxiu.utile.CaseFileFilter;
import com.lorvelia.weishengjianzhuangxiu.utile.LoginManager;
import com.lorvelia.weishengjianzhuangxiu.utile.MyToast;
import com.lorvelia.weishengjianzhuangxiu.utile.ScreenSwitch;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class SetActivity extends Activity implements android.view.View.OnClickListener
{
	private ImageView btn_left;
	private Button btn_right;
	private TextView title_tv;
	/**
	 * Request codes that onActivityResult uses to tell which login screen returned, so the two
	 * values must stay distinct.
	 */
	private int qq_requst = 2;
	private int sina_requst = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.seting);
		btn_left = (ImageView) findViewById(R.id.btn_left);
		btn_right = (Button) findViewById(R.id.btn_right);
		title_tv = (TextView) findViewById(R.id.title_tv);
		btn_left.setOnClickListener(this);

		// The shared title bar's right button is not used on this screen.
		btn_right.setVisibility(View.GONE);
		title_tv.setText("更多");

		LoginManager lg = new LoginManager(this);

		TextView qqbind = (TextView) findViewById(R.id.qqbindt);
		// A null from getSnsQQinfo means nothing is stored for QQ, so the label reads "not bound";
		// any non-null value reads "bound".
		if (lg.getSnsQQinfo() == null)
		{
			qqbind.setText("未绑定");
		}
		else
		{
			qqbind.setText("已绑定");
		}

		TextView sinabind = (TextView) findViewById(R.id.sinabindt);
		if (lg.getSnsSinainfo() == null)
		{
			sinabind.setText("未绑定");
		}
		else
		{
			sinabind.setText("已绑定");
		}
	}

	public void aboutMe(View view)
	{
		ScreenSwitch.switchActivity(this, AboutUsActivity.class, null);
	}

	public void fanKun(View view)
	{
		ScreenSwitch.switchActivity(this, MoreAppActivity.class, null);
	}

	public void tuijian(View view)
	{
	}

	public void qingchu(View view)
	{
		// Deletion runs off the UI thread. This toast only confirms the start; the handler shows
		// the finish.
		new RemoveCachFile().start();
		new MyToast(SetActivity.this, "已开始清除缓存");
	}

	@Override
	public void onClick(View v)
	{
		// Only btn_left is registered with this listener, so any click here closes the screen.
		ScreenSwitch.finish(this);
	}

	@Override
	public void onBackPressed()
	{
		ScreenSwitch.finish(this);
		super.onBackPressed();
	}

	/**
	 * Created during field initialisation on the main thread, so handleMessage runs where a Toast
	 * may be shown; the message's contents are ignored.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			new MyToast(SetActivity.this, "缓存已清除");
		};
	};

	public class RemoveCachFile extends Thread
	{
		@Override
		public void run()
		{
			File caseimg_file = To8toApplication.file;
			if (caseimg_file.exists())
			{
				// Only files accepted by CaseFileFilter are deleted, and the directory itself is
				// kept. The completion message is sent only when the directory exists, so no
				// "cleared" toast appears otherwise.
				File[] files = caseimg_file.listFiles(new CaseFileFilter());
				for (File f : files)
				{
					f.delete();
				}
				handler.sendEmptyMessage(0);
			}

			super.run();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public void qqbind(View view)
	{
		LoginManager lg = new LoginManager(this);
		// A tap toggles the binding: if QQ is unbound, it opens QQ login for a result; if bound,
		// it unbinds at once and resets the label without waiting for a result.
		if (lg.getSnsQQinfo() == null)
		{
			ScreenSwitch.switchActivity(this, QQLoginActivity.class, null, qq_requst);
		}
		else
		{
			lg.snsDeBindQQ();
			((TextView) findViewById(R.id.qqbindt)).setText("未绑定");
		}
	}

	public void sinabind(View view)
	{
		LoginManager lg = new LoginManager(this);
		if (lg.getSnsSinainfo() == null)
		{
			ScreenSwitch.switchActivity(this, SinaLoginActivity.class, null, sina_requst);
		}
		else
		{
			lg.snsDeBindSina();
			((TextView) findViewById(R.id.sinabindt)).setText("未绑定");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == qq_requst)
		{
			TextView qqbind = (TextView) findViewById(R.id.qqbindt);
			// Binding counts only when resultCode is exactly 2 and an Intent came back.
			// Activity.RESULT_OK (-1) or a cancel (0) both show "not bound".
			if (resultCode == 2 && data != null)
			{
				qqbind.setText("已绑定");
			}
			else
			{
				qqbind.setText("未绑定");
			}
		}

		if (requestCode == sina_requst)
		{
			TextView sinabind = (TextView) findViewById(R.id.sinabindt);
			if (resultCode == 2 && data != null)
			{
				sinabind.setText("已绑定");
			}
			else
			{
				sinabind.setText("未绑定");
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
}

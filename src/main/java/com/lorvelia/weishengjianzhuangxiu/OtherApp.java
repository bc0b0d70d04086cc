/*
 * Lists sibling room-decoration apps. Each public handler that takes a View checks whether its
 * app's package is installed: if it is, the handler launches that app's MLogoActivity; if not, it
 * offers to open the app's APK download URL. The left title button closes the screen and the right
 * one is hidden.
 */
package com.lorvelia.weishengjianzhuangxiu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

public class OtherApp extends Activity
{
	/**
	 * Each handler pairs one of these download URLs with the matching package name below.
	 */
	private String keturl = "http://www.company.example/app/ketingzhuangxiu.apk";
	private String chufangurl = "http://www.company.example/app/chufangzhuangxiu.apk";
	private String cantingurl = "http://www.company.example/app/cantingzhuangxiu.apk";
	private String shufnagurl = "http://www.company.example/app/shufangzhuangxiu.apk";
	private String ertongfangurl = "http://www.company.example/app/ertongzhuangxiu.apk";
	private String weishengjianurl = "http://www.company.example/app/weishengjianzhuangxiu.apk";
	private String woshiurl = "http://www.company.example/app/woshizhuangxiu.apk";

	private String ketingpkg = "com.lorvelia.ketingzhuangxiu";
	private String cantingpkg = "com.lorvelia.cantingzhuangxiu";
	private String chufangpkg = "com.lorvelia.chufangzhuangxiu";
	/**
	 * This package name is the same as this file's own Java package.
	 */
	private String weishengjianpkg = "com.lorvelia.weishengjianzhuangxiu";
	private String ertongfangpkg = "com.lorvelia.ertongzhuangxiu";
	private String shufangpkg = "com.lorvelia.shufangzhuangxiu";
	private String woshipkg = "com.lorvelia.woshizhuangxiu";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.otherapp);
		findViewById(R.id.btn_left).setOnClickListener(
				new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						finish();
					}
				});
		findViewById(R.id.btn_right).setVisibility(View.GONE);
	}

	/**
	 * The public method taking a single View fits the form Android uses for android:onClick
	 * handlers.
	 */
	public void keting(View view)
	{

		if (hasinstall(ketingpkg))
		{
			startApp(ketingpkg);
		} else
		{
			showdownload(keturl, "客厅装修");
		}

	}

	public void canting(View view)
	{

		if (hasinstall(cantingpkg))
		{
			startApp(cantingpkg);
		} else
		{
			showdownload(cantingurl, "餐厅装修");
		}
	}

	public void chufang(View view)
	{

		if (hasinstall(chufangpkg))
		{
			startApp(chufangpkg);
		} else
		{
			showdownload(chufangurl, "厨房装修");
		}

	}

	public void ertongfang(View view)
	{

		if (hasinstall(ertongfangpkg))
		{
			startApp(ertongfangpkg);
		} else
		{
			showdownload(ertongfangurl, "儿童房装修");
		}

	}

	public void woshi(View view)
	{

		if (hasinstall(woshipkg))
		{
			startApp(woshipkg);
		} else
		{
			showdownload(woshiurl, "卧室装修");
		}

	}

	public void shufang(View view)
	{
		if (hasinstall(shufangpkg))
		{
			startApp(shufangpkg);
		} else
		{
			showdownload(shufnagurl, "书房装修");
		}
	}

	public void weishengjian(View view)
	{
		if (hasinstall(weishengjianpkg))
		{
			startApp(weishengjianpkg);
		} else
		{
			showdownload(weishengjianurl, "卫生间装修");
		}
	}

	public boolean hasinstall(String pkg)
	{
		boolean installed = false;
		try
		{
			// getApplicationInfo throws NameNotFoundException when no package of that name is
			// known, which yields false.
			getPackageManager().getApplicationInfo(pkg,
					PackageManager.GET_UNINSTALLED_PACKAGES); // GET_UNINSTALLED_PACKAGES代表已删除，但还有安装目录的
			installed = true;
		} catch (PackageManager.NameNotFoundException e)
		{
			installed = false;
		}
		return installed;
	}

	public void startApp(String pkg)
	{
		Intent intent = new Intent();
		// The launched class is the package name plus ".MLogoActivity", so every target app must
		// declare that activity, or startActivity throws ActivityNotFoundException;
		// FLAG_ACTIVITY_NEW_TASK starts it in its own task.
		ComponentName cn = new ComponentName(pkg, pkg + ".MLogoActivity");
		intent.setComponent(cn);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	public void showdownload(final String url, String appname)
	{
		// Cancel only dismisses the dialog; Download hands the URL to ACTION_VIEW, so whichever
		// app handles that link does the download.
		new AlertDialog.Builder(this)
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog,
									int which)
							{
								dialog.dismiss();
							}
						})
				.setPositiveButton("下载",
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog,
									int which)
							{
								Uri uri = Uri.parse(url);
								Intent intent = new Intent(Intent.ACTION_VIEW,
										uri);
								startActivity(intent);
							}
						}).setMessage("将要下载" + appname).show();
	}
}

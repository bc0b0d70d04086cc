/*
 * Static configuration: server endpoints, external-storage paths, broadcast action names,
 * share-type indices and the screen size. Each endpoint is built by appending controller and
 * action query parameters to one base script url.
 */
package com.lorvelia.weishengjianzhuangxiu.utile;

import android.os.Environment;

/**
 * 接口地址和常量配置
 */
public class Confing {
	/**
	 * Ends with "?", so each endpoint below appends its query directly.
	 */
	public static final String xnjz = "http://www.lorvelia.com/mobileapp/xnjz/index.php?";
	/** 体验馆案例列表 */
	public static final String getcaselist = xnjz + "controller=case&action=list";
	/** 案例评论列表 */
	public static final String getpinglun = xnjz + "controller=comment&action=list";
	/** 我的空间中某个房间的数据 */
	public static final String getmydiycase = xnjz + "controller=my&action=getroom";
	/** 删除我的空间中的房间 */
	public static final String deletemydiycase = xnjz + "controller=my&action=delroom";
	/** 案例点赞 */
	public static final String addlike = xnjz + "controller=case&action=addlike";

	/** 本地缓存目录 */
	public static String to8to_cach = Environment.getExternalStorageDirectory()
			.getPath() + "/to8to";
	/** 保存到相册的目录 */
	public static String savepic = Environment.getExternalStorageDirectory()
			.getPath() + "/to8to/savepic";

	/** 请求下载案例的广播 */
	public static final String downloadBroadcast = "com.lorvelia.weishengjianzhuangxiu.download";
	/** 下载进度的广播 */
	public static final String downprogress = "com.lorvelia.weishengjianzhuangxiu.downprogress";

	public static final String QQ_APPID = "100526646";

	/** 分享列表中的位置 */
	public static final int SHARE_TYPE_QQ = 0;
	public static final int SHARE_TYPE_SINA = 1;
	public static final int SHARE_TYPE_WX = 2;

	/**
	 * These are not final and default to 0; they hold the screen size only after other code
	 * assigns them.
	 */
	public static int screenwith;
	public static int screenheight;
}

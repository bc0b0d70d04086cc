/*
 * Holds process-wide state: screen sizes, city, login status, filter lists and a cache directory,
 * much of it in public fields set by other code. onCreate records the instance for getInstance,
 * starts login setup, and fills hometypeList from the house type array with its first entry
 * selected. It also schedules creation of the disk cache directory one second later. Static fields
 * such as uid, file and user are shared through the class itself rather than through the instance.
 */
package com.lorvelia.weishengjianzhuangxiu;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.lorvelia.weishengjianzhuangxiu.bean.SerchFilter;
import com.lorvelia.weishengjianzhuangxiu.bean.User;
import com.lorvelia.weishengjianzhuangxiu.bean.Xiaoguotu;
import com.lorvelia.weishengjianzhuangxiu.utile.LoginManager;
import com.lorvelia.weishengjianzhuangxiu.utile.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class To8toApplication extends Application {

	public int width;
	public int height;
	public String cityName = "深圳";
	public int bottomBarHeight;
	public String gongdi_id="";
	public static boolean aesencode = true;
	public static boolean netIsok = true;
	public List<Xiaoguotu> xiaoguotus = new ArrayList<Xiaoguotu>();
	public ArrayList<String> longpic_path = new ArrayList<String>();

	/**
	 * Set in onCreate. getInstance returns null before the application has been created.
	 */
	private static To8toApplication maxApplication;
	public boolean isTo8ToLogin = false;


	/**
	 * Disk cache directory, which stays null until the handler's first message runs.
	 */
	public static File file;
	public static String uid = "";
	public static String headurl = "";
	public static String username = "";

	public List<SerchFilter> zoneList = new ArrayList<SerchFilter>();
	public List<SerchFilter> styleList = new ArrayList<SerchFilter>();
	public List<SerchFilter> jubuList = new ArrayList<SerchFilter>();
	public List<SerchFilter> mainstyleList = new ArrayList<SerchFilter>();
	public List<SerchFilter> cityList = new ArrayList<SerchFilter>();
	public List<SerchFilter> pricesList = new ArrayList<SerchFilter>();
	public List<SerchFilter> hometypeList = new ArrayList<SerchFilter>();
	public Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		maxApplication = this;
		new LoginManager(this).initlogin();
		String[] huxinglist=getResources().getStringArray(R.array.filter_huxing);
		int i=0;
		// Ids are the entry indexes 0, 1, 2 and so on, in array order.
		for(String str : huxinglist){
			SerchFilter serchfileter=new SerchFilter(i, str, "");
			hometypeList.add(serchfileter);
			i++;
		}
		// The first entry starts selected. The array must have at least one entry, or get(0)
		// throws.
		hometypeList.get(0).setSelected(true);
		// Delays creation of the cache directory by one second after start.
		handler.sendEmptyMessageDelayed(1, 1000);
	}

	public static To8toApplication getInstance() {
		return maxApplication;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public int getBottomBarHeight() {
		return bottomBarHeight;
	}

	public void setBottomBarHeight(int bottomBarHeight) {
		this.bottomBarHeight = bottomBarHeight;
	}

	public String getGongdi_id() {
		return gongdi_id;
	}

	public void setGongdi_id(String gongdi_id) {
		this.gongdi_id = gongdi_id;
	}

	public ArrayList<String> getLongpic_path() {
		return longpic_path;
	}

	public void addLongpic_path(String path) {
		this.longpic_path.add(path);
	}

	/**
	 * Built without a Looper argument while the application is constructed, so it runs on that
	 * thread, normally the main thread. If file is still null, it sets and creates the directory
	 * and posts another check two seconds later. That later check finds file set and does nothing.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				if (null == file) {
					file = Utils.getDiskCacheDir(maxApplication);
					file.mkdir();
					handler.sendEmptyMessageDelayed(1, 2000);
				}
			}
		}
	};

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		// Writes the static uid, so every caller of getUid sees the same value.
		To8toApplication.uid = uid;
	}

	public boolean isTo8ToLogin() {
		return isTo8ToLogin;
	}

	public void setTo8ToLogin(boolean isTo8ToLogin) {
		this.isTo8ToLogin = isTo8ToLogin;
	}

	public List<SerchFilter> getZoneList() {
		return zoneList;
	}

	/**
	 * The setters replace the list reference, so code still holding the old list keeps the old
	 * one.
	 */
	public void setZoneList(List<SerchFilter> zoneList) {
		this.zoneList = zoneList;
	}

	public List<SerchFilter> getStyleList() {
		return styleList;
	}

	public void setStyleList(List<SerchFilter> styleList) {
		this.styleList = styleList;
	}

	public List<SerchFilter> getJubuList() {
		return jubuList;
	}

	public void setJubuList(List<SerchFilter> jubuList) {
		this.jubuList = jubuList;
	}

	public List<SerchFilter> getMainstyleList() {
		return mainstyleList;
	}

	public void setMainstyleList(List<SerchFilter> mainstyleList) {
		this.mainstyleList = mainstyleList;
	}

	public List<SerchFilter> getCityList() {
		return cityList;
	}

	public void setCityList(List<SerchFilter> cityList) {
		this.cityList = cityList;
	}

	public List<SerchFilter> getPricesList() {
		return pricesList;
	}

	public void setPricesList(List<SerchFilter> pricesList) {
		this.pricesList = pricesList;
	}

	public List<SerchFilter> getHometypeList() {
		return hometypeList;
	}

	public void setHometypeList(List<SerchFilter> hometypeList) {
		this.hometypeList = hometypeList;
	}
	public static User user;

	/**
	 * Creates an empty User on the first call, or after setUser(null), so this method never
	 * returns null.
	 */
	public static User getLoginUser() {
		if(null==user){
			user=new User();
		}
		return user;
	}
	public static void setUser(User us) {
		user=us;
	}
}

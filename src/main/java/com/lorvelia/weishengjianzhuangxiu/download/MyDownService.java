/*
 * Runs background downloads of image sets for entries described by DownloadCenter records. A start
 * broadcast carrying a record begins the work. For type "1" it fetches one JSON description and
 * falls back to a cached .ini copy when the request fails. For type "2" it fetches one description
 * per anchor and waits until all have answered. In both cases the parsed parts, boxes and goods
 * become a stack of image URLs handed to a DownThread, while the handler keeps the downloadcenter
 * table and in-memory progress bars in step, a second receiver pauses, resumes or deletes threads,
 * and loadCache re-queues unfinished rows on each start.
 */
package com.lorvelia.weishengjianzhuangxiu.download;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.lorvelia.weishengjianzhuangxiu.To8toApplication;
import com.lorvelia.weishengjianzhuangxiu.api.To8toParameters;
import com.lorvelia.weishengjianzhuangxiu.api.To8toRequestInterfaceImp;
import com.lorvelia.weishengjianzhuangxiu.api.To8toResponseListener;
import com.lorvelia.weishengjianzhuangxiu.bean.Anchor;
import com.lorvelia.weishengjianzhuangxiu.bean.Box;
import com.lorvelia.weishengjianzhuangxiu.bean.BoxReplacer;
import com.lorvelia.weishengjianzhuangxiu.bean.DownloadCenter;
import com.lorvelia.weishengjianzhuangxiu.bean.Factory;
import com.lorvelia.weishengjianzhuangxiu.bean.Goods;
import com.lorvelia.weishengjianzhuangxiu.bean.Menue;
import com.lorvelia.weishengjianzhuangxiu.bean.NewCase;
import com.lorvelia.weishengjianzhuangxiu.bean.OldCase;
import com.lorvelia.weishengjianzhuangxiu.bean.OldProduct;
import com.lorvelia.weishengjianzhuangxiu.bean.Part;
import com.lorvelia.weishengjianzhuangxiu.bean.Subbox;
import com.lorvelia.weishengjianzhuangxiu.bean.Subcases;
import com.lorvelia.weishengjianzhuangxiu.db.Database;
import com.lorvelia.weishengjianzhuangxiu.utile.AESUtils;
import com.lorvelia.weishengjianzhuangxiu.utile.Confing;
import com.lorvelia.weishengjianzhuangxiu.utile.JsonParserUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.json.JSONObject;

public class MyDownService extends Service {
	/**
	 * Opened and closed around each query or write rather than held open; created once, in the
	 * first onStartCommand.
	 */
	public Database database;
	public List<Anchor> anhors;
	/**
	 * Per type "2" entry, the number of anchor description replies still awaited; when it reaches
	 * 0 the download for that entry starts.
	 */
	private Map<String, Integer> tagmap = new HashMap<String, Integer>();
	/**
	 * Progress records keyed by SingleString; an entry exists from the what-0 message until the
	 * what-2 message removes it, and progress reports for a key with no entry are skipped.
	 */
	private Map<String, Bar> Bars = new HashMap<String, Bar>();
	/**
	 * Download threads keyed by SingleString; consulted to ignore duplicate start requests, to
	 * resume paused threads and to route pause, resume and delete commands.
	 */
	private Map<String, DownThread> DownThreadmap = new HashMap<String, DownThread>();
	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that
	 * constructs the service; only this handler touches Bars, so every change to Bars happens on
	 * that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Registers a download: Max is the number of queued image URLs, from defaults to 1
			// when absent (the type "2" path never sets it), and isinsert is true for rows
			// reloaded by loadCache.
			case 0:
				Bundle bundle_shuju = msg.getData();
				int max = bundle_shuju.getInt("Max");
				int from = bundle_shuju.getInt("from", 1);
				boolean isinsert = bundle_shuju.getBoolean("isinsert", false);
				DownloadCenter downloadCenter = bundle_shuju
						.getParcelable("downloadCenter");
				// Only a fresh request (not a reload, from 1) may add a row, and only when no row
				// with the same SingleString exists, so repeated requests never duplicate the
				// table entry.
				if (!isinsert && from == 1) {
					database.open();
					Cursor cursor = database.select("downloadcenter", null,
							"SingleString=?", new String[] { downloadCenter
									.getSingleString() });
					if (cursor.getCount() < 1) {
						// 数据表中没插入
						ContentValues con = new ContentValues();
						con.put("headurl", downloadCenter.getHeadurl());
						con.put("SingleString", downloadCenter
								.getSingleString());
						con.put("title", downloadCenter.getTitle());
						con.put("fengge", downloadCenter.getFengge());
						con.put("number", downloadCenter.getNumber());
						con.put("type", downloadCenter.getType());
						con.put("isDown", downloadCenter.getIsDown());
						con.put("kid", downloadCenter.getKid());
						con.put("subcases", downloadCenter.getSubcases());
						con.put("Max", max);
						con.put("Progress", "0");// 刚进来progress=0
						con.put("isnew", downloadCenter.getIsnew());
						MyDownService.this.database.insert("downloadcenter", con);
					}
					cursor.close();
					database.close();
				}
				// The in-memory bar is rebuilt at progress 0 even for a reloaded row, replacing
				// any earlier bar for the key.
				Bar bar = new Bar();
				bar.Max = max;
				bar.Progress = 0;
				bar.SingleString = downloadCenter.getSingleString();
				Bars.put(downloadCenter.getSingleString(), bar);
				break;
			// Progress report: the bar's progress becomes total minus size, e.g. total 40 and size
			// 15 give 25, and the bar is broadcast with type 1 for listeners to redraw.
			case 1:
				Bundle bundle = msg.getData();
				int total = bundle.getInt("total");
				int size = bundle.getInt("size");
				String SingleString = bundle.getString("SingleString");
				Bar bar1 = Bars.get(SingleString);
				if (bar1 != null) {
					bar1.setProgress(total - size);
					Intent intent = new Intent(Confing.downprogress);
					intent.putExtra("bar", bar1);
					intent.putExtra("type", 1);
					To8toApplication.getInstance().sendBroadcast(intent);
				}
				break;
			// Completion: msg.obj holds the SingleString, and the row is flagged isDown "1" so
			// loadCache no longer picks it up.
			case 2:
				String SingleString1 = (String) msg.obj;
				database.open();
				ContentValues con = new ContentValues();
				con.put("isDown", "1");
				long xiugai = database.update("downloadcenter", con,
						"SingleString=?", new String[] { SingleString1 });
				database.close();
				// The refresh broadcast (type 0) goes out only when a row was actually changed; if
				// no row matches, nothing is sent.
				if (xiugai > 0) {
					Intent refreshIntent = new Intent(Confing.downprogress);
					refreshIntent.putExtra("type", 0);
					To8toApplication.getInstance().sendBroadcast(refreshIntent);
				}
				// Both maps drop the key, so a later start request for it builds a new thread.
				Bars.remove(SingleString1);
				DownThreadmap.remove(SingleString1);
				break;
			}
		}
	};

	/**
	 * Binding is not supported; clients reach the service only through broadcasts.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (database == null) {// 再次启动时不重复注册
			// A null database marks the first start, so the receivers are registered exactly once
			// and stay until onDestroy.
			database = new Database(To8toApplication.getInstance());
			IntentFilter filter = new IntentFilter();
			filter.addAction(Confing.downloadBroadcast);
			registerReceiver(broadcastReceiver, filter);
			IntentFilter filter2 = new IntentFilter();
			filter2.addAction("onClick");
			registerReceiver(receiver, filter2);
		}
		// Runs on every start command, so each start re-broadcasts every unfinished row; the start
		// receiver ignores keys whose thread is already running.
		loadCache();
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// Both receivers were registered in the first onStartCommand, so these calls rely on that
		// call having happened.
		unregisterReceiver(broadcastReceiver);
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * Handles a start request on the downloadBroadcast action. The Bundle must hold a
	 * DownloadCenter under "downloadCenter"; type "1" leads to one description request, "2" to one
	 * per anchor, and any other type does nothing.
	 */
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final boolean isinsert = intent.getBooleanExtra("isinsert", false);
			Bundle bundle = intent.getExtras();
			final int from = bundle.getInt("from", 1);
			final DownloadCenter downloadCenter = bundle
					.getParcelable("downloadCenter");

			Log.i("osme", "广播下载");
			// A running thread for the same key makes the request a duplicate, and a stopped one
			// is resumed in place; any other state, or no thread, falls through and rebuilds the
			// URL list from scratch.
			DownThread dthd = DownThreadmap.get(downloadCenter
					.getSingleString());
			if (dthd != null) {
				if (dthd.getDownstate() == DownThread.start) {
					return;
				} else {
					if (dthd.getDownstate() == DownThread.stop) {
						// 暂停的接着下，不另起线程
						dthd.setDownstate(DownThread.start);
						return;
					}
				}
			}

			if ("1".equals(downloadCenter.getType())) {
				// 单个体验馆
				final Stack<String> list_pic = new Stack<String>();
				// For a type "1" record the subcases field is used directly as the vrid, both in
				// the request URL and as the cache file name.
				final String vrid = downloadCenter.getSubcases();
				Log.i("osme", "单个体验馆下载图片地址请求开始");
				To8toParameters params = new To8toParameters();
				// isnew picks which of two URLs is requested; with any value other than "0" or "1"
				// no url parameter is added.
				if ("0".equals(downloadCenter.getIsnew())) {
					params.addParam("url", "http://www.lorvelia.com/vr/newdata/"
							+ vrid + ".json");
				}
				if ("1".equals(downloadCenter.getIsnew())) {
					params.addParam("url",
							"http://www.lorvelia.com/mobileapp/xnjz/index.php?controller=box&action=list&vrid="
									+ vrid);
				}
				params.addParam("requestype", "get");
				To8toRequestInterfaceImp mto8to8toRequestInterfaceImp = new To8toRequestInterfaceImp();
				mto8to8toRequestInterfaceImp.dorequest(params,
						new To8toResponseListener() {
							@Override
							public void onException(Exception e, String tag) {
								// Fallback: rebuilds the list from the vrid.ini copy that an
								// earlier successful reply wrote; if the file is missing, opening
								// it throws, the catch below only logs, and no thread starts.
								File file = new File(To8toApplication.file,
										vrid + ".ini");
								// 异常处理：读取本地缓存的数据
								try {
									String ini;
									// FastEncrypt runs once before the read and once after, and
									// the read and both calls sit under the class lock together,
									// so another holder of that lock never sees the file between
									// them.
									synchronized (AESUtils.class) { // 与 ShowCaseActivity.getFile 共用一把锁：两处都原地解密同一个文件
										if (To8toApplication.aesencode && file.exists()) {
											AESUtils.FastEncrypt(file);
										}
										InputStream in = new FileInputStream(file);
										ini = getStringByInpuStream(in);
										if (To8toApplication.aesencode) {
											AESUtils.FastEncrypt(file);
										}
									}
									JSONObject json = new JSONObject(ini);
									// tag must be numeric; 0 selects the part/menu layout and 1
									// the box layout, and each branch appends URLs to list_pic in
									// document order.
									if (Integer.parseInt(tag) == 0) {
										// 体验馆扎门图片地址
										OldCase oldcase = JsonParserUtils
												.getInstance().ParseOldCase(
														json);
										List<Part> parts = oldcase.getParts();
										for (Part p : parts) {
											if (!"".equals(p.getPic())) {
												// Each non-empty pic must contain '?', otherwise
												// substring(0, -1) throws. Example:
												// "/vr/a/pic/b.png?v=2" becomes "/vr/a/pic/b.png",
												// then "/vr/newipad/a/pic/b.png", then ".webp"
												// replaces ".png", and dropping "/pic" gives
												// "/vr/newipad/a/b.webp".
												String s = p.getPic()
														.substring(
																0,
																p.getPic()
																		.lastIndexOf(
																				"?"))
														.replace("vr/",
																"vr/newipad/")
														.replace(".png",
																".webp")
														.replace("/pic", "");
												list_pic.add("http://pic.lorvelia.com"
														+ s);
											}
											// Every part adds a logo URL built from its vrpartid,
											// even when its pic is empty.
											list_pic.add("http://img.lorvelia.com/front_end/icon/component_logo_"
													+ p.getVrpartid() + ".webp");
											// Only parts with replacetype "1" contribute one
											// button image per product in each of their menus.
											if (p.getReplacetype().equals("1")) {
												List<Menue> menues = p
														.getMenus();
												for (Menue m : menues) {
													List<OldProduct> oldproducts = m
															.getProducts();

													for (OldProduct od : oldproducts) {
														list_pic.add("http://pic.lorvelia.com/vr/btn_pro_"
																+ p.getVrid()
																+ "_"
																+ od.getProid()
																+ ".webp");
													}
												}
											}
										}

									} else if (Integer.parseInt(tag) == 1) {
										// 新版小体验馆图片地址
										NewCase newcase = JsonParserUtils
												.getInstance().parseNewCase(
														json);
										// Each box with a non-empty image adds that image as .webp
										// regardless of its point coordinates; boxes with subboxes
										// also add each replacer's icon.
										List<Box> boxs = newcase.getBoxs();
										String url = "";
										// 请求所有的盒子
										for (Box p : boxs) {
											if (!"".equals(p.getBox_img())) {
												if (p.getPoint_x() == 0
														&& p.getPoint_y() == 0) {
													url = "http://pic.lorvelia.com/"
															+ p.getBox_img()
																	.replace(
																			".png",
																			".webp");
													list_pic.add(url);

												} else {
													// 其他的盒子只用下载一张图片，
													url = "http://pic.lorvelia.com/"
															+ p.getBox_img()
																	.replace(
																			".png",
																			".webp");
													list_pic.add(url);
												}
											}
											// 遍历小盒子
											if (p.getSubbox_count() > 0) {
												// setBoxtype needs the box type to be a numeric
												// string; in this fallback a non-numeric value
												// throws into the catch below and no download
												// starts.
												List<BoxReplacer> replacers = p
														.getBoxReplacers();
												for (BoxReplacer b : replacers) {
													// 盒子的替换商品
													b.setBoxtype(Integer.parseInt(p
															.getType()));
													if (!"".equals(b.getIcon())) {
														list_pic.add("http://img.lorvelia.com/"
																+ b.getIcon()
																		.replace(
																				".png",
																				".webp"));
													}
												}
											}
										}
										// Every goods item under every factory of every subbox
										// adds its button image when one is set.
										List<Subbox> suboxs = newcase
												.getSubboxs();
										// 遍历所有分类商品
										for (Subbox s : suboxs) {
											List<Factory> factorys = s
													.getFactorys();
											for (Factory f : factorys) {
												List<Goods> goods = f.getGoods();
												for (Goods g : goods) {
													if (!"".equals(g
															.getButton_img())) {
														list_pic.add("http://pic.lorvelia.com/"
																+ g.getButton_img()
																		.replace(
																				".png",
																				".webp"));
													}
												}
											}
										}
									}
									// The thread is put in the map before message 0 is posted, so
									// a repeated start request arriving meanwhile finds it there.
									DownThread dthd = new DownThread(list_pic,
											handler,
											downloadCenter.getSingleString(),
											DownThreadmap);
									DownThreadmap.put(
											downloadCenter.getSingleString(),
											dthd);
									// Message 0 is posted before downstart, so on the handler's
									// queue it precedes any message the thread later posts through
									// the same handler.
									android.os.Message msg = handler
											.obtainMessage();
									msg.what = 0;
									Bundle bundle = msg.getData();
									bundle.putInt("Max", list_pic.size());
									bundle.putInt("from", from);
									bundle.putBoolean("isinsert", isinsert);
									bundle.putParcelable("downloadCenter",
											downloadCenter);
									handler.sendMessage(msg);
									dthd.downstart();
								} catch (Exception e2) {
									e2.printStackTrace();
								}
							}

							@Override
							public void onComplete(JSONObject json, String tag) {
								// 写入文件
								new WriteToSdCardTxt(json.toString(), vrid)
										.start();
								// Successful reply: the raw JSON is saved as vrid.ini on its own
								// thread, which is the cache read by onException, and then turned
								// into URLs with the same rules as the fallback.
								if (Integer.parseInt(tag) == 0) {
							
									// 体验馆扎门图片地址
									OldCase oldcase = JsonParserUtils
											.getInstance().ParseOldCase(json);
									List<Part> parts = oldcase.getParts();
									for (Part p : parts) {
										if (!"".equals(p.getPic())) {
											String s = p
													.getPic()
													.substring(
															0,
															p.getPic()
																	.lastIndexOf(
																			"?"))
													.replace("vr/",
															"vr/newipad/")
													.replace(".png", ".webp")
													.replace("/pic", "");
											list_pic.add("http://pic.lorvelia.com"
													+ s);
										}
										list_pic.add("http://img.lorvelia.com/front_end/icon/component_logo_"
												+ p.getVrpartid() + ".webp");
										if (p.getReplacetype().equals("1")) {
											List<Menue> menues = p.getMenus();
											for (Menue m : menues) {
												List<OldProduct> oldproducts = m
														.getProducts();

												for (OldProduct od : oldproducts) {
													list_pic.add("http://pic.lorvelia.com/vr/btn_pro_"
															+ p.getVrid()
															+ "_"
															+ od.getProid()
															+ ".webp");
													Log.i("osme",
															"http://pic.lorvelia.com/vr/btn_pro_"
																	+ p.getVrid()
																	+ "_"
																	+ od.getProid()
																	+ ".webp");
												}
											}
										}
									}
								} else if (Integer.parseInt(tag) == 1) {
									
									// 新版小体验馆图片地址
									NewCase newcase = JsonParserUtils
											.getInstance().parseNewCase(json);
									List<Box> boxs = newcase.getBoxs();
									// 请求所有的盒子
									for (Box p : boxs) {
										if (!"".equals(p.getBox_img())) {
											String url = "http://pic.lorvelia.com/"
													+ p.getBox_img().replace(
															".png", ".webp");
											list_pic.add(url);
										}
										// 遍历小盒子
										if (p.getSubbox_count() > 0) {
											List<BoxReplacer> replacers = p
													.getBoxReplacers();
											for (BoxReplacer b : replacers) {
												// 盒子的替换商品
												b.setBoxtype(Integer.parseInt(p
														.getType()));
												if (!"".equals(b.getIcon())) {
													list_pic.add("http://img.lorvelia.com/"
															+ b.getIcon()
																	.replace(
																			".png",
																			".webp"));
												}
											}
										}
									}
									List<Subbox> suboxs = newcase.getSubboxs();
									// 遍历所有分类商品
									for (Subbox s : suboxs) {
										List<Factory> factorys = s
												.getFactorys();
										for (Factory f : factorys) {
											List<Goods> goods = f.getGoods();
											for (Goods g : goods) {
												if (!"".equals(g
														.getButton_img())) {
													list_pic.add("http://pic.lorvelia.com/"
															+ g.getButton_img()
																	.replace(
																			".png",
																			".webp"));
												}
											}
										}
									}
								}
								// Same registration and start sequence as the fallback path.
								DownThread dthd = new DownThread(list_pic,
										handler,
										downloadCenter.getSingleString(),
										DownThreadmap);
								DownThreadmap.put(downloadCenter
										.getSingleString(), dthd);
								android.os.Message msg = handler
										.obtainMessage();
								msg.what = 0;
								Bundle bundle = msg.getData();
								bundle.putInt("Max", list_pic.size());
								bundle.putInt("from", from);
								bundle.putBoolean("isinsert", isinsert);
								bundle.putParcelable("downloadCenter",
										downloadCenter);
								handler.sendMessage(msg);
								dthd.downstart();

							}
						}, context,downloadCenter.getIsnew());
			} else if ("2".equals(downloadCenter.getType())) {
				// 全屋
				final Stack<String> list_pic = new Stack<String>();
				// For a whole-house record, subcases holds a JSON list of sub-cases, each with an
				// original image, a plan image and optional anchors.
				String subcases = downloadCenter.getSubcases();

				List<Subcases> lists = JsonParserUtils.getInstance()
						.parseSubcases(subcases);
				// Original and plan image paths of every sub-case; MyThread downloads them
				// separately, and they are not counted in Max.
				final Stack<String> stacks_pingmian = new Stack<String>();
				// Anchors are counted across all sub-cases before any request is sent, e.g.
				// sub-cases with 3 and 2 anchors store 5; with no anchors at all no request is
				// made and no DownThread is created for the entry.
				int size1 = 0;
				for (Subcases s : lists) {
					List<Anchor> lAnchors = s.getAnchor_list();
					if (lAnchors != null)
						size1 += lAnchors.size();
				}
				// 记录尚未返回的请求数
				tagmap.put(downloadCenter.getSingleString(), size1);
				// list_pic is shared by every anchor callback, so the final stack holds the URLs
				// of all anchors in the order their replies arrive.
				for (Subcases d : lists) {
					stacks_pingmian.add(d.getOriginalimg());
					stacks_pingmian.add(d.getPingmianimg());
					List<Anchor> lAnchors = d.getAnchor_list();
					if (lAnchors != null) {
						for (int i = 0; i < lAnchors.size(); i++) {
							// Each anchor's id serves both as its request key and as the name of
							// its .ini cache file.
							final String vrid = lAnchors.get(i).getId();
							To8toParameters params = new To8toParameters();
							if ("0".equals(lAnchors.get(i).getIsnew())) {
								params.addParam("url",
										"http://www.lorvelia.com/vr/newdata/"
												+ lAnchors.get(i).getId()
												+ ".json");
							}
							if ("1".equals(lAnchors.get(i).getIsnew())) {
								params.addParam(
										"url",
										"http://www.lorvelia.com/mobileapp/xnjz/index.php?controller=box&action=list&vrid="
												+ lAnchors.get(i).getId());
							}
							params.addParam("requestype", "get");
							To8toRequestInterfaceImp mto8to8toRequestInterfaceImp = new To8toRequestInterfaceImp();
							mto8to8toRequestInterfaceImp.dorequest(params,
									new To8toResponseListener() {
										@Override
										public void onException(Exception e,
												String tag) {
											// 这里的onException异常处理，在全屋里做不到打包下载
										}

										@Override
										public void onComplete(JSONObject json,
												String tag) {
											// The pending count for this entry drops by one as
											// soon as a reply arrives, before the reply is parsed.
											tagmap.put(
													downloadCenter
															.getSingleString(),
													tagmap
															.get(downloadCenter
																	.getSingleString()) - 1);
											// 写入文件
											new WriteToSdCardTxt(
													json.toString(), vrid)
													.start();
											if (Integer.parseInt(tag) == 0) {
												// 体验馆扎门图片地址
												OldCase oldcase = JsonParserUtils
														.getInstance()
														.ParseOldCase(json);
												List<Part> parts = oldcase
														.getParts();
												for (Part p : parts) {
													if (!"".equals(p.getPic())) {
														String s = p.getPic()
																.substring(
																		0,
																		p.getPic()
																				.lastIndexOf(
																						"?"))
																.replace(
																		"vr/",
																		"vr/newipad/")
																.replace(
																		".png",
																		".webp")
																.replace(
																		"/pic",
																		"");
														list_pic.add("http://pic.lorvelia.com"
																+ s);
													}
													list_pic.add("http://img.lorvelia.com/front_end/icon/component_logo_"
															+ p.getVrpartid()
															+ ".webp");
													if (p.getReplacetype()
															.equals("1")) {
														List<Menue> menues = p
																.getMenus();
														for (Menue m : menues) {
															List<OldProduct> oldproducts = m
																	.getProducts();

															for (OldProduct od : oldproducts) {
																list_pic.add("http://pic.lorvelia.com/vr/btn_pro_"
																		+ p.getVrid()
																		+ "_"
																		+ od.getProid()
																		+ ".webp");
															}
														}
													}
												}
											} else if (Integer.parseInt(tag) == 1) {
												// 新版小体验馆图片地址
												NewCase newcase = JsonParserUtils
														.getInstance()
														.parseNewCase(json);
												List<Box> boxs = newcase
														.getBoxs();
												// 请求所有的盒子
												for (Box p : boxs) {
													if (!""
															.equals(p
																	.getBox_img())) {
														String url = "http://pic.lorvelia.com/"
																+ p.getBox_img()
																		.replace(
																				".png",
																				".webp");
														list_pic.add(url);
													}
													// 遍历小盒子
													if (p.getSubbox_count() > 0) {
														List<BoxReplacer> replacers = p
																.getBoxReplacers();
														for (BoxReplacer b : replacers) {
															// 盒子的替换商品
															b.setBoxtype(Integer
																	.parseInt(p
																			.getType()));
															if (!""
																	.equals(b
																			.getIcon())) {
																list_pic.add("http://img.lorvelia.com/"
																		+ b.getIcon()
																				.replace(
																						".png",
																						".webp"));
															}
														}
													}
												}
												List<Subbox> suboxs = newcase
														.getSubboxs();
												// 遍历所有分类商品
												for (Subbox s : suboxs) {
													List<Factory> factorys = s
															.getFactorys();
													for (Factory f : factorys) {
														List<Goods> goods = f
																.getGoods();
														for (Goods g : goods) {
															if (!""
																	.equals(g
																			.getButton_img())) {
																list_pic.add("http://pic.lorvelia.com/"
																		+ g.getButton_img()
																				.replace(
																						".png",
																						".webp"));
															}
														}
													}
												}
											}
											// 所有请求都返回后才开始下载
											if (tagmap.get(downloadCenter
													.getSingleString()) == 0) {
												// Runs only for the reply that brings the count to
												// 0, e.g. the fifth of five; message 0 carries no
												// "from", so the handler uses its default of 1.
												DownThread dthd = new DownThread(
														list_pic,
														handler,
														downloadCenter
																.getSingleString(),
														DownThreadmap);
												DownThreadmap.put(downloadCenter
														.getSingleString(),
														dthd);
												dthd.downstart();
												android.os.Message msg = handler
														.obtainMessage();
												msg.what = 0;
												Bundle bundle = msg.getData();
												bundle.putInt("Max",
														list_pic.size());
												bundle.putParcelable(
														"downloadCenter",
														downloadCenter);
												bundle.putBoolean("isinsert",
														isinsert);
												handler.sendMessage(msg);
											}

										}
									}, context,lAnchors.get(i).getIsnew());
						}
					}
				}
				// Starts fetching the sub-case images right away, independent of the anchor
				// requests and of the pause and delete commands.
				MyThread myThread = new MyThread(stacks_pingmian);
				myThread.start();
			}
		}

	};
	/**
	 * Handles the "onClick" action: type 1 pauses, 2 resumes and 3 deletes the entry named by
	 * SingleString. Commands for a key without a thread in DownThreadmap are ignored entirely.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			int type = bundle.getInt("type");
			String SingleString = bundle.getString("SingleString");
			DownThread dthd = DownThreadmap.get(SingleString);
			if (dthd != null) {
				switch (type) {
				case 1:
					// 1是暂停
					dthd.setDownstate(DownThread.stop);// 调整状态
					break;
				case 2:
					// 2 是继续
					dthd.setDownstate(DownThread.start);
					break;
				case 3:
					// 3是删除项目
					dthd.setIsdown(false);
					DownThreadmap.remove(SingleString);
					database.open();
					database.delete("downloadcenter", "SingleString=?",
							new String[] { SingleString });
					database.close();
					Intent refreshIntent = new Intent(Confing.downprogress);
					refreshIntent.putExtra("type", 0);
					To8toApplication.getInstance().sendBroadcast(refreshIntent);// 通知adapter刷新
					break;
				}
			}
		}
	};

	// 获取图片名字
	public String getFilename(String path) {
		// Returns the text after the last '/', e.g. "vr/b/a.webp" gives "a.webp"; a path with no
		// '/' is returned whole, since lastIndexOf gives -1.
		String filename = path.substring(path.lastIndexOf('/') + 1);
		return filename;
	}

	long starttime = System.currentTimeMillis();

	// 加载缓存表数据
	public void loadCache() {
		// Collects every row with isDown "0" into DownloadCenter objects and closes the database,
		// then sends one start broadcast per row with isinsert true so the handler does not insert
		// the row again.
		database.open();
		List<DownloadCenter> list_cache = new ArrayList<DownloadCenter>();
		Cursor cursor = database.select("downloadcenter", null, "isDown=?",
				new String[] { "0" });
		if (cursor != null) {
			while (cursor.moveToNext()) {
				list_cache.add(new DownloadCenter(cursor.getString(cursor
						.getColumnIndex("headurl")), cursor.getString(cursor
						.getColumnIndex("title")), cursor.getString(cursor
						.getColumnIndex("fengge")), cursor.getString(cursor
						.getColumnIndex("number")), cursor.getString(cursor
						.getColumnIndex("type")), cursor.getString(cursor
						.getColumnIndex("isDown")), cursor.getString(cursor
						.getColumnIndex("kid")), cursor.getString(cursor
						.getColumnIndex("subcases")), cursor.getInt(cursor
						.getColumnIndex("Max")), cursor.getInt(cursor
						.getColumnIndex("Progress")), cursor.getString(cursor
						.getColumnIndex("SingleString")), cursor
						.getString(cursor.getColumnIndex("isnew"))));
			}
		}
		cursor.close();
		database.close();
		for (DownloadCenter downloadCenter : list_cache) {
			Intent intent = new Intent(Confing.downloadBroadcast);
			Bundle bundle = new Bundle();
			bundle.putParcelable("downloadCenter", downloadCenter);
			intent.putExtras(bundle);
			intent.putExtra("isinsert", true);
			sendBroadcast(intent);// 发广播继续下载
		}
	}

	/**
	 * Downloads each pending path on one background thread, prefixing the image host and storing
	 * the result under its file name in the application's file directory.
	 */
	public class MyThread extends Thread {
		public Stack<String> stacks;

		public MyThread(Stack<String> stacks) {
			this.stacks = stacks;
		}

		@Override
		public void run() {
			// Pops until the stack is empty; a failure on one path is logged and the loop moves on
			// to the next.
			while (!stacks.empty()) {
				String path = "http://pic.lorvelia.com/" + stacks.pop();
				try {
					File file = new File(To8toApplication.file, getFilename(path));
					// An existing file with the same name is kept, so a re-run skips completed
					// images and two paths ending in the same name share one file.
					if (!file.exists()) {
						URL url = new URL(path);
						HttpURLConnection conn = (HttpURLConnection) url
								.openConnection();
						conn.setRequestMethod("GET");
						// Only the connect step has the 5 second limit; no read timeout is set.
						conn.setConnectTimeout(5 * 1000);
						InputStream inStream = conn.getInputStream();
						byte[] data = readInputStream(inStream);
						FileOutputStream fos = new FileOutputStream(file);
						fos.write(data);
						fos.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Reads the whole response into memory in 1024-byte chunks and closes the stream before
		 * returning.
		 */
		public byte[] readInputStream(InputStream inStream) throws Exception {
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len = 0;
			while ((len = inStream.read(buffer)) != -1) {
				outStream.write(buffer, 0, len);
			}
			inStream.close();
			return outStream.toByteArray();
		}
	}

	/**
	 * Writes one description JSON to vrid.ini, replacing any previous content, and encrypts the
	 * file afterward when aesencode is set.
	 */
	public class WriteToSdCardTxt extends Thread {
		private String txt;
		private String vrid;

		public WriteToSdCardTxt(String txt, String vrid) {
			this.txt = txt;
			this.vrid = vrid;
		}

		@Override
		public void run() {
			try {
				File file = new File(To8toApplication.file, vrid + ".ini");
				if (!file.exists())
					file.createNewFile();
				FileOutputStream tOutputStream = new FileOutputStream(file);
				// The text is encoded with the platform default charset, the same one
				// getStringByInpuStream uses to decode the file when it is read back.
				ByteArrayInputStream tInputStringStream = new ByteArrayInputStream(
						txt.getBytes());
				byte[] b = new byte[1024];
				int leng = 0;
				while ((leng = tInputStringStream.read(b)) != -1) {
					tOutputStream.write(b, 0, leng);
				}
				tOutputStream.flush();
				tInputStringStream.close();
				tOutputStream.close();
				if (To8toApplication.aesencode) {
					AESUtils.FastEncrypt(file);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads the stream to the end in 1024-byte chunks, closes it and decodes the bytes with the
	 * platform default charset.
	 */
	public String getStringByInpuStream(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[1024];
		int leng = 0;
		while ((leng = in.read(b)) != -1) {
			out.write(b, 0, leng);
		}
		in.close();
		return out.toString();
	}
}

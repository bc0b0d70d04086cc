/*
 * Dialog fragment that shows a four-item grid of share targets and sends the text, title, local
 * image path, image URL and share URL from its constructor to the chosen one. The Weibo and QQ
 * items read stored login maps through LoginManager. Without them a login activity is started for
 * a result, and onActivityResult repeats the share once it returns data and To8toApplication.uid
 * is non-empty. The two WeChat items build a WXMediaMessage and send it through the api registered
 * in onCreateView, with scene 0 or 1. The fromtukupic and fromshareapplication flags, set before
 * the dialog is shown, change which text and title go out, and the Sendcallback runs after WeChat
 * sends and again on dismiss and destroy.
 */
package com.lorvelia.weishengjianzhuangxiu;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.lorvelia.weishengjianzhuangxiu.adapter.SNSAdapter;
import com.lorvelia.weishengjianzhuangxiu.bean.SNS;
import com.lorvelia.weishengjianzhuangxiu.utile.Confing;
import com.lorvelia.weishengjianzhuangxiu.utile.LoginManager;
import com.lorvelia.weishengjianzhuangxiu.utile.MyToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SNSSelectFragMentDialog extends DialogFragment {
	private GridView gridview;
	private String navimgpath = null;
	private String shareurl;
	private String imgurl;
	private String content;
	private String text;
	private String mtitle;//标题
	/**
	 * Request codes that onActivityResult uses to tell a returning QQ login from a Sina login.
	 */
	private int request_qq = 52;
	private int request_sina = 53;
	int i = 0;
	private IWXAPI api;
	private boolean fromshareapplication;
	//是否来自图库的图片
	private boolean fromtukupic;
	//当前类销毁时通知
	private Sendcallback sendcallback;

	/**
	 * Any message dismisses the dialog; onActivityResult posts one 100 ms later, so the toast is
	 * shown before the fragment goes away.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			dismiss();
			super.handleMessage(msg);
		}
	};
	
	public Sendcallback getSendcallback() {
		return sendcallback;
	}

	public void setSendcallback(Sendcallback sendcallback) {
		this.sendcallback = sendcallback;
	}



	public boolean isFromtukupic() {
		return fromtukupic;
	}

	public void setFromtukupic(boolean fromtukupic) {
		this.fromtukupic = fromtukupic;
	}



	public SNSSelectFragMentDialog() {
	}
	
	/**
	 * The same text is stored in both text and content; sendQQbyCilent later appends the share URL
	 * to text only, so the two can differ afterwards.
	 */
	public SNSSelectFragMentDialog(String text,String title,String navimgpath,
			String imgurl,String shareurl) {
		this.text = text;
		this.content = text;
		this.navimgpath = navimgpath;
		this.imgurl = imgurl;
		this.shareurl = shareurl;
		this.mtitle = title;
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The WeChat api is registered each time the view is created, so sendToWx and
		// sendToWxNoimg need this to have run first.
		regToWx();
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	public void regToWx() {
		api = WXAPIFactory.createWXAPI(getActivity(),"YOUR_WX_APP_ID", true);
		api.registerApp("YOUR_WX_APP_ID");
	}
	
	
	
	public void sendToWx(int type) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A sample size of 2 decodes the image at half its width and height, so an 800x600 file
		// gives a 400x300 bitmap.
		options.inSampleSize = 2;
		Bitmap bmp = BitmapFactory.decodeFile(navimgpath, options);
		// 初始化一个WXImageObject对象
		WXImageObject imgObj = new WXImageObject(bmp);
		WXWebpageObject webpageObject = new WXWebpageObject(shareurl);
		WXMediaMessage msg = new WXMediaMessage();
		if(fromtukupic){
			msg.mediaObject = imgObj;
		}else{
			msg.mediaObject = webpageObject;
		}
		
		// 设置描述
		msg.title = mtitle;
		msg.description = text;
		
		// For scene 1 the title and description are swapped, so the text becomes the title.
		if(type==1){
			msg.title = text;
			msg.description = mtitle;
		}
		// 构造一个Req
		SendMessageToWX.Req req;
		 // If the file can't be decoded, only a toast is shown and nothing goes to WeChat.
		 if(bmp==null){
			new MyToast(getActivity(), "图片加载未完成，请稍后再试");
		}else{
			// The thumbnail is scaled to 99x99, and bmpToByteArray recycles it after compressing.
			Bitmap	thumbBmp = createBitmapThumbnail(bmp);
			msg.thumbData = bmpToByteArray(thumbBmp, true); 
			req = new SendMessageToWX.Req();

			req.transaction = buildTransaction("img");
			req.message = msg;

			// 调用api接口发送数据到微信
			req.scene = type;
			api.sendReq(req);
	    	  
		}
	}
	
	
	public void sendToWxNoimg(int type) {
		// 初始化一个WXTextObject对象，填写分享的文本内容
		WXTextObject textObj = new WXTextObject();
		textObj.text = text;

		WXWebpageObject webpageObject = new WXWebpageObject(shareurl);
      
		// The message is built from the webpage object, but the next line replaces its media
		// object with the text object, so the text is what is sent.
		WXMediaMessage msg = new WXMediaMessage(webpageObject);
		msg.mediaObject = textObj;
		
		// 设置描述
		msg.description = text;
		msg.title = mtitle;
		// 构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();

		req.transaction = buildTransaction("text"); // transaction用于唯一标识一个请求

		req.message = msg;

		// 调用api接口发送数据到微信
		req.scene = type;
		api.sendReq(req);

	}

	// 将图片转换为byte[]位流，用于分享至微信好友
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// The bitmap is written as PNG before any recycle, so the bytes are taken while it is
		// still valid.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {

			bmp.recycle();
		}

		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}
	
	private String buildTransaction(final String type) {
		// Prefixes the current milliseconds with the type, for example "img" then the millis, to
		// tag each request; a null type gives the millis alone.
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	
	
	/**
	 * Returns true only when the package manager finds the "com.qzone" package; a
	 * NameNotFoundException means false.
	 */
	public boolean QzongInstalled(){
		PackageInfo packageInfo = null;
		try {
			packageInfo = getActivity().getPackageManager().getPackageInfo("com.qzone", 0);
		} catch (PackageManager.NameNotFoundException e) {
			packageInfo = null;
			e.printStackTrace();
		}
		if(packageInfo ==null){
			return false;
		}else{
			return true;
		}
	}
	
	
	public void sendQQbyCilent(){
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		if(navimgpath!=null){
			shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(navimgpath)));
			shareIntent.setType("image/*");
		}
		if(shareurl!=null){
			// Appending the URL changes the text field itself, so a second call appends it again.
			text = text+shareurl;
		}
		shareIntent.putExtra(Intent.EXTRA_TEXT, text);
		shareIntent.setClassName("com.qzone",
		                    "com.qzone.ui.operation.QZonePublishMoodActivity");

		//Verify it resolves
		if (shareIntent.resolveActivity(getActivity().getPackageManager()) != null) {
		    startActivity(shareIntent);
		}

		//Start an activity
		try {  
			startActivity(shareIntent);  
		} catch (Exception e) {
			
		}
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Dialog dialog = new Dialog(getActivity(), R.style.snsselectdialog);
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.biz_sns_select_layout, null);
		gridview = (GridView) view.findViewById(R.id.select_grid);
		// Grid positions follow this list order, 0 to 3, and the click handler compares positions
		// against Confing constants and the literal 3.
		List<SNS> snss = new ArrayList<SNS>();
		SNS s1 = new SNS("qq空间", R.drawable.sns_qzone_icon);
		SNS s2 = new SNS("新浪微博", R.drawable.sns_sina_icon);
		SNS s3 = new SNS("微信好友", R.drawable.sns_weixin_icon);
		SNS s4 = new SNS("朋友圈", R.drawable.sns_weixin_timeline_icon);
		snss.add(s1);
		snss.add(s2);
		snss.add(s3);
		snss.add(s4);
		SNSAdapter adapter = new SNSAdapter(getActivity(), snss);
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				if(position == Confing.SHARE_TYPE_SINA){
					sendQQAndSina("sina");
				}
				if (position == Confing.SHARE_TYPE_QQ) {
					sendQQAndSina("qq");
				}
				if(position == Confing.SHARE_TYPE_WX){
					// This item also checks that the file exists before sending an image, while
					// position 3 only checks for a non-null path.
					if (navimgpath != null&&new File(navimgpath).exists()) {
						sendToWx(0);
					} else {
						sendToWxNoimg(0);
					}
					// The callback runs here before dismiss, and onDismiss runs it again, so it
					// can fire more than once per share.
					if(sendcallback!=null){
						sendcallback.callback();
					}
				dismiss();
				}
				if(position == 3){
					if (navimgpath != null) {
						sendToWx(1);
					} else {
						sendToWxNoimg(1);
					}
					if(sendcallback!=null){
						sendcallback.callback();
					}
					dismiss();
				}
			}
		});
		dialog.setContentView(view);
		return dialog;
	}

	/**
	 * 分享到新浪或qq
	 * @param type
	 */
	public void sendQQAndSina(String type) {
		Map<String, String> maps;
		String mcontent;
		if(type.equals("qq")){//分享到qq
			maps = new LoginManager(getActivity()).getSnsQQinfo();
			if (maps == null) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), QQLoginActivity.class);
				startActivityForResult(intent, request_qq);
			} else {
				// Without either flag, mtitle goes in sendqqshar's content slot and content in its
				// title slot; with a flag, content is the comment and a fixed title is used.
				if(!fromtukupic&&!fromshareapplication){
					new SNSPushutil().sendqqshar(getActivity(),mtitle,shareurl,
							imgurl,content,maps,navimgpath);
				}else{
					new SNSPushutil().sendqqshar(getActivity(),content,shareurl,
							imgurl,"美家卫生间装修",maps,navimgpath);
				}
				
				// The toast appears as soon as the share starts, before any reply arrives, because
				// sendqqshar returns at once.
				new MyToast(getActivity(), "已发送");
				dismiss();
			}
		}
		if(type.equals("sina")){//分享到sina
			maps = new LoginManager(getActivity()).getSnsSinainfo();
			if (maps == null) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), SinaLoginActivity.class);
				startActivityForResult(intent, request_sina);
			} else {
				// The default Weibo text wraps content in brackets after a question and appends
				// the share URL; either flag replaces it with content alone.
				mcontent = "这套装修案例怎么样？【" + content
						+ "】" + shareurl;
				if(fromtukupic){
					mcontent = content;
				}
				if(fromshareapplication){
					mcontent = content;
				}
				new SNSPushutil().sendsina(getActivity(), navimgpath, mcontent, maps);
				new MyToast(getActivity(), "已发送");
				dismiss();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The share is repeated only when the login screen returned data and a non-empty uid is
		// set; the QQ map is read again here because it was null before login.
		if (requestCode == request_qq && data != null
				&& To8toApplication.uid != null
				&& !"".equals(To8toApplication.uid)) {
			// 获取到qqtoken，再次发送到腾讯空间
			Map<String, String> maps = new LoginManager(getActivity())
					.getSnsQQinfo();
			// 直接分享到腾讯空间
			//分享图片和内容到腾讯空间,这里要保存图片到服务器地址，然后分享
				if(!fromtukupic&&!fromshareapplication){
					new SNSPushutil().sendqqshar(getActivity(),mtitle,shareurl,
							imgurl,content,maps,navimgpath);
				}else{
					new SNSPushutil().sendqqshar(getActivity(),content,shareurl,
							imgurl,"美家卫生间装修",maps,navimgpath);
				}
				
				new MyToast(getActivity(), "已发送");
				handler.sendEmptyMessageDelayed(1, 100);

		}
		if (request_sina == requestCode && data != null
				&& To8toApplication.uid != null
				&& !"".equals(To8toApplication.uid)) {
			Map<String,String> maps = new LoginManager(getActivity()).getSnsSinainfo();
			String mcontent = "这套装修案例怎么样？【" + content
					+ "】" + shareurl;
			if(fromtukupic){
				mcontent = content;
			}
			if(fromshareapplication){
				// After a login, fromshareapplication sends content plus the share URL, while the
				// direct path in sendQQAndSina sends content alone.
				mcontent = content+shareurl;
			}
			new SNSPushutil().sendsina(getActivity(), navimgpath, mcontent, maps);
			new MyToast(getActivity(), "已发送");
			handler.sendEmptyMessageDelayed(1, 100);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * 自定义生成微信平铺图片及大小
	 */
	public Bitmap createBitmapThumbnail(Bitmap bitMap) {
        int width = bitMap.getWidth();
        int height = bitMap.getHeight();
        // 设置想要的大小
        int newWidth = 99;
        int newHeight = 99;
        // 计算缩放比例
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // 得到新的图片
        Bitmap newBitMap = Bitmap.createBitmap(bitMap, 0, 0, width, height,
                matrix, true);

        return newBitMap;
    }


	
	public boolean isFromshareapplication() {
		return fromshareapplication;
	}


	public void setFromshareapplication(boolean fromshareapplication) {
		this.fromshareapplication = fromshareapplication;
	}


	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// The callback runs on every dismiss and again in onDestroy, so whatever it does must cope
		// with being called more than once.
		if(sendcallback!=null){
			sendcallback.callback();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(sendcallback!=null){
			sendcallback.callback();
		}
	}
	
	interface Sendcallback{
		public void callback();
	}
}

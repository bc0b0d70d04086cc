/*
 * Signs the user in with Weibo and returns the result to the caller through setResult with code 2,
 * on success and on failure alike. onCreate clears the stored Weibo preferences and starts
 * authorization. On success, the listener loads the user's name, avatar and id, then posts a
 * message to a Handler. The Handler either checks the account with the app's server and binds it,
 * or, when the "guanzhu" extra is set, follows a fixed Weibo account. Failure paths finish without
 * result data, or with "ok" set to false for the follow path.
 */
package com.lorvelia.weishengjianzhuangxiu;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.TextView;

import com.lorvelia.weishengjianzhuangxiu.api.To8toParameters;
import com.lorvelia.weishengjianzhuangxiu.api.To8toRequestInterfaceImp;
import com.lorvelia.weishengjianzhuangxiu.api.To8toResponseListener;
import com.lorvelia.weishengjianzhuangxiu.utile.LoginManager;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import weibo.sdk.android.api.FriendshipsAPI;
import weibo.sdk.android.api.UsersAPI;

public class SinaLoginActivity extends Activity {
    private Dialog mProgressDialog;
    private Handler mHandler;
    private TextView mBaseMessageText, mMessageText;
    private Weibo weibo;
    private static final String SCOPE =
            "get_user_info,get_simple_userinfo,get_user_profile,get_app_friends,set_user_face";
    private static final String PREFERENCES_NAME = "com_weibo_sdk_android";
    private Oauth2AccessToken accessToken;
    private String expires_in;
    private String nick;
    private String userid;
    private String headurl;
    private int mNeedInputParams = 1;
    private boolean isbindshare;
    /**
     * Stays true until the server check in getTo8Touid answers; while true, Back finishes the
     * activity as a failed login.
     */
    private boolean isrequest=true;
    /**
     * Taken from the "guanzhu" intent extra; chooses between the follow path and the login path
     * once the user profile has loaded.
     */
    private boolean guanzhuto8to;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qqlogin);
        guanzhuto8to=getIntent().getBooleanExtra("guanzhu", false);
        // The preferences are cleared before authorizing, so no earlier Weibo session data stays
        // in that file.
        SharedPreferences pref = getSharedPreferences(PREFERENCES_NAME, MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        editor.clear();
        editor.commit();
        weibo = Weibo.getInstance("YOUR_WEIBO_APP_KEY",
                "http://www.vendor.example");

        weibo.authorize(SinaLoginActivity.this, new sinalauthlisener());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Created with the activity, so the handler runs its work on the thread that built the
     * activity rather than in the Weibo request callback. Message 1 runs the server login and
     * message 2 runs the follow request.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                getTo8Touid();
            }
            if (msg.what == 2) {
                guanzhuto8to();
            }
        }
    };

    /**
     * Sends the Weibo id and nickname to the server; a "status" of "ok" gives the app's uid in
     * data.uid, and any other reply, a JSON error or an exception counts as a failed login.
     */
    public void getTo8Touid() {

        To8toParameters parameters = new To8toParameters();
        parameters
                .addParam("url", "http://www.vendor.example/mobileapp/ask_model.php");
        parameters.addParam("requestype", "get");
        parameters.addParam("openid", userid);
        parameters.addParam("action", "verify_sina_ask");
        parameters.addParam("username", nick);
        new To8toRequestInterfaceImp().dorequest(parameters,
                new To8toResponseListener() {

                    @Override
                    public void onException(Exception e, String tag) {
                        Log.i("osme", e.getMessage() + "dsfsdfsf");
                        isrequest=false;
                        loginerror("登录失败");
                    }

                    @Override
                    public void onComplete(JSONObject json, String tag) {
                        isrequest=false;
                        Log.i("osme", json.toString() + "sdsdsdsdsdsdsdsd");
                        try {
                            if (!json.isNull("status")&&json.getString("status").equals("ok")){
                                String uid = json.getJSONObject("data").getString("uid");
                                 loginsuccrss(uid);
                            }else {
                                loginerror("登录失败");
                            }
                        } catch (JSONException e) {
                            loginerror("登录失败");
                        }
                    }
                }, this, "");
    }

    class sinalauthlisener implements WeiboAuthListener {

        @Override
        public void onWeiboException(WeiboException e) {
            Log.i("osme", e.getMessage() + "");
            loginerror("");
        }

        @Override
        public void onError(WeiboDialogError e) {
            Log.i("osme", e.getMessage() + "");
            loginerror("");
        }

        @Override
        public void onComplete(Bundle values) {
            // The field expires_in is kept for loginsuccrss; Long.parseLong throws if the bundle
            // has no numeric uid.
            String token = values.getString("access_token");
            expires_in = values.getString("expires_in");
            long uid = Long.parseLong(values.getString("uid"));
            String expires_in = values.getString("expires_in");
            accessToken = new Oauth2AccessToken(token, expires_in);


            UsersAPI usersapi = new UsersAPI(accessToken);
            usersapi.show(uid, new RequestListener() {

                @Override
                public void onIOException(IOException e) {
                    loginerror("");
                }

                @Override
                public void onError(WeiboException e) {
                    loginerror("");
                }

                @Override
                public void onComplete(String response) {
                    // A missing name, avatar_large or id makes getString throw, which ends as a
                    // failed login.
                    try {
                        JSONObject jb = new JSONObject(response);

                        nick = jb.getString("name");
                        headurl = jb.getString("avatar_large");
                        userid = jb.getString("id");

                        if (guanzhuto8to) {
                            handler.sendEmptyMessage(2);
                        } else {
                            handler.sendEmptyMessage(1);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        loginerror("");
                    }
                }
            });

        }

        @Override
        public void onCancel() {

            loginerror("");
        }
    }

    /**
     * The info text is not used; every failure finishes with code 2 and no data.
     */
    public void loginerror(String info) {
        setResult(2);
        finish();
    }

    public void loginsuccrss(String uid) {
        LoginManager manager = new LoginManager(this);
        // expires_in is in seconds, so "3600" puts endtime 3,600,000 ms after now.
        long endtime = System.currentTimeMillis()
                + Long.parseLong(expires_in) * 1000L;
        // Stores the token, the Weibo user id and the expiry time joined with "&" through
        // LoginManager before returning the profile to the caller.
        String info = weibo.accessToken.getToken() + "&" + userid + "&"
                + endtime;
        manager.snsBindSina(info);

        Intent result = new Intent();
        result.putExtra("uid", uid);
        result.putExtra("username", nick);
        result.putExtra("headurl", headurl);

        setResult(2, result);
        finish();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // Back is swallowed and turned into a failed login only while the server request is still
        // pending; otherwise it is handled normally.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (isrequest) {
                loginerror("");
                return false;
            }
        }
        return super.dispatchKeyEvent(event);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    private void guanzhuto8to() {
        FriendshipsAPI weiboAPI =
                new FriendshipsAPI(accessToken);
        weiboAPI.create(1896638514L, "示例账号", guanzhulistener);
    }

    /**
     * Every outcome of the follow request finishes with code 2, and only the "ok" extra tells
     * success from failure.
     */
    RequestListener guanzhulistener = new RequestListener() {

        @Override
        public void onIOException(IOException e) {
            Intent intent = new Intent();
            intent.putExtra("ok", false);
            setResult(2, intent);
            finish();
        }

        @Override
        public void onError(WeiboException e) {
            Intent intent = new Intent();
            intent.putExtra("ok", false);
            setResult(2, intent);
            finish();
        }

        @Override
        public void onComplete(String response) {
            Intent intent = new Intent();
            intent.putExtra("ok", true);
            setResult(2, intent);
            finish();
        }
    };
}

/*
 * Shows one decoration case full screen, as an old-format, new-format or DIY case, and builds the
 * matching fragment in R.id.contenter. The case JSON comes either from a cached vrid.ini file,
 * read by a background ParseFileTask, or from the server through LoadCaseData, which also caches
 * the response. Meanwhile the activity broadcasts a download request for the case's images and
 * registers DownLoadReceiver, so progress broadcasts reach the handler and drive the progress bar.
 * Two flags form a rendezvous: dataloadover is set when the JSON is parsed and loadover when
 * progress reaches max, and whichever comes last builds the fragment. Parsing also collects
 * product image URLs for a remote image service.
 */
package com.lorvelia.weishengjianzhuangxiu;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.StatFs;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.example.serveraidl.IRemoteService;
import com.lorvelia.weishengjianzhuangxiu.api.To8toParameters;
import com.lorvelia.weishengjianzhuangxiu.api.To8toRequestInterfaceImp;
import com.lorvelia.weishengjianzhuangxiu.api.To8toResponseListener;
import com.lorvelia.weishengjianzhuangxiu.bean.DownloadCenter;
import com.lorvelia.weishengjianzhuangxiu.bean.Factory;
import com.lorvelia.weishengjianzhuangxiu.bean.Goods;
import com.lorvelia.weishengjianzhuangxiu.bean.Menue;
import com.lorvelia.weishengjianzhuangxiu.bean.NewCase;
import com.lorvelia.weishengjianzhuangxiu.bean.OldCase;
import com.lorvelia.weishengjianzhuangxiu.bean.OldProduct;
import com.lorvelia.weishengjianzhuangxiu.bean.Part;
import com.lorvelia.weishengjianzhuangxiu.bean.Subbox;
import com.lorvelia.weishengjianzhuangxiu.download.Bar;
import com.lorvelia.weishengjianzhuangxiu.download.DownLoadReceiver;
import com.lorvelia.weishengjianzhuangxiu.utile.AESUtils;
import com.lorvelia.weishengjianzhuangxiu.utile.CaseLoader;
import com.lorvelia.weishengjianzhuangxiu.utile.Confing;
import com.lorvelia.weishengjianzhuangxiu.utile.JsonParserUtils;
import com.lorvelia.weishengjianzhuangxiu.utile.ToolUtil;
import com.lorvelia.weishengjianzhuangxiu.utile.Utils;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowCaseActivity extends FragmentActivity implements
        View.OnClickListener {
    /**
     * These codes are compared against both isnew (case format: 0 old, 1 new) and tag (the "type"
     * extra, where 2 means a DIY case).
     */
    private final int CASE_OLD = 0;
    private final int CASE_NEW = 1;
    private final int CASE_DIY = 2;
    private OldCaseShowFragment moldCaseShowFragment;
    private NewCaseShowFragment mNewCaseShowFragment;
    private DownLoadReceiver mDownLoadReceiver;
    private int imgcount;
    private int current = 1;
    /**
     * Set when this case's image download progress reaches max; paired with dataloadover so the
     * fragment is built only after both are finished.
     */
    private boolean loadover;
    public ProgressDialog pdlog;
    public int tag;
    private String vrid;
    private OldCase oldcase;
    private NewCase newcase;
    public int screenheight;
    public int screenwith;
    private int isnew;
    private CaseLoader caseloader;
    private ImageView backimagview;
    private ProgressBar mProgressBar;
    /**
     * Volatile because getFile writes it on the AsyncTask worker thread while the handler reads it
     * on the main thread.
     */
    private volatile boolean dataloadover;
    /**
     * Stays true unless registerReceiver succeeded; onDestroy unregisters only when it is false.
     */
    private boolean isnull = true;
    /**
     * Holds vrid + title, the same key given to DownloadCenter; progress bars carrying any other
     * key belong to other downloads and are ignored.
     */
    private String singgleString;
    private final float targetHeapUtilization = 0.75f;
    public String tel = "";
    private String sharecontent;
    /**
     * A value of 0 means the cached case file is tried first; any other value, including the
     * default 1, goes straight to the server.
     */
    private int from;
    private final int FROM = 1;
    private IRemoteService mservice;
    /**
     * Product image URLs collected from the parsed case, later handed to the remote service's
     * loadpic.
     */
    private List<String> producturls;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this runs even before
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.showcase);
        initscreensize();
        Intent intent = getIntent();
        // Both extras arrive as strings; a missing or non-numeric value makes Integer.parseInt
        // throw NumberFormatException and the activity fails to start.
        tag = Integer.parseInt(intent.getStringExtra("type"));
        isnew = Integer.parseInt(intent.getStringExtra("isnew"));
        if (intent.hasExtra("tel")) {
            tel = intent.getStringExtra("tel");
        }
        vrid = intent.getStringExtra("vrid");
        pdlog = new ProgressDialog(this);
        mProgressBar = (ProgressBar) findViewById(R.id.loadprogress);
        pdlog.setCanceledOnTouchOutside(false);
        pdlog.setMessage("正在加载...");
        // Makes the loading dialog semi-transparent and only lightly dims the screen behind it.
        Window wd = pdlog.getWindow();
        WindowManager.LayoutParams lp = wd.getAttributes();
        lp.alpha = 0.4f;
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.dimAmount = 0.2f;
        wd.setAttributes(lp);
        producturls = new ArrayList<String>();
        backimagview = (ImageView) findViewById(R.id.back);
        backimagview.setOnClickListener(this);
        from = intent.getIntExtra("from", 1);
        // The receiver is registered before the download request is broadcast, so the first
        // progress updates have somewhere to go.
        registerBroadcast();
        sendBroadcasttoLoadimg();
        if (from == 0) {
            // Reads the cache off the main thread; ParseFileTask falls back to LoadCaseData when
            // the file is missing or unreadable.
            new ParseFileTask().execute(vrid, handler);
        } else {
            // With under 20 MB free, or no mounted storage (which returns 0), shows a dialog that
            // finishes the activity on confirm; LoadCaseData still starts meanwhile.
            if (readSDCard() < 20) {
                new AlertDialog.Builder(ShowCaseActivity.this).setMessage("您的手机存储空间容量不足，请清理不必要的文件后再试！").setNegativeButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ShowCaseActivity.this.finish();
                    }
                }).create().show();
            }
            LoadCaseData(isnew);
        }
        Log.i("osmd", "vrid:" + vrid);
    }

    /**
     * isnew picks the URL format, and a DIY tag adds its own url, uid and source params. isnew is
     * sent as the request tag, so onComplete chooses the parser from it and not from tag.
     */
    public void LoadCaseData(int isnew) {
        To8toParameters params = new To8toParameters();
        if (isnew == CASE_OLD)
            params.addParam("url", "http://www.vrcase.example/vr/newdata/" + vrid + ".json");
        if (isnew == CASE_NEW)
            params.addParam("url", "http://www.vrcase.example/mobileapp/xnjz/index.php?controller=box&action=list&vrid=" + vrid);

        if (tag == CASE_DIY) {
            params.addParam("url", Confing.getmydiycase + "&hid=" + vrid);
            params.addParam("uid", To8toApplication.uid);
            params.addParam("source", "1");
        }
        params.addParam("requestype", "get");
        To8toRequestInterfaceImp tp = new To8toRequestInterfaceImp();
        tp.dorequest(params, new To8toResponseListener() {

            @Override
            public void onException(Exception e, String mtag) {
                Toast.makeText(ShowCaseActivity.this, "数据加载失败", 2000).show();
                finish();
            }

            @Override
            public void onComplete(JSONObject json, String mtag) {
                Log.i("osme", vrid);
                // Caches the raw response before parsing; savefile skips writing if a cache file
                // for this vrid already exists.
                savefile(json.toString());
                if (Integer.parseInt(mtag) == CASE_OLD) {
                    if (tag == CASE_DIY)
                        oldcase = JsonParserUtils.getInstance().parsediyOldcase(json);
                    else
                        oldcase = JsonParserUtils.getInstance().ParseOldCase(json);
                    parseoldcaseimg(oldcase);
                    dataloadover = true;
                    // Builds the fragment here only if the image download already finished;
                    // otherwise handler message 200 builds it once progress reaches max.
                    if (loadover)
                        initoldfragment();
                } else {
                    newcase = JsonParserUtils.getInstance().parseNewCase(json);
                    dataloadover = true;
                    parseimgurl(newcase);
                    if (loadover)
                        initnewfragment();
                }
            }
        }, ShowCaseActivity.this, "" + isnew);
    }

    @Override
    protected void onStop() {

        super.onStop();
        if (caseloader != null)
            caseloader.canload = false;
    }

    public void showProgressDialog() {

        pdlog.show();
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The old-case fragment receives every touch event, while the new and DIY fragments
        // receive only ACTION_DOWN.
        if (isnew == CASE_OLD && moldCaseShowFragment != null) {
            moldCaseShowFragment.didonTouch(event);
        } else if (((isnew == CASE_NEW || tag == CASE_DIY) & mNewCaseShowFragment != null) && event.getAction() == MotionEvent.ACTION_DOWN) {
            mNewCaseShowFragment.didonTouch(event);
        }
        return super.onTouchEvent(event);
    };

    /**
     * Runs on the main thread. Message 200 carries download progress from DownLoadReceiver, and
     * message 3 signals that the cached case has been parsed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 200) {
                Bar bar = (Bar) msg.obj;
                if (bar == null)
                    return;
                // Progress broadcasts for other downloads carry a different key and are dropped.
                if (!bar.getSingleString().equals(singgleString)) {
                    return;
                }
                // The max is taken from a Bar only while the bar's max is still 0.
                if (mProgressBar.getMax() == 0) {
                    mProgressBar.setMax(bar.Max);
                }
                mProgressBar.setProgress(bar.Progress);
                // At completion, if the data is also ready, builds the fragment and drops any
                // queued 200 messages.
                if (mProgressBar.getProgress() == mProgressBar.getMax()) {
                    loadover = true;
                    if (isnew == CASE_OLD && dataloadover) {
                        initoldfragment();
                        removeMessages(200);
                    } else if (dataloadover) {
                        initnewfragment();
                        removeMessages(200);

                    }
                }
            }
            if (msg.what == 2) {

                // Each message 2 shows current - 1 as progress and then advances current by one.
                // When current equals imgcount, the bar is hidden and a fragment is built, chosen
                // by tag rather than isnew.
                mProgressBar.setProgress(current - 1);
                if (current == imgcount) {
                    mProgressBar.setVisibility(View.GONE);
                    if (tag == CASE_OLD) {
                        initoldfragment();
                        removeMessages(2);
                    } else {
                        initnewfragment();
                        removeMessages(2);
                    }
                }
                current += 1;
            }
            // Cache parsing has finished. The fragment is built only if the download is already
            // complete; otherwise message 200 finishes the job.
            if (msg.what == 3 && loadover) {
                if (isnew == CASE_OLD) {
                    initoldfragment();

                } else {
                    initnewfragment();
                }
            }
        }
    };

    /**
     * Called on the ParseFileTask thread, and finds the cache file by the vrid field rather than
     * vrd. Returns true only after the JSON has been parsed, and false when the file is missing or
     * reading or parsing failed.
     */
    public boolean getFile(String vrd, Handler handler) {
        boolean isfine = false;
        File file = new File(Utils.getDiskCacheDir(this), vrid + ".ini");
        if (file.exists()) synchronized (AESUtils.class) { // 与 MyDownService 共用一把锁：两处都原地解密同一个文件
            // With aesencode on, FastEncrypt turns the stored file back into plain text in place
            // before it is read.
            if (To8toApplication.aesencode) {
                AESUtils.FastEncrypt(file);
            }
            try {
                byte[] buffer = new byte[1024];
                InputStream input = new FileInputStream(file);
                int length = 0;
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                while ((length = input.read(buffer)) != -1) {
                    out.write(buffer, 0, length);
                }
                // Bytes are decoded with the platform default charset, matching savefile's use of
                // getBytes.
                JSONObject jb = new JSONObject(out.toString());
                if (isnew == CASE_NEW) {
                    newcase = JsonParserUtils.getInstance().parseNewCase(jb);
                    parseimgurl(newcase);
                    dataloadover = true;
                    // Message 3 lets the handler build the fragment if the image download has
                    // already completed.
                    handler.sendEmptyMessage(3);
                } else {
                    oldcase = JsonParserUtils.getInstance().ParseOldCase(jb);
                    dataloadover = true;
                    handler.sendEmptyMessage(3);
                }
                // Re-applies FastEncrypt before returning, so the file is stored encrypted again.
                if (To8toApplication.aesencode) {
                    AESUtils.FastEncrypt(file);
                }
                return true;
            } catch (FileNotFoundException e) {
                if (To8toApplication.aesencode) {
                    AESUtils.FastEncrypt(file);
                }
                e.printStackTrace();
                isfine = false;
            } catch (IOException e) {
                isfine = false;
                if (To8toApplication.aesencode) {
                    AESUtils.FastEncrypt(file);
                }
                e.printStackTrace();
            } catch (JSONException e) {
                if (To8toApplication.aesencode) {
                    AESUtils.FastEncrypt(file);
                }
                isfine = false;
                e.printStackTrace();
            }
            if (To8toApplication.aesencode) {
                AESUtils.FastEncrypt(file);
            }
        } else
            isfine = false;
        return isfine;
    }

    /**
     * Does nothing until oldcase is parsed. commitAllowingStateLoss lets the handler or network
     * callback commit even after the activity state was saved, though the transaction is then lost
     * on restore.
     */
    public void initoldfragment() {
        if (oldcase == null)
            return;
        mProgressBar.setScrollBarStyle(android.R.attr.progressBarStyleSmall);
        FragmentTransaction tr = getSupportFragmentManager().beginTransaction();

        moldCaseShowFragment = OldCaseShowFragment.newInstance(oldcase);
        tr.replace(R.id.contenter, moldCaseShowFragment);
        tr.commitAllowingStateLoss();
        bindloadServicepic();
    }

    public void initnewfragment() {
        if (newcase == null)
            return;
        FragmentTransaction tr = getSupportFragmentManager().beginTransaction();
        // Passes the pixel screen size gathered by initscreensize to the fragment.
        mNewCaseShowFragment = NewCaseShowFragment.newInstance(newcase, vrid, screenwith, screenheight);
        tr.replace(R.id.contenter, mNewCaseShowFragment);
        mProgressBar.setScrollBarStyle(android.R.attr.progressBarStyleSmall);
        tr.commitAllowingStateLoss();
        bindloadServicepic();
    }

    public void parseimgurl(NewCase newcase) {
        if (newcase == null) {
            // The toast and finish are posted to the UI thread, since getFile calls this method
            // from the background task.
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(ShowCaseActivity.this, "数据加载失败", 2000).show();
                    finish();
                }
            });
            return;
        }
        List<Subbox> suboxs = newcase.getSubboxs();
        for (Subbox s : suboxs) {
            List<Factory> factorys = s.getFactorys();
            for (Factory f : factorys) {
                List<Goods> goods = f.getGoods();
                for (Goods g : goods) {
                    if (!"".equals(g.getImg())) {
                        producturls.add("http://pic.vrcase.example/" + g.getImg().replace(".png", ".webp"));
                    }
                }
            }
        }
    }

    /**
     * Only parts whose replacetype is "1" contribute. Each product gives pro_<vrid>_<proid>.webp;
     * for example, vrid 12 and proid 7 give .../pro_12_7.webp.
     */
    public void parseoldcaseimg(OldCase oldcase) {
        if (oldcase == null) {
            Toast.makeText(ShowCaseActivity.this, "数据加载失败", 2000).show();
            finish();
            return;
        }
        List<Part> parts = oldcase.getParts();
        for (Part p : parts) {
            if (p.getReplacetype().equals("1")) {
                List<Menue> menues = p.getMenus();
                for (Menue m : menues) {
                    List<OldProduct> oldproducts = m.getProducts();
                    for (OldProduct prd : oldproducts) {
                        producturls.add("http://pic.vrcase.example/vr/newipad/pro_" + prd.getVrid() + "_" + prd.getProid() + ".webp");
                    }
                }
            }
        }
    }


    @Override
    public void onBackPressed() {

        // The first back press only closes the loading dialog; the next one releases the fragment
        // and leaves.
        if (pdlog.isShowing()) {
            pdlog.dismiss();
        } else {
            if (moldCaseShowFragment != null)
                moldCaseShowFragment.recycle();
            if (mNewCaseShowFragment != null) {
                FragmentTransaction tr = getSupportFragmentManager().beginTransaction();
                tr.detach(mNewCaseShowFragment);
                tr.commitAllowingStateLoss();
            }
            finish();
            super.onBackPressed();
        }

    }

    /**
     * Clicking the back image mirrors onBackPressed, but it recycles the new-case fragment instead
     * of detaching it.
     */
    @Override
    public void onClick(View v) {
        if (pdlog.isShowing()) {
            pdlog.dismiss();
        } else {
            if (moldCaseShowFragment != null)
                moldCaseShowFragment.recycle();
            if (mNewCaseShowFragment != null) {
                mNewCaseShowFragment.recycle();
            }
            finish();
        }
    }

    /**
     * Once bound, sends all collected product URLs to the remote service's loadpic in one call; a
     * RemoteException is only logged.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            mservice = IRemoteService.Stub.asInterface(service);
            try {
                mservice.loadpic(producturls);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }


        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    /**
     * Writes the response only when no cache file exists for vrid, so an existing cache is never
     * overwritten. With aesencode on, the file is encrypted in place right after writing.
     */
    public void savefile(String content) {
        File file = new File(Utils.getDiskCacheDir(getApplicationContext()), vrid + ".ini");
        if (!file.exists()) {
            byte[] bb = content.getBytes();
            try {
                file.createNewFile();
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                fileOutputStream.write(bb);
                fileOutputStream.flush();
                fileOutputStream.close();
                if (To8toApplication.aesencode) {
                    AESUtils.FastEncrypt(file);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * DownLoadReceiver forwards progress broadcasts to the handler; isnull is cleared only when
     * registration succeeds.
     */
    public void registerBroadcast() {
        mDownLoadReceiver = new DownLoadReceiver(handler);
        IntentFilter countActionFilter = new IntentFilter(Confing.downprogress);
        try {
            registerReceiver(mDownLoadReceiver, countActionFilter);
            isnull = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering only after a successful registration avoids the IllegalArgumentException
        // that unregisterReceiver throws for an unknown receiver.
        if (mDownLoadReceiver != null && !isnull)
            unregisterReceiver(mDownLoadReceiver);
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        Log.i("osme", "onresume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * params[0] is the vrid and params[1] is the handler that receives message 3.
     */
    class ParseFileTask extends AsyncTask<Object, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(Object... params) {
            return getFile((String) params[0], (Handler) params[1]);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // onPostExecute runs on the main thread, so the network fallback starts from there.
            if (!result) {
                LoadCaseData(isnew);
            }
            super.onPostExecute(result);
        }

    }

    /**
     * Rebuilds the download request from the launching intent and also sets from and
     * singgleString, which the handler uses to filter progress. For example, vrid "88" and title
     * "Bath" give the key "88Bath", which is also passed to DownloadCenter.
     */
    public void sendBroadcasttoLoadimg() {
        Intent itnent = getIntent();
        String isnew = itnent.getStringExtra("isnew");
        String vrid = itnent.getStringExtra("vrid");
        String title = itnent.getStringExtra("title");
        String fengge = itnent.getStringExtra("style");
        String number = itnent.getStringExtra("number");
        from = itnent.getIntExtra("from", 1);
        singgleString = vrid + title;
        String headurl = "http://vrcase.example/pic/vr/icon/iphonepic_" + vrid + ".png";
        DownloadCenter downloadCenter = new DownloadCenter(headurl, title, fengge, number, "1", "0", vrid, vrid, 0, 0, vrid + title, isnew);
        Intent intent = new Intent(Confing.downloadBroadcast);
        Bundle bbundle = new Bundle();
        bbundle.putParcelable("downloadCenter", downloadCenter);
        bbundle.putInt("from", from);
        intent.putExtras(bbundle);
        this.sendBroadcast(intent);
    }

    public void hideProgressbar() {
        mProgressBar.setVisibility(View.GONE);
    }

    /**
     * Stores the display size in pixels for NewCaseShowFragment.
     */
    public void initscreensize() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int nowWidth = dm.widthPixels;
        int nowHeigth = dm.heightPixels;
        float density = dm.density;
        int densityDpi = (int) (density);
        screenwith = nowWidth;
        screenheight = nowHeigth;
    }

    /**
     * Returns free external storage in whole MB, or 0 if storage is not mounted. For example, 5000
     * free blocks of 4096 bytes is 20,480,000 bytes, which becomes 19 after integer division by
     * 1024 twice, below the 20 MB threshold. Multiplying as long avoids int overflow before the
     * cast.
     */
    public int readSDCard() {
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            File sdcardDir = Environment.getExternalStorageDirectory();
            StatFs sf = new StatFs(sdcardDir.getPath());
            long blockSize = sf.getBlockSize();
            long blockCount = sf.getBlockCount();
            long availCount = sf.getAvailableBlocks();
            return (int) (availCount * blockSize / 1024 / 1024);

        }
        return 0;

    }


    /**
     * Only calls ToolUtil.checkNetwork with this activity, and runs each time a fragment is built.
     */
    public void bindloadServicepic() {
        ToolUtil.checkNetwork(this);
    }


}

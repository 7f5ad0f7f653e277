/*
 * Settings screen that sends taps on its rows to other screens or actions through a single onClick
 * switch. Font management needs the storage write permission. Without it, the permission is
 * requested with code 2007 and onRequestPermissionsResult opens FontManagerActivity once it is
 * granted. Cache clearing runs off the UI thread and refreshes the size label. Switching server
 * saves the new choice and restarts the app. Logging out ends the screen with RESULT_LOGOUT.
 */
package me.myfont.note.ui.user;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import me.myfont.note.NoteApplication;
import me.myfont.note.R;
import me.myfont.note.api.ApiUrls;
import me.myfont.note.ui.BaseActivity;
import me.myfont.note.ui.login.AgreementActivity;
import me.myfont.note.util.AppPreferences;
import me.myfont.note.util.ImageLoader2;
import me.myfont.note.util.Logger;
import me.myfont.note.util.ToastUtils;
import me.myfont.note.view.MeetDialog;

/***
 * 用法：设置页面
 */
public class SettingsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 退出当前账号的结果码
     */
    public static final int RESULT_LOGOUT = 2;

    /**
     * 瀑布流临时文件
     */
    public static final String STAGGERED_TMP_FILE = "staggered_tmp";

    private static final String TAG = "SettingsActivity";
    private RelativeLayout mFontManagerRl;
    private RelativeLayout mClearCacheRl;
    private TextView mCacheSizeTv;
    private RelativeLayout mFeedbackRl;
    private TextView mMsgCountTv;
    private RelativeLayout mAboutRl;
    private RelativeLayout mBackRl;
    /**
     * Holds the size text read in initData. The clear-cache toast prints it, and it is then reset
     * to "0KB".
     */
    private String mCacheSize;
    private int mUnreadCount = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //设置全屏显示方式
        setFullScreen();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // initData and initEvent both use views that initView looks up, so initView must run
        // first.
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void onResume() {

        super.onResume();
        MobclickAgent.onPageStart(TAG); //统计页面
        MobclickAgent.onResume(this);          //统计时长
    }


    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }


    /**
     * 初始化界面
     */
    private void initView() {
        RelativeLayout titleRl = (RelativeLayout) findViewById(R.id.title_layout_rl);
        // 0 is a fully transparent colour, so the screen background shows through the title bar.
        titleRl.setBackgroundColor(0);
        TextView mTvTitleCenter = (TextView) findViewById(R.id.title_center_tv);
        mTvTitleCenter.setTextColor(getResources().getColor(R.color.white));
        mTvTitleCenter.setText(R.string.settings);

        mFontManagerRl = (RelativeLayout) findViewById(R.id.settings_font_manager_rl);
        mClearCacheRl = (RelativeLayout) findViewById(R.id.settings_clearcache_rl);
        mCacheSizeTv = (TextView) findViewById(R.id.settings_clearcache_sum_tv);
        mFeedbackRl = (RelativeLayout) findViewById(R.id.mine_feedback_rl);
        mMsgCountTv = (TextView) findViewById(R.id.ms_count);
        mAboutRl = (RelativeLayout) findViewById(R.id.mine_about_rl);
        mBackRl = (RelativeLayout) findViewById(R.id.title_back_rl);
        mBackRl.setVisibility(View.VISIBLE);

        //退出当前账号
        findViewById(R.id.activity_settings_logout_tv).setOnClickListener(this);
        //用户协议
        findViewById(R.id.tv_agreement_user_right).setOnClickListener(this);
        //隐私政策
        findViewById(R.id.tv_agreement_privacy).setOnClickListener(this);


        //切换服务器
        View changeServerView = findViewById(R.id.mine_change_sever_rl);
        TextView changeServerTV = (TextView) findViewById(R.id.mine_change_sever_tv);
        // The label names the current server and the one a tap switches to: either "production
        // server, tap to switch to test" or the reverse.
        if (ApiUrls.isProductionServer()) {
            changeServerTV.setText("正式服务器，点击切换到测试");
        } else {
            changeServerTV.setText("测试服务器，点击切换到正式");
        }
        changeServerView.setOnClickListener(this);

    }

    /**
     * 初始化界面数据
     */
    private void initData() {
        //设置缓存大小数字
        mCacheSize = ImageLoader2.getCacheSize(this);
        // The text from ImageLoader2.getCacheSize is kept in mCacheSize so the later clear toast
        // can print it.
        mCacheSizeTv.setText(mCacheSize);
    }

    private void initEvent() {
        mFontManagerRl.setOnClickListener(this);
        mClearCacheRl.setOnClickListener(this);
        mFeedbackRl.setOnClickListener(this);
        mAboutRl.setOnClickListener(this);
        mBackRl.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // The request code 2007 is checked again in onRequestPermissionsResult to open the
            // font manager after a grant.
            case R.id.settings_font_manager_rl:
                //权限判断
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // 申请权限。
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2007);
                } else {
                    startActivity(new Intent(this, FontManagerActivity.class));
                }
                break;
            case R.id.settings_clearcache_rl:
                // onPreExecute and onPostExecute run on the UI thread, while doInBackground runs
                // on a worker thread. Only the first and last steps touch views.
                new AsyncTask() {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        ToastUtils.showTopToast(SettingsActivity.this, getResources().getString(R.string.mine_cleaningcache), 0);
                    }

                    @Override
                    protected Object doInBackground(Object[] params) {
                        Logger.info(TAG, "onClick|mine_cleancache_rl|doInBackground");
                        //清除缓存和瀑布流临时文件
                        ImageLoader2.init(SettingsActivity.this);
                        // Context.deleteFile removes the named file from the app's private files
                        // directory. If the file does not exist, it just returns false.
                        NoteApplication.getInstance().deleteFile(
                                STAGGERED_TMP_FILE);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Object s) {
                        super.onPostExecute(s);
                        Logger.info(TAG, "onClick|mine_cleancache_rl|onPostExecute");
                        mCacheSizeTv.setText(ImageLoader2.getCacheSize(SettingsActivity.this));
                        // mCacheSize still holds the size read in initData, so the toast reports
                        // the amount cleared, for example "... 12MB". It is then reset to "0KB",
                        // so a second clear in the same session reports 0KB.
                        ToastUtils.showTopToast(SettingsActivity.this, getResources().getString(R.string.mine_had_cleancache) + " " + mCacheSize, 0);
                        mCacheSize = "0KB";//清空缓存
                    }
                }.execute();
                break;
            //意见反馈
            case R.id.mine_feedback_rl:

                //隐藏未读数
                mMsgCountTv.setVisibility(View.GONE);
                break;
            case R.id.mine_about_rl:
                startActivity(new Intent(SettingsActivity.this, AboutActivity.class));
                break;
            //切换服务器
            case R.id.mine_change_sever_rl:
                ToastUtils.showMakeEditToast(this, "应用将重新启动");
                AppPreferences sp = new AppPreferences(this);
                // The server chosen by ApiUrls.switchServer is saved in AppPreferences before the
                // delayed restart.
                sp.setCurrentServer(ApiUrls.switchServer());
                // After 1500 ms, the app logs out, exits, and then starts the package's launch
                // activity from PackageManager.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        NoteApplication.getInstance().logout();
                        NoteApplication.getInstance().exitApp();
                        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
                        startActivity(launchIntent);
                    }
                }, 1500);
                break;
            //退出当前账号
            case R.id.activity_settings_logout_tv:
                final MeetDialog dialog = new MeetDialog(this);
                dialog.setTitle("是否要退出当前账号？");
                dialog.setContentMinHeight(143);
                dialog.setCloseVisible(false);
                dialog.setCancelable(false);
                dialog.setButton1("确定", null, new MeetDialog.OnPrimaryClickListener() {
                    @Override
                    public void onClick(View view, DialogInterface alterDialog) {
                        dialog.dismiss();
                        // The result is set before finish, so the launching screen receives
                        // RESULT_LOGOUT (2). Logout runs after finish has been requested.
                        setResult(RESULT_LOGOUT);
                        finish();
                        NoteApplication.getInstance().logout();
                    }
                });
                dialog.setButton2Style("取消", null, null, new MeetDialog.OnSecondaryClickListener() {
                    @Override
                    public void onClick(View view, DialogInterface alterDialog) {
                        dialog.dismiss();

                    }
                });
                dialog.show();
                break;
            //返回
            case R.id.title_back_rl:
                // The back button finishes without a result, so the caller sees RESULT_CANCELED.
                finish();
                break;
            //用户服务协议
            case R.id.tv_agreement_user_right:
                startActivity(new Intent(this, AgreementActivity.class));
                break;
            case R.id.tv_agreement_privacy: //隐私政策
                // AboutActivity serves both the About row and the privacy link. Only this launch
                // carries show_privacy set to "yes".
                Intent intent0 = new Intent(this, AboutActivity.class);
                intent0.putExtra("show_privacy", "yes");
                startActivity(intent0);
                break;
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        //权限判断
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ToastUtils.showToast(this, "为了正常使用字体管理功能，请允许手迹秀秀使用存储权限。");
        } else {
            //权限已经就绪了
            if (requestCode == 2007) {
                startActivity(new Intent(SettingsActivity.this, FontManagerActivity.class));
            }
        }
    }
}

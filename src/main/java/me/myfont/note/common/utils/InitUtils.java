/*
 * Runs the one-time setup for a given app process. It first checks and sets that process's static
 * flag. It then initializes MobSDK, xUtils, the Weibo SDK, MobclickAgent, FounderFont, Calligraphy
 * and ImageLoader, and starts DataUpdateService and ImageService. Every ProcessName value runs the
 * same sequence; the flags only record which values have already run.
 */
package me.myfont.note.common.utils;

import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.mob.MobSDK;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.umeng.analytics.MobclickAgent;

import me.myfont.fontsdk.FounderFont;
import me.myfont.note.NoteApplication;
import me.myfont.note.api.AppPaths;
import me.myfont.note.database.NoteDatabase;
import me.myfont.note.service.DataUpdateService;
import me.myfont.note.service.ImageService;

import org.xutils.x;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

/**
 * Initializes SDKs and background services once per process.
 */
public class InitUtils {
    /**
     * These are static, so each Android process holds its own copies; a flag only stops repeat
     * calls for the same ProcessName inside one process.
     */
    public static boolean mainProcessInited, channelProcessInited, imageProcessInited;

    public static void init(ProcessName processName) {
        // A repeat call for a ProcessName already marked returns here before any library is
        // touched.
        if (processName == ProcessName.MainProcess && mainProcessInited) {
            return;
        } else if (processName == ProcessName.ChannelProcess && channelProcessInited) {
            return;
        } else if (processName == ProcessName.ImageProcess && imageProcessInited) {
            return;
        }
        if (processName == ProcessName.MainProcess) {
            mainProcessInited = true;
        }
        if (processName == ProcessName.ChannelProcess) {
            channelProcessInited = true;
        }
        if (processName == ProcessName.ImageProcess) {
            imageProcessInited = true;
        }
        MobSDK.init(NoteApplication.getInstance());
        // 网络框架 XUtils 初始化
        x.Ext.init(NoteApplication.getInstance());
        Log.e("test", "x.Ext.init--------" + NoteApplication.getInstance());
        x.Ext.setDebug(false);
        // Assigns the NoteDatabase singleton to the application's userRepository field for other
        // code to read.
        NoteApplication.getInstance().userRepository = NoteDatabase.getInstance();
        // 微博
        WbSdk.install(NoteApplication.getInstance(), new AuthInfo(NoteApplication.getInstance(), "YOUR_WEIBO_APP_KEY",
                "https://api.weibo.com/oauth1/default.html",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write"));
        // 友盟统计
        MobclickAgent.setDebugMode(false);
        // Turns off MobclickAgent's automatic per-activity duration tracking.
        MobclickAgent.openActivityDurationTrack(false);
        // 字库初始化
        FounderFont.init(NoteApplication.getInstance(), "YOUR_FONT_SDK_KEY");
        // Set right after FounderFont.init, so fonts download into AppPaths.FONT_DOWNLOAD_DIR.
        FounderFont.getInstance().setFontSaveFolderPath(AppPaths.FONT_DOWNLOAD_DIR);
        FounderFont.setDebugMode(false);
        // Activity添加字体样式
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder().build());
        // 后台操作
        Intent dataServiceIntent = new Intent(NoteApplication.getInstance(), DataUpdateService.class);
        // DataUpdateService reads the DataUpdateServiceType extra; this call always passes 1005.
        dataServiceIntent.putExtra("DataUpdateServiceType", 1005);
        // From API 26 on, a background app cannot start a plain service. startForegroundService is
        // used there instead, and the started service must then call startForeground promptly or
        // the system raises an error.
        if (Build.VERSION.SDK_INT >= 26) {
            NoteApplication.getInstance().startForegroundService(dataServiceIntent);
        } else {
            NoteApplication.getInstance().startService(dataServiceIntent);
        }
        // 图片加载
        ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(NoteApplication.getInstance());
        // ImageLoader gets the library's default configuration before ImageService is started.
        ImageLoader.getInstance().init(config);
        Intent imageServiceIntent = new Intent(NoteApplication.getInstance(), ImageService.class);
        if (Build.VERSION.SDK_INT >= 26) {
            NoteApplication.getInstance().startForegroundService(imageServiceIntent);
        } else {
            NoteApplication.getInstance().startService(imageServiceIntent);
        }
    }

    /**
     * Names the three processes whose initialization is tracked separately.
     */
    public enum ProcessName {
        MainProcess, ChannelProcess, ImageProcess
    }
}

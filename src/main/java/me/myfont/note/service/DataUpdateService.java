/*
 * Background IntentService that keeps font data current; the "DataUpdateServiceType" extra of each
 * intent picks one job. It can load server fonts, load the full list or the user's own fonts and
 * queue any that are missing or incomplete on disk, or read the local font list into
 * NoteApplication. FontManager callbacks pass lists to collectFontsToDownload, which filters by
 * file length. downloadFonts then applies the network and mobile-data rules, and
 * notifyFontsDownloaded queues the rest with FontDownloadManager and broadcasts. On Android O and
 * later the service briefly enters the foreground when created.
 */
package me.myfont.note.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.myfont.fontsdk.FounderFont;
import me.myfont.fontsdk.bean.Font;
import me.myfont.fontsdk.bean.download.DownloadInfo;
import me.myfont.fontsdk.callback.FontHttpCallback;
import me.myfont.note.NoteApplication;
import me.myfont.note.R;
import me.myfont.note.model.NoteFontItem;
import me.myfont.note.model.User;
import me.myfont.note.ui.user.FontDownloadManager;
import me.myfont.note.ui.user.FontManager;
import me.myfont.note.util.AppPreferences;
import me.myfont.note.util.DeviceInfo;
import me.myfont.note.util.Logger;

public class DataUpdateService extends IntentService {
    private static final String TAG = "DataUpdateService";

    /**
     * Assigned in loadFonts and used again by downloadFonts for the mobile-data warning dialog, so
     * downloadFonts relies on loadFonts having set it first.
     */
    private FontManager fontLoader;
    /**
     * Bound to the main looper explicitly, so the delayed stopForeground runs on the main thread,
     * not on the IntentService worker.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public DataUpdateService() {
        super("DataUpdateService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startBriefForeground(this, TAG, mainHandler);
    }

    /**
     * Also used by ImageService, which InitUtils starts the same way.
     */
    static void startBriefForeground(final Service service, String channelId, Handler mainHandler) {
        // Below Android O nothing happens. Otherwise a low-importance channel named after the app
        // is created and the service goes foreground with an empty notification. 1000 ms later,
        // stopForeground(true) removes the notification again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel(channelId, service.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            nm.createNotificationChannel(channel);
            Notification notification = new Notification
                    .Builder(service.getApplicationContext(), channelId)
                    .build();
            service.startForeground(2019, notification);
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    service.stopForeground(true);
                }
            }, 1000);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Without the extra the value defaults to 1002. 1003 and 1004 run loadFonts with type 0
        // and type 1, 1005 reads local fonts, and any other value does nothing. IntentService
        // calls this on its worker thread, one intent at a time.
        int type_loadMarkedNote = intent.getIntExtra("DataUpdateServiceType", 1002);

        switch (type_loadMarkedNote) {
            case 1002:
                FontManager fm = new FontManager();
                fm.loadServerFonts(false, 0, DataUpdateService.this, null);
                break;
            case 1003:
                loadFonts(0);
                break;
            case 1004:
                loadFonts(1);
                break;
            case 1005:
                loadLocalFonts();
                break;
        }
    }

    /**
     * Type 1 fetches the user's own fonts, and only for a logged-in user. Type 0 fetches the font
     * lists and passes on the complete list, not the free one. Failures are dropped, so nothing is
     * queued.
     */
    private void loadFonts(final int fontType) {
        fontLoader = new FontManager();
        User user = NoteApplication.getInstance().getCurrentUser();
        if (user.isLogin() && fontType == 1) {
            fontLoader.getMyFontList(this, 3, new FontManager.FontListCallback() { //我的字体
                @Override
                public void onLoaded(List<Font> myFontList) {
                    collectFontsToDownload(myFontList, 1);
                }

                @Override
                public void onFailed() {
                }
            });
        }
        if (fontType == 0) {
            fontLoader.loadFontLists(this, new FontManager.FontPairCallback() { //小包字库
                @Override
                public void onLoaded(List<Font> freeFonts, List<Font> allFonts) {
                    collectFontsToDownload(allFonts, 0);
                }

                @Override
                public void onFailed() {
                }
            });
        }
    }

    /**
     * For type 0 only the first two entries are examined, or fewer if the list is shorter; for
     * type 1 every entry is. For example, 5 listed fonts gives size 2, 1 font gives 1, and 5 of
     * the user's fonts gives 5.
     */
    private void collectFontsToDownload(List<Font> resultFonts, int fontType) {
        List<Font> fonts = new ArrayList<>();

        int needDownload;


        int size = 2;

        if (resultFonts.size() <= 2) {
            size = resultFonts.size();
        }
        if (fontType == 1) {
            size = resultFonts.size();
        }

        if (resultFonts.size() > 0) {
            for (int i = 0; i < size; i++) {
                Font font = resultFonts.get(i);
                if (font == null) {
                    continue;
                }

                // A font counts as needed unless a local file exists whose length matches either
                // the probed download length (when download info exists) or the declared file
                // size. For example, a complete 3 MB file is skipped, while a half-written 1.5 MB
                // one is queued again.
                needDownload = 1;

                if (font.getFontLocalPath() != null) {
                    File file = new File(font.getFontLocalPath());
                    if (file.exists()) {
                        DownloadInfo downloadInfo = font.getDownloadInfo();
                        //网络上探测的字体size
                        if (downloadInfo != null && downloadInfo.getLength() == file.length()
                                || font.getFileSize() == file.length()) {
                            Logger.error("aaa", "fileSize:" + font.getFontName() + "_" + font.getFileSize() + "_" + file.length() + "_" + font.getFontSize() + "_");
                            needDownload = 0;
                        }
                    }
                }
                if (needDownload == 1) {
                    fonts.add(font);
                }
            }
            if (fonts.size() > 0) {
                downloadFonts(fonts, fontType);
            }
        }
    }

    /**
     * With no network nothing happens. On Wi-Fi, or once mobile-data downloads are allowed, fonts
     * are queued at once. Otherwise a logged-in user sees a warning, and confirming stores the
     * permission first. A logged-out user on mobile data gets nothing queued.
     */
    private void downloadFonts(final List<Font> mFonts, final int fontType) {
        final DeviceInfo deviceInfo = new DeviceInfo(this);
        final User user = NoteApplication.getInstance().getCurrentUser();
        final AppPreferences appPreferences = new AppPreferences(this);
        final boolean isNeed4GDownload = appPreferences.isNeed4GDownload();

        if (!deviceInfo.isNetworkConnected(false)) {
            return;
        }

        if (deviceInfo.isWifiConnected()) {
            notifyFontsDownloaded(mFonts, fontType);
        } else if (isNeed4GDownload) {
            notifyFontsDownloaded(mFonts, fontType);
        } else if (deviceInfo.isNetworkConnected(false) && !deviceInfo.isWifiConnected() && user.isLogin()) {
            fontLoader.showBackWarnDialog(this, new FontManager.ConfirmCallback() {
                @Override
                public void onConfirm() {
                    appPreferences.setNeed4GDownload(true);
                    notifyFontsDownloaded(mFonts, fontType);
                }
            });
        }
    }

    /**
     * A font already held by FontDownloadManager is skipped, matched by the queued item's font id
     * or by the map key. Others are queued with their font id as key. The broadcast with flag 0
     * and the font type is sent even if every font was skipped.
     */
    private void notifyFontsDownloaded(List<Font> mFonts, int fontType) {
        for (Font font : mFonts) {
            Logger.error("aaa", "download_font:" + font.getFontName());
            // A font already downloading (under any tag) is not started again.
            boolean downloading = false;
            for (String key : FontDownloadManager.getDownloadingFonts().keySet()) {
                // Every value in the downloading map is assumed to be a NoteFontItem; another type
                // would throw ClassCastException here.
                Font downloadingFont = ((NoteFontItem) FontDownloadManager.getDownloadingFonts().get(key)).getFont();
                if (downloadingFont != null && downloadingFont.getFontId().equals(font.getFontId())) {
                    downloading = true;
                }
                downloading |= key.equals(font.getFontId());
            }
            if (!downloading) {
                FontDownloadManager.getInstance().addDownload(font, font.getFontId(), true);
            }
        }
        Intent intent1 = new Intent("me.myFont.show.fontDownloadReceiver");
        intent1.putExtra("flag", 0);
        intent1.putExtra("fontType", fontType);
        sendBroadcast(intent1);
    }

    /**
     * Asks the FounderFont SDK for fonts already on the device and stores the list in
     * NoteApplication. On failure null is stored, so readers of that list must handle null.
     */
    private void loadLocalFonts() {
        FounderFont.getInstance().getLocalFontList(new FontHttpCallback() {
            @Override
            public void onSuccess(Object obj) {
                saveFonts((ArrayList<Font>) obj);
            }

            @Override
            public void onFailed(Exception exp) {
                NoteApplication.setFonts((ArrayList<Font>) null);
            }

            public void saveFonts(ArrayList<Font> fonts) {
                NoteApplication.setFonts(fonts);
            }
        });
    }
}

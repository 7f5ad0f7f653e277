/*
 * Decides where the app goes after launch. On first launch it shows a protocol dialog that cannot
 * be cancelled: accepting records consent, reports it to MobSDK, runs initialisation, sets the
 * server URL and then navigates, while declining reports the refusal and exits the app. Once
 * consent is stored, initialisation and navigation run directly. navigateNext acts only on its
 * first call; it opens the gallery at once for a new version, or otherwise opens the note maker
 * after splashDelay milliseconds. Analytics calls in onResume and onPause run only after consent.
 */
package me.myfont.note.ui.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.mob.MobSDK;
import com.umeng.analytics.MobclickAgent;

import me.myfont.note.NoteApplication;
import me.myfont.note.R;
import me.myfont.note.api.ApiUrls;
import me.myfont.note.common.utils.InitUtils;
import me.myfont.note.ui.BaseActivity;
import me.myfont.note.util.AppPreferences;
import me.myfont.note.view.ProtocolDialog;

/**
 * app的分流页面
 */
public class SplashActivity extends BaseActivity {

	/**
	 * Set in onStop and read in onResume to decide whether to try navigating again.
	 */
	private boolean stopped = false;

	/**
	 * Delay in milliseconds before the note maker opens.
	 */
	public static long splashDelay = 500;

	private AppPreferences policyHelper;
	private boolean navigateOnResume = true;
	/**
	 * Set on the first navigateNext call, so later calls return without starting a second screen.
	 */
	private boolean navigated;
	private boolean pendingFlag = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setFullScreen();
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_splash);

		// If the note maker already exists, this splash closes without initialising or showing the
		// dialog.
		if (NoteApplication.getInstance().findMakeNotepaperActivity() != null) {
			// 实例已经创建
			finish();
			return;
		}

		policyHelper = new AppPreferences(this);
		if (!policyHelper.isMainProtocolDialogShown()) {
			new ProtocolDialog.ProtocolDialogBuilder(this)
					.setCancelable(false)
					.setPositiveButton(new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The flag is saved first, so the onResume and onPause analytics calls
							// are made only after consent.
							policyHelper.setMainProtocolDialogShown(true);
							dialog.dismiss();
							try {
								MobSDK.submitPolicyGrantResult(true, null);
							} catch (Exception e) {
								e.printStackTrace();
							}

							// Initialisation and the base URL are set before navigating, so the
							// next screen starts with them ready.
							InitUtils.init(InitUtils.ProcessName.MainProcess);
							initAppConfig();

							proceed();
						}
					}).setNegativeButton(new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							try {
								MobSDK.submitPolicyGrantResult(false, null);
							} catch (Exception e) {
								e.printStackTrace();
							}

							// The consent flag stays false, so the dialog appears again on the
							// next launch.
							NoteApplication.getInstance().exitApp();
						}
					}).create().show();
		} else {
			InitUtils.init(InitUtils.ProcessName.MainProcess);
			initAppConfig();

			proceed();
		}
	}

	/**
	 * 初始化载入server
	 */
	private void initAppConfig() {
		ApiUrls.setBaseUrl(policyHelper.getCurrentServer());
	}

	private void proceed() {
		navigateNext();
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (policyHelper.isMainProtocolDialogShown()) {
			MobclickAgent.onPageStart("SplashActivity");
			MobclickAgent.onResume(this);

			// Once navigation has started, the navigated guard turns this call into a no-op.
			if (navigateOnResume && stopped) {
				navigateNext();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (policyHelper.isMainProtocolDialogShown()) {
			MobclickAgent.onPageEnd("SplashActivity");
			MobclickAgent.onPause(this);
		}
	}

	@Override
	protected void onStop() {
		stopped = true;
		super.onStop();
	}

	private void navigateNext() {
		if (navigated) {
			return;
		}
		navigated = true;

		// A new version goes straight to the gallery with no delay.
		if (policyHelper.isNewVersion()) {
			// 强制进去
			openGallery();
			finish();
		} else {
			// Otherwise the note maker opens after splashDelay (500 ms by default), and this
			// splash then finishes.
			postDelayed(new Runnable() {
				@Override
				public void run() {
					openMakeNotepaper();
					finish();
				}
			}, splashDelay);
		}
	}

	private void openMakeNotepaper() {
		Intent intent = new Intent(this, MakeNotepaperActivity.class);
		startActivity(intent);
	}

	private void openGallery() {
		Intent intent = new Intent(this, GalleryActivity.class);
		startActivity(intent);
	}
}

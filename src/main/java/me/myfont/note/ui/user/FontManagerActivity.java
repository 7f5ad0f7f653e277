/*
 * Shows the user's fonts in a list, lets them pick entries in an edit mode, and deletes the picked
 * ones. loadData gathers three sources into mFontLists and tags each FontManageInfo with a type.
 * Type 2 is a cached "my font" whose refreshed status is local, type 3 comes from the api2
 * FontManager singleton, and type 1 is a store-cached font. updateViewState hands the list to the
 * animated adapter and switches between the empty view and the list, edit button and delete
 * button. Delete asks for confirmation, removes the picked entries and their files, saves the
 * remaining lists through mFm and broadcasts the change.
 */
package me.myfont.note.ui.user;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import me.myfont.fontsdk.bean.Font;
import me.myfont.note.NoteApplication;
import me.myfont.note.R;
import me.myfont.note.adapter.FontManagerAnimAdapter;
import me.myfont.note.model.FontManageInfo;
import me.myfont.note.ui.BaseActivity;
import me.myfont.note.util.ResourceUtils;
import me.myfont.note.util.ToastUtils;
import me.myfont.note.view.MeetDialog;

public class FontManagerActivity extends BaseActivity implements View.OnClickListener {
	private View mRootView;
	private View mRightEditLayout;
	private TextView mRightEditText;
	private XRecyclerView mRecyclerView;
	private View mEmptyView;
	private TextView mDeleteTv;
	private FontManagerAnimAdapter mAdapter;//自定义的适配器-带动画
	private FontManager mFm;
	private ArrayList<FontManageInfo> mFontLists = new ArrayList<FontManageInfo>();
	private ArrayList<Font> mMyFont = new ArrayList<Font>();
	private boolean isEditType = false;

	/**
	 * The adapter calls this when a selection changes. It rescans the whole list rather than using
	 * the passed font, so the Delete label is yellow while any entry is selected and grey once
	 * none is.
	 */
	private FontManagerAnimAdapter.OnFontSelectedListener mFontSelectedListener = new FontManagerAnimAdapter.OnFontSelectedListener() {
		@Override public void onFontSelected(FontManageInfo font) {
			boolean isSelected = false;
			for (FontManageInfo fontManageInfo : mFontLists) {
				if (fontManageInfo.isSelected()) {
					isSelected = true;
					break;
				}
			}
			mDeleteTv.setTextColor(isSelected ? getResources().getColor(R.color.yellow_f6d11c) : getResources().getColor(R.color.black_b2b2b2));
		}
	};

	@Override protected void onCreate(Bundle savedInstanceState) {
		//设置全屏显示方式
		setFullScreen();
		super.onCreate(savedInstanceState);
		// Data is loaded before the views exist. updateViewState runs last because it needs both
		// mFontLists and the views that initView looks up.
		loadData();
		initView();
		updateViewState();
	}

	private void loadData() {
		mFm = new FontManager();
		// refreshFontStatus runs on every cached font before isLocal is read, so only fonts it
		// reports as local become type 2 entries. mMyFont itself keeps every cached font.
		mMyFont.addAll(mFm.getCacheFonts(FontManagerActivity.this, 0));
		for (Font font:mMyFont) {
			mFm.refreshFontStatus(font);

			if (font.isLocal()){
				FontManageInfo info = new FontManageInfo();
				info.setType(2);
				info.setFont(font);
				mFontLists.add(info);
			}
		}
		//读取本地字体
		for (Font font : me.myfont.note.api2.FontManager.getInstance().getLocalFonts()) {
			FontManageInfo info = new FontManageInfo();
			info.setType(3);
			info.setFont(font);
			mFontLists.add(info);
		}

		// Entries are appended in the order type 2, then type 3, then type 1, and this is the
		// order handed to the adapter.
		for (Font font:mFm.getStoreCacheFonts()) {
			FontManageInfo info = new FontManageInfo();
			info.setType(1);
			info.setFont(font);
			mFontLists.add(info);
		}
	}

	private void initView() {
		setContentView(R.layout.activity_font_manager);
		mRootView = findViewById(R.id.activity_font_manager_root);

		//标题栏背景
		View root = findViewById(R.id.activity_font_manager_title_rl);
		root.setBackgroundResource(R.color.black_2e2e2e);
		// 返回
		View leftLayout = findViewById(R.id.title_back_rl);
		View leftImage = findViewById(R.id.title_back_iv);
		leftImage.setBackgroundResource(R.mipmap.go_back);
		leftLayout.setBackgroundColor(getResColor(R.color.transparent));
		leftLayout.setOnClickListener(this);
		leftLayout.setVisibility(View.VISIBLE);

		// 标题
		TextView middleText = (TextView) findViewById(R.id.title_center_tv);
		middleText.setTextColor(getResColor(R.color.grey_f0f0f0));
		middleText.setTextSize(18);
		middleText.setText("字体管理");

		// 编辑
		mRightEditLayout = findViewById(R.id.title_right_rl);
		mRightEditLayout.setBackgroundColor(getResColor(R.color.transparent));
		mRightEditLayout.setVisibility(View.VISIBLE);
		mRightEditLayout.setOnClickListener(this);

		mRightEditText = (TextView) findViewById(R.id.title_right_tv);
		mRightEditText.setTextColor(getResColor(R.color.yellow_eec339));
		mRightEditText.setTextSize(16);
		mRightEditText.setText(R.string.edit);

		mRecyclerView = (XRecyclerView) findViewById(R.id.activity_font_manager_xrv);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		// 1 is LinearLayoutManager.VERTICAL.
		linearLayoutManager.setOrientation(1);
		mRecyclerView.setLayoutManager(linearLayoutManager);
		// Pull-refresh and load-more are both off, so the list changes only through
		// updateViewState.
		mRecyclerView.setPullRefreshEnabled(false);
		mRecyclerView.setLoadingMoreEnabled(false);
		mAdapter = new FontManagerAnimAdapter();
		mAdapter.setFontSelectedListener(mFontSelectedListener);
		mRecyclerView.setAdapter(mAdapter);

		mEmptyView = findViewById(R.id.activity_font_manager_empty);
		mDeleteTv = (TextView) findViewById(R.id.activity_font_manager_delete);
		mDeleteTv.setOnClickListener(this);
	}

	/***
	 * 根据数据不同,更新界面的状态
	 */
	private void updateViewState() {
		// With no fonts, the edit and delete controls are hidden, so edit mode cannot be toggled
		// from this state.
		if (mFontLists.size() == 0) {
			mRootView.setBackgroundResource(R.color.black_202020);
			mRightEditLayout.setVisibility(View.GONE);
			mRecyclerView.setVisibility(View.GONE);
			mEmptyView.setVisibility(View.VISIBLE);
			mDeleteTv.setVisibility(View.GONE);

		} else {
			mRootView.setBackgroundResource(R.mipmap.common_bg);
			mRightEditLayout.setVisibility(View.VISIBLE);
			mRecyclerView.setVisibility(View.VISIBLE);
			mEmptyView.setVisibility(View.GONE);
			mRightEditText.setText(isEditType ? R.string.cancel : R.string.edit);
			boolean isSelected = false;
			for (FontManageInfo fontManageInfo : mFontLists) {
				if (fontManageInfo.isSelected()) {
					isSelected = true;
					break;
				}
			}
			mDeleteTv.setTextColor(isSelected ? getResources().getColor(R.color.yellow_f6d11c) : getResources().getColor(R.color.black_b2b2b2));
			mDeleteTv.setVisibility(isEditType ? View.VISIBLE : View.GONE);
			// Every entry gets the current mode before the list is handed to the adapter, so one
			// tap on Edit or Cancel switches every row at once.
			for (FontManageInfo info:mFontLists) {
				info.setEdit(isEditType);
			}
			mAdapter.setFonts(mFontLists);
			mAdapter.notifyDataSetChanged();
		}
	}

	private void deleteFont(){
		ArrayList<FontManageInfo> selectFontLists = new ArrayList<FontManageInfo>();

		// An Iterator is used so selected entries can be removed during the scan without a
		// ConcurrentModificationException. Each removed entry is moved into selectFontLists.
		Iterator<FontManageInfo> fontManageInfoIterator = mFontLists.iterator();
		while (fontManageInfoIterator.hasNext()){
			FontManageInfo fontManageInfo = fontManageInfoIterator.next();
			if (fontManageInfo.isSelected()) {
				selectFontLists.add(fontManageInfo);
				fontManageInfoIterator.remove();
			}
		}

		// Nothing was removed in this case, so returning leaves both the lists and the files
		// untouched.
		if (selectFontLists.size()==0){
			ToastUtils.showApplicationToast("没有要删除的字体");
			return;
		}

		for (FontManageInfo fontManageInfo : selectFontLists) {
			Font font = fontManageInfo.getFont();
			// Every selected font, whatever its type, has the file at getFontLocalPath() removed
			// if that file exists.
			File file = new File(font.getFontLocalPath());
			if (file.exists()){
				file.delete();
			}
		}

		// The store list is rebuilt from the type 1 entries that remain. For example, three store
		// fonts with one deleted saves two. Entries of types 2 and 3 never go into this list.
		ArrayList<Font> downloadFonts = new ArrayList<Font>();
		for (FontManageInfo fontManageInfo : mFontLists) {
			if (fontManageInfo.getType() == 1) {
				downloadFonts.add(fontManageInfo.getFont());
			}
		}
		mFm.saveStoreFonts(downloadFonts);//本地下载字体
		mFm.saveMyFonts(mMyFont);//我的字体

		// The re-render happens after the deletions, so if every font was deleted, the empty view
		// appears.
		updateViewState();

		// The broadcast is sent after both lists are saved, with the flag extra set to 1.
		Intent intent = new Intent("me.myFont.show.fontDownloadReceiver");
		intent.putExtra("flag", 1);
		NoteApplication.getInstance().sendBroadcast(intent);
	}

	@Override public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_back_rl://回退到上个界面
				onBackPressed();
				break;
			case R.id.title_right_rl://编辑按钮
				// Only the flag flips here. updateViewState then rewrites every entry's edit state
				// and relabels the button as Cancel or Edit.
				isEditType = !isEditType;
				updateViewState();
				break;
			case R.id.activity_font_manager_delete://删除
				boolean isSelected = false;
				for (FontManageInfo fontManageInfo : mFontLists) {
					if (fontManageInfo.isSelected()) {
						isSelected = true;
						break;
					}
				}
				// Without a selection, the tap does nothing and no dialog opens.
				if (!isSelected) {
					return;
				}

				final MeetDialog dialog = new MeetDialog(this);
				dialog.setTitle("确认删除吗？");
				dialog.setContentMinHeight(145);
				dialog.setCloseVisible(false);
				// The dialog cannot be closed by the back key or by outside taps. It closes only
				// through Cancel, or through Confirm, which then calls deleteFont.
				dialog.setCancelable(false);
				dialog.setCanceledOnTouchOutside(false);
				dialog.setButton1("取消", null, new MeetDialog.OnPrimaryClickListener() {

					@Override public void onClick(View view, DialogInterface alertDialog) {
						dialog.dismiss();
					}
				});

				dialog.setButton2Style("确认", null, null, new MeetDialog.OnSecondaryClickListener() {

					@Override public void onClick(View view, DialogInterface alertDialog) {
						dialog.dismiss();
						deleteFont();
					}
				});
				dialog.show();
				break;
		}
	}

	private int getResColor(int res) {
		return ResourceUtils.getColor2(this, res);
	}
}

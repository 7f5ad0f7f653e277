/*
 * Runs a full-screen editor for the text of one essay section, which arrives as a serialized
 * EssayCopy under EXTRA_ARTICLE_SECTION and is returned under the same key. Style taps (bold,
 * italic, underline, color, alignment, size) write straight into that EssayCopy, and
 * refreshStyleState then redraws every style button from it. The typed text is copied into the
 * EssayCopy only by finishWithResult. A global layout listener compares the visible window frame
 * with the root view's height to tell when the soft keyboard opens or closes. It then resizes the
 * area below the editor and switches between the keyboard tab and the preset word list. Leaving
 * compares the current text with originalText and asks before throwing changes away.
 */
package me.myfont.note.ui.main;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import me.myfont.note.R;
import me.myfont.note.adapter.CatchWordListAdapter;
import me.myfont.note.model.CatchWord;
import me.myfont.note.model.EssayCopy;
import me.myfont.note.ui.BaseActivity;
import me.myfont.note.util.DensityUtil;
import me.myfont.note.util.DeviceInfo;
import me.myfont.note.util.KeyboardUtils;
import me.myfont.note.util.Logger;
import me.myfont.note.util.ResourceUtils;
import me.myfont.note.util.SoundUtil;
import me.myfont.note.util.ToastUtils;
import me.myfont.note.view.ColorSeekBarHint;
import me.myfont.note.view.EditTextWithClear;
import me.myfont.note.view.MeetDialog;

/*
 * 文字编辑
 *
 * */
public class TextEditActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "TextEditActivity";
	public static final String EXTRA_ARTICLE_SECTION = "ArticleSection";
	/**
	 * Set to false after the first 100-words-left toast, so that warning appears at most once for
	 * each instance of this activity.
	 */
	private boolean wordWarningPending = true;

	/**
	 * Text the editor starts with, used by onBackPressed to detect edits; for section type 2 it is
	 * forced to "" in onCreate, so it is non-null in that case.
	 */
	private String originalText;
	private View rootView;
	private View titleBackView;
	private EditTextWithClear editText;
	private TextView countText;
	private LinearLayout keyboardContent;
	/**
	 * Last keyboard state seen by the global layout listener; the callback fires only when a new
	 * measurement differs from this value.
	 */
	private boolean keyboardVisible = false;
	private TextView keyboardTab;
	private TextView catchWordsTab;
	private LinearLayout keyboardContainer;
	private LinearLayout catchWordsContainer;
	private LinearLayout styleContainer;
	private LinearLayout colorContainer;
	private LinearLayout textAlignContainer;
	private LinearLayout textSizeContainer2;
	private LinearLayout styleLayout;
	private LinearLayout colorLayout;
	private LinearLayout alignContainer;
	private LinearLayout textSizeContainer;
	private LinearLayout leftAlignContainer;
	private LinearLayout centerAlignContainer;
	private LinearLayout rightAlignContainer;
	private LinearLayout boldContainer;
	private LinearLayout italicContainer;
	private LinearLayout underlineContainer;
	private LinearLayout smallSizeContainer;
	private LinearLayout middleSizeContainer;
	private LinearLayout bigSizeContainer;
	private LinearLayout currentColorContainer;

	private TextView rightTitleText;
	private RelativeLayout rightTitleLayout;

	private TextView leftAlignText;
	private TextView centerAlignText;
	private TextView rightAlignText;
	private TextView boldText;
	private TextView italicText;
	private TextView underlineText;

	private TextView smallSizeText;
	private TextView middleSizeText;
	private TextView bigSizeText;

	private XRecyclerView catchWordList;
	private CatchWordListAdapter catchWordAdapter;
	/**
	 * Filled once in initData from the string array resource; no entry is ever marked selected
	 * here.
	 */
	private ArrayList<CatchWord> catchWords = new ArrayList<>();
	private ColorSeekBarHint colorSeekBar;
	/**
	 * Color strings in a form Color.parseColor accepts, indexed by the seek bar position; index 0
	 * colors the thumb at start.
	 */
	private String[] seekBarColors;
	/**
	 * Section being edited; its style fields change as the user taps, and its text changes only
	 * when the activity finishes with a result.
	 */
	private EssayCopy essay;
	private TextView styleText;
	private TextView colorText;
	private TextView alignText;
	private TextView textSizeText;
	private TextView clearText;

	private MeetDialog dialog;

	private LinearLayout operationContainer;
	private DeviceInfo networkHelper;
	/**
	 * Guards the list callbacks against re-entry; set true before a load step and reset by
	 * onLoadComplete or finishLoadMore.
	 */
	private boolean loadingMore;

	/**
	 * Reset to 1 on each pull-to-refresh.
	 */
	private int pageNumber = 1;

	/**
	 * Point sizes stored in the essay; refreshStyleState highlights a size button only on an exact
	 * match with one of these three.
	 */
	private static final int FONT_SIZE_SMALL = 16;
	public static final int FONT_SIZE_MIDDLE = 18;
	private static final int FONT_SIZE_LARGE = 22;
	public static final String EXTRA_USER_GUIDE = "user_guide";

	/**
	 * Limit shown in the counter as count/5000; WORD_WARNING_COUNT is how many characters remain
	 * when the one-time warning fires.
	 */
	private static final int MAX_WORD_COUNT = 5000;
	private static final int WORD_WARNING_COUNT = 100;

	private CatchWordListAdapter.OnWordSelectedListener catchWordClickListener = new CatchWordListAdapter.OnWordSelectedListener() {
		@Override
		public void onWordSelected(CatchWord word) {
			// Inserts at the selection start and does not replace selected text; with an empty
			// selection this is the caret position.
			int cursorPosition = editText.getSelectionStart();
			editText.getText().insert(cursorPosition, word.getWord());
		}
	};

	/**
	 * The preset words come from a local resource, so each callback only checks the network and
	 * then completes at once, leaving the list in its no-more state.
	 */
	private XRecyclerView.LoadingListener loadingListener = new XRecyclerView.LoadingListener() {
		@Override
		public void onRefresh() {
			boolean isNetConnect = networkHelper.isNetConnected(false);
			if (!isNetConnect) {
				Toast.makeText(TextEditActivity.this, R.string.toast_network_failed, Toast.LENGTH_SHORT).show();
				catchWordList.refreshComplete();
				return;
			}

			// Refresh completes synchronously through onLoadComplete(false), which also plays the
			// refresh sound; if a load is already in progress nothing is called here.
			pageNumber = 1;
			if (!loadingMore) {
				loadingMore = true;
				onLoadComplete(false);
			}
		}

		@Override
		public void onLoadMore() {
			boolean isNetConnect = networkHelper.isNetConnected(false);
			if (!isNetConnect) {
				Toast.makeText(TextEditActivity.this, R.string.toast_network_failed, Toast.LENGTH_SHORT).show();
				catchWordList.loadMoreComplete();
				return;
			}

			// A second load-more while one is running only closes the footer; otherwise
			// finishLoadMore ends the step at once.
			if (loadingMore) {
				catchWordList.loadMoreComplete();
				return;
			}

			loadingMore = true;
			finishLoadMore();
		}

		@Override
		public void onRetryLoadMore() {
			boolean isNetConnect = networkHelper.isNetConnected(false);
			if (!isNetConnect) {
				Toast.makeText(TextEditActivity.this, R.string.toast_network_failed, Toast.LENGTH_SHORT).show();
				catchWordList.loadMoreComplete();
				return;
			}
			if (loadingMore) {
				catchWordList.loadMoreComplete();
				return;
			}

			loadingMore = true;
			finishLoadMore();
		}
	};

	/**
	 * Maps seek bar progress, whose maximum is set to 100 in initViews, onto a slot in
	 * seekBarColors and stores that color in the essay.
	 */
	ColorSeekBarHint.ColorProgressListener colorChangeListener = new ColorSeekBarHint.ColorProgressListener() {
		int index = 0;

		@Override
		public void onStopTrackingTouch(ColorSeekBarHint hint) {

		}

		@Override
		public String onProgressChange(ColorSeekBarHint hint, int progress) {
			// Integer arithmetic: with 10 colors, progress 45 gives 450 / 100 = 4, and progress
			// 100 gives 10.
			index = (int) Math.ceil(progress * seekBarColors.length / 100);
			// Progress 100 yields index equal to the array length, so it is pulled back to the
			// last slot (10 becomes 9 with 10 colors).
			if (index == seekBarColors.length) {
				index = index - 1;
			}

			setThumbColor(hint, index);
			// The same color is shown in the swatch, saved as the essay's font color and returned
			// as the hint text of the seek bar.
			currentColorContainer.setBackgroundColor(Color.parseColor(seekBarColors[index]));
			essay.setFontColor(seekBarColors[index]);
			refreshStyleState();
			return seekBarColors[index];
		}
	};

	private EditTextWithClear.OnTextNumberChangeListener textNumberListener = new EditTextWithClear.OnTextNumberChangeListener() {
		@Override
		public void onTextNumberChanged(int count) {
			// The limit suffix comes from a string resource and the whole line is parsed as HTML,
			// so that resource may carry markup.
			String content = count + "/" + MAX_WORD_COUNT + getString(R.string.text_edit_limit_2);

			int leftCount = MAX_WORD_COUNT - count;

			// Fires only on the exact count 4900; jumping past it, for example by pasting, skips
			// the warning.
			if (leftCount == WORD_WARNING_COUNT && wordWarningPending) {
				wordWarningPending = false;
				ToastUtils.showToastByResId(TextEditActivity.this, R.string.input_100_words);
			}

			// Unlike the 100-left warning, this toast repeats on every change while the count
			// stays above 5000.
			if (count > MAX_WORD_COUNT) {
				ToastUtils.showToastByResId(TextEditActivity.this, R.string.limit_5000_words);
			}
			countText.setText(Html.fromHtml(content));

			// The finish button is gold and enabled only while the text is non-empty, so finishing
			// with empty text is blocked.
			rightTitleText.setTextColor(getResColor((count > 0 ? R.color.gold_dbb435 : R.color.gray_cccccc)));
			rightTitleLayout.setEnabled(count > 0);
		}
	};

	@Override
	public void onBackPressed() {
		// Nothing to lose when there was no starting text and the editor is empty; type 2 sections
		// still return a placeholder result.
		if ((originalText == null && editText.getText().toString().isEmpty())) {
			if (essay.getDefaultSectionType() == 2) {
				finishWithResult(true);
			} else {
				finish();
			}
			return;
		}

		// Short-circuit order keeps equals off a null originalText: if originalText is null and
		// the text is empty, the method has already returned; otherwise the first clause is true.
		if ((originalText == null && !editText.getText().toString().isEmpty()) || !originalText.equals(editText.getText().toString())) {
			showDiscardDialog();
		} else {
			if (essay.getDefaultSectionType() == 2) {
				finishWithResult(true);
			} else {
				finish();
			}
		}
	}

	/**
	 * The dialog is kept in the field so onDestroy can dismiss it if it is still showing.
	 */
	private void showDiscardDialog() {
		dialog = new MeetDialog(TextEditActivity.this);
		dialog.setCloseVisible(false);
		dialog.setMessage("您确定要放弃此次编辑？");
		dialog.setContentMinHeight(150);
		dialog.setCancelable(false);
		// Confirming discards the edit the same way an unchanged back press does: type 2 sections
		// still finish with the placeholder result.
		dialog.setButton1("确定", null, new MeetDialog.OnPrimaryClickListener() {
			@Override
			public void onClick(View view, DialogInterface dialogInterface) {
				dialogInterface.dismiss();
				if (essay.getDefaultSectionType() == 2) {
					finishWithResult(true);
				} else {
					finish();
				}
			}
		});

		dialog.setButton2Style("取消", null, null, new MeetDialog.OnSecondaryClickListener() {
			@Override
			public void onClick(View view, DialogInterface dialogInterface) {
				dialogInterface.dismiss();
			}
		});
		dialog.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setFullScreen();
		super.onCreate(savedInstanceState);

		// The intent must carry this extra; without it the next line throws a
		// NullPointerException.
		essay = (EssayCopy) getIntent().getSerializableExtra(EXTRA_ARTICLE_SECTION);
		originalText = essay.getCopyInfo();
		// For type 2 sections the starting text is treated as empty, so the editor opens blank and
		// any typing counts as a change.
		if (essay.getDefaultSectionType() == 2) {
			originalText = "";
		}
		// initViews must run before initListeners and initData, which use the views it looks up;
		// essay must already be set because initViews calls refreshStyleState.
		setContentView(R.layout.activity_make_text_edit);
		initViews();
		initListeners();
		initData();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Coming back to the activity reopens the keyboard, which onPause hid, and marks the
		// keyboard tab as selected.
		KeyboardUtils.showKeyboardDelayed(this, editText);
		keyboardTab.setSelected(true);

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("TextEditActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("TextEditActivity");
		MobclickAgent.onPause(this);
		KeyboardUtils.hideKeyboardActivity(this);
	}

	@Override
	protected void onDestroy() {
		// Only the discard dialog is held in a field; the clear confirmation dialog is a local in
		// showClearConfirm.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		super.onDestroy();
	}

	private void initData() {
		String content = "0/" + MAX_WORD_COUNT + getString(R.string.text_edit_limit_2);
		countText.setText(Html.fromHtml(content));

		// Created here, after initListeners has attached the list callbacks that read it.
		networkHelper = new DeviceInfo(this);
		String[] catchwords = getResources().getStringArray(R.array.catchwords);

		for (String word : catchwords) {
			CatchWord catchWord = new CatchWord();
			catchWord.setWord(word);
			catchWord.setSelected(false);
			catchWords.add(catchWord);
		}

		catchWordAdapter = new CatchWordListAdapter(this, catchWords);
		catchWordAdapter.setWordSelectedListener(catchWordClickListener);
		// The whole word list is local, so the list starts in its no-more state and never pages.
		catchWordList.setNoMore(true);
		catchWordList.setAdapter(catchWordAdapter);

		// Loads the starting text; for type 2 this is "".
		editText.setText(originalText);
		// 设置字体背景色
		editText.setHighlightColor(Color.BLUE);
		// 移动光标到文字尾部
		moveCursorToEnd();
		// Sets the finish button state for the starting text directly, with the same gold and
		// enabled rule as the word count listener.
		rightTitleText.setTextColor(getResColor((TextUtils.isEmpty(originalText) ? R.color.gray_cccccc : R.color.gold_dbb435)));
		rightTitleLayout.setEnabled(!TextUtils.isEmpty(originalText));
	}

	private void initViews() {
		rootView = (View) findViewById(R.id.activity_make_text_edit_root);

		titleBackView = (View) findViewById(R.id.title_back_rl);
		titleBackView.setVisibility(View.VISIBLE);

		ImageView backBtn = (ImageView) findViewById(R.id.title_back_iv);
		backBtn.setPadding(2, 2, 2, 2);
		backBtn.setBackground(null);
		backBtn.setImageResource(R.mipmap.text_edit_close);
		TextView titleText = (TextView) findViewById(R.id.title_center_tv);
		titleText.setTextColor(getResColor(R.color.white_fafafa));
		titleText.setText(R.string.text_edit);

		rightTitleLayout = (RelativeLayout) findViewById(R.id.title_right_rl);
		rightTitleLayout.setVisibility(View.VISIBLE);

		rightTitleText = (TextView) findViewById(R.id.title_right_tv);
		rightTitleText.setTextColor(getResColor(R.color.gold_dbb435));
		rightTitleText.setText(R.string.finish);

		editText = (EditTextWithClear) findViewById(R.id.notepaper_text_edit_et);
		countText = (TextView) findViewById(R.id.notepaper_text_edit_iv);
		keyboardContent = (LinearLayout) findViewById(R.id.activity_make_textedit_keyboard_content);

		operationContainer = (LinearLayout) findViewById(R.id.activity_make_textedit_operation_ll);
		styleLayout = (LinearLayout) findViewById(R.id.activity_make_style_ll);
		colorLayout = (LinearLayout) findViewById(R.id.activity_make_color_ll);
		alignContainer = (LinearLayout) findViewById(R.id.activity_make_align_ll);
		textSizeContainer = (LinearLayout) findViewById(R.id.activity_make_textsize_ll);

		keyboardContainer = (LinearLayout) findViewById(R.id.activity_make_textedit_keyboard_ll);
		keyboardTab = (TextView) findViewById(R.id.activity_make_textedit_keyboard_tv);

		catchWordsContainer = (LinearLayout) findViewById(R.id.activity_make_textedit_catchwords_ll);
		catchWordsTab = (TextView) findViewById(R.id.activity_make_textedit_catchwords_tv);

		styleContainer = (LinearLayout) findViewById(R.id.activity_make_textedit_style_ll);
		styleText = (TextView) findViewById(R.id.activity_make_textedit_style_tv);

		colorContainer = (LinearLayout) findViewById(R.id.activity_make_textedit_color_ll);
		colorText = (TextView) findViewById(R.id.activity_make_textedit_color_tv);

		textAlignContainer = (LinearLayout) findViewById(R.id.activity_make_textedit_align_ll);
		alignText = (TextView) findViewById(R.id.activity_make_textedit_align_tv);

		textSizeContainer2 = (LinearLayout) findViewById(R.id.activity_make_textedit_textsize_ll);
		textSizeText = (TextView) findViewById(R.id.activity_make_textedit_textsize_tv);

		leftAlignContainer = (LinearLayout) findViewById(R.id.activity_make_left_ll);
		leftAlignText = (TextView) findViewById(R.id.activity_make_left_tv);

		centerAlignContainer = (LinearLayout) findViewById(R.id.activity_make_center_ll);
		centerAlignText = (TextView) findViewById(R.id.activity_make_center_tv);

		rightAlignContainer = (LinearLayout) findViewById(R.id.activity_make_right_ll);
		rightAlignText = (TextView) findViewById(R.id.activity_make_right_tv);

		boldContainer = (LinearLayout) findViewById(R.id.activity_make_bold_ll);
		boldText = (TextView) findViewById(R.id.activity_make_bold_tv);

		italicContainer = (LinearLayout) findViewById(R.id.activity_make_italic_ll);
		italicText = (TextView) findViewById(R.id.activity_make_italic_tv);

		underlineContainer = (LinearLayout) findViewById(R.id.activity_make_underline_ll);
		underlineText = (TextView) findViewById(R.id.activity_make_underline_tv);

		smallSizeContainer = (LinearLayout) findViewById(R.id.activity_make_small_ll);
		smallSizeText = (TextView) findViewById(R.id.activity_make_small_tv);

		middleSizeContainer = (LinearLayout) findViewById(R.id.activity_make_middle_ll);
		middleSizeText = (TextView) findViewById(R.id.activity_make_middle_tv);

		bigSizeContainer = (LinearLayout) findViewById(R.id.activity_make_big_ll);
		bigSizeText = (TextView) findViewById(R.id.activity_make_big_tv);

		colorSeekBar = (ColorSeekBarHint) findViewById(R.id.activity_make_color_seek_bar);
		// Sets the 0 to 100 range that colorChangeListener scales onto seekBarColors.
		colorSeekBar.setMax(100);
		seekBarColors = getResources().getStringArray(R.array.seekbarcolors);
		// setThumbColor reads seekBarColors, so the array must be loaded on the line above first.
		setThumbColor(colorSeekBar, 0);

		currentColorContainer = (LinearLayout) findViewById(R.id.activity_make_current_color_ll);

		catchWordList = (XRecyclerView) findViewById(R.id.activity_make_textedit_xlv);
		LinearLayoutManager layout = new LinearLayoutManager(this);
		layout.setOrientation(1);
		catchWordList.setLayoutManager(layout);
		catchWordList.setRefreshProgressStyle(22);
		catchWordList.setLoadingMoreProgressStyle(7);
		catchWordList.setArrowImageView(R.mipmap.iconfont_downgrey);
		catchWordList.setDragRate(2);
		catchWordList.setRefreshHeaderTopHeight(0);
		catchWordList.setRefreshIndicatorSize(DensityUtil.dpToPx(this, 10.0F), DensityUtil.dpToPx(this, 10.0F));
		catchWordList.setLoadingListener(loadingListener);

		clearText = (TextView) findViewById(R.id.activity_make_clear_tv);

		// Opens with all four style panels hidden and every style button matching the essay's
		// stored values.
		hideStyleContainers();
		refreshStyleState();

		// Opens the keyboard 500 ms after setup.
		KeyboardUtils.showKeyboardAfter(this, editText, 500);
	}

	private void initListeners() {
		titleBackView.setOnClickListener(this);
		editText.setOnTextNumberChangeListener(textNumberListener);
		// windowBottom is the height the keyboard takes from the window; while it shows, the area
		// below the editor is sized to that height so the two line up.
		setKeyboardListener(this, new KeyboardVisibilityListener() {
			@Override
			public void onKeyboardVisibilityChanged(boolean keyboardVisible, int windowBottom) {
				Logger.info(TAG, "windowBottom  -- > " + windowBottom);
				if (keyboardVisible) {
					setEditorHeight(windowBottom);
					if (operationContainer.getVisibility() == View.INVISIBLE) {
						operationContainer.setVisibility(View.VISIBLE);
					}
					if (keyboardContent.getVisibility() == View.INVISIBLE) {
						keyboardContent.setVisibility(View.VISIBLE);
					}

					keyboardTab.setTextColor(getResColor(R.color.yellow_ffd602));
					catchWordsTab.setTextColor(getResColor(R.color.gray_999999));
					// The word list is hidden while typing and shown again when the keyboard
					// closes.
					catchWordList.setVisibility(View.INVISIBLE);
				} else {
					catchWordsTab.setTextColor(getResColor(R.color.yellow_ffd602));
					keyboardTab.setTextColor(getResColor(R.color.gray_999999));
					catchWordList.setVisibility(View.VISIBLE);
				}
			}
		});

		keyboardContainer.setOnClickListener(this);
		catchWordsContainer.setOnClickListener(this);
		styleContainer.setOnClickListener(this);
		colorContainer.setOnClickListener(this);
		textAlignContainer.setOnClickListener(this);
		textSizeContainer2.setOnClickListener(this);
		leftAlignContainer.setOnClickListener(this);
		centerAlignContainer.setOnClickListener(this);
		rightAlignContainer.setOnClickListener(this);
		boldContainer.setOnClickListener(this);
		italicContainer.setOnClickListener(this);
		underlineContainer.setOnClickListener(this);
		smallSizeContainer.setOnClickListener(this);
		middleSizeContainer.setOnClickListener(this);
		bigSizeContainer.setOnClickListener(this);
		rightTitleLayout.setOnClickListener(this);
		clearText.setOnClickListener(this);
		colorSeekBar.setOnProgressChangeListener(colorChangeListener);
	}

	/**
	 * Ends a refresh: clears the load guard, closes the header and keeps the list in its no-more
	 * state; isInit true suppresses the sound.
	 */
	public void onLoadComplete(boolean isInit) {
		loadingMore = false;
		catchWordList.refreshComplete();
		catchWordList.setNoMore(true);
		if (!isInit) {
			SoundUtil.playSound(SoundUtil.refreshCompleteSoundId);
		}
	}

	/**
	 * Ends a load-more step at once, since no further words exist.
	 */
	private void finishLoadMore() {
		loadingMore = false;
		catchWordList.loadMoreComplete();
		catchWordList.setNoMore(true);
	}

	/**
	 * 设置键盘内容区域的高度
	 *
	 * @param keyboardHeight 输入法高度
	 */
	private void setEditorHeight(int keyboardHeight) {
		// Reuses the existing layout params and changes only the height, so other layout settings
		// are kept.
		ViewGroup.LayoutParams keyboardParams = keyboardContent.getLayoutParams();

		keyboardParams.height = keyboardHeight;
		keyboardContent.setLayoutParams(keyboardParams);
	}

	private void setThumbColor(ColorSeekBarHint colorSeekBar, int index) {
		// getThumb exists from API 16; below that the thumb color is left unchanged. The thumb
		// must be a GradientDrawable or the cast throws.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			((GradientDrawable) colorSeekBar.getThumb()).setColor(Color.parseColor(seekBarColors[index]));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_back_rl:
				onBackPressed();
				break;

			case R.id.activity_make_clear_tv:
				// Up to 50 characters are cleared at once; longer text needs confirmation through
				// showClearConfirm.
				if (editText.getText().length() <= 50) {
					editText.setText("");
					break;
				}
				showClearConfirm();
				break;

			case R.id.activity_make_textedit_align_ll:
				hideStyleContainers();
				// The style, color, align and size tabs share one panel area: each tap hides all
				// four panels and deselects all four tabs, then shows only its own.
				clearTabSelection();
				alignText.setSelected(true);
				alignContainer.setVisibility(View.VISIBLE);
				break;

			case R.id.activity_make_textedit_catchwords_ll:
				// Hiding the keyboard also makes the global layout listener report it as closed,
				// and that callback likewise shows the word list.
				KeyboardUtils.hideKeyboardActivity(this);
				catchWordsTab.setSelected(true);
				keyboardTab.setSelected(false);

				catchWordsTab.setTextColor(getResColor(R.color.yellow_ffd602));
				keyboardTab.setTextColor(getResColor(R.color.gray_999999));
				catchWordList.setVisibility(View.VISIBLE);
				break;

			case R.id.activity_make_textedit_color_ll:
				hideStyleContainers();
				clearTabSelection();
				colorText.setSelected(true);
				colorLayout.setVisibility(View.VISIBLE);
				break;

			case R.id.activity_make_textedit_keyboard_ll:
				// Mirrors the word tab: raises the keyboard, swaps tab highlight and hides the
				// word list.
				KeyboardUtils.showKeyboardDelayed(this, editText);
				keyboardTab.setSelected(true);
				catchWordsTab.setSelected(false);
				keyboardTab.setTextColor(getResColor(R.color.yellow_ffd602));
				catchWordsTab.setTextColor(getResColor(R.color.gray_999999));
				catchWordList.setVisibility(View.INVISIBLE);
				break;

			case R.id.activity_make_textedit_style_ll:
				hideStyleContainers();
				clearTabSelection();
				styleText.setSelected(true);
				styleLayout.setVisibility(View.VISIBLE);
				break;

			case R.id.activity_make_textedit_textsize_ll:
				hideStyleContainers();
				clearTabSelection();
				textSizeText.setSelected(true);
				textSizeContainer.setVisibility(View.VISIBLE);
				break;

			case R.id.activity_make_bold_ll:
				// Bold, italic and underline toggle between 1 and 0; each button then shows the
				// essay's style again.
				essay.setIsBold(essay.getIsBold() == 1 ? 0 : 1);
				refreshStyleState();
				break;

			case R.id.activity_make_italic_ll:
				essay.setIsItalic(essay.getIsItalic() == 1 ? 0 : 1);
				refreshStyleState();
				break;

			case R.id.activity_make_underline_ll:
				essay.setIsUnderline(essay.getIsUnderline() == 1 ? 0 : 1);
				refreshStyleState();
				break;

			case R.id.activity_make_left_ll:
				// Left is stored as 0, center as 2 and right as 1.
				essay.setAlignType(0);
				refreshStyleState();
				break;

			case R.id.activity_make_center_ll:
				essay.setAlignType(2);
				refreshStyleState();
				break;

			case R.id.activity_make_right_ll:
				essay.setAlignType(1);
				refreshStyleState();
				break;

			case R.id.activity_make_small_ll:
				essay.setFontSize(FONT_SIZE_SMALL);
				refreshStyleState();
				break;

			case R.id.activity_make_middle_ll:
				essay.setFontSize(FONT_SIZE_MIDDLE);
				refreshStyleState();
				break;

			case R.id.activity_make_big_ll:
				essay.setFontSize(FONT_SIZE_LARGE);
				refreshStyleState();
				break;

			case R.id.title_right_rl:
				// Saves the typed text into the essay and returns it as the result.
				finishWithResult(false);
				break;

			default:
				break;
		}
	}

	/**
	 * isPic true marks the section as temporary and stores a fixed placeholder text in place of
	 * the editor's contents; false stores the editor text. Either way the essay is returned with
	 * RESULT_OK and the activity closes.
	 */
	private void finishWithResult(boolean isPic) {
		if (isPic) {
			essay.setTemp(true);
			essay.setCopyInfo("请输入文字");
		} else {
			essay.setTemp(false);
			essay.setCopyInfo(editText.getText().toString());
		}
		Intent intent = new Intent();
		intent.putExtra(EXTRA_ARTICLE_SECTION, essay);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Resolves a color resource to a color int through ResourceUtils.
	 */
	private int getResColor(int resId) {
		return ResourceUtils.getColor2(TextEditActivity.this, resId);
	}

	private void showClearConfirm() {
		// This local dialog shadows the field, so onDestroy does not dismiss it.
		final MeetDialog dialog = new MeetDialog(this);
		dialog.setMessage(getString(R.string.save_clear_confirm));
		dialog.setContentMinHeight(150);
		dialog.setCancelable(false);

		dialog.setButton1(getString(R.string.save_clear_confirm_yes), null, new MeetDialog.OnPrimaryClickListener() {
			@Override
			public void onClick(View view, DialogInterface dialogInterface) {
				dialog.dismiss();
				editText.setText("");
			}
		});

		dialog.setButton2Style(getString(R.string.save_clear_confirm_no), null, null, new MeetDialog.OnSecondaryClickListener() {
			@Override
			public void onClick(View view, DialogInterface dialogInterface) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * Hides the four style panels (style, color, align, size); GONE frees their space, so only the
	 * panel shown next takes up room.
	 */
	private void hideStyleContainers() {
		styleLayout.setVisibility(View.GONE);
		colorLayout.setVisibility(View.GONE);
		alignContainer.setVisibility(View.GONE);
		textSizeContainer.setVisibility(View.GONE);
	}

	/**
	 * Deselects the four style tab labels before one is selected again.
	 */
	private void clearTabSelection() {
		styleText.setSelected(false);
		colorText.setSelected(false);
		alignText.setSelected(false);
		textSizeText.setSelected(false);
	}

	/**
	 * Cleared before refreshStyleState sets the size to match, so at most one size button is ever
	 * selected.
	 */
	private void clearSizeSelection() {
		smallSizeText.setSelected(false);
		middleSizeText.setSelected(false);
		bigSizeText.setSelected(false);
	}

	/**
	 * Receives keyboard open and close changes, along with the height the keyboard takes from the
	 * window.
	 */
	interface KeyboardVisibilityListener {
		void onKeyboardVisibilityChanged(boolean keyboardVisible, int windowBottom);
	}

	/**
	 * The listener stays on the decor view for the activity's lifetime and runs on every layout
	 * pass, but calls back only when the keyboard state changes.
	 */
	public void setKeyboardListener(final Activity activity, final KeyboardVisibilityListener listener) {
		activity.getWindow().getDecorView().getViewTreeObserver().
				addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						//获取当前窗口可视区域大小
						Rect r = new Rect();
						// The visible frame shrinks by the keyboard's height, so rootHeight is the
						// height left above the keyboard.
						rootView.getWindowVisibleDisplayFrame(r);
						int rootHeight = r.bottom - r.top;

						//获取View的原始大小
						int screenHeight = rootView.getHeight();
						// Skips passes that run before the root view has been laid out, so the
						// division below never uses a zero height.
						if (screenHeight == 0) {
							return;
						}
						int heightDifference = screenHeight - rootHeight;

						// 可视区域不足80%时视为键盘弹出
						boolean isKeyboardShown = rootHeight / (double) screenHeight < 0.8;
						// Example: root 2000 px, visible 1200 px gives 0.6, below 0.8, so the
						// keyboard counts as shown and 800 is passed on as its height.
						if (isKeyboardShown != keyboardVisible) {
							listener.onKeyboardVisibilityChanged(isKeyboardShown, heightDifference);
						}
						// Stored on every pass so the next pass compares against the latest state.
						keyboardVisible = isKeyboardShown;
					}
				});
	}

	/**
	 * Puts the caret after the last character, so inserted preset words and further typing go to
	 * the end.
	 */
	private void moveCursorToEnd() {
		Editable text = editText.getText();
		// Skips the move when the text is over 5000 characters, leaving the caret where it is.
		if (text != null && text.length() <= MAX_WORD_COUNT) {
			editText.setSelection(text.length());
		}
	}

	/**
	 * Redraws every style button from the essay: size, bold, italic, underline and alignment. It
	 * also moves the caret to the end, so any style tap moves the caret.
	 */
	private void refreshStyleState() {
		float fontSize = essay.getFontSize();
		boolean bold = essay.getIsBold() == 1 ? true : false;
		boolean italic = essay.getIsItalic() == 1 ? true : false;
		boolean underline = essay.getIsUnderline() == 1 ? true : false;
		int align = essay.getAlignType();

		clearSizeSelection();
		// A stored size that is none of 16, 18 or 22 leaves every size button unselected.
		if (fontSize == FONT_SIZE_SMALL) {
			smallSizeText.setSelected(true);
		} else if (fontSize == FONT_SIZE_MIDDLE) {
			middleSizeText.setSelected(true);
		} else if (fontSize == FONT_SIZE_LARGE) {
			bigSizeText.setSelected(true);
		}

		if (bold) {
			boldText.setSelected(true);
		} else {
			boldText.setSelected(false);
		}

		if (italic) {
			italicText.setSelected(true);
		} else {
			italicText.setSelected(false);
		}

		if (underline) {
			underlineText.setSelected(true);
		} else {
			underlineText.setSelected(false);
		}
		// Runs on every style change, including changes made while dragging the color seek bar.
		moveCursorToEnd();
		clearAlignSelection();
		// Alignment codes: 0 selects left and 2 center; any other value, not just 1, selects
		// right.
		if (align == 0) {
			leftAlignText.setSelected(true);
		} else if (align == 2) {
			centerAlignText.setSelected(true);
		} else {
			rightAlignText.setSelected(true);
		}
	}

	/**
	 * Clears all three alignment buttons so that exactly one is selected after refreshStyleState.
	 */
	private void clearAlignSelection() {
		leftAlignText.setSelected(false);
		centerAlignText.setSelected(false);
		rightAlignText.setSelected(false);
	}
}

/*
 * Drives the text-styling toolbar for the selected EssayCopy: three tabs open mutually exclusive
 * panels for color, alignment and size, and three buttons toggle bold, italic and underline. Every
 * edit writes to the copy held in selectedCopy and goes through applyCopyChange, which re-renders
 * all controls from the copy with refreshOptionsByText and then notifies the TextPropertyListener.
 * refreshOptionsByText maps copy values back to widget positions: the font color to an index in
 * the seekbarcolors array and a color-bar progress, and the font size offset from a default to one
 * of five size steps. setSelectedCopy with a non-null copy needs the views from onCreateView, and
 * the default sizes should be set before sizes are read or written.
 */
package me.myfont.note.ui.main;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;

import me.myfont.note.NoteApplication;
import me.myfont.note.R;
import me.myfont.note.model.EssayCopy;
import me.myfont.note.ui.BaseFragment;
import me.myfont.note.util.ResourceUtils;
import me.myfont.note.util.ToastUtils;
import me.myfont.note.util.Logger;
import me.myfont.note.view.ColorSeekBarHint;
import me.myfont.note.view.FontSizeSeekBar;

/**
 * 文字属性动态改变
 */

public class TextOptionFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Upper bound of the color bar; the range 0..100 is split into equal bands, one per entry of
     * seekBarColors.
     */
    private static final int COLOR_PROGRESS_MAX = 100;
    private View rootView;
    private Context context;
    /**
     * Text being edited; every action reads it through getSelectedCopy and is refused with a toast
     * while it is null.
     */
    private EssayCopy selectedCopy;
    /**
     * 操作文字的尺寸
     */
    private float defaultFontSize = 25f, notepaperFontSize = 25f;
    private TextView colorTextView, alignTextView, sizeTextView;
    private TextView boldTextView, skewTextView, underlineTextView;
    private LinearLayout colorPanel, alignPanel, sizePanel;
    private ImageView alignLeftView, alignMiddleView, alignRightView;
    private ColorSeekBarHint colorSeekBar;
    private ImageView currentColorView;
    /**
     * Color strings from R.array.seekbarcolors, parsed with Color.parseColor; an index into this
     * array is what the bar thumb and the current-color swatch show.
     */
    private String[] seekBarColors;
    private FontSizeSeekBar sizeSeekBar;
    /**
     * Which tab panel is open; opening a tab closes the other two, and the style buttons clear all
     * three. The flags also choose the tab and divider backgrounds.
     */
    private boolean colorPanelOpen, alignPanelOpen, sizePanelOpen;
    private TextPropertyListener textPropertyListener;

    /**
     * 设置默认字号
     */
    public void setDefaultFontSize(float defaultFontSize) {
        this.defaultFontSize = defaultFontSize;
    }

    /**
     * 信纸默认字号
     */
    public void setNotepaperFontSize(float notepaperFontSize) {
        this.notepaperFontSize = notepaperFontSize;
    }

    public void setTextPropertyListener(TextPropertyListener listener) {
        this.textPropertyListener = listener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @
            Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_text_option, container, false);
        colorTextView = (TextView) rootView.findViewById(R.id.fragment_text_option_color);
        colorTextView.setOnClickListener(this);
        alignTextView = (TextView) rootView.findViewById(R.id.fragment_text_option_align);
        alignTextView.setOnClickListener(this);
        sizeTextView = (TextView) rootView.findViewById(R.id.fragment_text_option_size);
        sizeTextView.setOnClickListener(this);
        boldTextView = (TextView) rootView.findViewById(R.id.fragment_text_option_bold);
        boldTextView.setOnClickListener(this);
        skewTextView = (TextView) rootView.findViewById(R.id.fragment_text_option_skew);
        skewTextView.setOnClickListener(this);
        underlineTextView = (TextView) rootView.findViewById(R.id.fragment_text_option_underline);
        underlineTextView.setOnClickListener(this);

        alignLeftView = (ImageView) rootView.findViewById(R.id.fragment_text_option_align_left);
        alignLeftView.setOnClickListener(this);
        alignMiddleView = (ImageView) rootView.findViewById(R.id.fragment_text_option_align_middle);
        alignMiddleView.setOnClickListener(this);
        alignRightView = (ImageView) rootView.findViewById(R.id.fragment_text_option_align_right);
        alignRightView.setOnClickListener(this);

        // 尺寸调节
        sizePanel = (LinearLayout) rootView.findViewById(R.id.fragment_text_option_size_ll);
        sizeSeekBar = (FontSizeSeekBar) rootView.findViewById(R.id.fragment_text_option_size_SeekBar);
        // Five steps 0..4, with blank labels on the in-between steps; step 2 is the one
        // sizeChangeListener maps to the unchanged default size.
        ArrayList<String> list = new ArrayList<>();
        list.add("小");
        list.add(" ");
        list.add("标准");
        list.add(" ");
        list.add("大");
        sizeSeekBar.setItems(list);
        sizeSeekBar.setProgress(2);
        sizeSeekBar.setResponseOnTouch(sizeChangeListener);

        alignPanel = (LinearLayout) rootView.findViewById(R.id.fragment_text_option_align_ll);

        // 颜色调节
        colorPanel = (LinearLayout) rootView.findViewById(R.id.fragment_text_option_color_ll);
        colorSeekBar = (ColorSeekBarHint) rootView.findViewById(R.id.fragment_text_option_color_seek_bar);
        colorSeekBar.setMax(COLOR_PROGRESS_MAX);
        colorSeekBar.setOnProgressChangeListener(colorChangeListener);
        seekBarColors = getResources().getStringArray(R.array.seekbarcolors);
        // Tints the thumb with the first color until a copy is shown.
        updateThumbColor(colorSeekBar, 0);
        currentColorView = (ImageView) rootView.findViewById(R.id.fragment_text_option_current_color_iv);
        // This background is later cast to GradientDrawable and recolored, so the resource must
        // inflate as one.
        currentColorView.setBackgroundResource(R.drawable.make_single_text_color_bg);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * 根据文本刷新菜单
     */
    public void refreshOptionsByText(EssayCopy copy) {
        // A null copy only logs, and every control keeps its previous state.
        if (copy == null) {
            Logger.error("dev", "refreshOptionByTextProperty error");
            return;
        }

        // Open tabs get the first background value and closed ones the second; onClick repeats the
        // same three assignments after each tab click.
        String targetbg = colorPanelOpen ? "#fa1A1919" : "#fa2C2C2C";
        colorTextView.setBackgroundColor(Color.parseColor(targetbg));

        targetbg = alignPanelOpen ? "#fa1A1919" : "#fa2C2C2C";
        alignTextView.setBackgroundColor(Color.parseColor(targetbg));

        targetbg = sizePanelOpen ? "#fa1A1919" : "#fa2C2C2C";
        sizeTextView.setBackgroundColor(Color.parseColor(targetbg));
        // Flags are stored as ints with 1 meaning on; any other value counts as off.
        boolean isBold = copy.getIsBold() == 1;
        boolean isSkew = copy.getIsItalic() == 1;
        boolean isUnderline = copy.getIsUnderline() == 1;
        int align = copy.getAlignType();
        if (isBold) {
            boldTextView.setTextColor(getThemeColor(R.color.yellow_f6d11b));
        } else {
            boldTextView.setTextColor(getThemeColor(R.color.grey_e6e6e6));
        }
        if (isSkew) {
            skewTextView.setTextColor(getThemeColor(R.color.yellow_f6d11b));
        } else {
            skewTextView.setTextColor(getThemeColor(R.color.grey_e6e6e6));
        }
        if (isUnderline) {
            underlineTextView.setTextColor(getThemeColor(R.color.yellow_f6d11b));
        } else {
            underlineTextView.setTextColor(getThemeColor(R.color.grey_e6e6e6));
        }

        // 用户所选的选项的背景色会和其他不同
        updateDividers();

        // 对齐图标
        resetAlignIcons();
        // Align codes: 0 left, 2 middle, anything else right, matching the codes the align buttons
        // write in onClick.
        if (align == 0) {
            alignLeftView.setSelected(true);
        } else if (align == 2) {
            alignMiddleView.setSelected(true);
        } else {
            alignRightView.setSelected(true);
        }

        // 颜色水滴
        String fontColor = copy.getFontColor();
        // Case-insensitive lookup of the font color; a color missing from the array falls back to
        // index 0.
        int colorToProgress = 0;
        for (int i = 0; i < seekBarColors.length; i++) {
            if (seekBarColors[i].equalsIgnoreCase(fontColor)) {
                colorToProgress = i;
                break;
            }
        }
        // Maps an index to the start of its band; e.g. with 20 colors, index 11 gives 1100 / 20 =
        // 55, and onProgressChanged maps 55 back to 11.
        int progress = colorToProgress * COLOR_PROGRESS_MAX / seekBarColors.length;
        if (progress > COLOR_PROGRESS_MAX) {
            progress = COLOR_PROGRESS_MAX;
        }
        // Sets the bar to the band start only when it differs; a drag reaching 57 in the example
        // is set back to 55 by the refresh that applyCopyChange triggers.
        if (colorSeekBar.getProgress() != progress) {
            colorSeekBar.setProgress(progress, true);
        }
        updateThumbColor(colorSeekBar, colorToProgress);
        GradientDrawable gd = (GradientDrawable) currentColorView.getBackground();
        // The current-color swatch gets the same color as the thumb.
        gd.setColor(Color.parseColor(seekBarColors[colorToProgress]));

        // seekBar刻度
        float fontSize = copy.getFontSize();
        // The size step comes from the offset to a default, so defaultFontSize and
        // notepaperFontSize must match the bases sizeChangeListener adds to.
        float sizeOffset = fontSize - defaultFontSize;

        View bindView = copy.getBindView();
        if (bindView != null && bindView.getId() == R.id.make_notepaper_sign_root) {
            // 信纸签名使用信纸默认字号
            sizeOffset = fontSize - notepaperFontSize;
        }
        // Rounds half away from zero to a whole offset, e.g. 23.5 - 25 = -1.5 becomes -2 and 28.5
        // - 25 = 3.5 becomes 4; the next lines clamp it to -6..6.
        BigDecimal temp = new BigDecimal(sizeOffset);
        int appliedSize = temp.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
        if (appliedSize < -6) {
            appliedSize = -6;
        }
        if (appliedSize > 6) {
            appliedSize = 6;
        }
        // Buckets the offset into the five steps: -6..-5 to 0, -4..-2 to 1, -1..1 to 2, 2..4 to 3,
        // 5..6 to 4; sizes written by sizeChangeListener (base -6, -3, 0, +3, +6) land back on
        // their own step.
        switch (appliedSize) {
            case -6:
            case -5:
                appliedSize = 0;
                break;

            case -4:
            case -3:
            case -2:
                appliedSize = 1;
                break;

            case 2:
            case 3:
            case 4:
                appliedSize = 3;
                break;

            case 5:
            case 6:
                appliedSize = 4;
                break;

            default:
                appliedSize = 2;
                break;
        }
        sizeSeekBar.setProgress(appliedSize);
    }

    /**
     * Unselects all three align icons so exactly one can be selected after a button press.
     */
    private void clearAlignSelection() {
        alignLeftView.setSelected(false);
        alignMiddleView.setSelected(false);
        alignRightView.setSelected(false);
    }

    /**
     * Same reset as clearAlignSelection, used when refreshing from a copy.
     */
    private void resetAlignIcons() {
        alignLeftView.setSelected(false);
        alignMiddleView.setSelected(false);
        alignRightView.setSelected(false);
    }

    /**
     * 颜色滑块(颜色滑块随着当前颜色变化而变化)
     */
    private ColorSeekBarHint.ColorProgressListener colorChangeListener = new ColorSeekBarHint.ColorProgressListener() {
        // 滚动时: progress是根据颜色数组定义的
        int index = 0;
        // Copy captured at the first change of a drag and kept until onStopTrackingTouch, so one
        // drag edits one copy even if the selection changes meanwhile.
        EssayCopy copy;
        boolean firstChange = true;

        @Override
        public String onProgressChanged(ColorSeekBarHint seekBar, int progress) {//progress([0,100])
            // progress * length / 100 is integer arithmetic and truncates before Math.ceil; e.g.
            // with 20 colors progress 57 gives 1140 / 100 = 11, while progress 100 gives 20,
            // lowered to 19 on the next line.
            index = (int) Math.ceil(progress * seekBarColors.length / COLOR_PROGRESS_MAX);
            if (index == seekBarColors.length) index = index - 1;
            updateThumbColor(seekBar, index);
            GradientDrawable gd = (GradientDrawable) currentColorView.getBackground();
            gd.setColor(Color.parseColor(seekBarColors[index]));

            if (firstChange) {
                copy = getSelectedCopy();
                firstChange = false;
            }
            // With no copy the thumb and swatch still change and a toast asks for a text
            // selection; the color string is still returned to the bar.
            if (copy == null) {
                ToastUtils.showMakeEditToast(NoteApplication.getInstance(),
                        getString(R.string.please_select_textview));
                return seekBarColors[index];
            }
            // Each progress step writes the color and calls applyCopyChange, which refreshes every
            // control and notifies the listener.
            copy.setFontColor(seekBarColors[index]);
            applyCopyChange(copy);
            return seekBarColors[index];
        }

        @Override
        public void onStopTrackingTouch(ColorSeekBarHint seekBar) {
            // Clears the capture so the next drag reads the selected copy again.
            firstChange = true;
        }
    };

    /**
     * The thumb drawable is cast to GradientDrawable; index must lie within seekBarColors.
     */
    private void updateThumbColor(ColorSeekBarHint seekBar, int index) {
        GradientDrawable gd = (GradientDrawable) seekBar.getThumb();
        gd.setColor(Color.parseColor(seekBarColors[index]));
    }

    /**
     * Only visibility and tab text color change here; callers update the open flag and tab
     * backgrounds.
     */
    private void hideColorPanel() {
        colorPanel.setVisibility(View.GONE);
        colorTextView.setTextColor(getThemeColor(R.color.grey_e6e6e6));
    }

    private void hideAlignPanel() {
        alignPanel.setVisibility(View.GONE);
        alignTextView.setTextColor(getThemeColor(R.color.grey_e6e6e6));
    }

    private void hideSizePanel() {
        sizePanel.setVisibility(View.GONE);
        sizeTextView.setTextColor(getThemeColor(R.color.grey_e6e6e6));
    }

    /**
     * 文字属性改变
     */
    @Override
    public void onClick(View view) {
        // Every branch needs a selected copy and shows a toast otherwise; the align buttons move
        // the icon selection before that check.
        switch (view.getId()) {
            case R.id.fragment_text_option_color:
                EssayCopy sameCopy = getSelectedCopy();
                if (sameCopy == null) {
                    ToastUtils.showMakeEditToast(NoteApplication.getInstance(),
                            getString(R.string.please_select_textview));
                    return;
                }
                // Toggles this panel; opening it closes the other two, so at most one stays open.
                if (colorPanelOpen) {
                    colorPanelOpen = false;
                    hideColorPanel();
                } else {
                    colorPanelOpen = true;
                    colorPanel.setVisibility(View.VISIBLE);
                    colorTextView.setTextColor(getThemeColor(R.color.yellow_f6d11b));
                    if (alignPanelOpen) {
                        alignPanelOpen = false;
                        hideAlignPanel();
                    }
                    if (sizePanelOpen) {
                        sizePanelOpen = false;
                        hideSizePanel();
                    }
                }
                // Backgrounds of all three tabs are recomputed because opening one may have closed
                // another.
                String targetbg = colorPanelOpen ? "#fa1A1919" : "#fa2C2C2C";
                colorTextView.setBackgroundColor(Color.parseColor(targetbg));

                targetbg = alignPanelOpen ? "#fa1A1919" : "#fa2C2C2C";
                alignTextView.setBackgroundColor(Color.parseColor(targetbg));

                targetbg = sizePanelOpen ? "#fa1A1919" : "#fa2C2C2C";
                sizeTextView.setBackgroundColor(Color.parseColor(targetbg));
                updateDividers();
                break;
            case R.id.fragment_text_option_align:
                EssayCopy alignCopy = getSelectedCopy();
                if (alignCopy == null) {
                    ToastUtils.showMakeEditToast(NoteApplication.getInstance(),
                            getString(R.string.please_select_textview));
                    return;
                }
                if (alignPanelOpen) {
                    alignPanelOpen = false;
                    hideAlignPanel();
                } else {
                    alignPanelOpen = true;
                    alignPanel.setVisibility(View.VISIBLE);
                    alignTextView.setTextColor(getThemeColor(R.color.yellow_f6d11b));
                    if (colorPanelOpen) {
                        colorPanelOpen = false;
                        hideColorPanel();
                    }
                    if (sizePanelOpen) {
                        sizePanelOpen = false;
                        hideSizePanel();
                    }
                }
                targetbg = colorPanelOpen ? "#fa1A1919" : "#fa2C2C2C";
                colorTextView.setBackgroundColor(Color.parseColor(targetbg));

                targetbg = alignPanelOpen ? "#fa1A1919" : "#fa2C2C2C";
                alignTextView.setBackgroundColor(Color.parseColor(targetbg));

                targetbg = sizePanelOpen ? "#fa1A1919" : "#fa2C2C2C";
                sizeTextView.setBackgroundColor(Color.parseColor(targetbg));
                updateDividers();
                break;
            case R.id.fragment_text_option_size://尺寸面板
                EssayCopy sizeCopy = getSelectedCopy();
                if (sizeCopy == null) {
                    ToastUtils.showMakeEditToast(NoteApplication.getInstance(),
                            getString(R.string.please_select_textview));
                    return;
                }
                if (sizePanelOpen) {
                    sizePanelOpen = false;
                    hideSizePanel();
                } else {
                    sizePanelOpen = true;
                    sizePanel.setVisibility(View.VISIBLE);
                    sizeTextView.setTextColor(getThemeColor(R.color.yellow_f6d11b));
                    if (colorPanelOpen) {
                        colorPanelOpen = false;
                        hideColorPanel();
                    }
                    if (alignPanelOpen) {
                        alignPanelOpen = false;
                        hideAlignPanel();
                    }
                }
                targetbg = colorPanelOpen ? "#fa1A1919" : "#fa2C2C2C";
                colorTextView.setBackgroundColor(Color.parseColor(targetbg));

                targetbg = alignPanelOpen ? "#fa1A1919" : "#fa2C2C2C";
                alignTextView.setBackgroundColor(Color.parseColor(targetbg));

                targetbg = sizePanelOpen ? "#fa1A1919" : "#fa2C2C2C";
                sizeTextView.setBackgroundColor(Color.parseColor(targetbg));
                updateDividers();
                break;
            case R.id.fragment_text_option_bold:
                EssayCopy boldCopy = getSelectedCopy();
                if (boldCopy == null) {
                    ToastUtils.showMakeEditToast(NoteApplication.getInstance(),
                            getString(R.string.please_select_textview));
                    return;
                }
                // Style toggles close every panel before flipping their flag.
                colorPanelOpen = false;
                alignPanelOpen = false;
                sizePanelOpen = false;
                hideColorPanel();
                hideAlignPanel();
                hideSizePanel();
                // Flips 1 to 0 and any other value to 1.
                boldCopy.setIsBold(boldCopy.getIsBold() == 1 ? 0 : 1);
                applyCopyChange(boldCopy);
                break;
            case R.id.fragment_text_option_skew:
                EssayCopy skewCopy = getSelectedCopy();
                if (skewCopy == null) {
                    ToastUtils.showMakeEditToast(NoteApplication.getInstance(),
                            getString(R.string.please_select_textview));
                    return;
                }
                colorPanelOpen = false;
                alignPanelOpen = false;
                sizePanelOpen = false;
                hideColorPanel();
                hideAlignPanel();
                hideSizePanel();
                skewCopy.setIsItalic(skewCopy.getIsItalic() == 1 ? 0 : 1);
                applyCopyChange(skewCopy);
                break;
            case R.id.fragment_text_option_underline:
                EssayCopy underlineCopy = getSelectedCopy();
                if (underlineCopy == null) {
                    ToastUtils.showMakeEditToast(NoteApplication.getInstance(),
                            getString(R.string.please_select_textview));
                    return;
                }
                colorPanelOpen = false;
                alignPanelOpen = false;
                sizePanelOpen = false;
                hideColorPanel();
                hideAlignPanel();
                hideSizePanel();
                underlineCopy.setIsUnderline(underlineCopy.getIsUnderline() == 1 ? 0 : 1);
                applyCopyChange(underlineCopy);
                break;
            // Alignment codes written here are 0 left, 2 middle, 1 right, which
            // refreshOptionsByText reads back to select the icon.
            case R.id.fragment_text_option_align_left:
                clearAlignSelection();
                alignLeftView.setSelected(true);
                EssayCopy leftCopy = getSelectedCopy();
                if (leftCopy == null) {
                    ToastUtils.showMakeEditToast(NoteApplication.getInstance(),
                            getString(R.string.please_select_textview));
                    return;
                }
                leftCopy.setAlignType(0);
                applyCopyChange(leftCopy);
                break;
            case R.id.fragment_text_option_align_middle:
                clearAlignSelection();
                alignMiddleView.setSelected(true);
                EssayCopy middleCopy = getSelectedCopy();
                if (middleCopy == null) {
                    ToastUtils.showMakeEditToast(NoteApplication.getInstance(),
                            getString(R.string.please_select_textview));
                    return;
                }
                middleCopy.setAlignType(2);
                applyCopyChange(middleCopy);
                break;
            case R.id.fragment_text_option_align_right:
                clearAlignSelection();
                alignRightView.setSelected(true);
                EssayCopy rightCopy = getSelectedCopy();
                if (rightCopy == null) {
                    ToastUtils.showMakeEditToast(NoteApplication.getInstance(),
                            getString(R.string.please_select_textview));
                    return;
                }
                rightCopy.setAlignType(1);
                applyCopyChange(rightCopy);
                break;
        }
    }

    /**
     * 改变文字属性
     */
    private void applyCopyChange(EssayCopy copy) {
        // Controls are refreshed from the copy before the listener is told about the change.
        refreshOptionsByText(copy);
        if (textPropertyListener != null) {
            textPropertyListener.onCopyChanged(copy);
        }
    }

    /**
     * 被用户选中的文本
     */
    public EssayCopy getSelectedCopy() {
        return selectedCopy;
    }

    /**
     * 用户当前选中的文本
     */
    public void setSelectedCopy(EssayCopy copy) {
        // Stores the copy for later edits and re-renders the controls; with null, the controls
        // keep their state and later edits show a toast.
        selectedCopy = copy;
        refreshOptionsByText(copy);
    }

    public interface TextPropertyListener {
        void onCopyChanged(EssayCopy copy);
    }

    /**
     * Each divider takes the open-panel background while one of its listed panels is open; the
     * vertical ones otherwise use #666666 instead of the closed-tab value.
     */
    private void updateDividers() {
        String targetbg = colorPanelOpen || alignPanelOpen ? "#fa1A1919" : "#fa2C2C2C";
        rootView.findViewById(R.id.fragment_text_option_divider_layout_1).setBackgroundColor(Color.parseColor(targetbg));

        targetbg = sizePanelOpen || alignPanelOpen ? "#fa1A1919" : "#fa2C2C2C";
        rootView.findViewById(R.id.fragment_text_option_divider_layout_2).setBackgroundColor(Color.parseColor(targetbg));

        targetbg = sizePanelOpen ? "#fa1A1919" : "#fa2C2C2C";
        rootView.findViewById(R.id.fragment_text_option_divider_layout_3).setBackgroundColor(Color.parseColor(targetbg));

        targetbg = colorPanelOpen || alignPanelOpen ? "#fa1A1919" : "#666666";
        rootView.findViewById(R.id.fragment_text_option_divider_v_1).setBackgroundColor(Color.parseColor(targetbg));

        targetbg = sizePanelOpen || alignPanelOpen ? "#fa1A1919" : "#666666";
        rootView.findViewById(R.id.fragment_text_option_divider_v_2).setBackgroundColor(Color.parseColor(targetbg));

        targetbg = sizePanelOpen ? "#fa1A1919" : "#666666";
        rootView.findViewById(R.id.fragment_text_option_divider_v_3).setBackgroundColor(Color.parseColor(targetbg));
    }

    /**
     * 尺寸滑块改变
     */
    private FontSizeSeekBar.OnProgressSelectedListener sizeChangeListener = new FontSizeSeekBar.OnProgressSelectedListener() {
        @Override
        public void onProgressSelected(int progress) {
            EssayCopy copy = getSelectedCopy();
            if (copy == null) {
                ToastUtils.showMakeEditToast(NoteApplication.getInstance(),
                        getString(R.string.please_select_textview));
                return;
            }
            // The base is defaultFontSize, or notepaperFontSize for text bound to the notepaper
            // signature root.
            float publicDefaultSize = defaultFontSize;
            View bindView = copy.getBindView();
            if (bindView != null && bindView.getId() == R.id.make_notepaper_sign_root) {
                // 信纸签名使用信纸默认字号
                publicDefaultSize = notepaperFontSize;
            }
            // Steps 0..4 apply -6, -3, 0, +3, +6 to the base, e.g. base 25 gives 19, 22, 25, 28,
            // 31; default shares case 2, so any other progress keeps the base.
            switch (progress) {
                case 0:
                    publicDefaultSize -= 6;
                    break;

                case 1:
                    publicDefaultSize -= 3;
                    break;

                default:
                case 2:
                    publicDefaultSize -= 0;
                    break;

                case 3:
                    publicDefaultSize += 3;
                    break;

                case 4:
                    publicDefaultSize += 6;
                    break;
            }
            // Writes an absolute size rather than a change to the current size, so the step alone
            // decides the result.
            copy.setFontSize(publicDefaultSize);
            applyCopyChange(copy);
        }
    };

    /**
     * Resolves a color resource through ResourceUtils with the context stored in onAttach, so the
     * fragment must already be attached.
     */
    private int getThemeColor(int id) {
        return ResourceUtils.getColor2(context, id);
    }
}

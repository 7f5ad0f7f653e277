/*
 * A tab bar, stacked vertically: a row of text tabs, a sliding underline, then a thin divider. The
 * constructors build nothing, and setTabCount replaces tabTitles with a new array of the given
 * size and then builds the tabs. Clicking a tab only notifies the listener. Highlighting and the
 * underline position change only through setSelectedTab, which recolours every tab and slides the
 * indicator to the chosen index.
 */
package me.myfont.note.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import me.myfont.note.R;
import me.myfont.note.util.Logger;

public class MyBottomIndicator extends LinearLayout {

    private static final String TAG = "MyTopIndicator";

    /**
     * Label and inflated row for each tab, in index order; each label's tag holds its index.
     */
    private List<CheckedTextView> tabViews = new ArrayList<CheckedTextView>();
    private List<View> tabContainers = new ArrayList<View>();
    private View indicator, divider;

    private CharSequence[] tabTitles = {"推荐图片","本地相册"};

    /**
     * Pixel x the indicator was last moved to, used as the start of the next slide.
     */
    private int indicatorOffset = 0;
    private int tabWidth;
    private int tabsWidth;
    private int tabHeight;
    private OnTabSelectedListener listener;

    public MyBottomIndicator(Context context) {
        super(context);
    }

    public MyBottomIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MyBottomIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void setupTabs(Context context) {
        setOrientation(VERTICAL);
        setBackgroundColor(Color.parseColor("#dad4d4"));

        int paddingDP = 30; // 30 dp
        int paddingPX = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                paddingDP, getResources().getDisplayMetrics());
        // Tabs span the screen width minus 30 dp on each side, split evenly; a 1080 px screen at
        // density 3 gives 90 px padding, tabsWidth 900 and, for 3 tabs, tabWidth 300.
        tabsWidth = context.getResources().getDisplayMetrics().widthPixels - paddingPX * 2;
        tabWidth = tabsWidth/tabTitles.length;

        // 添加 指示View
        indicator = new View(context);
        indicator.setBackgroundColor(Color.parseColor("#dbb435"));
        int indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                4, getResources().getDisplayMetrics()); // 4 dp
        // The indicator is one tab wide and 4 dp high.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(tabWidth, indicatorHeight);

        // 添加 顶部下划线
        divider = new View(context);
        divider.setBackgroundColor(Color.parseColor("#dad4d4"));
        // One pixel high, in the same colour as the background.
        LinearLayout.LayoutParams layoutDivider = new LinearLayout.LayoutParams(tabsWidth, 1);

        // 添加 选项卡
        LinearLayout tabsContainer = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParamsDiv = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        LayoutInflater inflater = LayoutInflater.from(context);
        // 添加 选项
        LinearLayout.LayoutParams tabLp = new LinearLayout.LayoutParams(tabWidth,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // One params object is shared by all tabs, giving each the same fixed tabWidth.
        tabLp.gravity = Gravity.CENTER;
        // 每一个选项添加选项名称和布局事件
        for (int i = 0 , count = tabTitles.length; i < count; i++) {
            // With a null parent the item layout's own root params are dropped; tabLp supplies
            // them when the row is added.
            final View view = inflater.inflate(R.layout.top_indicator_item, null);
            final CheckedTextView treeTabsTv = (CheckedTextView) view.findViewById(R.id.top_item_name);
            // 添加名称
            treeTabsTv.setText(tabTitles[i]);
            tabsContainer.addView(view, tabLp);
            // The tag lets setSelectedTab and setTabTitle find a label by its index instead of its
            // list position.
            treeTabsTv.setTag(i);
            // 添加名称到list
            tabViews.add(treeTabsTv);
            tabContainers.add(view);
            // 添加点击事件并选中
            final int j = i;
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks before a listener is set are ignored, and a click never changes the
                    // highlighted tab on its own.
                    if (listener != null) {
                        listener.onTabSelected(j);
                    }
                }
            });
            // 设置选中效果
            if (i == 0) {
                // The first tab starts checked, matching the indicator's starting offset of 0.
                treeTabsTv.setChecked(true);
                treeTabsTv.setTextColor(Color.parseColor("#ffce00"));
                treeTabsTv.setTextSize(15);
            } else {
                treeTabsTv.setChecked(false);
                treeTabsTv.setTextColor(Color.parseColor("#666666"));
                treeTabsTv.setTextSize(15);
            }
        }
        // Child order sets the vertical stacking: tab row, indicator, divider.
        addView(tabsContainer, layoutParamsDiv);
        addView(indicator, layoutParams);
        addView(divider, layoutDivider);
    }

    /**
     * 选中某个位置
     */
    public void setSelectedTab(Context context, int index) {
        int count = tabViews.size();
        for (int i = 0; i < count; i++) {
            CheckedTextView checkedTextView = tabViews.get(i);

            // Unboxes the Integer tag set in setupTabs.
            int position = (int) checkedTextView.getTag();
            if (position == index) {
                Logger.info(TAG, tabTitles[index] + " is selected...");
                checkedTextView.setChecked(true);
                checkedTextView.setTextColor(Color.parseColor("#ffce00"));
                checkedTextView.setTextSize(15);
            } else {
                checkedTextView.setChecked(false);
                checkedTextView.setTextColor(Color.parseColor("#666666"));
                checkedTextView.setTextSize(15);
            }
        }
        // The indicator moves even when no tab's tag equals index.
        animateIndicator(index);
    }

    /**
     * 更改名称
     */
    public void setTabTitle(int index, String name) {
        int count = tabViews.size();
        for (int i = 0; i < count; i++) {
            CheckedTextView checkedTextView = tabViews.get(i);

            int position = (int) checkedTextView.getTag();
            if (position == index) {
                Logger.info(TAG, "setTabName:"+tabTitles[index] +"|"+ name);
                checkedTextView.setText(name);
            }
        }
    }


    private void animateIndicator(int index) {
        // Slides from the last offset to tabWidth·index; with tabWidth 300, going from tab 0 to
        // tab 2 slides from 0 to 600 px.
        TranslateAnimation translateAnimation = new TranslateAnimation(indicatorOffset, tabWidth * index, 0, 0);
        translateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        // fillAfter keeps the indicator drawn at the end point while its laid-out position stays
        // at x = 0, so the offset has to be tracked separately.
        translateAnimation.setFillAfter(true);
        translateAnimation.setDuration(150);
        indicator.startAnimation(translateAnimation);

        indicatorOffset = tabWidth * index;
    }

    public void setOnMyTopIndicatorListener(OnTabSelectedListener listener) {
        this.listener = listener;
    }

    public void setTabCount(Context context ,int num) {
        // The new array's length becomes the number of tabs that setupTabs creates.
        this.tabTitles = new CharSequence[num];
        setupTabs(context);
    }

    public interface OnTabSelectedListener {
        void onTabSelected(int position);
    }

}

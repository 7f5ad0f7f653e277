/*
 * Shows background choices as a tab strip over a pager, with one BgListFragment per category
 * channel. onAttach stores the context and data manager, and onCreateView finds the views.
 * onActivityCreated then starts an asynchronous label-group load, and either answer ends in
 * setupPages, which rebuilds the parallel channel and fragment lists, binds them to the pager and
 * restyles the tabs. When the fragment's tag is "activity_make_notepaper", a solid-colour channel
 * comes first and every built channel is flagged as notepaper. A background picked in any page
 * reaches the shared templateListener, which hands it to MakeNotepaperActivity.
 */
package me.myfont.note.ui.main;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import me.myfont.note.R;
import me.myfont.note.api2.ArticleDataManager;
import me.myfont.note.model.CategoryChannel;
import me.myfont.note.model.EssayLabelGroup;
import me.myfont.note.model.TemplateBg;
import me.myfont.note.ui.BaseFragment;
import me.myfont.note.util.DensityUtil;

/**
 * 背景选择界面
 */

public class BgSelectFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Set in onAttach; setupPages uses it for dip conversion and to create the tab TextViews.
     */
    private Context context;

    private TabLayout tabLayout;

    private ViewPager viewPager;


    /**
     * Set in onAttach, so setupPages' fallback branch and getDefaultFragment depend on the
     * fragment already being attached.
     */
    private ArticleDataManager categoryManager;

    /**
     * 横向滑动栏项目标签页集合
     */
    private ArrayList<CategoryChannel> channels = new ArrayList<>();

    /**
     * Parallel to channels: entry i is the page for channel i. The adapter counts pages from
     * channels but builds them from fragments, so both lists must always have the same length.
     */
    private ArrayList<Fragment> fragments = new ArrayList();

    /**
     * Bundle key under which each BgListFragment receives its CategoryChannel as a Serializable
     * argument.
     */
    public static final String ARG_CATEGORY_CHANNEL = "category_channel";



    /**
     * Kept across loads: a successful answer that is null or empty leaves the previous groups in
     * place. An empty list here sends setupPages to the photography/selected-categories branch.
     */
    private ArrayList<EssayLabelGroup> labelGroups = new ArrayList<>();

    /**
     * Shared by every list page. It acts only when the host is MakeNotepaperActivity, writing the
     * static notepaperBgId before applying the background; any other host, or a null activity,
     * ignores the pick.
     */
    private BgListFragment.BgSelectListener templateListener = new BgListFragment.BgSelectListener() {
        @Override
        public void onBgSelected(TemplateBg noteBg, Drawable drawable) {
            FragmentActivity activity = getActivity();
            if (activity instanceof MakeNotepaperActivity) {
                //设置全局笔记纸id
                MakeNotepaperActivity.notepaperBgId = noteBg.getBgId();
                ((MakeNotepaperActivity) activity).setBackground(noteBg, drawable);
            }
        }
    };

    /**
     * 设置tab_layout两边的空隙
     */
    public static void setTabSpacing(Context context, TabLayout tabLayout, float leftDip, float rightDip, float mTabPaddingStart, float mTabPaddingEnd) {
        // getDeclaredField looks only at fields declared on the exact runtime class, not on its
        // superclasses, so it finds mTabStrip only if that class declares it.
        Class<?> tabLayoutClass = tabLayout.getClass();
        Field tabStrip = null;
        try {
            tabStrip = tabLayoutClass.getDeclaredField("mTabStrip");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        // Without the strip field the tabs keep their default spacing and nothing else happens.
        if (tabStrip == null) {
            return;
        }
        tabStrip.setAccessible(true);
        LinearLayout llTab = null;
        try {
            // The private strip is a LinearLayout whose children are the individual tab views.
            llTab = (LinearLayout) tabStrip.get(tabLayout);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        if (llTab == null) {
            return;
        }

        // All four values arrive in dip. setupPages passes 5, 5, 12, 12, so neighbouring tabs end
        // up 10dip apart (5 right plus 5 left) with 12dip of inner padding on each side.
        int left = DensityUtil.dip2px(context, leftDip);
        int right = DensityUtil.dip2px(context, rightDip);
        int paddingStart = DensityUtil.dip2px(context, mTabPaddingStart);
        int paddingEnd = DensityUtil.dip2px(context, mTabPaddingEnd);

        // Runs over the strip's current children, so it must follow setupWithViewPager; tabs added
        // later get no spacing.
        for (int i = 0; i < llTab.getChildCount(); i++) {
            View child = llTab.getChildAt(i);

            //修改TAB的padding
            child.setPadding(paddingStart, 0, paddingEnd, 0);
            //设置TAB之间的间隔
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
            params.leftMargin = left;
            params.rightMargin = right;
            // Replaces each tab's existing layout params outright: width wraps content, height
            // fills, and weight is 1.0.
            child.setLayoutParams(params);
            child.invalidate();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        categoryManager = ArticleDataManager.getInstance();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The offscreen limit of 5 keeps up to five pages on each side of the current one alive
        // instead of destroying them on swipe.
        View view = inflater.inflate(R.layout.fragment_bg_select, container, false);
        viewPager = (ViewPager) view.findViewById(R.id.fragment_bg_select_vp);
        viewPager.setOffscreenPageLimit(5);
        tabLayout = (TabLayout) view.findViewById(R.id.fragment_bg_select_tl);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading starts only here, after onCreateView, because setupPages needs viewPager and
        // tabLayout to exist.
        loadLabelGroups();
    }

    private void loadLabelGroups() {
        ArticleDataManager.getInstance().loadEssayLabelGroups(new ArticleDataManager.EssayLabelGroupCallback() {
            @Override
            public void onSuccess(ArrayList<EssayLabelGroup> labelGroups) {
                // setupPages runs even when the answer is null or empty, building from whatever
                // labelGroups already holds.
                if (labelGroups != null && labelGroups.size() > 0) {
                    BgSelectFragment.this.labelGroups.clear();
                    BgSelectFragment.this.labelGroups.addAll(labelGroups);
                }
                setupPages();
            }

            @Override
            public void onFailure(String message) {
                // On failure the locally stored groups replace the current ones before the pages
                // are rebuilt.
                BgSelectFragment.this.labelGroups.clear();
                BgSelectFragment.this.labelGroups.addAll(ArticleDataManager.getInstance().getLocalLabelGroups());
                setupPages();
            }
        });
    }

    /**
     * 选中标签页1并更新其中的列表
     */
    public void refreshFirstTab() {
        // Does nothing until setupPages has created at least one tab. Casting fragments.get(0)
        // works because both branches fill the list only with BgListFragment instances; in
        // notepaper mode index 0 is the solid-colour page.
        TabLayout.Tab tabAt = tabLayout.getTabAt(0);
        if (tabAt != null) {
            tabAt.select();
            BgListFragment fragment = (BgListFragment) fragments.get(0);
            fragment.refreshList();
        }
    }

    /*
     * 设置页面
     **/
    private void setupPages() {
        // A fragment that has left its screen before the load answered builds nothing.
        if (!isAdded()) {
            return;
        }
        // Both lists are cleared so that a repeated load rebuilds them rather than appending
        // duplicate pages.
        fragments.clear();
        channels.clear();

        // The tag given when the fragment was added selects notepaper mode; no other tag value
        // changes the channels.
        String tag = getTag();
        //添加纯色标签页
        if (!TextUtils.isEmpty(tag) && tag.equals("activity_make_notepaper")) {
            CategoryChannel categoryChannel = new CategoryChannel();
            categoryChannel.setNotepaper(true);
            categoryChannel.setCategoryId(-99);
            categoryChannel.setCategoryName("纯色");
            channels.add(categoryChannel);
        }
        // Label groups, when present, decide the channels; otherwise the manager's photography
        // channel and selected categories are used.
        if (labelGroups.size() > 0) {
            for (EssayLabelGroup labelGroup : labelGroups) {
                CategoryChannel categoryChannel = new CategoryChannel();
                if (!TextUtils.isEmpty(tag) && tag.equals("activity_make_notepaper")) {
                    categoryChannel.setNotepaper(true);
                }
                categoryChannel.setCategoryId(Integer.valueOf(labelGroup.getLabelGroupId()));
                categoryChannel.setCategoryName(labelGroup.getLabelGroupName());
                channels.add(categoryChannel);
            }

            // Covers the solid-colour channel as well, giving one fresh list fragment per channel,
            // each wired to templateListener.
            for (int i = 0; i < channels.size(); i++) {
                BgListFragment fragment = new BgListFragment();
                Bundle arguments = new Bundle();
                arguments.putSerializable(ARG_CATEGORY_CHANNEL, channels.get(i));
                fragment.setArguments(arguments);
                fragment.setBgSelectListener(templateListener);
                fragments.add(fragment);
            }
        } else {
            // The photography channel's index (1 after a solid-colour channel, else 0) gets the
            // lazily cached default fragment, so n channels still give n fragments.
            int photographyIndex = channels.size();
            channels.add(categoryManager.createPhotographyChannel());
            channels.addAll(categoryManager.getSelectedCategories());
            for (int i = 0; i < channels.size(); i++) {
                if (i == photographyIndex) {
                    // This cached fragment keeps the arguments from its first creation in
                    // getDefaultFragment, not channels.get(i), so the notepaper flag set in this
                    // loop does not reach it.
                    fragments.add(getDefaultFragment());
                    continue;
                }
                BgListFragment fragment = new BgListFragment();
                Bundle arguments = new Bundle();
                CategoryChannel categoryChannel = channels.get(i);
                // The flag is set on the channel object returned by the manager before it is
                // serialized into the page's arguments.
                if (!TextUtils.isEmpty(tag) && tag.equals("activity_make_notepaper")) {
                    categoryChannel.setNotepaper(true);
                }
                arguments.putSerializable(ARG_CATEGORY_CHANNEL, categoryChannel);
                fragment.setArguments(arguments);
                fragment.setBgSelectListener(templateListener);
                fragments.add(fragment);
            }
        }
        // The adapter stores references to these same two lists, so a later setupPages clears and
        // refills the adapter's data too.
        ChannelPagerAdapter adapter = new ChannelPagerAdapter(fragments, channels, getChildFragmentManager());
        viewPager.setAdapter(adapter);
        // Creates one tab per adapter page, titled from getPageTitle; the loop below then swaps
        // each title for a custom TextView.
        tabLayout.setupWithViewPager(viewPager);
        //设置tabLayout 左右间距
        setTabSpacing(context, tabLayout, 5, 5, 12, 12);
        // The tab matching the pager's current item starts as 18 yellow and all others as 16 grey,
        // matching what the selection listener applies later.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tabAt = tabLayout.getTabAt(i);
            if (tabAt != null) {
                TextView textView = new TextView(context);
                textView.setText(channels.get(i).getCategoryName());
                if (i == viewPager.getCurrentItem()) {
                    setTabTextStyle(textView, 18, getResources().getColor(R.color.yellow_f6d11b));
                } else {
                    setTabTextStyle(textView, 16, getResources().getColor(R.color.white_d9d9d9));
                }
                tabAt.setCustomView(textView);
            }
        }

        // Keeps the custom tab text styled on each selection change and moves the pager to the
        // chosen tab.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                View tabView = tab.getCustomView();
                if (tabView instanceof TextView) {
                    TextView tabTextView = (TextView) tabView;
                    setTabTextStyle(tabTextView, 18, getResources().getColor(R.color.yellow_f6d11b));
                }
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View tabView = tab.getCustomView();
                if (tabView instanceof TextView) {
                    TextView tabTextView = (TextView) tabView;
                    setTabTextStyle(tabTextView, 16, getResources().getColor(R.color.white_d9d9d9));
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * The size goes through TextView.setTextSize(float), so it is read in sp.
     */
    private void setTabTextStyle(TextView textView, int size, int color) {
        textView.setTextSize(size);
        textView.setTextColor(color);
    }

    private BgListFragment defaultFragment;

    /**
     * Built once and reused across every setupPages call, so the photography page keeps the same
     * fragment instance.
     */
    private BgListFragment getDefaultFragment() {
        if (defaultFragment == null) {
            defaultFragment = new BgListFragment();
            Bundle arguments = new Bundle();
            arguments.putSerializable(ARG_CATEGORY_CHANNEL, categoryManager.createPhotographyChannel());
            defaultFragment.setArguments(arguments);
            defaultFragment.setBgSelectListener(templateListener);
        }
        return defaultFragment;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * tab，viewPager的适配器
     */
    private class ChannelPagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragments;

        private ArrayList<CategoryChannel> channels;

        /**
         * Takes the caller's lists by reference and does not copy them.
         */
        ChannelPagerAdapter(List<Fragment> fragments, ArrayList<CategoryChannel> channels, FragmentManager fm) {
            super(fm);
            this.fragments = fragments;
            this.channels = channels;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            // Page count follows channels while getItem reads fragments, which is why the two must
            // stay the same length.
            return channels.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return channels.get(position).getCategoryName();
        }
    }

}

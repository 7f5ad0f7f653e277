/*
 * Shows a tabbed pager of background lists, one BgListFragment per label group, inside the
 * fragment_bg_select layout. Once the activity is created, it fetches label groups while a loading
 * dialog shows. A success keeps the new groups unless the answer is empty, and a failure falls
 * back to the groups ArticleDataManager holds locally. Both paths then run setupTabs, which
 * rebuilds the parallel channels and fragments lists, installs a new adapter and styles the tabs.
 * No network state is shown; an empty group list simply yields a pager with no pages.
 */
package me.myfont.note.ui.common;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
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
import me.myfont.note.ui.BaseFragment;
import me.myfont.note.ui.main.MainFragment;
import me.myfont.note.util.DensityUtil;
import me.myfont.note.view.LoadingDialog;

/**
 * 贴纸列表的fragment
 */
public class StickerFragment extends BaseFragment implements View.OnClickListener {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Context kept from onAttach; it is used for the loading dialog, the tab TextViews and the dp
     * conversion.
     */
    private Context context;
    private MainFragment mainFragment;
    private ArrayList<CategoryChannel> channels = new ArrayList<>();
    /**
     * Parallel to channels: index i of each describes the same page, and setupTabs rebuilds both
     * together.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private ArticleDataManager repository;
    private ArrayList<EssayLabelGroup> labelGroups = new ArrayList<>();
    // 网络操作等待框
    private LoadingDialog loadingDialog;


    /**
     * The count and titles come from channels and the pages from fragments at the same index. A
     * fragment the child manager already holds for a position is reused instead of calling
     * getItem.
     */
    private class StickerPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments;
        private ArrayList<CategoryChannel> channels;

        StickerPagerAdapter(List<Fragment> fragments, ArrayList<CategoryChannel> channels, FragmentManager fm) {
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
            return channels.size();
        }

        @Override public CharSequence getPageTitle(int position) {
            return channels.get(position).getCategoryName();
        }
    }

    /**
     * Works the same way as GalleryFragment.setTabStripSpacing: the third and fourth arguments
     * become each tab's left and right margin, the last two its left and right padding, all
     * converted from dp.
     */
    public static void setTabStripSpacing(Context ctx,
                                          TabLayout tabLayout, float leftRightE, float leftMarginE, float leftPaddingE, float rightPaddingE) {

        // mTabStrip is TabLayout's private container of the tab views
        Class clazz = tabLayout.getClass();
        Field field = null;
        try {
            // Only the runtime class is searched. If the field is not there, the method returns
            // and leaves the tabs as they were.
            field = clazz.getDeclaredField("mTabStrip");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        if (field == null) return;
        field.setAccessible(true);

        LinearLayout linearLayout = null;
        try {
            linearLayout = (LinearLayout) field.get(tabLayout);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        if (linearLayout == null) return;

        int rin = DensityUtil.dip2px(ctx, leftRightE);
        int rim = DensityUtil.dip2px(ctx, leftMarginE);
        int pl = DensityUtil.dip2px(ctx, leftPaddingE);
        int pr = DensityUtil.dip2px(ctx, rightPaddingE);
        for (int i = 0; i < linearLayout.getChildCount(); i++) {
            View child = linearLayout.getChildAt(i);
            child.setPadding(pl, 0, pr, 0);
            // Width 0 with weight 1 gives every tab an equal share of the strip's space left after
            // margins.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.MATCH_PARENT, 1);
            params.leftMargin = rin;
            params.rightMargin = rim;
            child.setLayoutParams(params);
            child.invalidate();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        repository = ArticleDataManager.getInstance();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bg_select, container, false);
        viewPager = (ViewPager) view.findViewById(R.id.fragment_bg_select_vp);
        // Keeps up to five pages on each side of the current one alive while swiping.
        viewPager.setOffscreenPageLimit(5);
        tabLayout = (TabLayout) view.findViewById(R.id.fragment_bg_select_tl);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The load waits for onActivityCreated, by which point onCreateView has bound the
        // viewPager and tabLayout that setupTabs uses.
        loadLabelGroups();
    }

    private void loadLabelGroups() {
        // The dialog is created once and reused on later loads.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(context);
        }
        loadingDialog.show();
        ArticleDataManager.getInstance().loadEssayLabelGroups(new ArticleDataManager.EssayLabelGroupCallback() {
            @Override
            public void onSuccess(ArrayList<EssayLabelGroup> labelGroups) {
                // The dialog is dismissed before setupTabs runs its isAdded check, so it closes
                // even if the fragment has already left.
                loadingDialog.dismiss();
                if (labelGroups != null && labelGroups.size() > 0) {
                    StickerFragment.this.labelGroups.clear();
                    StickerFragment.this.labelGroups.addAll(labelGroups);
                }
                setupTabs();
            }

            @Override
            public void onFailure(String message) {
                loadingDialog.dismiss();
                ArticleDataManager manager = ArticleDataManager.getInstance();
                // On failure, the held groups are replaced outright by the local ones, even when
                // that list is empty. On success, by contrast, an empty answer keeps the old set.
                labelGroups.clear();
                labelGroups.addAll(manager.getLocalLabelGroups());
                setupTabs();
            }
        });
    }

    private void setupTabs() {
        // A fragment that has left its screen before the load answered builds nothing.
        if (!isAdded()) {
            return;
        }
        // Channels and pages are built only when groups exist. With none, both lists stay empty
        // and the adapter reports zero pages.
        fragments.clear();
        channels.clear();

        if(labelGroups.size() > 0){
            for (EssayLabelGroup labelGroup : labelGroups) {
                CategoryChannel channel = new CategoryChannel();
                channel.setCategoryId(Integer.valueOf(labelGroup.getLabelGroupId()));
                channel.setCategoryName(labelGroup.getLabelGroupName());
                channels.add(channel);
            }

            for (int i = 0; i < channels.size(); i++) {
                BgListFragment fragment = new BgListFragment();
                Bundle b = new Bundle();
                // Each page receives its channel under the category_channel key.
                b.putSerializable("category_channel", channels.get(i));
                fragment.setArguments(b);
                fragments.add(fragment);
            }
        }


        StickerPagerAdapter pagerAdapter = new StickerPagerAdapter(fragments, channels, getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // setupWithViewPager recreates the tabs, so the spacing and custom title views are applied
        // after it.
        tabLayout.setupWithViewPager(viewPager);
        setTabStripSpacing(context, tabLayout, 5, 5, 15, 15);

        // The current page's tab gets 18 sp in yellow and the others 16 sp in the light color, the
        // same pair the listener below switches between.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                TextView textView = new TextView(context);
                textView.setText(channels.get(i).getCategoryName());
                if (i == viewPager.getCurrentItem()) {
                    styleTabText(textView, 18, getResources().getColor(R.color.yellow_f6d11b));
                } else {
                    styleTabText(textView, 16, getResources().getColor(R.color.white_d9d9d9));
                }
                tab.setCustomView(textView);
            }
        }

        // Selecting a tab restyles it and moves the pager; unselecting restores the plain style.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override public void onTabSelected(TabLayout.Tab tab) {
                View view = tab.getCustomView();
                if (view instanceof TextView) {
                    TextView textView = (TextView) view;
                    styleTabText(textView, 18, getResources().getColor(R.color.yellow_f6d11b));
                }
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override public void onTabUnselected(TabLayout.Tab tab) {
                View view = tab.getCustomView();
                if (view instanceof TextView) {
                    TextView textView = (TextView) view;
                    styleTabText(textView, 16, getResources().getColor(R.color.white_d9d9d9));
                }
            }

            @Override public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Unlike GalleryFragment's version, this does not set gravity, so the title keeps the
     * TextView's default alignment.
     */
    private void styleTabText(TextView textView, int size, int color) {
        textView.setTextSize(size);
        textView.setTextColor(color);
    }

    @Override
    public void onClick(View v) {

    }
}

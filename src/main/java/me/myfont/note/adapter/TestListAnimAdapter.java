/*
 * Lists TemplateBg entries as text rows with delete, edit, up and down icons, which show only on
 * the selected row. setTemplates marks the template whose background ID matches
 * MakeNotepaperActivity.notepaperBgId. Tapping a row moves the selection to it and rebinds every
 * row. The four icons only show a toast naming their action. Items animate on attach through
 * animateItemIfNeeded and applyAnimator; slide-in-right durations here grow with each animator
 * started.
 */
package me.myfont.note.adapter;

import android.animation.Animator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

import me.myfont.note.R;
import me.myfont.note.model.TemplateBg;
import me.myfont.note.ui.main.MakeNotepaperActivity;
import me.myfont.note.util.ToastUtils;

/**
 *
 * 普通功能的适配器，带动画效果
 */
public class TestListAnimAdapter extends RecyclerView.Adapter {
    /**
     * Cached from the first parent in createItemHolder.
     */
    private Context context;
    //是否只有第一屏有动画
    private boolean firstOnly = true;
    //是否有动画
    private boolean animationsEnabled = false;
    //动画效果
    private Interpolator interpolator = new LinearInterpolator();
    private com.chad.library.adapter.base.animation.BaseAnimation defaultAnimator;
    private com.chad.library.adapter.base.animation.BaseAnimation customAnimator;
    //动画持续时间
    private int animationDuration = 300;
    //动画延迟时间
    private int animationDelay = 150;
    /**
     * -1 until an item animates; with firstOnly, only higher positions animate after that.
     */
    private int lastAnimatedPosition = -1;
    /**
     * Items at or below this position never animate; the default -1 lets all through.
     */
    private int animationStartPosition = -1;
    private OnTemplateClickListener onTemplateClickListener;
    /**
     * The selected state is stored on each TemplateBg, not in the adapter.
     */
    private ArrayList<TemplateBg> templates = new ArrayList<>();

    public static final int ANIM_ALPHA_IN = 1;
    public static final int ANIM_ALPHA = 1;//实际就是alpha_in，书写少了
    public static final int ANIM_SCALE_IN = 2;//图片由小变大效果
    public static final int ANIM_SLIDE_IN_BOTTOM = 3;//图片从底部滑入效果
    public static final int ANIM_SLIDE_IN_LEFT = 4;//图片从左边滑入效果
    public static final int ANIM_SLIDE_IN_RIGHT = 5;

    @Retention(RetentionPolicy.SOURCE)
    public @interface AnimationType {

    }

    public TestListAnimAdapter() {
        defaultAnimator = new com.chad.library.adapter.base.animation.AlphaInAnimation();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Holders not of type TemplateItemHolder throw ClassCastException (in bindItem).
        bindItem(holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        animateAttachedItem(holder);
    }

    public void setTemplates(ArrayList<TemplateBg> templates) {
        // Keeps the caller's list object, so selection flags set here and by taps change the
        // caller's TemplateBg objects. The caller must notify afterwards.
        this.templates = templates;
        /**
         * 根据传入的背景id来确定选择的背景
         */
        for(TemplateBg template:templates){
            // Only the first match is selected, and flags already set on other templates stay as
            // they are. A template with a null background ID throws here.
            if(template.getBgId().equals(MakeNotepaperActivity.notepaperBgId) ){
                template.setSelected(true);
                break;
            }
        }
    }

    public void setOnTemplateClickListener(OnTemplateClickListener onTemplateClickListener) {
        this.onTemplateClickListener = onTemplateClickListener;
    }

    /**
     * 通过类型设置动画，如果需要其他方式自定义动画的，自己写吧
     * @param type
     */
    public void setAnimationType(@AnimationType int type) {
        // Any type enables animation and clears customAnimator; an unknown value keeps the current
        // defaultAnimator.
        animationsEnabled = true;//这个animationsEnabled控制标记表示有动画
        customAnimator = null;

        switch (type) {
            case ANIM_ALPHA_IN:
                defaultAnimator = new com.chad.library.adapter.base.animation.AlphaInAnimation();
                break;
            case ANIM_SCALE_IN:
                defaultAnimator = new com.chad.library.adapter.base.animation.ScaleInAnimation();
                break;
            case ANIM_SLIDE_IN_BOTTOM:
                defaultAnimator = new com.chad.library.adapter.base.animation.SlideInBottomAnimation();
                break;
            case ANIM_SLIDE_IN_LEFT:
                defaultAnimator = new com.chad.library.adapter.base.animation.SlideInLeftAnimation();
                break;
            case ANIM_SLIDE_IN_RIGHT:
                defaultAnimator = new com.chad.library.adapter.base.animation.SlideInRightAnimation();
                // Resets the shared duration counter that applyAnimator grows, so slide-in-right
                // durations start again at 250ms.
                animationDelay = 150;
            default:
                break;
        }
    }

    /**
     * 设置是不是整个列表所有的元素都是动画，否则只有第一屏是动画
     * @param firstOnly
     */
    public void setFirstOnly(boolean firstOnly) {
        this.firstOnly = firstOnly;
    }

    /**
     * With start 2, only positions 3 and up animate.
     */
    public void setStartPosition(int start) {
        this.animationStartPosition = start;
    }


    /**
     * 设置是否启动动画标记
     * @param animationsEnabled
     */
    public void setAnimationsEnabled(boolean animationsEnabled) {
        this.animationsEnabled = animationsEnabled;
    }

    class TemplateItemHolder extends RecyclerView.ViewHolder {
        View rootView;

        TextView titleView;//内容title
        ImageView deleteView;//删除
        ImageView editView;//编辑
        ImageView upView;//向上移动
        ImageView downView;//向下移动

        public TemplateItemHolder(View view) {
            super(view);
            rootView = view;
            titleView=(TextView)view.findViewById(R.id.list_test_content_item_text_tv);
            deleteView=(ImageView)view.findViewById(R.id.list_test_content_item_delete_iv);
            editView=(ImageView)view.findViewById(R.id.list_test_content_item_edit_iv);
            upView=(ImageView)view.findViewById(R.id.list_test_content_item_up_iv);
            downView=(ImageView)view.findViewById(R.id.list_test_content_item_down_iv);

        }
    }

    /**
     * create
     * @param parent
     * @param viewType
     * @return
     */
    public TemplateItemHolder createItemHolder(ViewGroup parent, int viewType) {
        if (context == null){
            context = parent.getContext();
        }
        // Inflates with attachToRoot false so that RecyclerView attaches the view.
        View rootView = LayoutInflater.from(context).inflate(R.layout.list_test_content_item, parent, false);
        return new TemplateItemHolder(rootView);
    }

    /**
     * 加载数据内容
     *
     * @param holder
     * @param position
     */
    public void bindItem(RecyclerView.ViewHolder holder, int position) {
        TemplateItemHolder templateItem=(TemplateItemHolder)holder;
        // Declared final so the row click listener can capture the template bound here.
        final TemplateBg template=templates.get(position);
        templateItem.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every flag is cleared before this template is set, so exactly one row ends up
                // selected. The full refresh then shows or hides each row's icons.
                for(TemplateBg curtemplate:templates){
                    curtemplate.setSelected(false);
                }
               template.setSelected(true);
                notifyDataSetChanged();
            }
        });

        // The row text is the position number followed by a fixed sample sentence; nothing in it
        // comes from the template.
        String tTest=position+"十九大新华社快讯：刚刚当选的中共中央总书记习近平和中央政治局常委李克强、栗战书、汪洋、王沪宁、赵乐际、韩正入人民大会堂东大厅，同中外记者见面。";
        templateItem.titleView.setText(tTest);
        // All four icons follow the selected flag, so a recycled holder is reset whenever it is
        // rebound.
        templateItem.deleteView.setVisibility(template.isSelected()? View.VISIBLE:View.GONE);
        templateItem.editView.setVisibility(template.isSelected()? View.VISIBLE:View.GONE);
        templateItem.upView.setVisibility(template.isSelected()? View.VISIBLE:View.GONE);
        templateItem.downView.setVisibility(template.isSelected()? View.VISIBLE:View.GONE);

        //删除
        templateItem.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each of the four icons only shows a toast labelled with its action; the
                // templates list is not changed.
                ToastUtils.showMakeEditToast(v.getContext(),"delete");
            }
        });

        //编辑
        templateItem.editView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtils.showMakeEditToast(v.getContext(),"editView");
            }
        });
        //向上移动
        templateItem.upView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtils.showMakeEditToast(v.getContext(),"upView");
            }
        });
        //向下移动
        templateItem.downView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtils.showMakeEditToast(v.getContext(),"downView");
            }
        });


    }

    /**
     * 条目附加到窗口时按需执行动画
     * @param holder
     */
    public void animateAttachedItem(RecyclerView.ViewHolder holder) {
        // Runs the base attach handling first, then the animation decision.
        super.onViewAttachedToWindow(holder);
        animateItemIfNeeded((RecyclerView.ViewHolder)holder);
    }

    private void animateItemIfNeeded(RecyclerView.ViewHolder holder) {
        // With firstOnly, only positions beyond the highest seen animate, so each item animates
        // once. Without it, every attached item animates again, in either scroll direction.
        if (animationsEnabled && holder.getLayoutPosition() > animationStartPosition) {
            if (!firstOnly || holder.getLayoutPosition() > lastAnimatedPosition) {
                if (!firstOnly || holder.getLayoutPosition() > lastAnimatedPosition) {
                    com.chad.library.adapter.base.animation.BaseAnimation animationAdapter;
                    if (customAnimator != null) {
                        animationAdapter = customAnimator;
                    } else {
                        animationAdapter = defaultAnimator;
                    }

                    for (Animator anim : animationAdapter.getAnimators(holder.itemView)) {
                        applyAnimator(animationAdapter, anim, holder.getLayoutPosition());
                    }
                }
                // Recorded even when firstOnly is off.
                lastAnimatedPosition = holder.getLayoutPosition();
            }
        }
    }

    protected void applyAnimator(com.chad.library.adapter.base.animation.BaseAnimation animationAdapter, Animator anim, int layoutPosition) {
        // Slide-in-right durations grow by 100 per animator (250ms, then 350ms, from 150) and
        // stop growing once past animationDuration. All others use 300ms.
        if (animationAdapter instanceof com.chad.library.adapter.base.animation.SlideInRightAnimation) {
            // The counter is shared across all items and is not reset per item. Only another
            // setAnimationType(ANIM_SLIDE_IN_RIGHT) brings it back to 150, and after the second
            // animator every slide-in lasts 350ms.
            if (animationDelay < animationDuration) {
                animationDelay += 100;
            }
            anim.setDuration(animationDelay).start();
        } else {
            anim.setDuration(animationDuration).start();
        }
        anim.setInterpolator(interpolator);
    }


    @Override
    public int getItemCount() {

        // Counts the list passed to setTemplates; that list must not be null.
        return templates.size();
    }



    public interface OnTemplateClickListener{
        void onTemplateClick(TemplateBg template, Drawable stickerDrawable, int position);
    }

}

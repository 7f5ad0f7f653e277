/*
 * Shows a three-column grid of square image thumbnails in a RecyclerView and reports a tap on a
 * thumbnail only once its image is marked ready. createItemHolder inflates and sizes each cell,
 * and bindItem starts the image load with a placeholder and installs the readiness check on click.
 * Attaching a cell runs the entry animation through startItemAnimation and runAnimator, using
 * lastAnimatedPosition shared by all cells, so the order in which cells attach decides which ones
 * animate.
 */
package me.myfont.note.adapter;

import android.animation.Animator;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

import me.myfont.note.R;
import me.myfont.note.model.ImageInfo;
import me.myfont.note.util.DensityUtil;
import me.myfont.note.util.ImageLoader2;
import me.myfont.note.util.ToastUtils;

public class GalleryListAnimAdapter extends RecyclerView.Adapter {


	/**
	 * ANIM_DEFAULT and ANIM_ALPHA share the value 1, so either selects the fade-in animation.
	 */
	public static final int ANIM_DEFAULT = 1;
	public static final int ANIM_ALPHA = 1;
	public static final int ANIM_SCALE = 2;
	public static final int ANIM_SLIDE_BOTTOM = 3;
	public static final int ANIM_SLIDE_LEFT = 4;
	public static final int ANIM_SLIDE_RIGHT = 5;
	/**
	 * Taken from the first parent in createItemHolder; bindItem uses it to load images and show
	 * the wait message.
	 */
	private Context context;
	/**
	 * While true, only cells above lastAnimatedPosition animate, so cells scrolled back into view
	 * stay still.
	 */
	private boolean firstOnly = true;
	/**
	 * Stays off until setAnimationType or setAnimationEnabled(true) is called.
	 */
	private boolean animationEnabled = false;
	private Interpolator interpolator = new LinearInterpolator();
	private int duration = 300;
	private int slideDuration = 150;
	/**
	 * Position of the last cell that ran its animation; the starting -1 lets position 0 animate
	 * first.
	 */
	private int lastAnimatedPosition = -1;
	/**
	 * Cells at or below this position never animate; the default -1 leaves every position
	 * eligible.
	 */
	private int startPosition = -1;
	private com.chad.library.adapter.base.animation.BaseAnimation customAnimation;
	private com.chad.library.adapter.base.animation.BaseAnimation defaultAnimation = new com.chad.library.adapter.base.animation.AlphaInAnimation();

	//动画类型
	@Retention(RetentionPolicy.SOURCE)
	public @interface AnimationType {
	}
	private ArrayList<ImageInfo> items = new ArrayList<>();

	public void setOnImageClickListener(OnImageClickListener mOnImageClickListener) {
		this.onImageClickListener = mOnImageClickListener;
	}

	public interface OnImageClickListener {
		void onImageClick(ImageInfo item);
	}

	private OnImageClickListener onImageClickListener;

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindItem(holder, position);

	}
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createItemHolder(parent, viewType);
	}

	@Override
	public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
		onItemAttached(holder);
	}

	/**
	 * Copies the caller's list into the adapter's own list without notifying RecyclerView, so the
	 * caller has to notify for the change to show.
	 */
	public void setItems(ArrayList<ImageInfo> itemsp) {
		items.clear();
		items.addAll(itemsp);
	}

	/**
	 * Change the default animation.
	 *
	 * @param animationType Can be one of {@link #ANIM_ALPHA}, {@link #ANIM_SCALE},
	 *                      {@link #ANIM_SLIDE_BOTTOM},{@link #ANIM_SLIDE_LEFT},{@link #ANIM_SLIDE_RIGHT}
	 */
	public void setAnimationType(int animationType) {
		// Any call also turns animation on and drops customAnimation; a value outside 1 to 5 keeps
		// the previous defaultAnimation.
		animationEnabled = true;
		customAnimation = null;

		switch (animationType) {
			case ANIM_ALPHA:
				defaultAnimation = new com.chad.library.adapter.base.animation.AlphaInAnimation();
				break;
			case ANIM_SCALE:
				defaultAnimation = new com.chad.library.adapter.base.animation.ScaleInAnimation();
				break;
			case ANIM_SLIDE_BOTTOM:
				defaultAnimation = new com.chad.library.adapter.base.animation.SlideInBottomAnimation();
				break;
			case ANIM_SLIDE_LEFT:
				defaultAnimation = new com.chad.library.adapter.base.animation.SlideInLeftAnimation();
				break;
			case ANIM_SLIDE_RIGHT:
				defaultAnimation = new com.chad.library.adapter.base.animation.SlideInRightAnimation();
				slideDuration = 150;
				break;
		}
	}

	/**
	 * In the case the animation is only shown for the first time.
	 *
	 * @param firstOnly true if the animation will only be executed the first time.
	 */
	public void setFirstOnly(boolean firstOnly) {
		this.firstOnly = firstOnly;
	}

	/**
	 * Define from which position the animation will start.
	 * This can be helpful if you have a Header and you don't want to animate it.
	 *
	 * @param position the staring position of the animation.
	 */
	public void setStartPosition(int position) {
		startPosition = position;
	}

	public void setAnimationEnabled(boolean animationEnabled) {
		this.animationEnabled = animationEnabled;
	}

	public GalleryViewHolder createItemHolder(ViewGroup parent, int viewType) {
		if (context == null){
			context=parent.getContext();
		}
		// Inflating against the parent without attaching gives the root view layout params from
		// it.
		View view = LayoutInflater.from(context).inflate(R.layout.gallery_list_item, parent, false);
		return new GalleryViewHolder(view);
	}
	public void bindItem(RecyclerView.ViewHolder holder, final int position) {
		final GalleryViewHolder viewHolder = (GalleryViewHolder) holder;
		final ImageInfo imageInfo= items.get(position);
		String imageUrl = imageInfo.getImageUrl();
		// Starts loading the image URL into the cell, with R.mipmap.gallery_list_pic_bg shown as
		// the placeholder.
		ImageLoader2.loadUniversalDelayed(context,viewHolder.imageView,imageUrl, R.mipmap.gallery_list_pic_bg);
		viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The ready flag is a view tag under R.id.expression_pendant_ready; a missing tag
				// counts as not ready, so taps only show the wait message until something sets the
				// tag to true.
				Boolean bFinished = (Boolean) viewHolder.imageView.getTag(R.id.expression_pendant_ready);
				if(null==bFinished||!bFinished) {
					ToastUtils.showToast(context,"请等待图片加载完毕");
					return;
				}
				// Reached only for a ready image, and only when a listener is registered.
				if (onImageClickListener!= null) {
					onImageClickListener.onImageClick(imageInfo);
				}
			}
		});

	}

	public void onItemAttached(RecyclerView.ViewHolder holder) {
		// Calls RecyclerView.Adapter's own onViewAttachedToWindow; calling the overridden method
		// here would recurse through onItemAttached.
		super.onViewAttachedToWindow(holder);
		startItemAnimation(holder);
	}

	/**
	 * Launch the animation on the ViewHolder.
	 */
	private void startItemAnimation(RecyclerView.ViewHolder viewHolder) {
		if (!animationEnabled) {
			return;
		}
		// The test is strictly greater: after setStartPosition(0), position 0 never animates and
		// position 1 does.
		if (viewHolder.getLayoutPosition() > startPosition) {
			if (!firstOnly || viewHolder.getLayoutPosition() > lastAnimatedPosition) {
				if (!firstOnly || viewHolder.getLayoutPosition() > lastAnimatedPosition) {
					//执行添加动画
					Animator[] animators;
					com.chad.library.adapter.base.animation.BaseAnimation animation;
					// A set customAnimation takes precedence over the default.
					if (customAnimation != null) {
						animation = customAnimation;
					} else {
						animation = defaultAnimation;
					}
					animators = animation.getAnimators(viewHolder.itemView);
					for (Animator anim : animators) {
						runAnimator(animation, anim, viewHolder.getLayoutPosition());
					}
				}
				//记录动画最后执行的位置
				lastAnimatedPosition = viewHolder.getLayoutPosition();
			}
		}
	}

	private void runAnimator(com.chad.library.adapter.base.animation.BaseAnimation animation, Animator anim, int position) {
		if (animation instanceof com.chad.library.adapter.base.animation.SlideInRightAnimation) {
			// The slide duration is 100 longer than slideDuration, which is set to 150 by
			// setAnimationType(ANIM_SLIDE_RIGHT).
			anim.setDuration(slideDuration + 100).start();
		} else {
			// All other animations run for the fixed 300 ms duration.
			anim.setDuration(duration).start();
		}
		anim.setInterpolator(interpolator);
	}


	@Override
	public int getItemCount() {
		return items.size();
	}


	/**
	 * Holds the cell's image view and makes it square on creation; the context check always passes
	 * because the field starts as null.
	 */
	class GalleryViewHolder extends RecyclerView.ViewHolder {
		View rootView;
		Context context;
		ImageView imageView;

		public GalleryViewHolder(View view) {
			super(view);
			rootView = view;
			if (context == null){
				context=view.getContext();
			}
			imageView = view.findViewById(R.id.gallery_list_item_img);

			// 动态修改子item长宽
			int itemSize = (int) (((float) (DensityUtil.getScreenWidth(context) - DensityUtil.dip2px
					(context, 5) * 6)) / 3);
			// The cell is square: the screen width minus six 5-dp margins, split in three. With a
			// 1080-px screen and dip2px(5) = 15, that gives (1080 - 90) / 3 = 330 px. The cast
			// requires the image's parent in gallery_list_item to be a LinearLayout.
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
			layoutParams.width = itemSize;
			layoutParams.height = itemSize;
			imageView.setLayoutParams(layoutParams);

		}


	}
}

/*
 * Shows a horizontal strip of filter items, one for each entry in the fliters string array, and
 * applies the chosen filter to the host activity's pictures on a background thread. A click
 * highlights that item's border. Item 0 restores the activity's images right away; any other item
 * starts a FilterTask with its index. FilterTask runs PhotoProcessing.filterPhoto on copies of the
 * JigsawActivity's defaultBitmaps, or of the SinglePictureEditActivity's originalBitmap, and hands
 * the results back to the activity on the UI thread. The processing flag, shared by listener and
 * task, keeps a second filter run from starting while one is busy.
 */
package me.myfont.note.ui.common;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xinlan.imageeditlibrary.editimage.EditImageActivity;
import com.xinlan.imageeditlibrary.editimage.fliter.PhotoProcessing;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import me.myfont.note.NoteApplication;
import me.myfont.note.R;
import me.myfont.note.ui.BaseFragment;
import me.myfont.note.util.ToastUtils;

public class PuzzleFliterListFragment extends BaseFragment {
	
	public static final int DEFAULT_MODE = 2;
	
	public static final String FRAGMENT_CLASS_NAME = "me.myfont.note.ui.common.PuzzleFliterListFragment";
	
	/**
	 * Reused by every FilterTask: it is cleared at the start of each run and returned as the
	 * result, so the list handed to the activity is this same object and is refilled by the next
	 * filter run.
	 */
	public List<Bitmap> filterBitmaps = new ArrayList<Bitmap>();
	
	private Activity activity;
	private View rootView, backView;
	private LinearLayout filterGroup;
	
	private Bitmap sourceBitmap;
	
	private Bitmap resultBitmap;
	private String[] filterNames; //滤镜
	/**
	 * Matched to filterNames by position, so item i shows filterIcons[i] next to filterNames[i].
	 */
	private int[] filterIcons={ //滤镜图标
			R.drawable.fliter_0,R.drawable.fliter_01,R.drawable.fliter_02,
			R.drawable.fliter_03,R.drawable.fliter_04,R.drawable.fliter_05,
			R.drawable.fliter_06,R.drawable.fliter_07,R.drawable.fliter_08,
			R.drawable.fliter_09,R.drawable.fliter_10,R.drawable.fliter_11
	};
	
	/**
	 * Set by the click listener before any work and cleared once a reset finishes or a FilterTask
	 * ends or is cancelled; while it is true, clicks only show a toast.
	 */
	private boolean processing = false;

	public static PuzzleFliterListFragment newInstance() {
		return new PuzzleFliterListFragment();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		WeakReference<Activity> mActivity = new WeakReference<Activity>(activity);
		this.activity = mActivity.get();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_edit_image_fliter, null);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// populateFilters runs here rather than in onCreateView because it needs both rootView and
		// the activity stored in onAttach.
		backView = rootView.findViewById(R.id.back_to_main);
		backView.setVisibility(View.GONE);
		filterGroup = (LinearLayout) rootView.findViewById(R.id.fliter_group);
		populateFilters();
	}
	
	private void populateFilters() {
		filterNames = getResources().getStringArray(R.array.fliters);
		if (filterNames == null) return;
		
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER_VERTICAL;
		layoutParams.leftMargin = 20;
		layoutParams.rightMargin = 20;
		
		// Clearing first keeps the child index equal to the filter index, which onClick relies on
		// through getChildAt(i).
		filterGroup.removeAllViews();
		final int len = filterNames.length;
		View itemView;
		ImageView iconView;
		ImageView borderView;
		TextView nameText;
		for (int i = 0 ; i < len ; i ++) {
			itemView = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.fragment_fliter_item, null);
			iconView = (ImageView) itemView.findViewById(R.id.fliter_item_iv);
			borderView = (ImageView) itemView.findViewById(R.id.fliter_item_border_iv);
			// Item 0 starts highlighted, matching the unfiltered images shown at first.
			if (i == 0) {
				borderView.setBackgroundColor(Color.parseColor("#f6d11b"));
			} else {
				borderView.setBackgroundColor(Color.parseColor("#00000000"));
			}
			iconView.setBackgroundResource(filterIcons[i]);
			nameText = (TextView) itemView.findViewById(R.id.fliter_item_tv);
			nameText.setTextColor(Color.WHITE);
			nameText.setTextSize(15.f);
			nameText.setText(filterNames[i]);
			filterGroup.addView(itemView, layoutParams);
			// The position stored here is read back in onClick to pick the filter, e.g. the third
			// item carries 2.
			itemView.setTag(i);
			itemView.setOnClickListener(new FilterClickListener());
		}
	}
	
	@Override
	public void onDestroy() {
		if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
			sourceBitmap.recycle();
		}
		super.onDestroy();
	}
	
	/**滤镜点击事件处理*/
	private final class FilterClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			if (processing) {
				ToastUtils.showMakeEditToast(NoteApplication.getInstance(), "正在处理，请稍后再试");
				return;
			} else {
				processing = true;
			}
			final int pos=(Integer)view.getTag();
			final int len = filterNames.length;
			View parent;
			ImageView borderView;
			// Repaints every border so only the clicked item stays highlighted.
			for (int i = 0 ; i < len ; i ++) {
				parent = filterGroup.getChildAt(i);
				borderView = (ImageView) parent.findViewById(R.id.fliter_item_border_iv);
				if (i == pos) {
					borderView.setBackgroundColor(Color.parseColor("#f6d11b"));
				} else {
					borderView.setBackgroundColor(Color.parseColor("#00000000"));
				}
			}
			// Position 0 means no filter; the activity restores its own images synchronously, so
			// processing can be cleared at once.
			if(pos == 0){
				if (activity instanceof JigsawActivity) {
					((JigsawActivity) activity).applyDefaultBitmaps();
				} else if (activity instanceof SinglePictureEditActivity) {
					((SinglePictureEditActivity) activity).resetImage();
				}
				processing = false;
			}else{
				//do fliter
				new FilterTask().execute(new Integer[]{pos});
			}
		}
	}
	
	//保存图片
	private final class SaveImageTask extends AsyncTask <Bitmap, Void, Boolean> {
		private Dialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = EditImageActivity.getLoadingDialog(
					getActivity(), R.string.saving_image, false);
			progressDialog.show();
		}

		@Override
		protected Boolean doInBackground(Bitmap... params) {
			boolean result = true;

			return result;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			progressDialog.dismiss();
		}

		@Override
		protected void onCancelled(Boolean result) {
			handleCancel(result);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			handleResult(result);
		}

		/**
		 * Calls the AsyncTask cancel callback directly, then closes the dialog opened in
		 * onPreExecute.
		 */
		protected void handleCancel(Boolean result) {
			super.onCancelled(result);
			progressDialog.dismiss();
		}

		protected void handleResult(Boolean result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			result.booleanValue();
		}
	}

	/**滤镜任务*/
	private final class FilterTask extends AsyncTask<Integer, Void, List<Bitmap>> {
		private Dialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog opened here is closed in handleResult or handleCancel, so it stays up for
			// the whole background run.
			progressDialog = com.xinlan.imageeditlibrary.BaseActivity.getLoadingDialog(
					getActivity(), R.string.saving_image, false);
			progressDialog.show();
		}

		@Override
		protected List<Bitmap> doInBackground(Integer... params) {
			// Only the first parameter is read; it is the clicked position, used directly as the
			// filter index.
			int index = params[0];
			filterBitmaps.clear();
			if(activity instanceof JigsawActivity){
				for(int i = 0;i < ((JigsawActivity) activity).defaultBitmaps.size();i++){
					// Filtering works on an RGB_565 copy, so the activity's defaultBitmaps are
					// left as they were and position 0 can restore them later; RGB_565 drops alpha
					// and uses two bytes per pixel.
					Bitmap fliterResultBitmap = PhotoProcessing.filterPhoto(Bitmap.createBitmap(((JigsawActivity) activity).defaultBitmaps.get(i).copy(Bitmap.Config.RGB_565, true)),index);
					filterBitmaps.add(fliterResultBitmap);
				}
			}else if(activity instanceof SinglePictureEditActivity){
				// A single picture gives a one-element result list.
				Bitmap fliterResultBitmap = PhotoProcessing.filterPhoto(Bitmap.createBitmap(((SinglePictureEditActivity) activity).originalBitmap.copy(Bitmap.Config.RGB_565, true)),index);
				filterBitmaps.add(fliterResultBitmap);
			}
			return filterBitmaps;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			progressDialog.dismiss();
			processing = false;
		}

		/**
		 * The onCancelled overload that takes the result exists only from API 11, hence the
		 * annotation.
		 */
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		@Override
		protected void onCancelled(List<Bitmap> result) {
			handleCancel(result);
		}

		@Override
		protected void onPostExecute(List<Bitmap> result) {
			handleResult(result);
		}

		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		protected void handleCancel(List<Bitmap> result) {
			super.onCancelled(result);
			progressDialog.dismiss();
			processing = false;
		}

		/**
		 * Runs on the UI thread: a JigsawActivity receives the whole list, while a
		 * SinglePictureEditActivity is shown only the first bitmap and only if the list is
		 * non-empty. The dialog is closed and processing cleared last, so the next click is
		 * accepted only after the images are applied.
		 */
		protected void handleResult(List<Bitmap> result) {
			super.onPostExecute(result);
			if(activity instanceof JigsawActivity){
				((JigsawActivity) activity).applyCustomBitmaps(result);
			}else if(activity instanceof SinglePictureEditActivity){
				if(result != null && result.size() > 0){
					((SinglePictureEditActivity) activity).showBitmap(result.get(0));
				}
			}
			progressDialog.dismiss();
			processing = false;
		}
	}

	/**
	 * Returns whatever setResultBitmap last stored, or null if it was never called.
	 */
	public Bitmap getResultBitmap() {
		return resultBitmap;
	}

	public void setResultBitmap(Bitmap resultBitmap) {
		this.resultBitmap = resultBitmap;
	}

	public void reset() {
	}
}

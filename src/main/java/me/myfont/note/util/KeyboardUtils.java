/*
 * Static helpers that show or hide the soft keyboard through InputMethodManager and test whether a
 * touch lands outside an EditText. Hiding works from a window token taken from the focused view, a
 * given view, or the decor view. Showing targets a specific EditText, either at once or posted on
 * that view after a delay.
 */
package me.myfont.note.util;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardUtils {

  /**
   * 隐藏软键盘
   */
  public static void hideKeyboard(EditText editText, Activity activity) {
    // Hides through whichever view currently has focus, so nothing happens when no view is
    // focused; any exception is printed and swallowed.
    try {
      InputMethodManager inputMethodManager = (InputMethodManager) activity
        .getSystemService(Context.INPUT_METHOD_SERVICE);
      if (inputMethodManager != null) {
        View currentFocus = activity.getCurrentFocus();
        if(currentFocus!=null) {
          inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }


  /**
   * 强制隐藏键盘
   */
  public static void hideKeyboardView(View v,Context context) {
    if (context == null || v == null) {
      return ;
    }
    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    // Flag 0 hides the keyboard even if it was shown with SHOW_FORCED, which HIDE_NOT_ALWAYS in
    // the other hide methods does not.
    imm.hideSoftInputFromWindow(v.getWindowToken(), 0); // 强制隐藏键盘
  }

  /**
   * 强制显示键盘
   */
  public static void showKeyboardContext(EditText et , Context context) {
    if (context == null || et == null) {
      return ;
    }
    InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
   //  打开键盘
    inputMethodManager.showSoftInput(et,InputMethodManager.SHOW_FORCED);
    // Both requests use SHOW_FORCED, so a keyboard opened here is not closed by the
    // HIDE_NOT_ALWAYS hides, only by hideKeyboardView.
    inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED,InputMethodManager.HIDE_IMPLICIT_ONLY);
  }

  /**
   * 隐藏软键盘
   */
  public static void hideKeyboardActivity(Activity activity) {
    // activity must be non-null; unlike hideKeyboard, there is no null check or try block around
    // the manager.
    InputMethodManager inputMethodManager = (InputMethodManager) activity
      .getSystemService(Context.INPUT_METHOD_SERVICE);
    inputMethodManager.hideSoftInputFromWindow(activity.getWindow().getDecorView()
      .getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
  }

  /**
   * 显示键盘
   */
  public static void showKeyboard(Activity activity, EditText view) {
    if (view == null) {
      return;
    }
    // Focus is requested before showSoftInput so that the EditText is the focused view when the
    // request is made.
    view.requestFocus();
    InputMethodManager imm = (InputMethodManager) view.getContext()
      .getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.showSoftInput(view, 0);
  }

  public static void showKeyboardDelayed(final Activity activity, final EditText view) {
    // Fixed 300 ms delay on the view's queue; showKeyboardAfter does the same with a caller-chosen
    // delay.
    view.postDelayed(new Runnable() {
      @Override
      public void run() {
        showKeyboard(activity, view);
      }
    }, 300);
  }

  public static void showKeyboardAfter(final Activity activity, final EditText view, int delay) {
    view.postDelayed(new Runnable() {
      @Override
      public void run() {
        showKeyboard(activity, view);
      }
    }, delay);
  }



  // 判断点击位置是否在EditText之外
  public static boolean isOutside(View v, MotionEvent event) {
    // Example: an EditText at window position (100, 200) sized 300 by 50 counts as inside only
    // when 100 < x < 400 and 200 < y < 250; a point on an edge counts as outside. The event's x
    // and y must be in the same window coordinates as getLocationInWindow.
    if (v != null && v instanceof EditText) {
      int[] location = { 0, 0 };
      v.getLocationInWindow(location);
      int left = location[0], top = location[1];
      int bottom = top + v.getHeight();
      int right = left + v.getWidth();
      if (event.getX() > left && event.getX() < right && event.getY() > top
        && event.getY() < bottom) {
        // 点击我们想要存活的控件，不隐藏键盘
        return false;
      } else {
        return true;
      }
    }
    // A null view or a view that is not an EditText is always treated as outside.
    return true;
  }

}

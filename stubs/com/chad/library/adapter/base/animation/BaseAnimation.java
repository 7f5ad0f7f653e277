// Stand-in for the list item animations of BaseRecyclerViewAdapterHelper (not served by any
// registry): the animation base; getAnimators(View) gives the animators to play on a row that comes into view.
package com.chad.library.adapter.base.animation;

import android.animation.Animator;
import android.view.View;

public interface BaseAnimation {

    Animator[] getAnimators(View view);
}

// Written as the view binding generator writes it: no Gradle build generates it here.
package com.pelbevel.seagatechampions.databinding;

import android.view.View;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import com.google.android.material.appbar.AppBarLayout;
import com.pelbevel.seagatechampions.R;

/**
 * Has no inflate method. It is only built by bind from a view already inflated inside
 * activity_main or activity_public, through their includeLayout field.
 */
public final class AppBarMainBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final Toolbar toolbar;

  private AppBarMainBinding(@NonNull LinearLayout rootView, @NonNull AppBarLayout appBarLayout,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.toolbar = toolbar;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AppBarMainBinding bind(@NonNull View rootView) {
    // Both lookups search only the included root's subtree, so views with the same ids elsewhere
    // on the screen are never picked up.
    return new AppBarMainBinding((LinearLayout) rootView,
        rootView.findViewById(R.id.appBarLayout), rootView.findViewById(R.id.toolbar));
  }
}

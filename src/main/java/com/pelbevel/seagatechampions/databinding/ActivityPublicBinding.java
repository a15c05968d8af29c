// Written as the view binding generator writes it: no Gradle build generates it here.
package com.pelbevel.seagatechampions.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import com.pelbevel.seagatechampions.R;

/**
 * Holds the views of activity_public: a LinearLayout root with the same container and included app
 * bar ids as activity_main, but no drawer or navigation view.
 */
public final class ActivityPublicBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout container;

  @NonNull
  public final AppBarMainBinding includeLayout;

  private ActivityPublicBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout container,
      @NonNull AppBarMainBinding includeLayout) {
    this.rootView = rootView;
    this.container = container;
    this.includeLayout = includeLayout;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPublicBinding inflate(@NonNull LayoutInflater inflater) {
    return bind(inflater.inflate(R.layout.activity_public, null, false));
  }

  @NonNull
  public static ActivityPublicBinding bind(@NonNull View rootView) {
    // The root cast throws ClassCastException unless activity_public's root is a LinearLayout. The
    // app bar is bound through AppBarMainBinding from the includeLayout view.
    return new ActivityPublicBinding((LinearLayout) rootView,
        rootView.findViewById(R.id.container),
        AppBarMainBinding.bind(rootView.findViewById(R.id.includeLayout)));
  }
}

// Written as the view binding generator writes it: no Gradle build generates it here.
package com.pelbevel.seagatechampions.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;
import com.google.android.material.navigation.NavigationView;
import com.pelbevel.seagatechampions.R;

/**
 * Holds the views of activity_main, each looked up once by bind. The root is a DrawerLayout and
 * serves as both rootView and drawerLayout, so getRoot() and drawerLayout are the same object.
 */
public final class ActivityMainBinding {
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final FrameLayout container;

  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final AppBarMainBinding includeLayout;

  @NonNull
  public final NavigationView navView;

  private ActivityMainBinding(@NonNull DrawerLayout rootView, @NonNull FrameLayout container,
      @NonNull DrawerLayout drawerLayout, @NonNull AppBarMainBinding includeLayout,
      @NonNull NavigationView navView) {
    this.rootView = rootView;
    this.container = container;
    this.drawerLayout = drawerLayout;
    this.includeLayout = includeLayout;
    this.navView = navView;
  }

  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and attachToRoot false. The returned root therefore gets no layout
    // params from a parent and stays detached until the caller adds it.
    return bind(inflater.inflate(R.layout.activity_main, null, false));
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    DrawerLayout drawerLayout = (DrawerLayout) rootView;
    // The view with id includeLayout is the root of the included app bar layout. It gets its own
    // binding, whose bind casts it to LinearLayout.
    return new ActivityMainBinding(drawerLayout, rootView.findViewById(R.id.container),
        drawerLayout, AppBarMainBinding.bind(rootView.findViewById(R.id.includeLayout)),
        rootView.findViewById(R.id.navView));
  }
}

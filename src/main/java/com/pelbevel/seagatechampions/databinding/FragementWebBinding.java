// Written as the view binding generator writes it: no Gradle build generates it here.
package com.pelbevel.seagatechampions.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.pelbevel.seagatechampions.R;

/**
 * Holds fragement_web's WebView and progress bar under a FrameLayout root. Unlike the activity
 * bindings, it inflates against a parent.
 */
public final class FragementWebBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final WebView webView;

  @NonNull
  public final ProgressBar webProgressBar;

  private FragementWebBinding(@NonNull FrameLayout rootView, @NonNull WebView webView,
      @NonNull ProgressBar webProgressBar) {
    this.rootView = rootView;
    this.webView = webView;
    this.webProgressBar = webProgressBar;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragementWebBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with attachToRoot false, so the root gets layout params generated by
    // that parent while attaching stays under the attachToParent flag. A true flag with a null
    // parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.fragement_web, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Binds the inflated root, not the parent, whichever way the flag was set.
    return bind(root);
  }

  @NonNull
  public static FragementWebBinding bind(@NonNull View rootView) {
    return new FragementWebBinding((FrameLayout) rootView,
        rootView.findViewById(R.id.webView), rootView.findViewById(R.id.webProgressBar));
  }
}

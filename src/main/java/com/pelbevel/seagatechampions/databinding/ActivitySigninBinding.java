// Written as the view binding generator writes it: no Gradle build generates it here.
package com.pelbevel.seagatechampions.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import androidx.annotation.NonNull;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.pelbevel.seagatechampions.R;

/**
 * Holds the views of activity_signin under a LinearLayout root: two text fields, three buttons, an
 * image, a progress bar and two TextInputLayout views. bind finds each one once by id.
 */
public final class ActivitySigninBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextInputEditText email;

  @NonNull
  public final Button emailSignInButton;

  @NonNull
  public final Button forgotPassword;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final Button joinProgramButton;

  @NonNull
  public final ProgressBar loginProgress;

  @NonNull
  public final TextInputEditText password;

  @NonNull
  public final TextInputLayout textInputLayout;

  @NonNull
  public final TextInputLayout textInputLayout2;

  /**
   * Private, so instances come only from bind, which does every lookup up front.
   */
  private ActivitySigninBinding(@NonNull LinearLayout rootView, @NonNull TextInputEditText email,
      @NonNull Button emailSignInButton, @NonNull Button forgotPassword,
      @NonNull ImageView imageView, @NonNull Button joinProgramButton,
      @NonNull ProgressBar loginProgress, @NonNull TextInputEditText password,
      @NonNull TextInputLayout textInputLayout, @NonNull TextInputLayout textInputLayout2) {
    this.rootView = rootView;
    this.email = email;
    this.emailSignInButton = emailSignInButton;
    this.forgotPassword = forgotPassword;
    this.imageView = imageView;
    this.joinProgramButton = joinProgramButton;
    this.loginProgress = loginProgress;
    this.password = password;
    this.textInputLayout = textInputLayout;
    this.textInputLayout2 = textInputLayout2;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySigninBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflated without a parent, so the root's layout params come only from the layout file's own
    // attributes. The root stays detached until the caller adds it.
    return bind(inflater.inflate(R.layout.activity_signin, null, false));
  }

  @NonNull
  public static ActivitySigninBinding bind(@NonNull View rootView) {
    // Arguments go in the constructor's order. findViewById is generic, so each lookup takes the
    // type of the parameter it fills. A view with the right id but another class therefore throws
    // ClassCastException here rather than where it is later used.
    return new ActivitySigninBinding((LinearLayout) rootView,
        rootView.findViewById(R.id.email), rootView.findViewById(R.id.emailSignInButton),
        rootView.findViewById(R.id.forgotPassword), rootView.findViewById(R.id.imageView),
        rootView.findViewById(R.id.joinProgramButton), rootView.findViewById(R.id.loginProgress),
        rootView.findViewById(R.id.password), rootView.findViewById(R.id.textInputLayout),
        rootView.findViewById(R.id.textInputLayout2));
  }
}

/*
 * Wraps the fragment_settings_account_type layout, whose ScrollView root holds two Switch views
 * that are exposed as fields. inflate builds the view tree and passes it to bind, which resolves
 * both switch ids in order and throws naming the first one not found; a binding exists only when
 * both were found.
 */
package com.IxvaVio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.IxvaVio.R;

public final class FragmentSettingsAccountTypeBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Switch switchLoginFacebook;

  @NonNull
  public final Switch switchLoginPhone;

  /**
   * Private; bind is the only caller.
   */
  private FragmentSettingsAccountTypeBinding(@NonNull ScrollView rootView,
      @NonNull Switch switchLoginFacebook, @NonNull Switch switchLoginPhone) {
    this.rootView = rootView;
    this.switchLoginFacebook = switchLoginFacebook;
    this.switchLoginPhone = switchLoginPhone;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSettingsAccountTypeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSettingsAccountTypeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the layout itself; addView does that when attachToParent is
    // true, which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_settings_account_type, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSettingsAccountTypeBinding bind(@NonNull View rootView) {
    // Each lookup sets id first, so a missing view can be reported by name.
    int id;
    // switchLoginFacebook is checked first, so if both switches are absent the error names
    // R.id.switchLoginFacebook and the phone switch is never looked up.
    missingId: {
      id = R.id.switchLoginFacebook;
      Switch switchLoginFacebook = ViewBindings.findChildViewById(rootView, id);
      if (switchLoginFacebook == null) {
        break missingId;
      }

      id = R.id.switchLoginPhone;
      Switch switchLoginPhone = ViewBindings.findChildViewById(rootView, id);
      if (switchLoginPhone == null) {
        break missingId;
      }

      // rootView must be a ScrollView or this cast throws ClassCastException.
      return new FragmentSettingsAccountTypeBinding((ScrollView) rootView, switchLoginFacebook,
          switchLoginPhone);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

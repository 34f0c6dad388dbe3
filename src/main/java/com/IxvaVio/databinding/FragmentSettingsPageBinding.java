/*
 * Wraps the fragment_settings_page layout, a ConstraintLayout root holding a LinearLayout, a
 * ListView and a TextView, and exposes them as fields. The field names are camel-case forms of the
 * snake_case ids, such as settings_menu_list becoming settingsMenuList. Instances come from
 * inflate or bind; bind resolves the three ids in order and throws on the first one not found, so
 * no field of a returned binding is null.
 */
package com.IxvaVio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.IxvaVio.R;

public final class FragmentSettingsPageBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout settingsLinearLayout;

  @NonNull
  public final ListView settingsMenuList;

  @NonNull
  public final TextView versionText;

  /**
   * Only bind calls this.
   */
  private FragmentSettingsPageBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout settingsLinearLayout, @NonNull ListView settingsMenuList,
      @NonNull TextView versionText) {
    this.rootView = rootView;
    this.settingsLinearLayout = settingsLinearLayout;
    this.settingsMenuList = settingsMenuList;
    this.versionText = versionText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSettingsPageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSettingsPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent only shapes the root's layout params here; addView attaches the root afterwards when
    // attachToParent is true, which requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_settings_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSettingsPageBinding bind(@NonNull View rootView) {
    // Each lookup sets id first, so a missing view can be reported by name.
    int id;
    // settings_linear_layout is checked first and version_text last; if only version_text is
    // absent, the first two are found and id ends as R.id.version_text.
    missingId: {
      id = R.id.settings_linear_layout;
      LinearLayout settingsLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (settingsLinearLayout == null) {
        break missingId;
      }

      id = R.id.settings_menu_list;
      ListView settingsMenuList = ViewBindings.findChildViewById(rootView, id);
      if (settingsMenuList == null) {
        break missingId;
      }

      id = R.id.version_text;
      TextView versionText = ViewBindings.findChildViewById(rootView, id);
      if (versionText == null) {
        break missingId;
      }

      return new FragmentSettingsPageBinding((ConstraintLayout) rootView, settingsLinearLayout,
          settingsMenuList, versionText);
    }
    // Names the missing id by its resource name in the exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

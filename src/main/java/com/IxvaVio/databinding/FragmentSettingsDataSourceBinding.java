/*
 * Wraps the fragment_settings_data_source layout, a ScrollView root with two SwitchCompat views,
 * and exposes them as typed fields. Callers get an instance from inflate, which inflates the
 * layout and calls bind, or from bind on an existing root; bind checks both ids in turn and throws
 * on the first one missing.
 */
package com.IxvaVio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.IxvaVio.R;

public final class FragmentSettingsDataSourceBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final SwitchCompat switchDataFitBit;

  @NonNull
  public final SwitchCompat switchDataGoogleFit;

  /**
   * Reached only from bind, after both switches have been found.
   */
  private FragmentSettingsDataSourceBinding(@NonNull ScrollView rootView,
      @NonNull SwitchCompat switchDataFitBit, @NonNull SwitchCompat switchDataGoogleFit) {
    this.rootView = rootView;
    this.switchDataFitBit = switchDataFitBit;
    this.switchDataGoogleFit = switchDataGoogleFit;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSettingsDataSourceBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is passed, so the returned root is detached and has no layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSettingsDataSourceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false still lets the inflater build the root's layout
    // params for that container; attachToParent true then needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.fragment_settings_data_source, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSettingsDataSourceBinding bind(@NonNull View rootView) {
    // Each lookup sets id first, so a missing view can be reported by name.
    int id;
    // switchDataFitBit is looked up first; if it is missing the block ends there and id names it.
    missingId: {
      id = R.id.switchDataFitBit;
      SwitchCompat switchDataFitBit = ViewBindings.findChildViewById(rootView, id);
      if (switchDataFitBit == null) {
        break missingId;
      }

      id = R.id.switchDataGoogleFit;
      SwitchCompat switchDataGoogleFit = ViewBindings.findChildViewById(rootView, id);
      if (switchDataGoogleFit == null) {
        break missingId;
      }

      return new FragmentSettingsDataSourceBinding((ScrollView) rootView, switchDataFitBit,
          switchDataGoogleFit);
    }
    // The message carries the full resource name of the id left by the failed lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

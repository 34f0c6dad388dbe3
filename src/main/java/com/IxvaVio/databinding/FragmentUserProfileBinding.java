/*
 * Holds direct references to the views of the user profile layout so callers can reach them
 * without searching the tree again. An instance is obtained through one of the inflate overloads,
 * which build the view tree and pass its root to bind, or through bind on a tree that already
 * exists. bind resolves fourteen child views once, in a fixed order. It either returns an object
 * whose fields are all non-null or throws an exception naming the first view it could not find.
 * getRoot then hands back the ScrollView at the top of that tree.
 */
package com.IxvaVio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.IxvaVio.R;

public final class FragmentUserProfileBinding implements ViewBinding {
  /**
   * Top of the tree that bind was given. It is kept private and exposed only through getRoot, and
   * it is typed as ScrollView because bind casts the root to that type.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView anonymousId;

  @NonNull
  public final TextView carrotId;

  @NonNull
  public final TextView facebookAccountId;

  @NonNull
  public final TextView firebaseUid;

  @NonNull
  public final LinearLayout layoutCarrotId;

  @NonNull
  public final LinearLayout layoutFacebook;

  @NonNull
  public final LinearLayout layoutFirebaseUid;

  @NonNull
  public final LinearLayout layoutPhoneNumber;

  @NonNull
  public final LinearLayout layoutVersion;

  @NonNull
  public final TextView phoneNumber;

  @NonNull
  public final ImageButton profileImageButton;

  @NonNull
  public final Button shareButton;

  /**
   * Resolved from the id support_layout, the only id in this class whose spelling differs from its
   * field name, so renaming either one means keeping the lookup in bind in step.
   */
  @NonNull
  public final LinearLayout supportLayout;

  @NonNull
  public final TextView versionNumber;

  /**
   * Private, so instances only come from bind, which has already checked every argument for null;
   * the constructor stores the references and does no lookup of its own.
   */
  private FragmentUserProfileBinding(@NonNull ScrollView rootView, @NonNull TextView anonymousId,
      @NonNull TextView carrotId, @NonNull TextView facebookAccountId,
      @NonNull TextView firebaseUid, @NonNull LinearLayout layoutCarrotId,
      @NonNull LinearLayout layoutFacebook, @NonNull LinearLayout layoutFirebaseUid,
      @NonNull LinearLayout layoutPhoneNumber, @NonNull LinearLayout layoutVersion,
      @NonNull TextView phoneNumber, @NonNull ImageButton profileImageButton,
      @NonNull Button shareButton, @NonNull LinearLayout supportLayout,
      @NonNull TextView versionNumber) {
    this.rootView = rootView;
    this.anonymousId = anonymousId;
    this.carrotId = carrotId;
    this.facebookAccountId = facebookAccountId;
    this.firebaseUid = firebaseUid;
    this.layoutCarrotId = layoutCarrotId;
    this.layoutFacebook = layoutFacebook;
    this.layoutFirebaseUid = layoutFirebaseUid;
    this.layoutPhoneNumber = layoutPhoneNumber;
    this.layoutVersion = layoutVersion;
    this.phoneNumber = phoneNumber;
    this.profileImageButton = profileImageButton;
    this.shareButton = shareButton;
    this.supportLayout = supportLayout;
    this.versionNumber = versionNumber;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent and no attaching, so the root gets no layout parameters from a container
   * and is not placed anywhere; the caller must add getRoot to a hierarchy itself.
   */
  @NonNull
  public static FragmentUserProfileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentUserProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is always false here, even when a parent is given. The parent only supplies the
    // root's layout parameters, and attaching is done separately below. That way the value passed
    // to bind is the layout's own root and not the parent.
    View root = inflater.inflate(R.layout.fragment_user_profile, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must not be null, or this call throws a
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentUserProfileBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step stores its id in id before searching, and a failed search breaks out of this
    // labeled block, skipping the return below. id therefore holds the first missing view: if
    // shareButton is absent, the eleven earlier lookups succeeded and id equals R.id.shareButton
    // when control reaches the throw.
    missingId: {
      id = R.id.anonymousId;
      TextView anonymousId = ViewBindings.findChildViewById(rootView, id);
      if (anonymousId == null) {
        break missingId;
      }

      id = R.id.carrotId;
      TextView carrotId = ViewBindings.findChildViewById(rootView, id);
      if (carrotId == null) {
        break missingId;
      }

      id = R.id.facebookAccountId;
      TextView facebookAccountId = ViewBindings.findChildViewById(rootView, id);
      if (facebookAccountId == null) {
        break missingId;
      }

      id = R.id.firebaseUid;
      TextView firebaseUid = ViewBindings.findChildViewById(rootView, id);
      if (firebaseUid == null) {
        break missingId;
      }

      id = R.id.layoutCarrotId;
      LinearLayout layoutCarrotId = ViewBindings.findChildViewById(rootView, id);
      if (layoutCarrotId == null) {
        break missingId;
      }

      id = R.id.layoutFacebook;
      LinearLayout layoutFacebook = ViewBindings.findChildViewById(rootView, id);
      if (layoutFacebook == null) {
        break missingId;
      }

      id = R.id.layoutFirebaseUid;
      LinearLayout layoutFirebaseUid = ViewBindings.findChildViewById(rootView, id);
      if (layoutFirebaseUid == null) {
        break missingId;
      }

      id = R.id.layoutPhoneNumber;
      LinearLayout layoutPhoneNumber = ViewBindings.findChildViewById(rootView, id);
      if (layoutPhoneNumber == null) {
        break missingId;
      }

      id = R.id.layoutVersion;
      LinearLayout layoutVersion = ViewBindings.findChildViewById(rootView, id);
      if (layoutVersion == null) {
        break missingId;
      }

      id = R.id.phoneNumber;
      TextView phoneNumber = ViewBindings.findChildViewById(rootView, id);
      if (phoneNumber == null) {
        break missingId;
      }

      id = R.id.profileImageButton;
      ImageButton profileImageButton = ViewBindings.findChildViewById(rootView, id);
      if (profileImageButton == null) {
        break missingId;
      }

      id = R.id.shareButton;
      Button shareButton = ViewBindings.findChildViewById(rootView, id);
      if (shareButton == null) {
        break missingId;
      }

      id = R.id.support_layout;
      LinearLayout supportLayout = ViewBindings.findChildViewById(rootView, id);
      if (supportLayout == null) {
        break missingId;
      }

      id = R.id.versionNumber;
      TextView versionNumber = ViewBindings.findChildViewById(rootView, id);
      if (versionNumber == null) {
        break missingId;
      }

      // Reached only when all fourteen lookups found a view; the cast throws a ClassCastException
      // if the root passed to bind is not a ScrollView.
      return new FragmentUserProfileBinding((ScrollView) rootView, anonymousId, carrotId,
          facebookAccountId, firebaseUid, layoutCarrotId, layoutFacebook, layoutFirebaseUid,
          layoutPhoneNumber, layoutVersion, phoneNumber, profileImageButton, shareButton,
          supportLayout, versionNumber);
    }
    // getResourceName turns the numeric id into its package:type/entry name, so a missing share
    // button gives a message ending in a name of the form package:id/shareButton. Reusing the
    // label's name for this local is legal because Java keeps labels and variables in separate
    // namespaces.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

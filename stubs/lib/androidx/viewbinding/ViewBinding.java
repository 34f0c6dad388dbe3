// Stand-in for androidx.viewbinding (not served by any registry here): the binding classes' base type.
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
  View getRoot();
}

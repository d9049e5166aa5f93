// Stand-in for androidx.viewbinding's ViewBinding (not served as a plain jar).
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}

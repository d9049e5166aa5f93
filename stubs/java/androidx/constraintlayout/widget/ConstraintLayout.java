// Stand-in for androidx.constraintlayout's ConstraintLayout (not served as a plain jar): a plain
// ViewGroup that stacks its children like a FrameLayout.
package androidx.constraintlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ConstraintLayout extends FrameLayout {
    public ConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

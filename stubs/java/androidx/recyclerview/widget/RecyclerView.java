// Stand-in for androidx.recyclerview's RecyclerView (not served as a plain jar): a plain ViewGroup
// that lays its children out in a column.
package androidx.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class RecyclerView extends LinearLayout {
    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }
}

// Stand-in for androidx.core's ContentLoadingProgressBar (not served as a plain jar): a ProgressBar
// that show() makes visible and hide() makes gone.
package androidx.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

public class ContentLoadingProgressBar extends ProgressBar {
    public ContentLoadingProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public void show() {
        post(() -> setVisibility(View.VISIBLE));
    }

    public void hide() {
        post(() -> setVisibility(View.GONE));
    }
}

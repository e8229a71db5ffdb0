package in.pridavex.custom;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * A vertical LinearLayoutManager for lists nested in a scrolling parent: with a wrap_content
 * height the list measures all its rows and takes their total height, so it has nothing to
 * scroll by itself. Given a fixed height it still scrolls. The context is not used, so it may
 * be null.
 */
public class WrappingLinearLayoutManager extends LinearLayoutManager {

    public WrappingLinearLayoutManager(Context context) {
        super(context, VERTICAL, false);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return true;
    }
}

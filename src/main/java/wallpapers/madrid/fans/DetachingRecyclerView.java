package wallpapers.madrid.fans;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * A RecyclerView variant that removes its adapter when it is detached from the window.
 */
public class DetachingRecyclerView extends RecyclerView {
    // Constructor
    public DetachingRecyclerView(Context context) {
        super(context);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Handles view detachment.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Dropping the adapter on every detach releases its views; if the view is attached again,
        // the list stays empty until an adapter is set again.
        swapAdapter(null, true);
    }
}

package wallpapers.madrid.fans;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of the photo screens. A page asked for before the pager has an adapter is kept in
 * pendingItem and shown when the adapter is set; the screens clear it once a page is selected.
 */
public class PhotoViewPager extends ViewPager {
    Integer pendingItem;

    public PhotoViewPager(Context context) {
        super(context);
    }

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        pendingItem = item;
        super.setCurrentItem(item, smoothScroll);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        if (pendingItem != null) {
            super.setCurrentItem(pendingItem, false);
        }
    }
}

package wallpapers.madrid.fans;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.bumptech.glide.Glide;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

/**
 * Drives the screens the way Android does: starts what a screen asked to start, opens context
 * menus, waits for images.
 */
final class Screens {
    static final String[] GALLERIES = {"170132", "170445", "170447"};

    private Screens() {
    }

    static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static Activity gallery(String id) {
        return start(new Intent().setClassName(RuntimeEnvironment.getApplication(), "wallpapers.madrid.fans.Gallery" + id));
    }

    /**
     * The photo screen of a gallery, opened by a tap on thumbnail i.
     */
    static Activity photo(String id, int i) {
        return start(tap(id, i));
    }

    /**
     * What a tap on thumbnail i of a gallery starts.
     */
    static Intent tap(String id, int i) {
        Activity grid = gallery(id);
        cell(grid, i).performClick();
        return shadowOf(grid).getNextStartedActivity();
    }

    static View cell(Activity grid, int i) {
        RecyclerView recycler = (RecyclerView) grid.findViewById(R.id.recycler);
        return recycler.findViewHolderForAdapterPosition(i).itemView;
    }

    /**
     * The photo of the page that a photo screen shows.
     */
    static View currentPhoto(Activity screen) {
        PhotoViewPager pager = (PhotoViewPager) screen.findViewById(R.id.pager);
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        return page.getView().findViewById(R.id.photo);
    }

    /**
     * Asks one of a gallery's screens to act on photo i, in one of the three ways the app offers:
     * 0 the grid's long-press menu, 1 the photo screen's options menu, 2 its long-press menu.
     *
     * @param group       the long-press menu group of the action.
     * @param optionsItem the options menu item of the action.
     * @return the screen that was asked.
     */
    static Activity ask(String id, int i, int way, int group, int optionsItem) {
        if (way == 0) {
            Activity grid = gallery(id);
            pickFromContextMenu(grid, cell(grid, i), group);
            return grid;
        }
        Activity screen = photo(id, i);
        if (way == 1) {
            shadowOf(screen).clickMenuItem(optionsItem);
            idle();
        } else {
            pickFromContextMenu(screen, currentPhoto(screen), group);
        }
        return screen;
    }

    static String[] array(String id, String kind) {
        android.content.Context app = RuntimeEnvironment.getApplication();
        return app.getResources().getStringArray(app.getResources().getIdentifier("Gallery" + id + "_" + kind, "array", app.getPackageName()));
    }

    static String assetPath(String id, int i) {
        return "Gallery" + id + "/gallery_842869_526938_" + id + "/" + array(id, "photo_files")[i];
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    static byte[] asset(String path) throws IOException {
        return read(RuntimeEnvironment.getApplication().getAssets().open(path));
    }

    /**
     * Long-presses the view and picks the item of the given group from its context menu.
     */
    static void pickFromContextMenu(Activity activity, View view, int group) {
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        view.createContextMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getGroupId() == group) {
                activity.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, item);
                idle();
                return;
            }
        }
        throw new AssertionError("no item of group " + group);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Robolectric drops the main looper's messages when a test ends, so an image load that an
     * earlier test left running never reports back, and Glide hands each later load of that photo
     * to the same dead job. A test that waits for images starts with a fresh Glide.
     */
    static void freshGlide() throws ReflectiveOperationException {
        Method tearDown = Glide.class.getDeclaredMethod("tearDown");
        tearDown.setAccessible(true);
        tearDown.invoke(null);
    }

    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}

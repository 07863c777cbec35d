/*
 * Builds one pager page from the values in its argument Bundle, so they are still there when the
 * fragment is recreated from saved state. The photo comes from ImageLoader, either at once from
 * its cache or later through an ImageLoadTask that is matched to this view by its tag.
 * setCaptionsVisible writes the new state into the arguments before it touches the view, so a page
 * built later shows the same state.
 */
package wallpapers.madrid.fans;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of the photo pager: the photo with its title and caption. A long press on the photo
 * opens the screen's context menu.
 */
public class PhotoViewerFragment extends Fragment {
    private static final String ASSET_PATH = "assetPath";
    private static final String TITLE = "title";
    private static final String CAPTION = "caption";
    private static final String CAPTIONS_VISIBLE = "captionsVisible";

    private ImageLoader imageLoader;
    private View captions;

    /**
     * The loader is kept in a field, not in the Bundle, so only an instance made here has it;
     * onCreateView falls back to the shared instance.
     */
    public static PhotoViewerFragment newInstance(String assetPath, String title, String caption, boolean captionsVisible, ImageLoader imageLoader) {
        Bundle args = new Bundle();
        args.putString(ASSET_PATH, assetPath);
        args.putString(TITLE, title);
        args.putString(CAPTION, caption);
        args.putBoolean(CAPTIONS_VISIBLE, captionsVisible);
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        fragment.setArguments(args);
        fragment.imageLoader = imageLoader;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        View view = inflater.inflate(R.layout.photo_viewer, container, false);
        ((TextView) view.findViewById(R.id.photo_title)).setText(args.getString(TITLE));
        ((TextView) view.findViewById(R.id.photo_caption)).setText(args.getString(CAPTION));
        captions = view.findViewById(R.id.photo_captions);
        captions.setVisibility(args.getBoolean(CAPTIONS_VISIBLE) ? View.VISIBLE : View.GONE);

        // A page restored by the pager comes without its loader.
        if (imageLoader == null) {
            imageLoader = ImageLoader.getInstance(getActivity());
        }
        ImageView photo = view.findViewById(R.id.photo);
        String path = args.getString(ASSET_PATH);
        // The tag is set before the load so that ImageLoadTask sees this view as still waiting for
        // this path; a cache hit below clears it again.
        photo.setTag(path);
        BitmapDrawable drawable = imageLoader.loadDrawable(path, new ImageLoadTask(photo, path));
        if (drawable != null) {
            photo.setImageDrawable(drawable);
            photo.setTag(null);
        }
        registerForContextMenu(photo);
        return view;
    }

    /**
     * Shows or hides the title and caption.
     *
     * @param animate true to fade them in or out.
     */
    public void setCaptionsVisible(boolean visible, boolean animate) {
        // Stored even when the view does not exist yet (captions null), so the next onCreateView
        // reads the new value.
        getArguments().putBoolean(CAPTIONS_VISIBLE, visible);
        // Returns early when the visibility already matches, so a repeated call does not start the
        // fade again.
        if (captions == null || (captions.getVisibility() == View.VISIBLE) == visible) {
            return;
        }
        captions.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (animate) {
            AlphaAnimation fade = visible ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f);
            fade.setDuration(300);
            captions.startAnimation(fade);
        }
    }
}

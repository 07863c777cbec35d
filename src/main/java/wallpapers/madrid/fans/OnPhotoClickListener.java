package wallpapers.madrid.fans;

/**
 * Told when a thumbnail of the grid is tapped.
 */
public interface OnPhotoClickListener {
    /**
     * @param position the adapter position of the tapped thumbnail.
     */
    void onPhotoClick(int position);
}

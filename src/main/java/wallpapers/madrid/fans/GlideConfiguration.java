package wallpapers.madrid.fans;

import com.bumptech.glide.d.a;
import com.bumptech.glide.f_2;

/**
 * Allows custom tuning of Glide.
 */
public class GlideConfiguration implements a {
  
  /**
   * Only the decode format is changed; every other builder setting stays default.
   */
  @Override
  public final void a(f_2 builder) {

    // Decode images as ARGB_8888 to keep the full color detail.
    builder.g = com.bumptech.glide.load.a_2.PREFER_ARGB_8888;
  }
}

package wallpapers.madrid.fans;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;

/**
 * Allows custom tuning of Glide.
 */
public class GlideConfiguration implements GlideModule {
  
  /**
   * Only the decode format is changed; every other builder setting stays default.
   */
  @Override
  public final void applyOptions(Context context, GlideBuilder builder) {

    // Decode images as ARGB_8888 to keep the full color detail.
    builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
  }

  @Override
  public void registerComponents(Context context, Glide glide) {
  }
}

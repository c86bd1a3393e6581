/*
 * Glide cache key for a theme picture. The theme and picture names are joined into one string, and
 * that string drives equality, hashing and the disk key.
 */
package unnamed;

import com.bumptech.glide.load.Key;

import java.security.MessageDigest;

/**
 * 由主题名和图片名拼成缓存Key
 */

public class ThemePicKey implements Key {

  private String theme;
  private String pic;
  private String cacheKey;
  /**
   * Filled lazily by getCacheKeyBytes. Two threads may both fill it, and each gets an array with
   * the same bytes.
   */
  private volatile byte[] cacheKeyBytes;

  public ThemePicKey(String theme, String pic) {
    this.theme = theme;
    this.pic = pic;
    this.cacheKey=theme+pic;
  }

  private byte[] getCacheKeyBytes() {
    if (cacheKeyBytes == null) {
      cacheKeyBytes = getCacheKey().getBytes(CHARSET);
    }
    return cacheKeyBytes;
  }

  @Override
  public boolean equals(Object o) {
    if (o instanceof ThemePicKey) {
      ThemePicKey tpk=(ThemePicKey)o;
      // Compares only the joined string, not the two names separately.
      return this.getCacheKey().equals(tpk.getCacheKey());
    }
    return false;
  }

  public String getCacheKey() {
    return cacheKey;
  }

  public String getPic() {
    return pic;
  }

  public String getTheme() {
    return theme;
  }

  @Override
  public int hashCode() {
    return cacheKey.hashCode();
  }

  @Override
  public void updateDiskCacheKey(MessageDigest messageDigest) {
    messageDigest.update(getCacheKeyBytes());
  }
}

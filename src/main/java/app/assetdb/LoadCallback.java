/*
 * Receives a result code and payload, plus a notice of compressed assets.
 */
package app.assetdb;

public interface LoadCallback {
  void onResult(final int resultCode, final Object payload);
  
  void onCompressedAsset();
}

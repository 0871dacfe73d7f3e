/*
 * Holds what is needed to load a database asset: the asset name, a target file, an executor and a
 * callback. The constructor picks an expected hash from the running API level. openAsset opens the
 * asset as a stream and reports compressed assets to the callback. postCallback delivers a result
 * code and payload to the callback on the executor, wrapped in a CallbackTask.
 */
package app.assetdb;

import android.content.res.AssetManager;
import android.os.Build;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.util.concurrent.Executor;

import executors.BackgroundExecutor;

public final class AssetDatabaseLoader {
  public final LoadCallback callback;
  
  public final String assetName;
  public final File databaseFile;
  
  public final Executor executor;
  
  /**
   * Chosen by SDK_INT in the constructor, and null for any API level the switch does not list,
   * such as below O or above TIRAMISU.
   */
  public final byte[] expectedHash;
  
  public boolean closed = false;
  
  public byte[] digest;
  public AssetSection[] sections;
  
  public AssetDatabaseLoader(final AssetManager assetManager, final BackgroundExecutor executorService, final LoadCallback callback, final String assetName, final File databaseFile) {
    this.executor = executorService;
    this.callback = callback;
    
    this.assetName = assetName;
    this.databaseFile = databaseFile;
    
    // Eight levels are mapped: O and O_MR1 each get their own value, P through R share one, and S
    // through TIRAMISU share another.
    switch (Build.VERSION.SDK_INT) {
      case Build.VERSION_CODES.TIRAMISU: { this.expectedHash = VersionSignatures.forApi31To33; break; }
      case Build.VERSION_CODES.S_V2: { this.expectedHash = VersionSignatures.forApi31To33; break; }
      case Build.VERSION_CODES.S: { this.expectedHash = VersionSignatures.forApi31To33; break; }
      case Build.VERSION_CODES.R: { this.expectedHash = VersionSignatures.forApi28To30; break; }
      case Build.VERSION_CODES.Q: { this.expectedHash = VersionSignatures.forApi28To30; break; }
      case Build.VERSION_CODES.P: { this.expectedHash = VersionSignatures.forApi28To30; break; }
      case Build.VERSION_CODES.O_MR1: { this.expectedHash = VersionSignatures.forApi27; break; }
      case Build.VERSION_CODES.O: { this.expectedHash = VersionSignatures.forApi26; break; }
      
      default: { this.expectedHash = null; }
    }
  }
  
  /**
   * Returns null instead of throwing when openFd reports FileNotFoundException. If that
   * exception's message mentions "compressed", onCompressedAsset runs first, because openFd cannot
   * open compressed assets. Other IOExceptions propagate to the caller.
   */
  public final FileInputStream openAsset(final AssetManager assetManager, final String assetName) throws IOException {
    FileInputStream assetStream;
    
    try {
      assetStream = assetManager.openFd(assetName).createInputStream();
      
    } catch (final FileNotFoundException e) {
      final var message = e.getMessage();
      
      if ((message != null) && message.contains("compressed")) {
        this.callback.onCompressedAsset();
      }
      
      assetStream = null;
    }
    
    return assetStream;
  }
  
  /*
    * Posts the result to the callback on the executor.
    */
  public final void postCallback(final int code, final Serializable payload) {
    // Kind 0 makes the task cast its target back to this loader and call its callback field.
    this.executor.execute(new CallbackTask(code, 0, this, payload));
  }
}

/*
 * A Runnable that hands a result code and payload to a LoadCallback. With kind 0 the target is an
 * AssetDatabaseLoader whose callback receives the result. Any other kind treats the target itself
 * as the LoadCallback.
 */
package app.assetdb;

import java.io.Serializable;

public final class CallbackTask implements Runnable {
  public final int kind;
  public final Object target;
  
  public final int code;
  public final Object payload;
  
  public CallbackTask(final int code, final int kind, final Object target, final Serializable payload) {
    this.kind = kind;
    this.target = target;
    
    this.code = code;
    this.payload = payload;
  }
  
  @Override
  public final void run() {
    switch (this.kind) {
      case 0: {
        final var obj = (AssetDatabaseLoader) this.target;
        obj.callback.onResult(this.code, this.payload);
  
        return;
      }
      default: {
        final var obj = (LoadCallback) this.target;
        obj.onResult(this.code, this.payload);
        
        return;
      }
    }
  }
}

// Stand-in for androidx.activity's ActivityResultCallback: gets an activity's result.
package androidx.activity.result;

public interface ActivityResultCallback {
    void onActivityResult(Object result);
}

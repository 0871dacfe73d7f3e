/*
 * Builds classes of the app against the Robolectric application or an activity set up for the
 * test, drives each through its public calls or its Runnable, and asserts on the fields and
 * results it leaves. Where work lands on a looper or another thread, the test idles the main
 * looper or waits on a latch before asserting.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.analytics.DataCollectionConfig;
import app.assetdb.AssetDatabaseLoader;
import app.assetdb.LoadCallback;
import app.carousel.DebugLineDecoration;
import app.edc.HudManager;
import app.tasks.InstallationTask;
import app.tasks.ViewAttachListener;
import app.ui.tint.MaterialCheckBox;

import com.google.android.material.carousel.CarouselLayoutManager;
import com.google.firebase.FirebaseApp;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.installations.local.PersistedInstallationEntry;
import com.google.firebase.installations.local.RegistrationStatus;
import com.nortabex.hud2.DataBinderMapperImpl;
import com.nortabex.hud2.R;

import executors.BackgroundExecutor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import O1.SessionConfig;
import X1.SessionContext;

@RunWith(RobolectricTestRunner.class)
public class LibraryClassesTest {
    private Context context;

    @Before
    public void setUp() {
        // Robolectric's application context, for the tests that need no activity.
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void dataCollectionTakesStoredPreferenceThenManifestMetaDataThenTrue() {
        String key = "firebase_data_collection_default_enabled";
        // With neither a stored preference nor manifest meta-data, the flag defaults to true.
        assertTrue(new DataCollectionConfig(context, "test").dataCollectionEnabled);

        Bundle metaData = new Bundle();
        metaData.putBoolean(key, false);
        // Manifest meta-data set to false now decides, as no preference is stored.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.metaData = metaData;
        assertFalse(new DataCollectionConfig(context, "test").dataCollectionEnabled);

        // A preference in the file named after the app name "test" outranks the meta-data, while
        // an app named "other" reads its own empty file and falls back to the meta-data's false.
        context.getSharedPreferences("com.google.firebase.common.prefs:test", 0).edit().putBoolean(key, true).commit();
        assertTrue(new DataCollectionConfig(context, "test").dataCollectionEnabled);
        assertFalse(new DataCollectionConfig(context, "other").dataCollectionEnabled);
    }

    @Test
    public void assetLoaderDeliversTheCallbackOnTheBackgroundExecutor() throws Exception {
        CountDownLatch delivered = new CountDownLatch(1);
        List<Object> received = new ArrayList<>();
        LoadCallback callback = new LoadCallback() {
            @Override public void onResult(int resultCode, Object payload) {
                received.addAll(List.of(resultCode, payload, Thread.currentThread().getName()));
                delivered.countDown();
            }
            @Override public void onCompressedAsset() { received.add("compressed"); }
        };
        AssetDatabaseLoader loader = new AssetDatabaseLoader(context.getAssets(), new BackgroundExecutor(), callback,
                "profile.db", new File(context.getFilesDir(), "profile.db"));

        // Opening an asset that does not exist yields null instead of an exception.
        assertNull(loader.openAsset(context.getAssets(), "missing.db"));
        // The result code and payload reach the callback on the executor's thread, named
        // "BackgroundExecutor"; the latch waits up to 5 s, and the exact three-item list shows
        // onCompressedAsset was never called.
        loader.postCallback(3, "done");

        assertTrue(delivered.await(5, TimeUnit.SECONDS));
        assertEquals(List.of(3, "done", "BackgroundExecutor"), received);
    }

    @Test
    public void checkBoxTintListFollowsTheThemeColours() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Themed with the app style, so the tint is derived from its colours.
        MaterialCheckBox box = new MaterialCheckBox(new ContextThemeWrapper(activity, R.style.AppTheme), null);

        box.setUseMaterialThemeColors(true);
        ColorStateList tint = box.getButtonTintList();
        int enabled = android.R.attr.state_enabled;
        int checked = android.R.attr.state_checked;
        // Each state set is looked up with 0 as the default, so a state missing from the list
        // would read as 0 and fail.
        assertEquals(0xFF1E88E5, tint.getColorForState(new int[] {enabled, checked}, 0));
        // on_surface #202124 at 54 % over the white surface, and at 38 % when disabled.
        assertEquals(0xFF878789, tint.getColorForState(new int[] {enabled}, 0));
        // A disabled box gets the same colour whether checked or not, and the empty state set
        // matches it too.
        assertEquals(0xFFAAABAC, tint.getColorForState(new int[] {checked}, 0));
        assertEquals(0xFFAAABAC, tint.getColorForState(new int[0], 0));

        // While the flag is on, attaching puts back a tint that was cleared.
        box.setButtonTintList(null);
        activity.setContentView(box);
        shadowOf(activity.getMainLooper()).idle();
        // The very same ColorStateList instance comes back on attach, and switching the flag off
        // clears the tint to null.
        assertSame(tint, box.getButtonTintList());
        box.setUseMaterialThemeColors(false);
        assertNull(box.getButtonTintList());
    }

    @Test
    public void carouselBoundsFollowTheLayoutAndDebugDecorationSetsItsLineWidth() {
        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setPadding(1, 2, 3, 4);
        // Orientation 1 is vertical: with padding 1, 2, 3, 4 on a 200 by 100 view, the start bound
        // 96 is the height 100 less the bottom padding 4, and the end bound is the full width 200.
        CarouselLayoutManager vertical = new CarouselLayoutManager(1);
        recyclerView.setLayoutManager(vertical);
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 200, 100);
        assertEquals(96, vertical.orientationHelper.computeStartBound());
        assertEquals(200, vertical.orientationHelper.computeEndBound());

        // Horizontally, the start bound is the full height 100 and the end bound 197 is the width
        // 200 less the right padding 3.
        CarouselLayoutManager horizontal = new CarouselLayoutManager(0);
        recyclerView.setLayoutManager(horizontal);
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 200, 100);
        assertEquals(100, horizontal.orientationHelper.computeStartBound());
        assertEquals(197, horizontal.orientationHelper.computeEndBound());

        DebugLineDecoration decoration = new DebugLineDecoration();
        recyclerView.addItemDecoration(decoration);
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        recyclerView.draw(canvas);
        // The decoration's stroke width matches the dimension resource, and drawing the view puts
        // no line on the canvas.
        assertEquals(context.getResources().getDimension(R.dimen.carousel_debug_line_width), decoration.paint.getStrokeWidth(), 0.0f);
        assertEquals(0, shadowOf(canvas).getLinePaintHistoryCount());
    }

    @Test
    public void installationTaskShowsTheKeyboardOrRunsOneRefreshPass() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View field = new View(activity);
        activity.setContentView(field);
        // Case 0 on a view shows the soft keyboard for it.
        new InstallationTask(0, field).run();
        assertTrue(shadowOf((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());

        FirebaseInstallations installations = new FirebaseInstallations(new FirebaseApp(context));
        // Case 1 runs one refresh pass: the stored entry becomes REGISTERED, its installation id
        // is cached, and that same entry instance is the one delivered.
        new InstallationTask(1, installations).run();
        PersistedInstallationEntry stored = installations.persistedInstallation.readPersistedInstallationEntryValue();
        assertEquals(RegistrationStatus.REGISTERED, stored.registrationStatus);
        assertEquals(stored.firebaseInstallationId, installations.cachedFid);
        assertSame(stored, installations.delivered);
        // A token that is still valid is kept as it is.
        new InstallationTask(1, installations).run();
        // Being kept means the same stored instance, with no failure counted.
        assertSame(stored, installations.persistedInstallation.readPersistedInstallationEntryValue());
        assertEquals(0, installations.failures);
    }

    @Test
    public void viewAttachListenerRequestsInsetsOnceOnFirstAttach() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        int[] requests = new int[1];
        // The anonymous View counts requestApplyInsets calls while still passing them on.
        View view = new View(activity) {
            @Override
            public void requestApplyInsets() {
                requests[0]++;
                super.requestApplyInsets();
            }
        };
        view.addOnAttachStateChangeListener(new ViewAttachListener());
        root.addView(view);
        assertEquals(1, requests[0]);
        root.removeView(view);
        // Detaching and attaching again makes no second request.
        root.addView(view);
        assertEquals(1, requests[0]);
    }

    @Test
    public void dispatchToListenersRunsEveryHandlerAndRethrowsTheFirstFailure() {
        RuntimeException first = new RuntimeException("first");
        IllegalStateException second = new IllegalStateException("second");
        List<String> ran = new ArrayList<>();
        List<Object> items = new ArrayList<>();
        // The collector emits three items, each with a handler; the first and third handlers
        // throw.
        N.FlowCollector collector = new N.FlowCollector() {
            @Override
            @SuppressWarnings("unchecked")
            public <T> void collect(N.ItemCollector<T> itemCollector) {
                itemCollector.emit((T) "a", () -> { ran.add("a"); throw first; });
                itemCollector.emit((T) "b", () -> ran.add("b"));
                itemCollector.emit((T) "c", () -> { ran.add("c"); throw second; });
            }
        };
        // A do-nothing continuation with the empty context, enough to pass as the last argument.
        Continuation<Object> continuation = new Continuation<Object>() {
            @Override public CoroutineContext getContext() { return EmptyCoroutineContext.INSTANCE; }
            @Override public void resumeWith(Object result) { }
        };
        try {
            HudManager.Companion.dispatchToListeners(new HudManager(), items, collector, continuation);
            fail("the first failure is rethrown");
        } catch (RuntimeException e) {
            // The first failure is rethrown with the later one attached as suppressed, while every
            // handler still ran and every item was recorded in emission order.
            assertSame(first, e);
            assertEquals(List.of(second), List.of(e.getSuppressed()));
        }
        assertEquals(List.of("a", "b", "c"), ran);
        assertEquals(List.of("a", "b", "c"), items);
    }

    @Test
    public void createConfigGivesAnHourLongSessionConfig() {
        // Expiry is checked against the clock read before and after the call, each plus one hour
        // (3600000 ms), as the exact time is not known.
        long before = System.currentTimeMillis();
        SessionConfig config = new HudManager().createConfig(new SessionContext(), new JSONObject());
        assertTrue(config.expiresAtMillis >= before + 3600000L);
        assertTrue(config.expiresAtMillis <= System.currentTimeMillis() + 3600000L);
        // The config also allows 8 custom exception events, collects reports and steps the
        // on-demand backoff by 60 s.
        assertEquals(8, config.sessionData.maxCustomExceptionEvents);
        assertTrue(config.options.collectReports);
        assertEquals(60, config.onDemandBackoffStepDurationSeconds);
    }

    @Test
    public void dataBinderMapperMergesTheBaseAdaptersMapper() {
        // The generated mapper lists exactly one dependency, the base-adapters mapper from the
        // data-binding library.
        List<?> mappers = new DataBinderMapperImpl().collectDependencies();
        assertEquals(1, mappers.size());
        assertTrue(mappers.get(0) instanceof androidx.databinding.library.baseAdapters.DataBinderMapperImpl);
    }
}

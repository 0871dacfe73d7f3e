/*
 * Drives TaskRunnable, which acts on its payload according to its case number, and
 * NextDrawExecutor under Robolectric's paused main looper. Each test runs a case on the test
 * thread, idles the looper when the case posts more work, and checks the fields the payload is
 * left with; one case finishes on another thread, so its test polls.
 */
package androidx.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import autoscroll.AutoScroller;

import com.google.android.gms.internal.measurement.N1_2;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import dragging.DragHelper;
import drawable.AnimatedContainerDrawable;

import measurement.BackgroundEvent;
import measurement.MeasurementFlags;
import measurement.MeasurementLogger;
import measurement.MeasurementRuntime;
import measurement.MeasurementService;
import measurement.MeasurementUtils;
import measurement.TriggerService;

import sheet.SettlingTracker;
import tasks.ListenerRegistration;
import tasks.TaskListener;
import threads.ThreadState;
import widget.StateView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RunnableCasesTest {

    /**
     * Moves the main looper's clock forward by millis and runs each task that falls due in that
     * span, unlike idle(), which runs only what is already due.
     */
    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void viewCasesActOnTheirPayloads() {
        ComponentActivity activity = Robolectric.buildActivity(ComponentActivity.class).setup().get();
        // Case 0 on an activity finishes it.
        new TaskRunnable(0, activity).run();
        assertTrue(activity.isFinishing());

        AnimatedContainerDrawable drawable = new AnimatedContainerDrawable();
        List<Drawable> invalidated = new ArrayList<>();
        // The callback records each invalidation, so the assertions can check that case 1 clears
        // animating and invalidates the drawable exactly once.
        drawable.setCallback(new Drawable.Callback() {
            @Override public void invalidateDrawable(Drawable who) { invalidated.add(who); }
            @Override public void scheduleDrawable(Drawable who, Runnable what, long when) { }
            @Override public void unscheduleDrawable(Drawable who, Runnable what) { }
        });
        drawable.animating = true;
        new TaskRunnable(1, drawable).run();
        assertFalse(drawable.animating);
        assertEquals(List.of(drawable), invalidated);

        int[] stateChanges = new int[1];
        // The subclass counts drawableStateChanged calls; case 2 must clear pendingRunnable and
        // refresh the drawable state exactly once.
        StateView stateView = new StateView(activity) {
            @Override
            public void drawableStateChanged() {
                stateChanges[0]++;
                super.drawableStateChanged();
            }
        };
        stateView.pendingRunnable = () -> { };
        new TaskRunnable(2, stateView).run();
        assertNull(stateView.pendingRunnable);
        assertEquals(1, stateChanges[0]);

        Toolbar toolbar = new Toolbar(activity);
        // A toolbar with no menu view yet must pass through case 3 without error; once a menu view
        // with a presenter is in place, the same case shows the overflow.
        new TaskRunnable(3, toolbar).run();
        toolbar.menuView = new ActionMenuView(activity);
        toolbar.menuView.presenter = new ActionMenuView.Presenter();
        new TaskRunnable(3, toolbar).run();
        assertTrue(toolbar.menuView.presenter.overflowShown);

        DragHelper dragHelper = new DragHelper();
        dragHelper.dragState = 1;
        // Case 5 puts a drag state of 1 back to 0.
        new TaskRunnable(5, dragHelper).run();
        assertEquals(0, dragHelper.dragState);

        // Case 11: once the drag helper has settled, a settling sheet takes the target state.
        BottomSheetBehavior behavior = new BottomSheetBehavior();
        behavior.viewDragHelper = new DragHelper();
        behavior.state = 2;
        SettlingTracker tracker = new SettlingTracker(behavior);
        tracker.settleTo(3);
        // Idling runs what the tracker posted; by then it has cleared its posted flag and moved
        // the sheet from state 2 to 3.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(tracker.posted);
        assertEquals(3, behavior.state);
    }

    @Test
    public void autoScrollCaseScrollsTheListEachFrameUntilStopped() {
        ComponentActivity activity = Robolectric.buildActivity(ComponentActivity.class).setup().get();
        List<String> rows = new ArrayList<>();
        // A hundred rows leave the list room to scroll in both runs.
        for (int row = 0; row < 100; row++) {
            rows.add("row " + row);
        }
        ListView list = new ListView(activity);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, rows));
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();

        AutoScroller autoScroller = new AutoScroller(list);
        autoScroller.animating = true;
        autoScroller.scroller.targetVelocityY = 1.0f;
        // A scroller that was never started has no time to measure a step from.
        assertThrows(RuntimeException.class, () -> new TaskRunnable(4, autoScroller).run());

        // Started, it scrolls frame by frame (each frame advances the clock) until the list can
        // move no further.
        autoScroller.needsReset = true;
        new TaskRunnable(4, autoScroller).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(autoScroller.animating);
        // Left running, it stops only once the list has reached its end.
        assertFalse(list.canScrollList(1));

        // A requested stop ends it after the ramp-down, with the list still able to move.
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        autoScroller.animating = true;
        autoScroller.needsReset = true;
        new TaskRunnable(4, autoScroller).run();
        // A stop time 200 ms ahead ends the run after the ramp-down, before the end is reached, so
        // the first visible row is past 0 with more list below.
        autoScroller.scroller.stopTime = SystemClock.uptimeMillis() + 200;
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(autoScroller.animating);
        assertTrue(list.getFirstVisiblePosition() > 0);
        assertTrue(list.canScrollList(1));
    }

    @Test
    public void workerCasesRunTasksListenersAndMarkTheThread() {
        int[] runs = new int[1];
        // Case 7 runs a Runnable payload; one that throws does not escape run(), and the next
        // payload still runs exactly once.
        new TaskRunnable(7, (Runnable) () -> {
            throw new IllegalStateException("dropped");
        }).run();
        new TaskRunnable(7, (Runnable) () -> runs[0]++).run();
        assertEquals(1, runs[0]);

        // Case 10 calls the registration's listener and skips the call once the listener is null,
        // so the count stays at 2.
        ListenerRegistration registration = new ListenerRegistration((TaskListener) () -> runs[0]++);
        new TaskRunnable(10, registration).run();
        assertEquals(2, runs[0]);
        registration.listener = null;
        new TaskRunnable(10, registration).run();
        assertEquals(2, runs[0]);

        ThreadState state = new ThreadState();
        // Case 12 sets state.marker so that reading it back gives TRUE.
        new TaskRunnable(12, state).run();
        assertEquals(Boolean.TRUE, state.marker.get());
    }

    @Test
    public void measurementCasesEndTheSessionAndRegisterTheTrigger() throws Exception {
        MeasurementService service = new MeasurementService();
        N1_2 host = new N1_2(null, 0, null);
        host.d = service;
        // Case 8 takes an event carrying two times: the service goes to the background, its
        // background preference is set, the session ends at the first time, 1234, and a single
        // "_ab" event is logged.
        new TaskRunnable(8, new BackgroundEvent(host, 1234L, 5678L)).run();
        assertTrue(service.inBackground);
        assertTrue(service.preferences().backgroundFlag.value);
        assertEquals(1234L, service.sessionTracker.endedAtElapsedRealtime);
        assertEquals(List.of("_ab"), service.events().names);

        MeasurementService quiet = new MeasurementService();
        // With session tracking off and background logging enabled, the service still goes to the
        // background, but the session stays active and nothing is logged.
        quiet.config().sessionTrackingDisabled = true;
        quiet.config().enabledFlags.add(MeasurementFlags.BACKGROUND_LOGGING);
        host.d = quiet;
        new TaskRunnable(8, new BackgroundEvent(host, 1234L, 5678L)).run();
        assertTrue(quiet.inBackground);
        assertTrue(quiet.sessionTracker.sessionActive);
        assertTrue(quiet.events().names.isEmpty());

        MeasurementRuntime runtime = new MeasurementRuntime();
        runtime.utils = new MeasurementUtils();
        runtime.triggerService = new TriggerService();
        runtime.logger = new MeasurementLogger();
        // Case 9 runs with the default eligibility and then with eligibility 1; the registration
        // happens off the test thread, so the loop polls for up to 5 s, and exactly one
        // registration is expected in all.
        new TaskRunnable(9, runtime).run();
        runtime.utils.eligibility = 1;
        new TaskRunnable(9, runtime).run();
        long deadline = System.currentTimeMillis() + 5000;
        while (runtime.triggerService.registrations == 0 && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        assertEquals(1, runtime.triggerService.registrations);
    }

    @Test
    public void nextDrawExecutorRunsTheLatestTaskOnceAndDetachesWhenFullyDrawn() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        NextDrawExecutor executor = new NextDrawExecutor(activity);
        int[] runs = new int[2];
        // Given two tasks before any draw, only the later one has run, once, after 100 ms.
        executor.execute(() -> runs[0]++);
        executor.execute(() -> runs[1]++);
        idleFor(100);
        assertEquals(0, runs[0]);
        assertEquals(1, runs[1]);

        ViewTreeObserver observer = activity.getWindow().getDecorView().getViewTreeObserver();
        // The executor becomes the decor view's draw listener and is marked as waiting for a draw,
        // and the activity is reported fully drawn under the reporter's lock.
        observer.addOnDrawListener(executor);
        executor.onDrawScheduled = true;
        synchronized (activity.fullyDrawnReporter.lock) {
            activity.fullyDrawnReporter.reportedFullyDrawn = true;
        }
        executor.execute(() -> runs[1]++);
        // The draw runs the pending task and clears onDrawScheduled.
        observer.dispatchOnDraw();
        assertEquals(2, runs[1]);
        assertFalse(executor.onDrawScheduled);
        // Once the looper has run what the draw posted, the next draw leaves a new currentRunnable
        // alone, so the executor no longer acts on draws.
        idleFor(100);
        executor.currentRunnable = () -> runs[1]++;
        observer.dispatchOnDraw();
        assertEquals(2, runs[1]);
    }
}

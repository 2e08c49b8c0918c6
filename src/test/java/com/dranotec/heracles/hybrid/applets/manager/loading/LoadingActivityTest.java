/*
 * Checks the loading screen that LoadingManager opens for an applet. The progress bar shows the
 * value pushed through showLoadingDialog, capped at 100. Back press leaves the screen open; only
 * its close view finishes it, and that runs the callback given to createLoadingDialog. A second
 * round checks that hideLoadingDialog drops a dialog's callback, so a later close runs only the
 * newest dialog's callback.
 */
package com.dranotec.heracles.hybrid.applets.manager.loading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.dranotec.heracles.hybrid.HybridTestSupport;
import com.dranotec.heracles.hybrid.R;
import com.dranotec.heracles.hybrid.view.CircularProgressBar;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {
    @Rule
    public final HybridTestSupport t = new HybridTestSupport();

    @Test
    public void showsProgressAndClosesOnlyByItsCloseView() {
        // Each close callback appends its tag here, so the final list shows which callbacks ran
        // and in what order.
        List<String> closed = new ArrayList<>();
        LoadingManager.INSTANCE.createLoadingDialog("app18", "", () -> {
            closed.add("app18");
            return Unit.INSTANCE;
        });
        // createLoadingDialog starts the activity, and the screen is built from that started
        // intent, so this must come after the create call.
        ActivityController<LoadingActivity> screen =
                Robolectric.buildActivity(LoadingActivity.class, shadowOf(t.app).getNextStartedActivity()).setup();
        // 150 is above the bar's range and the bar reads 100; the next call with 40 shows that
        // values in range pass through unchanged.
        LoadingManager.INSTANCE.showLoadingDialog("app18", 150, "");
        assertEquals(100, ((CircularProgressBar) screen.get().findViewById(R.id.hybrid_progress_view)).getProgress());
        LoadingManager.INSTANCE.showLoadingDialog("app18", 40, "");
        assertEquals(40, ((CircularProgressBar) screen.get().findViewById(R.id.hybrid_progress_view)).getProgress());

        // Back press must not finish the screen; the close view click just after is what finishes
        // it.
        screen.get().onBackPressed();
        assertFalse(screen.get().isFinishing());
        screen.get().findViewById(R.id.hybrid_close_view).performClick();
        assertTrue(screen.get().isFinishing());
        screen.destroy();
        assertEquals(1, closed.size());

        // a screen hidden by the SDK drops its close callback; the next screen's close runs only its own
        LoadingManager.INSTANCE.createLoadingDialog("app18", "", () -> {
            closed.add("hidden");
            return Unit.INSTANCE;
        });
        screen = Robolectric.buildActivity(LoadingActivity.class, shadowOf(t.app).getNextStartedActivity()).setup();
        // Closing through the manager rather than the close view must not run the "hidden"
        // callback.
        LoadingManager.INSTANCE.hideLoadingDialog("app18", false);
        screen.destroy();
        LoadingManager.INSTANCE.createLoadingDialog("app18", "", () -> {
            closed.add("next");
            return Unit.INSTANCE;
        });
        screen = Robolectric.buildActivity(LoadingActivity.class, shadowOf(t.app).getNextStartedActivity()).setup();
        screen.get().findViewById(R.id.hybrid_close_view).performClick();
        screen.destroy();
        // "hidden" is absent: only the first dialog's callback and the newest one's ran, in that
        // order.
        assertEquals(java.util.Arrays.asList("app18", "next"), closed);
    }
}

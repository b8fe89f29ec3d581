package com.evvovia.bookmark_manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.evvovia.bookmark_manager.activity.MainActivity;
import com.evvovia.bookmark_manager.app.BMModel;
import com.evvovia.bookmark_manager.fragment.MCopyOrMoveFragment;
import com.evvovia.bookmark_manager.fragment.MDescriptionFragment;
import com.evvovia.bookmark_manager.fragment.MExportFragment;
import com.evvovia.bookmark_manager.fragment.MImportFragment;
import com.evvovia.bookmark_manager.model.enums.ModuleType;
import com.evvovia.bookmark_manager.util.PrefUtil;
import com.ixlaro.bookmarkmanager.lite.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@Config(qualifiers = "large-land")
public class TwoPaneTest extends UiSteps {
    // The web view, copy/move, import and export open in the right pane beside the list.
    @Test
    public void additionalScreensOpenInRightPane() throws Exception {
        BMModel.getInstance().setCurrentHref("", ctx());
        MainActivity a = start();
        waitFor(() -> content(a) instanceof MDescriptionFragment);
        assertNull(shadowOf(webView(a)).getLastLoadedUrl());
        row(list(a), 2).performClick();
        waitFor(() -> str(R.string.bm_url).equals(shadowOf(webView(a)).getLastLoadedUrl()));
        assertNull(shadowOf(a).getNextStartedActivity());
        row(list(a), 2).findViewById(R.id.image).performClick();
        waitFor(() -> content(a) instanceof MCopyOrMoveFragment);
        drawer(a, ModuleType.IMPORT_EXPORT);
        a.findViewById(R.id.import_).performClick();
        waitFor(() -> content(a) instanceof MImportFragment);
        a.findViewById(R.id.export_html).performClick();
        waitFor(() -> content(a) instanceof MExportFragment);
    }

    // Dragging the divider resizes the list pane, also from the window's left edge (the drawer
    // does not take it), and the export buttons follow the laid-out content width.
    @Test
    public void dividerDragResizesListPane() throws Exception {
        MainActivity a = start();
        drawer(a, ModuleType.IMPORT_EXPORT);
        a.findViewById(R.id.export_html).performClick();
        waitFor(() -> content(a) instanceof MExportFragment);
        View split = a.findViewById(R.id.split_view), div = a.findViewById(R.id.div), titles = a.findViewById(R.id.titles);
        drag(a, 0);
        assertEquals(0, titles.getWidth());
        drag(a, split.getWidth() - div.getWidth() - 240);
        assertEquals(split.getWidth() - 240 - div.getWidth(), titles.getWidth());
        assertEquals(240, a.findViewById(R.id.content).getWidth());
        assertEquals(LinearLayout.VERTICAL, ((LinearLayout) a.findViewById(R.id.advanced_export)).getOrientation());
    }

    // A screen recreated with the drawer open shifts the panes by the drawer's laid-out width.
    @Test
    public void recreatedWithDrawerOpenShiftsPanesByDrawerWidth() throws Exception {
        PrefUtil.setAppRunCounter(ctx(), 1);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(c.get()).clickMenuItem(android.R.id.home);
        // Recreated twice, as on two turns: the drawer, still opening at the first, is open at the second.
        for (int i = 0; i < 2; i++) {
            c.recreate();
            idle();
        }
        View drawer = c.get().findViewById(R.id.left_drawer);
        assertTrue(((DrawerLayout) c.get().findViewById(R.id.drawer_layout)).isDrawerOpen(drawer));
        assertEquals(240 * ctx().getResources().getDisplayMetrics().density, c.get().findViewById(R.id.split_view).getTranslationX(), 0);
    }

    /** Drags the divider to x through the window's root, where the drawer sees the gesture too. */
    private static void drag(MainActivity a, float x) {
        View root = a.findViewById(R.id.drawer_layout), div = a.findViewById(R.id.div);
        float y = div.getTop() + div.getHeight() / 2f;
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            long t = SystemClock.uptimeMillis();
            MotionEvent e = MotionEvent.obtain(t, t, action, action == MotionEvent.ACTION_DOWN ? div.getLeft() + div.getWidth() / 2f : x, y, 0);
            root.dispatchTouchEvent(e);
            e.recycle();
        }
        idle();
    }

    private static Fragment content(MainActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.content);
    }
}

package com.evvovia.bookmark_manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;

import com.evvovia.bookmark_manager.activity.MainActivity;
import com.evvovia.bookmark_manager.app.BMModel;
import com.evvovia.bookmark_manager.fragment.MCopyOrMoveFragment;
import com.evvovia.bookmark_manager.fragment.MDescriptionFragment;
import com.evvovia.bookmark_manager.fragment.MExportFragment;
import com.evvovia.bookmark_manager.fragment.MImportFragment;
import com.evvovia.bookmark_manager.model.enums.ModuleType;
import com.ixlaro.bookmarkmanager.lite.R;

import org.junit.Test;
import org.robolectric.annotation.Config;

@Config(qualifiers = "large-land")
public class TwoPaneTest extends UiSteps {
    // Job 25: the web view, copy/move, import and export open in the right pane beside the list.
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

    // Job 25: dragging the divider resizes the list pane.
    @Test
    public void dividerDragResizesListPane() throws Exception {
        MainActivity a = start();
        View split = a.findViewById(R.id.split_view), div = a.findViewById(R.id.div), titles = a.findViewById(R.id.titles);
        float y = div.getTop() + div.getHeight() / 2f;
        drag(split, div.getLeft() + div.getWidth() / 2f, y, MotionEvent.ACTION_DOWN);
        drag(split, 150, y, MotionEvent.ACTION_MOVE);
        drag(split, 150, y, MotionEvent.ACTION_UP);
        idle();
        assertEquals(150, titles.getWidth());
        assertEquals(split.getWidth() - 150 - div.getWidth(), a.findViewById(R.id.content).getWidth());
    }

    private static void drag(View v, float x, float y, int action) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    private static Fragment content(MainActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.content);
    }
}

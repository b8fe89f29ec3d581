package com.evvovia.bookmark_manager;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evvovia.bookmark_manager.activity.MainActivity;
import com.evvovia.bookmark_manager.fragment.base.MBaseListCursorFragment;
import com.evvovia.bookmark_manager.model.entry.BookmarkItemE;
import com.evvovia.bookmark_manager.persistence.dao.BookmarkItemEDao;
import com.evvovia.bookmark_manager.util.PrefUtil;
import com.ixlaro.bookmarkmanager.lite.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Shared steps of the UI tests: start past the first run, read and press list rows and dialogs. */
final class Ui {
    static MainActivity start() {
        PrefUtil.setAppRunCounter(RuntimeEnvironment.getApplication(), 1);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static ListView shows(FragmentActivity a, int container, String... titles) throws Exception {
        AppTest.waitFor(() -> {
            Fragment f = a.getSupportFragmentManager().findFragmentById(container);
            return f instanceof ListFragment && f.getView() != null
                    && titles(((ListFragment) f).getListView()).equals(Arrays.asList(titles)) && loaded(f);
        });
        return ((ListFragment) a.getSupportFragmentManager().findFragmentById(container)).getListView();
    }

    static ListView shows(FragmentActivity a, String... titles) throws Exception {
        return shows(a, R.id.titles, titles);
    }

    static List<String> titles(ListView lv) {
        List<String> result = new ArrayList<>();
        for (int i = 0; i < lv.getChildCount(); i++) {
            result.add(((TextView) lv.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return result;
    }

    private static boolean loaded(Fragment f) throws Exception {
        if (!(f instanceof MBaseListCursorFragment)) {
            return true;
        }
        Field task = MBaseListCursorFragment.class.getDeclaredField("task");
        task.setAccessible(true);
        AsyncTask<?, ?, ?> t = (AsyncTask<?, ?, ?>) task.get(f);
        return t != null && t.getStatus() == AsyncTask.Status.FINISHED;
    }

    static View row(ListView lv, String title) {
        return lv.getChildAt(titles(lv).indexOf(title));
    }

    static void longPress(ListView lv, String title, int entry) {
        row(lv, title).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(entry);
        idle();
    }

    static void tick(ListView lv, String title) {
        row(lv, title).findViewById(R.id.image).performClick();
        flip();
    }

    static void flip() {
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static AlertDialog itemDialog(FragmentActivity a) throws Exception {
        AppTest.waitFor(() -> {
            DialogFragment f = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("createItemDialog");
            return f != null && f.getDialog() != null && f.getDialog().isShowing();
        });
        idle();
        return (AlertDialog) ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("createItemDialog")).getDialog();
    }

    static void text(AlertDialog d, int field, String value) {
        ((TextView) d.findViewById(field)).setText(value);
    }

    static void ok(AlertDialog d) {
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    static void confirm() {
        ok(ShadowAlertDialog.getLatestAlertDialog());
    }

    static BookmarkItemE item(String title) throws Exception {
        return BookmarkItemEDao.getItemByTitle(title);
    }
}

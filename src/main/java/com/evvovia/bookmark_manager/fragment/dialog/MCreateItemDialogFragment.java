/*
 * Shows a dialog that creates or edits either a bookmark or a folder, then passes the result to a
 * callback after a duplicate check. getNewInstance stores the callback, item type and item to edit
 * in static fields, and the dialog and its click handlers read those fields later, so the most
 * recent call governs every instance. onCreateDialog builds the view and prefills it for an edit
 * or for a pending URL. Once the dialog is shown, it replaces the OK button's handler, so invalid
 * input keeps the dialog open. For bookmarks, a background task fetches the page to fill in its
 * title. Saving runs a second background task that looks for a matching item under the same parent
 * before calling the callback.
 */
package com.evvovia.bookmark_manager.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evvovia.bookmark_manager.app.BMApplication;
import com.evvovia.bookmark_manager.app.BMModel;
import com.evvovia.bookmark_manager.component.ext.ClearableEditTextEx;
import com.evvovia.bookmark_manager.component.ext.FancyCoverFlow;
import com.evvovia.bookmark_manager.component.ext.FancyCoverFlowAdapter;
import com.evvovia.bookmark_manager.model.entry.BookmarkItemE;
import com.evvovia.bookmark_manager.model.enums.BookmarkItemType;
import com.evvovia.bookmark_manager.model.interfaces.SCallback;
import com.evvovia.bookmark_manager.persistence.dao.BookmarkItemEDao;
import com.evvovia.bookmark_manager.util.Constants;
import com.ixlaro.bookmarkmanager.lite.R;
import com.flurry.android.FlurryAgent;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class MCreateItemDialogFragment extends DialogFragment {

    /**
     * Created with the fragment rather than in onCreateDialog, so initEditViews can scan its
     * images before the cover flow has drawn anything.
     */
    private CoverFlowAdapter coversAdapter = new CoverFlowAdapter();
    private FancyCoverFlow coverFlow;

    private TextView title;
    private ClearableEditTextEx name;
    private ClearableEditTextEx href;
    private ProgressBar progress;
    private LinearLayout redLine;

    /**
     * Reset to an empty string on every dialog build; only a completed LoadTitleTask with a
     * non-empty icon string overwrites it.
     */
    private String bookmarkFaviconUrl;
    /**
     * These three are static, so they outlive the instance that set them and are shared by every
     * instance; a later getNewInstance call replaces them for all of them.
     */
    private static SCallback okCallback;
    private static BookmarkItemType type;
    private static BookmarkItemE bookmarkToEdit;

    /**
     * Holds the most recently started title fetch so that typing in the name field can cancel it.
     */
    private AsyncTask<String,Void,IconNameAggregator> loadNameTask;

    /**
     * Counts cover flow selections toward the next analytics event and wraps back to zero on every
     * fifth selection.
     */
    int folderIconsSelectionsCount = 0;


    /**
     * Must be called instead of the constructor, because the static fields it sets are what
     * onCreateDialog uses to choose folder or bookmark mode and edit or create.
     */
    public static MCreateItemDialogFragment getNewInstance(SCallback okCallback, BookmarkItemType type, BookmarkItemE bookmarkToEdit) {
        MCreateItemDialogFragment.okCallback = okCallback;
        MCreateItemDialogFragment.type = type;
        MCreateItemDialogFragment.bookmarkToEdit = bookmarkToEdit;

        return new MCreateItemDialogFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance across configuration changes, so its view fields, counter and
        // running tasks survive a rotation instead of being rebuilt.
        this.setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Asks for the soft keyboard to be shown as soon as the dialog window appears.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
        // Recreated after the process was killed, the static mode and callback are gone and
        // nothing could be saved, so the dialog closes.
        if (type == null) {
            dismiss();
            return adb.create();
        }
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = inflater.inflate(R.layout.dialog_add_new_item, null);

        adb.setView(rootView);

        /*Set view components and add listeners*/
        initComponents(rootView);
        initListeners(adb);

        // Cleared on every build so an icon fetched for an earlier dialog does not carry over.
        bookmarkFaviconUrl = "";

        // Folder mode shows the cover flow for picking an icon and capitalises each word of the
        // name; bookmark mode hides the icon and shows the address field.
        if (type.equals(BookmarkItemType.FOLDER)) {
            if (bookmarkToEdit != null) {
                adb.setTitle(R.string.dialog_change_folder_dialog_title);
            } else {
                adb.setTitle(R.string.dialog_create_folder_dialog_title);
            }
            // The icon row is made visible only for folders; for bookmarks it is set to GONE, so
            // it takes no space.
            rootView.findViewById(R.id.icon).setVisibility(View.VISIBLE);

            title.setText(R.string.dialog_create_folder_title);
            name.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
            coverFlow.setVisibility(View.VISIBLE);
            redLine.setVisibility(View.VISIBLE);
            name.requestFocus();

        } else {
            if (bookmarkToEdit != null) {
                adb.setTitle(R.string.dialog_change_bookmark_dialog_title);
            } else if (BMModel.getInstance().getCustomBookmarkUrlToAdd() != null) {
                adb.setTitle(R.string.dialog_add_bookmark_dialog_title);
                BMModel.getInstance().setCustomBookmarkUrlToAdd(null);
            } else {
                adb.setTitle(R.string.dialog_create_bookmark_dialog_title);
            }
            title.setText(R.string.dialog_create_bookmark_title);
            rootView.findViewById(R.id.icon).setVisibility(View.GONE);
            href.setVisibility(View.VISIBLE);
        }

        final AlertDialog dialog = adb.create();

        // Called after create() because it needs the AlertDialog itself to reach the positive
        // button once the dialog is shown.
        initListeners(dialog);

        return dialog;
    }


    /**
     * Looks up the views, wires the cover flow, and prefills the fields in one of three ways: from
     * the item being edited, from a pending URL (which also starts a title fetch), or as an empty
     * form.
     */
    private void initComponents(View rootView) {

        title = (TextView) rootView.findViewById(R.id.title);
        name = (ClearableEditTextEx) rootView.findViewById(R.id.name);
        href = (ClearableEditTextEx) rootView.findViewById(R.id.href);
        progress = (ProgressBar) rootView.findViewById(R.id.progress);
        redLine = (LinearLayout) rootView.findViewById(R.id.red_line);
        coverFlow = (FancyCoverFlow) rootView.findViewById(R.id.covers);
        coverFlow.setAdapter(coversAdapter);
        coverFlow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Example: selections one to four only raise the counter; the fifth logs a single
                // event and sets the counter back to 0, so a run of ten selections logs two
                // events.
                ++folderIconsSelectionsCount;
                if (folderIconsSelectionsCount >= 5) {
                    folderIconsSelectionsCount = 0;
                    //Create Parameters Map
                    Map<String, String> flurryEventParams = new HashMap<String, String> ();
                    flurryEventParams.put(Constants.FLURRY_FOLDER_IMAGE_CHANGED_PART_OF_CHANGES, "ONE_FIFTH");
                    //Log Event
                    FlurryAgent.logEvent(Constants.FLURRY_FOLDER_IMAGE_CHANGED, flurryEventParams);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        if (bookmarkToEdit != null) {
            initEditViews();
        } else if (BMModel.getInstance().getCustomBookmarkUrlToAdd() != null) {
            title.setText("");
            href.setText(BMModel.getInstance().getCustomBookmarkUrlToAdd());
            loadNameTask = new LoadTitleTask();
            loadNameTask.execute(BMModel.getInstance().getCustomBookmarkUrlToAdd());
        } else {
            title.setText("");
            href.setText("");
        }
    }

    /**
     * The bookmark branch copies the title and address. The folder branch copies the title and
     * selects the cover whose drawable id equals the stored image.
     */
    private void initEditViews() {
        if (bookmarkToEdit.getType().equals(BookmarkItemType.BOOKMARK)) {
            name.setText(bookmarkToEdit.getTitle());
            href.setText(bookmarkToEdit.getHref());
        } else {
            name.setText(bookmarkToEdit.getTitle());
            // The stored image must be a decimal drawable id, as written when a folder is saved;
            // Integer.valueOf throws on any other text.
            int folderDrawableId = Integer.valueOf(bookmarkToEdit.getImage());

            // If no cover matches the stored id, no selection is made and the cover flow keeps its
            // default position.
            for (int i = 0; i < coversAdapter.images.length; i++) {
                if (coversAdapter.images[i] == folderDrawableId) {
                    coverFlow.setSelection(i, true);
                }
            }
        }
    }

    private void initListeners(AlertDialog.Builder adb) {
        adb.setNegativeButton(R.string.button_cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        MCreateItemDialogFragment.this.dismiss();
                    }
                });
        // The OK button gets no listener here. Its real handler is attached in onShow, replacing
        // the builder's automatic dismiss, so failed validation can leave the dialog open.
        adb.setPositiveButton(R.string.button_ok,
                null);
    }

    private void initListeners(final AlertDialog dialog) {

        // When the name field gains focus while the address is filled in and the name is empty,
        // starts a fetch that suggests a title from the page.
        name.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String url = href.getText().toString().trim();
                String title = name.getText().toString().trim();
                if (title == null) title = "";
                if (hasFocus && url != null && !url.isEmpty() && title.isEmpty()) {
                    progress.setVisibility(View.VISIBLE);
                    loadNameTask = new LoadTitleTask();
                    loadNameTask.execute(url);
                }
            }
        });

        // Any change to the name cancels a running fetch and hides the spinner. A cancelled
        // AsyncTask skips onPostExecute, so the user's typing is never overwritten by a late
        // result.
        name.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (loadNameTask != null && !loadNameTask.isCancelled()) {
                    loadNameTask.cancel(true);
                }
                progress.setVisibility(View.GONE);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialog) {
                Button b = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // New items go under the first entry of the model's parent-ID list, or
                        // under 0 when that list is null or empty.
                        long parentID = 0;
                        if (BMModel.getInstance().getBookmarksParentIDs() != null
                                && BMModel.getInstance().getBookmarksParentIDs().size() > 0) {
                            parentID = BMModel.getInstance().getBookmarksParentIDs().getFirst();
                        }


                        // Read for both types but used only by the folder branches; new bookmarks
                        // always get the dark_bookmark drawable.
                        int chosenCoverDrawableId = coversAdapter.getItem(coverFlow.getSelectedItemPosition());

                        final BookmarkItemE item;

                        if (type.equals(BookmarkItemType.BOOKMARK)) {

                            // A bookmark needs an address; an empty one shows a toast and returns
                            // with the dialog still open.
                            if (href.getText().length() == 0) {
                                BMApplication.postToast(BMApplication.getContext().getResources()
                                        .getString(R.string.dialog_create_message_href));
                                return;
                            }

                            // A bookmark without a name takes its address as its name.
                            if (name.getText().length() == 0) {
                                name.setText(href.getText());
                            }

                            // New bookmarks keep the fields as typed, while an edited bookmark has
                            // its address and title trimmed before they are written back onto the
                            // same object.
                            if (bookmarkToEdit == null) {
                                item = new BookmarkItemE(name.getText().toString(),
                                        href.getText().toString(), type, Long.valueOf(parentID),
                                        Integer.toString(R.drawable.dark_bookmark), true);
                            } else {
                                bookmarkToEdit.setHref(href.getText().toString().trim());
                                bookmarkToEdit.setTitle(name.getText().toString().trim());
                                item = bookmarkToEdit;
                            }
                        } else {
                            // A folder needs a name; an empty one shows a toast and returns with
                            // the dialog still open.
                            if (name.getText().length() == 0) {
                                BMApplication.postToast(BMApplication.getContext().getResources()
                                        .getString(R.string.dialog_create_message_title));
                                return;
                            }
                            // New folders store the chosen cover's drawable id as a string. Edits
                            // overwrite the title and image on the existing object.
                            if (bookmarkToEdit == null) {
                                item = new BookmarkItemE(name.getText().toString(), type,
                                        Long.valueOf(parentID), Integer.toString(chosenCoverDrawableId));


                            } else {
                                bookmarkToEdit.setTitle(name.getText().toString().trim());
                                bookmarkToEdit.setImage(Integer.toString(chosenCoverDrawableId));
                                item = bookmarkToEdit;
                            }
                        }

                        /*check on coincidences*/
                        new AsyncTask<BookmarkItemE, Void, BookmarkItemE[]>() {
                            @Override
                            protected BookmarkItemE[] doInBackground(BookmarkItemE... params) {
                                // Folders are matched on title and parent; bookmarks are matched
                                // on title, address and parent.
                                BookmarkItemE newItem = params[0];
                                BookmarkItemE existItem = null;
                                try {
                                    if (newItem.getType() == BookmarkItemType.FOLDER) {
                                        existItem = BookmarkItemEDao.getItemByTitleAndParentID(newItem.getTitle(), newItem.getParentID());
                                    } else {
                                        existItem = BookmarkItemEDao.getItemByTitleAndHrefAndParentID(newItem.getTitle(), newItem.getHref(), newItem.getParentID());
                                    }

                                } catch (SQLException e) {
                                    // A failed query leaves existItem null, so the item is treated
                                    // as unique and passed on to the callback.
                                    e.printStackTrace();
                                }
                                // Returns the pair as an array because an AsyncTask result is a
                                // single value: index 0 holds the match or null, and index 1 holds
                                // the item to save.
                                return new BookmarkItemE[]{existItem, newItem};
                            }

                            @Override
                            protected void onPostExecute(BookmarkItemE[] result) {
                                super.onPostExecute(result);
                                // A match other than the edited item itself is a duplicate: it is
                                // warned of and not saved.
                                if (result[0] != null && !result[0].getId().equals(result[1].getId())) {
                                    BMApplication.postToast(getResources().getString(R.string.already_exists));
                                } else if (okCallback != null) {
                                    okCallback.run(result[1]);
                                }
                                // The dialog closes whether the item was saved or rejected as a
                                // duplicate.
                                dialog.dismiss();
                            }
                        }.execute(item);
                    }
                });
            }
        });
    }

    /**
     * Fetches the page for the given address on a background thread and extracts its title and an
     * icon reference. It returns null when there is no network or when any step throws.
     */
    private class LoadTitleTask extends AsyncTask<String, Void, IconNameAggregator> {
        @Override
        protected IconNameAggregator doInBackground(String... params) {
            IconNameAggregator aggregator = null;
            String url = params[0];
            String title = null;
            String faviconUrl = null;
            Pattern p = Pattern.compile("\\b(?:\\d{1,3}\\.){3}\\d{1,3}\\b");

            if (isConnected()) {
                HttpClient httpClient = new DefaultHttpClient();
                Matcher m = p.matcher(url);
                if (!m.matches() && !url.startsWith("www.") && !url.startsWith("http://") && !url.startsWith("https://")) {
                    url = "www." + url;
                }
                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                    url = "http://" + url;
                }
                try {
                    HttpGet httpGet = new HttpGet(url);
                    HttpEntity entity = httpClient.execute(httpGet).getEntity();
                    String contentType = entity.getContentType().getValue();
                    Charset charset;
                    try {
                        // Takes everything after the first equals sign as the charset name. With
                        // "text/html; charset=UTF-8" that yields UTF-8. With plain "text/html",
                        // indexOf returns -1, so the whole string is passed, forName throws, and
                        // UTF-8 is used instead.
                        charset = Charset.forName(contentType.substring(contentType.indexOf("=") + 1));
                    } catch (Exception e) {
                        charset = Charset.forName("UTF-8");
                    }
                    // Buffers the entity in memory before it is read line by line; newlines are
                    // re-added because readLine strips them.
                    BufferedHttpEntity buf = new BufferedHttpEntity(entity);
                    InputStream is = buf.getContent();
                    BufferedReader r = new BufferedReader(new InputStreamReader(is, charset));
                    StringBuilder total = new StringBuilder();
                    String line;
                    while ((line = r.readLine()) != null) {
                        total.append(line + "\n");
                    }

                    if (total != null) {
                        Document doc = Jsoup.parse(total.toString());
                        title = doc.title();
                        // Prefers the first link in the head whose href ends in .ico or .png, and
                        // falls back to the content of the first meta tag with itemprop=image.
                        Element element = doc.head().select("link[href~=.*\\.(ico|png)]").first();
                        if (element == null) {
                            element = doc.head().select("meta[itemprop=image]").first();
                            if (element != null) {
                                faviconUrl = element.attr("content");
                            }
                        } else {
                            faviconUrl = element.attr("href");
                        }
                    }
                    aggregator = new IconNameAggregator(title, url + faviconUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return aggregator;
        }

        @Override
        protected void onPostExecute(IconNameAggregator res) {
            super.onPostExecute(res);
            String title = null;
            String icon = null;
            if (res != null) {
                title = res.getName();
                if (title != null && !title.isEmpty()) {
                    name.setText(title);
                }
                icon = res.getIcon();

                if (icon != null && !icon.isEmpty()) {
                    bookmarkFaviconUrl = icon;
                }
            }
            progress.setVisibility(View.GONE);
        }
    }

    /**
     * Carries the title and icon together from the background fetch to onPostExecute.
     */
    private class IconNameAggregator {
        private String name;
        private String icon;

        public IconNameAggregator(String name, String icon) {
            this.name = name;
            this.icon = icon;
        }

        public String getName() {
            return name;
        }

        public String getIcon() {
            return icon;
        }
    }


    /**
     * Supplies the selectable folder covers. A position maps to the drawable id at that index, and
     * the id doubles as the row id.
     */
    public class CoverFlowAdapter extends FancyCoverFlowAdapter {
        /**
         * The order here sets each cover's position in the flow; saved folders store the drawable
         * id, not the position, and initEditViews searches this array for it.
         */
        private int[] images = {
                R.drawable.folder_blue,
                R.drawable.folder_green,
                R.drawable.folder_red,
                R.drawable.folder_orange,
                R.drawable.folder_yellow,
                R.drawable.page_yellow,
                R.drawable.bookmark,
                R.drawable.page_white,
                R.drawable.letter,
                R.drawable.picture,
                R.drawable.star_yellow,
                R.drawable.star_red,
                R.drawable.ic_bookmark_1_red,
                R.drawable.ic_bookmark_1_blue,
                R.drawable.ic_bookmark_2_red,
                R.drawable.ic_bookmark_2_blue,
                R.drawable.ic_bookmark_planet,
                R.drawable.circle_music,
                R.drawable.house_yellow,
                R.drawable.planet
        };

        @Override
        public int getCount() {
            return images.length;
        }

        @Override
        public Integer getItem(int i) {
            return images[i];
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Reuses a recycled ImageView when one is given. Otherwise it creates a 60 by 60 dp view
         * that scales its image to fit inside without cropping.
         */
        @Override
        public View getCoverFlowItem(int i, View reuseableView, ViewGroup viewGroup) {
            ImageView imageView;
            if (reuseableView != null) {
                imageView = (ImageView) reuseableView;
            } else {
                imageView = new ImageView(viewGroup.getContext());
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                imageView.setLayoutParams(new FancyCoverFlow.LayoutParams(dpToPx(60), dpToPx(60)));
            }

            imageView.setImageResource(getItem(i));

            return imageView;
        }
    }

    /**
     * Reports true only when an active network exists and is connected; no active network counts
     * as offline.
     */
    public boolean isConnected() {
        ConnectivityManager connMgr = (ConnectivityManager)getActivity().getSystemService(getActivity().CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected())
            return true;
        else
            return false;
    }

    /**
     * Scales by horizontal dots per inch over the default density of 160. Example: with an xdpi of
     * 320 the factor is 2, so 60 dp becomes 120 pixels.
     */
    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        return Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }
}

/*
 * Drives CollectionActivity under Robolectric for a signed-in user against ServersStandIn. open()
 * builds the screen and waits for the list to fill, rows() renders every row to read its title and
 * check mark, and type() changes the filter text and lets the resulting work land. Results are
 * checked in the requests the server received, the preferences the screen writes, the logs.log
 * event file, and whether the activity finishes.
 */
package com.prirezo.myloft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import servers.ServersStandIn;
import testing.Await;
import testing.Menus;
import testing.SignedIn;

@RunWith(RobolectricTestRunner.class)
public class CollectionActivityTest {
    private ServersStandIn servers;
    private Application app;
    private SharedPreferences prefs;
    private CollectionActivity activity;
    private ListView list;
    private EditText input;

    @Before
    public void setUp() throws Exception {
        // A fresh server and sign-in for each test; the returned preferences are the ones the
        // screen reads and writes.
        servers = ServersStandIn.start();
        prefs = SignedIn.signIn(servers);
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * State the screen should see at start, such as a saved article, is written before this is
     * called. The looper is advanced 1500 ms of clock time so work posted with a delay at creation
     * runs, then at least one row must appear.
     */
    private void open() throws Exception {
        activity = Robolectric.buildActivity(CollectionActivity.class).setup().get();
        list = activity.findViewById(ViewIds.labelId);
        input = activity.findViewById(ViewIds.listId);
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        Await.until(() -> list.getAdapter().getCount() > 0);
    }

    /** Each row as shown: its title, with "*" when its check is visible. */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView builds a fresh row each time, so the text and check mark reflect
            // the adapter's current state.
            View row = list.getAdapter().getView(i, null, list);
            boolean checked = ((TextView) row.findViewById(ViewIds.checkIconId)).getVisibility() == View.VISIBLE;
            rows.add(((TextView) row.findViewById(ViewIds.titleTextId)).getText() + (checked ? "*" : ""));
        }
        return rows;
    }

    private void type(String text) throws Exception {
        input.setText(text);
        // The short real sleep and the idle let work started by the text change reach the list
        // before the caller looks.
        Thread.sleep(100);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void newCollectionIsAddedSelectedAndStoredForSaveArticle() throws Exception {
        open();
        Menus.assertBelowActionBar(activity, input);
        TextView addLabel = activity.findViewById(ViewIds.toolbarId);
        assertEquals(List.of("My Articles"), rows());

        // Surrounding spaces are trimmed: "  reading " is offered as "reading", and with no title
        // matching, the list is empty.
        type("  reading ");
        assertEquals(List.of(), rows());
        assertEquals("add new collection \"reading\"", addLabel.getText().toString());
        addLabel.performClick();
        Await.until(() -> list.getAdapter().getCount() == 2);
        // The new collection shows with its check mark, and the add label goes away.
        assertEquals(List.of("My Articles", "reading*"), rows());
        assertEquals(View.GONE, addLabel.getVisibility());

        // Confirming sends addCollection, stores the choice in the preferences and finishes the
        // activity.
        Menus.tap(activity, ViewIds.rootContainerId);

        JsonObject created = servers.received("addCollection").get(0).getAsJsonObject("body").getAsJsonObject("variables");
        assertEquals("reading", created.get("title").getAsString());
        assertTrue(prefs.getBoolean("isCollectionSaved", false));
        assertEquals("reading", prefs.getString("selectedCollectionName", null));
        assertFalse(prefs.getString("selectedCollectionId", "").isEmpty());
        assertFalse(prefs.getString("defaultCollectionId", "").isEmpty());
        assertFalse(prefs.getBoolean("isArticleSaved", true));
        assertTrue(activity.isFinishing());
        List<String> events = new ArrayList<>();
        // One JSON object per line; exactly a ScreenView and then a CollectionSave are expected.
        for (String line : Files.readAllLines(new File(app.getFilesDir(), "logs.log").toPath())) {
            events.add(new JSONObject(line).getString("event_name"));
        }
        assertEquals(List.of("ScreenView", "CollectionSave"), events);
    }

    @Test
    public void savedArticleIsMovedToTheTappedCollection() throws Exception {
        // The article is created through ApiClient first, so it exists on the server; its id is
        // read from data.addArticle.data.id.
        String articleId = new JSONObject(ApiClient.sendApiRequest(new JSONObject()
                .put("query", "mutation {addArticle(url: $url) {success data {id}}}")
                .put("variables", new JSONObject().put("url", "https://news.example/a")), new java.util.HashMap<>(), app))
                .getJSONObject("data").getJSONObject("addArticle").getJSONObject("data").getString("id");
        prefs.edit().putBoolean("isArticleSaved", true).putString("articleId", articleId).commit();
        open();
        type("Later");
        activity.findViewById(ViewIds.toolbarId).performClick();
        Await.until(() -> list.getAdapter().getCount() == 2);
        // "Later" is listed ahead of "My Articles", so rows are not in the order they were added;
        // tapping a row moves the single check mark to it.
        list.getAdapter().getView(1, null, list).performClick();
        assertEquals(List.of("Later", "My Articles*"), rows());
        list.getAdapter().getView(0, null, list).performClick();
        assertEquals(List.of("Later*", "My Articles"), rows());

        Menus.tap(activity, ViewIds.rootContainerId);

        // The move request goes out asynchronously, hence the wait before reading it.
        Await.until(() -> !servers.received("editArticleCollection").isEmpty());
        JsonObject move = servers.received("editArticleCollection").get(0).getAsJsonObject("body").getAsJsonObject("variables");
        assertEquals(articleId, move.get("id").getAsString());
        // The target is the collectionId the server now holds for the first article, and it
        // differs from the collection the article was in before.
        assertEquals(servers.articles().get(0).get("collectionId"), move.get("newCollectionID"));
        assertFalse(move.get("currentCollectionID").equals(move.get("newCollectionID")));
        // A move stores no collection choice and clears isArticleSaved.
        assertFalse(prefs.getBoolean("isCollectionSaved", false));
        assertFalse(prefs.getBoolean("isArticleSaved", true));
    }

    @Test
    public void filterIgnoresCaseAndAnExistingNameIsOnlySelected() throws Exception {
        open();
        // Confirming with no collection chosen sends and stores nothing, and the screen stays.
        Menus.tap(activity, ViewIds.rootContainerId);
        assertFalse(activity.isFinishing());
        assertFalse(prefs.getBoolean("isCollectionSaved", false));
        type("   ");
        // Blank text confirmed with Done must create nothing; the empty addCollection list at the
        // end covers this too.
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);

        // Collections added while a filter hides some keep the hidden ones.
        type("later");
        Await.until(() -> list.getAdapter().getCount() == 0);
        ((SelectableListAdapter) list.getAdapter()).addItems(List.of(new SelectableItem("Later", "c9", false)));
        type("");
        // Clearing the filter shows the hidden "My Articles" and the added "Later": 2 rows.
        Await.until(() -> list.getAdapter().getCount() == 2);

        type("articles");
        // "articles" matches inside "My Articles", so the filter matches anywhere in the title,
        // not just at its start.
        Await.until(() -> list.getAdapter().getCount() == 1);
        assertEquals(List.of("My Articles"), rows());

        type("MY ARTICLES");
        // Differs only in case from an existing title, so Done selects that collection instead of
        // sending addCollection.
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertTrue(servers.received("addCollection").isEmpty());
        assertEquals(List.of("My Articles*"), rows());
    }
}

/*
 * Exercises TagActivity's tag picker against a ServersStandIn session in which setUp has created
 * one article and tagged it Physics, biology and Chemistry through ApiClient. open builds the
 * activity and waits until those three tags appear as suggestions. suggestions and chips read back
 * the list adapter and the chip row, and tapSuggestion clicks a row as a user would. Tests type
 * into the input, where a trailing comma commits a tag, and then check the chips, the remaining
 * suggestions, toasts, the stored preferences and the requests the server received. A tap on the
 * root container through Menus.tap ends the screen.
 */
package com.prirezo.myloft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import servers.ServersStandIn;
import testing.Await;
import testing.Menus;
import testing.SignedIn;

@RunWith(RobolectricTestRunner.class)
public class TagActivityTest {
    private ServersStandIn servers;
    private Application app;
    private SharedPreferences prefs;
    private TagActivity activity;
    private ListView suggestions;
    private EditText input;
    private String articleId;

    @Before
    public void setUp() throws Exception {
        servers = ServersStandIn.start();
        prefs = SignedIn.signIn(servers);
        app = RuntimeEnvironment.getApplication();
        // api unwraps the mutation's data object, and its "id" is the article id that later tests
        // store in preferences.
        articleId = api("addArticle", new JSONObject().put("url", "https://news.example/a")).getString("id");
        // The names use mixed case on purpose. The tests expect them back sorted
        // case-insensitively as biology, Chemistry, Physics.
        api("addArticleTags", new JSONObject().put("articleId", articleId).put("tagNames", new JSONArray(List.of("Physics", "biology", "Chemistry"))));
    }

    private JSONObject api(String operation, JSONObject variables) throws Exception {
        // Builds a GraphQL mutation that asks for success and data.id and passes the variables
        // separately. It is sent with an empty header map and unwrapped as data.<operation>.data,
        // and any missing key throws, which fails setUp.
        JSONObject body = new JSONObject().put("query", "mutation {" + operation + " {success data {id}}}").put("variables", variables);
        return new JSONObject(ApiClient.sendApiRequest(body, new HashMap<>(), app)).getJSONObject("data").getJSONObject(operation).getJSONObject("data");
    }

    private void open() throws Exception {
        activity = Robolectric.buildActivity(TagActivity.class).setup().get();
        suggestions = activity.findViewById(android.R.id.list);
        input = activity.findViewById(ViewIds.tagInputId);
        // The tags load asynchronously, so this polls until all three rows are present.
        Await.until(() -> suggestions.getAdapter().getCount() == 3);
    }

    private List<String> suggestions() throws Exception {
        // The short sleep and a drain of the main looper let pending updates to the list land
        // before the adapter is read.
        Thread.sleep(100);
        ShadowLooper.idleMainLooper();
        List<String> names = new ArrayList<>();
        ListAdapter adapter = suggestions.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add((String) adapter.getItem(i));
        }
        return names;
    }

    private List<String> chips() {
        LinearLayout container = activity.findViewById(ViewIds.chipContainerId);
        List<String> chips = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            // Each chip is a LinearLayout whose first child is the label TextView; its second
            // child is the remove control used in removingAChipReturnsItsSuggestionInOrder.
            chips.add(((TextView) ((LinearLayout) container.getChildAt(i)).getChildAt(0)).getText().toString());
        }
        return chips;
    }

    private void tapSuggestion(int position) {
        // Renders the row to pass as the clicked view, and uses the position as both position and
        // id.
        suggestions.performItemClick(suggestions.getAdapter().getView(position, null, suggestions), position, position);
    }

    @Test
    public void pickedAndTypedTagsAreStoredForSaveArticle() throws Exception {
        open();
        assertEquals(List.of("biology", "Chemistry", "Physics"), suggestions());
        // Position 1 is Chemistry in the sorted order, so it becomes the first chip and leaves the
        // suggestions.
        tapSuggestion(1);
        input.setText("field work,");

        assertEquals(List.of("Chemistry", "field work"), chips());
        assertEquals(List.of("biology", "Physics"), suggestions());
        // Tapping the root ends the screen, storing isTagSaved and the chip names as a JSON array
        // under saveTagAllNames.
        Menus.tap(activity, ViewIds.rootContainerId);

        assertTrue(prefs.getBoolean("isTagSaved", false));
        assertEquals(List.of("Chemistry", "field work"), new Gson().fromJson(prefs.getString("saveTagAllNames", null), List.class));
        assertTrue(activity.isFinishing());
        // The only request is the one from setUp. With no saved article, the tags are kept for
        // SaveArticle instead of being sent.
        assertTrue(servers.received("addArticleTags").size() == 1);
    }

    @Test
    public void savedArticleGetsTheTagNames() throws Exception {
        // With isArticleSaved true and an article id stored, the tags are sent at once, and the
        // flag is cleared afterwards.
        prefs.edit().putBoolean("isArticleSaved", true).putString("articleId", articleId).commit();
        open();
        input.setText("Reading");
        // Tapping the add-new-tag hint commits the typed text, just as a trailing comma does.
        activity.findViewById(ViewIds.addNewTagHintId).performClick();
        Menus.tap(activity, ViewIds.rootContainerId);

        Await.until(() -> servers.received("addArticleTags").size() == 2);
        // Index 1 is the activity's request, because index 0 came from setUp.
        JsonObject sent = servers.received("addArticleTags").get(1).getAsJsonObject("body").getAsJsonObject("variables");
        assertEquals("[\"Reading\"]", sent.get("tagNames").toString());
        assertTrue(sent.get("nameOnly").getAsBoolean());
        assertFalse(prefs.getBoolean("isArticleSaved", true));
        // The log is written asynchronously, and readLog returns an empty string while the file
        // cannot be read, so polling goes on.
        Await.until(() -> new File(app.getFilesDir(), "logs.log").length() > 0
                && readLog().contains("TagSave"));
    }

    private String readLog() {
        try {
            return new String(Files.readAllBytes(new File(app.getFilesDir(), "logs.log").toPath()));
        } catch (Exception e) {
            return "";
        }
    }

    @Test
    public void typingFiltersAndRefusesSpecialCharactersAndDuplicates() throws Exception {
        open();
        TextView hint = activity.findViewById(ViewIds.addNewTagHintId);
        input.setText("phy");
        // "phy" matches Physics case-insensitively, and the hint echoes the typed text in quotes.
        assertEquals(List.of("Physics"), suggestions());
        assertEquals("add new tag \"phy\"", hint.getText().toString());

        // The "<" is refused with a toast, and the input keeps the text without the comma.
        input.setText("a<b,");
        assertEquals("Tag can not contain special characters", ShadowToast.getTextOfLatestToast());
        assertEquals("a<b", input.getText().toString());

        // Typed text matching a suggestion case-insensitively becomes a chip with the typed casing
        // and removes biology from the suggestions. A second casing of the same name is refused as
        // a duplicate.
        input.setText("BIOLOGY,");
        assertEquals(List.of("BIOLOGY"), chips());
        assertEquals(List.of("Chemistry", "Physics"), suggestions());
        input.setText("Biology,");
        assertEquals("Tag is already added", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("BIOLOGY"), chips());
    }

    @Test
    public void removingAChipReturnsItsSuggestionInOrder() throws Exception {
        open();
        // Position 0 is biology.
        tapSuggestion(0);
        input.setText("new one,");
        assertEquals(List.of("Chemistry", "Physics"), suggestions());
        // The first chip's remove control is clicked twice, because after the first removal the
        // remaining chip moves to index 0.
        LinearLayout container = activity.findViewById(ViewIds.chipContainerId);

        ((LinearLayout) container.getChildAt(0)).getChildAt(1).performClick();
        ((LinearLayout) container.getChildAt(0)).getChildAt(1).performClick();

        assertEquals(List.of(), chips());
        // The removed suggestion returns in sorted order, the typed "new one" does not become a
        // suggestion, and the chip row is hidden once it is empty.
        assertEquals(List.of("biology", "Chemistry", "Physics"), suggestions());
        assertEquals(View.GONE, activity.findViewById(ViewIds.chipScrollId).getVisibility());
    }
}

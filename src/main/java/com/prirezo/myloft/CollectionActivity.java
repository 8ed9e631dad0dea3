/*
 * Lets the user pick a collection for an article or create one by name. About 1.5 seconds after
 * opening it fetches the collections. Every request runs on one background thread, and its reply
 * returns to the UI thread, where handleTaskResult dispatches on a task id string. Typing filters
 * the list, and the done key or the add-new label either selects a matching title or creates a
 * collection. The confirm menu item sends the move request or stores the choice in shared
 * preferences, depending on a saved-article flag, then closes the screen. Screen views, creations
 * and moves are appended as JSON lines to an app-private log file.
 */
package com.prirezo.myloft;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class CollectionActivity extends AppCompatActivity {
    EditText searchInput;
    TextView addNewLabel;
    private ProgressBar loadingIndicator;
    ListView collectionList;
    String selectedCollectionName;
    String selectedCollectionId;
    /**
     * Id of the collection flagged isDefault in the last load, or the last such one if several
     * are. It is null until a load succeeds. It is sent as currentCollectionID in the move request
     * and stored in preferences on confirm.
     */
    String defaultCollectionId;
    String articleId;
    /**
     * Trimmed search text from the latest submit. A create reply takes its title from the server,
     * not from here.
     */
    String newCollectionName;
    private TextView emptyStateView;
    private TextView secondaryLabel;

    private final String logTag = "MoveToCollection";
    CharSequence currentQuery = "";
    /**
     * Backs the confirm and submit scans. A successful load replaces this list, and a created
     * collection is appended to it and the list re-sorted.
     */
    List<SelectableItem> collections;
    JSONArray rawCollections = new JSONArray();
    /**
     * One thread runs the load, create and move requests one at a time in the order queued, so
     * their network calls never overlap.
     */
    private final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.splashLayoutId);

        searchInput = findViewById(ViewIds.listId);
        addNewLabel = findViewById(ViewIds.toolbarId);
        loadingIndicator = findViewById(ViewIds.dividerId);
        // Stays visible until a load succeeds; a failed or rejected load leaves it showing.
        loadingIndicator.setVisibility(View.VISIBLE);
        collectionList = findViewById(ViewIds.labelId);
        emptyStateView = findViewById(ViewIds.buttonHostId);
        secondaryLabel = findViewById(ViewIds.buttonIconId);

        collections = new ArrayList<SelectableItem>();

        // The adapter starts with the empty list, and the load fills it through clearItems and
        // addItems.
        SelectableListAdapter adapter = new SelectableListAdapter(this, collections);

        collectionList.setAdapter(adapter);

        (new Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {
                runDelayedLoad(CollectionActivity.this);
            }
        }, 1500);

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                SelectableListAdapter filteredAdapter = (SelectableListAdapter) collectionList.getAdapter();
                // The filter gets the trimmed text, so leading or trailing spaces don't change the
                // match.
                filteredAdapter.createFilter().filter(s.toString().trim());
                currentQuery = s.toString().trim();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This is the untrimmed length. Whitespace-only text such as two spaces has length
                // 2, passes this check, and is hidden by the trimmed check below.
                int entryRow = s.length();

                Log.i(logTag, "after text changed: " + s);

                if (entryRow == 0) {
                    addNewLabel.setVisibility(View.GONE);
                    addNewLabel.setText("");
                } else {
                    String entryText = s.toString().trim();

                    if (entryText == null || entryText.isEmpty()) {
                        addNewLabel.setVisibility(View.GONE);
                        addNewLabel.setText("");
                    } else {
                        addNewLabel.setVisibility(View.VISIBLE);
                        addNewLabel.setText("add new collection \"" + entryText + "\"");
                    }
                }
            }
        });

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the done action submits and consumes the event. Other actions return false
                // and keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    runSubmitSelection(CollectionActivity.this);
                    return true;
                }
                return false;
            }
        });

        addNewLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runSubmitSelection(CollectionActivity.this);
            }
        });

        logScreenView();
    }

    /**
     * Static entry points for the delayed runnable and the listeners. Each one calls the matching
     * instance method on the given activity.
     */
    static void runDelayedLoad(CollectionActivity activity) {
        activity.requestCollectionPost();
    }

    static void runSubmitSelection(CollectionActivity activity) {
        activity.submitSelection();
    }

    /**
     * Builds the mutation that moves the article from defaultCollectionId to selectedCollectionId,
     * reading both fields on the background thread when the task runs. Any exception, including a
     * failed send, becomes the literal "exception", which handleTaskResult checks for.
     */
    private String requestAddToCollection(String articleId) {
        try {
            JSONObject variables = new JSONObject();
            variables.put("id", articleId);
            variables.put("currentCollectionID", defaultCollectionId);
            variables.put("newCollectionID", selectedCollectionId);

            JSONObject payload = new JSONObject();
            payload.put("operationName", "editArticleCollection");
            payload.put("variables", variables);
            payload.put("query", "mutation editArticleCollection($id: String!, $currentCollectionID: String!, $newCollectionID: String!){editArticleCollection(id: $id, currentCollectionID: $currentCollectionID, newCollectionID: $newCollectionID){success msg msgId data {id }}}");

            return ApiClient.sendApiRequest(payload, new HashMap<>(), getApplicationContext());
        } catch (Exception e) {
            return "exception";
        }
    }

    private void runTaskInBackground(final String taskId, final String taskData) {
        // Queues the task. taskData carries the article id or the new collection name, and is null
        // for the load.
        backgroundExecutor.execute(() -> executeTask(taskId, taskData));
    }

    private String fetchCollections() {
        try {
            JSONObject payload = new JSONObject();
            // On Android's org.json, putting null removes the key, so this payload carries no
            // operationName at all.
            payload.put("operationName", null);
            payload.put("variables", new JSONObject());
            // The server orders collections by title ascending, and the loop below keeps that
            // order.
            payload.put("query", "query {getCollections(order: title_ASC) {success msg msgId data {id title isDefault createdAt updatedAt}}}");

            return ApiClient.sendApiRequest(payload, new HashMap<>(), getApplicationContext());
        } catch (Exception e) {
            return "exception";
        }
    }

    /**
     * Runs on the UI thread. A reply that isn't valid JSON or lacks the expected data path throws
     * inside the try and is only logged, leaving the screen as it was.
     */
    private void handleTaskResult(String taskId, String response) {
        try {
            switch (taskId) {
                case "getCollectionPost":
                    // The request methods return this literal when sending failed.
                    if (response.equals("exception")) {
                        Log.i(logTag, "get collections exception occurred");
                    } else {
                        JSONObject json = new JSONObject(response);
                        if (json.getJSONObject("data").getJSONObject("getCollections").getBoolean("success")) {
                            JSONArray collectionsArray = json.getJSONObject("data").getJSONObject("getCollections").getJSONArray("data");

                            // The indicator is hidden only here, on a successful load.
                            loadingIndicator.setVisibility(View.GONE);
                            SelectableListAdapter listAdapter = (SelectableListAdapter) collectionList.getAdapter();
                            listAdapter.clearItems();

                            // A new list replaces the field, so later submit and confirm scans see
                            // the fresh items. The adapter receives them through addItems below.
                            collections = new ArrayList<SelectableItem>();
                            int i = 0;
                            while (i < collectionsArray.length()) {
                                // If several items are flagged default, the last one in list order
                                // wins.
                                if (collectionsArray.getJSONObject(i).getBoolean("isDefault")) {
                                    defaultCollectionId = collectionsArray.getJSONObject(i).getString("id");
                                }
                                JSONObject collection = collectionsArray.getJSONObject(i);
                                SelectableItem item = new SelectableItem(collection.getString("title"), collection.getString("id"), false);
                                collections.add(item);
                                rawCollections.put(collectionsArray.getJSONObject(i));
                                i++;
                            }

                            listAdapter.addItems(collections);
                        } else {
                            Log.i(logTag, "get collections request success false");
                        }
                    }
                    break;
                case "saveNewCollectionPost":
                    if (response.equals("exception")) {
                        Log.i(logTag, "save new collection exception occurred");
                    } else {
                        JSONObject json = new JSONObject(response);
                        if (json.getJSONObject("data").getJSONObject("addCollection").getBoolean("success")) {
                            // The title comes from this reply: a later submit may have changed
                            // newCollectionName already.
                            JSONObject created = json.getJSONObject("data").getJSONObject("addCollection").getJSONObject("data");
                            String newTitle = created.getString("title");
                            logCollectionSave(newTitle);
                            String newId = created.getString("id");
                            SelectableItem newItem = new SelectableItem(newTitle, newId, true);
                            collections.add(newItem);

                            // Re-sorts with the case-insensitive comparator so the new title lands
                            // among the others. For example, beta goes between Alpha and Gamma.
                            Collections.sort(collections, new TitleComparator());
                            SelectableListAdapter listAdapter = (SelectableListAdapter) collectionList.getAdapter();
                            listAdapter.clearItems();
                            listAdapter.addItems(collections);
                            listAdapter.selectItemByName(newTitle);

                            // Clearing the input fires the text watcher, which resets the filter
                            // to empty text and hides the add-new label.
                            searchInput.setText("");
                        } else {
                            Log.i(logTag, "save new collection request success false");
                        }
                    }
                    break;
                case "addCollectionPost":
                    if (response.equals("exception")) {
                        Log.i(logTag, "add to collection exception occurred");
                    } else {
                        JSONObject json = new JSONObject(response);
                        if (json.getJSONObject("data").getJSONObject("editArticleCollection").getBoolean("success")) {
                            // Logs selectedCollectionName as it stands when the reply arrives.
                            logCollectionChange(selectedCollectionName);
                        } else {
                            Log.i(logTag, "add to collection request success false");
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            Log.e(logTag, "Error handling task result: " + taskId, e);
        }
    }

    private void onTaskResult(String taskId, String response) {
        handleTaskResult(taskId, response);
    }

    /**
     * Runs on the executor thread. An unknown task id sends nothing and passes an empty response,
     * which matches no case in handleTaskResult.
     */
    private void executeTask(String taskId, String taskData) {
        try {
            String response = "";
            switch (taskId) {
                case "getCollectionPost":
                    response = fetchCollections();
                    break;
                case "saveNewCollectionPost":
                    response = requestCreateCollection(taskData);
                    break;
                case "addCollectionPost":
                    response = requestAddToCollection(taskData);
                    break;
            }
            final String finalResponse = response;
            // Views may only be touched on the UI thread, so the result is posted there.
            runOnUiThread(() -> onTaskResult(taskId, finalResponse));
        } catch (Exception e) {
            Log.e(logTag, "Error executing task: " + taskId, e);
        }
    }

    private void requestCollectionPost() {
        runTaskInBackground("getCollectionPost", null);
    }

    /**
     * A name equal to an existing title, ignoring case, is passed to selectItemByName instead of
     * creating a collection. Otherwise a create request is queued. For example, typing "reading"
     * while "Reading" exists sends no request. An empty or blank name does nothing.
     */
    private void submitSelection() {
        SelectableListAdapter adapter = (SelectableListAdapter) collectionList.getAdapter();

        newCollectionName = searchInput.getText().toString().trim();
        if (newCollectionName.isEmpty()) {
            return;
        }

        int i = 0;
        while (i < collections.size()) {
            SelectableItem item = collections.get(i);
            if (item.getLabel().equalsIgnoreCase(newCollectionName)) {
                // Passes the typed text, not the stored label, so in the example above
                // selectItemByName receives reading rather than Reading.
                adapter.selectItemByName(newCollectionName);
                return;
            }
            i++;
        }

        // The name travels as taskData, so the request uses the text as submitted even if the
        // field changes before the thread runs.
        runTaskInBackground("saveNewCollectionPost", newCollectionName);
    }

    /**
     * Creates a collection with the given title and an empty description. Failures return the same
     * "exception" literal as the other requests.
     */
    private String requestCreateCollection(String collectionName) {
        try {
            JSONObject variables = new JSONObject();
            variables.put("title", collectionName);
            variables.put("description", "");

            JSONObject payload = new JSONObject();
            payload.put("operationName", "addCollection");
            payload.put("variables", variables);
            // The reply's data carries the new title and id that the save handler reads.
            payload.put("query", "mutation addCollection($title: String!, $description: String!){addCollection(title: $title, description: $description){msg success msgId data{title id isDefault description createdAt updatedAt}}}");

            return ApiClient.sendApiRequest(payload, new HashMap<>(), getApplicationContext());
        } catch (Exception e) {
            return "exception";
        }
    }

    /**
     * Raw Comparator that casts both arguments, so it may only sort lists of SelectableItem.
     * Titles compare after lowercasing in the default locale.
     */
    private class TitleComparator implements Comparator {
        public int compareTitles(SelectableItem a, SelectableItem b) {
            return a.getLabel().toLowerCase().compareTo(b.getLabel().toLowerCase());
        }

        @Override
        public int compare(Object a, Object b) {
            return compareTitles((SelectableItem) a, (SelectableItem) b);
        }
    }

    /**
     * Appends one JSON line for a completed move, holding the event name, epoch milliseconds from
     * Calendar and the collection name in params. Any failure is printed and swallowed, so logging
     * never stops the flow.
     */
    void logCollectionChange(String name) {
        try {
            // MODE_APPEND keeps earlier lines in the app-private file instead of overwriting them.
            FileOutputStream stream = getApplicationContext().openFileOutput("logs.log", Context.MODE_APPEND);

            JSONObject details = new JSONObject();
            details.put("name", name);
            details.put("source", "Extension");

            JSONObject event = new JSONObject();
            event.put("event_name", "CollectionChange");
            event.put("event_ts", Calendar.getInstance().getTime().getTime());
            event.put("params", details);

            stream.write((event.toString() + "\n").getBytes());
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same line format as logCollectionChange, written when a create reply reports success.
     */
    void logCollectionSave(String name) {
        try {
            FileOutputStream stream = getApplicationContext().openFileOutput("logs.log", Context.MODE_APPEND);

            JSONObject details = new JSONObject();
            details.put("name", name);
            details.put("source", "Extension");

            JSONObject event = new JSONObject();
            event.put("event_name", "CollectionSave");
            event.put("event_ts", Calendar.getInstance().getTime().getTime());
            event.put("params", details);

            stream.write((event.toString() + "\n").getBytes());
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same line format, written once from onCreate with fixed screen names in params.
     */
    void logScreenView() {
        try {
            FileOutputStream stream = getApplicationContext().openFileOutput("logs.log", Context.MODE_APPEND);

            JSONObject details = new JSONObject();
            details.put("name", "Move To COllection");
            details.put("previous", "ShareExtension");

            JSONObject event = new JSONObject();
            event.put("event_name", "ScreenView");
            event.put("event_ts", Calendar.getInstance().getTime().getTime());
            event.put("params", details);

            stream.write((event.toString() + "\n").getBytes());
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true makes the inflated confirm menu visible.
        getMenuInflater().inflate(MiscIds.confirmMenuId, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // This is the confirm item. If several items are selected, the last one in list order
        // wins. With none selected, nothing is sent or stored and the screen stays open.
        if (item.getItemId() == ViewIds.rootContainerId) {
            int i = 0;
            while (i < collections.size()) {
                SelectableItem candidate = collections.get(i);
                if (candidate.getSelected()) {
                    selectedCollectionName = candidate.getLabel();
                    selectedCollectionId = candidate.getValue();
                }
                i++;
            }
            if (selectedCollectionId == null) {
                return true;
            }

            Context appContext = getApplicationContext();
            // Shown at once; the move request, if one is sent, is answered later.
            Toast.makeText(appContext, "Article added to " + selectedCollectionName, Toast.LENGTH_LONG).show();
            SharedPreferences prefs = getApplicationContext().getSharedPreferences("wit_player_shared_preferences", MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();

            // This flag picks the path. When it is set, the move is sent now with the stored
            // article id; otherwise the choice is kept in preferences.
            boolean isArticleSaved = prefs.getBoolean("isArticleSaved", false);
            Log.i(logTag, "is Article Saved: " + isArticleSaved);

            if (isArticleSaved) {
                // A missing id falls back to the empty string, which is sent as is.
                articleId = prefs.getString("articleId", "");
                runTaskInBackground("addCollectionPost", articleId);
            } else {
                editor.putBoolean("isCollectionSaved", true);
                editor.putString("defaultCollectionId", defaultCollectionId);
                editor.putString("selectedCollectionId", selectedCollectionId);
                editor.putString("selectedCollectionName", selectedCollectionName);
                // commit writes synchronously, ahead of the second commit below.
                editor.commit();
            }

            // The flag is cleared on both paths, and this commit persists it through the same
            // editor.
            editor.putBoolean("isArticleSaved", false);
            editor.commit();

            // The screen closes without waiting for the move reply. That reply is still handled
            // and logged later through runOnUiThread.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

/*
 * Lets the user pick tags for an article. Existing tag names are fetched from the backend into a
 * suggestion list that filters as the user types, and each picked or typed name becomes a
 * removable chip. selectedTags holds every chosen name, and pickedFromList records names moved out
 * of the suggestion adapter so that removing their chip can put them back. currentFilter keeps the
 * typed text so that each adapter change reapplies it. A tag is added by tapping a suggestion, by
 * ending the input with a comma, or by tapping the add hint, and all three paths build the same
 * kind of chip. The confirm menu item either sends the names with AddTagsTask or stores them in
 * shared preferences, then closes the screen; screen views and successful saves are appended as
 * JSON lines to logs.log.
 */
package com.prirezo.myloft;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class TagActivity extends AppCompatActivity {

    /**
     * Tag used for every Log.i call in this activity and its inner tasks.
     */
    public final String logTag = "AddTag";
    public EditText tagInput;
    public LinearLayout chipLayout, chipContainer;
    public TextView chipLabel, chipRemoveButton, addNewTagHint;
    public HorizontalScrollView chipScroll;
    public ProgressBar progressBar;
    /**
     * Last trimmed text of the input, stored by onTextChanged. It is reapplied as the adapter
     * filter after each load, add or remove, so the visible suggestions keep matching what is
     * typed. It starts empty, which shows the whole list.
     */
    public CharSequence currentFilter = "";
    /**
     * Names chosen for the article, in the order added. The typed paths check isTagPresent before
     * adding. AddTagsTask sends this list and the menu handler may store it instead.
     */
    public ArrayList selectedTags = new ArrayList();
    /**
     * Suggestion names taken out of the adapter because they were chosen, kept in the suggestion's
     * own spelling. A chip's remove handler returns a name to the adapter only when it is found
     * here.
     */
    public ArrayList pickedFromList = new ArrayList();
    public ListView suggestionList;
    public Typeface iconTypeface;
    public String articleId;
    /**
     * Collects each tag object of a successful fetch, with id, name and timestamps, alongside the
     * names shown in the list.
     */
    public JSONArray tagsJson = new JSONArray();

    /**
     * Source of chip view ids. Each chip takes chipIdCounter + 1 as its id and the counter is then
     * raised, so the first chip gets 1 and the second gets 2. The chip's remove handler keeps that
     * id to find its own view again.
     */
    public int chipIdCounter = 0;

    //This method is used to create log for tag window screen view event
    public void logScreenView() {
        // Opens logs.log in app-private storage in append mode, so each event adds one
        // newline-ended JSON line. event_ts is epoch milliseconds taken from the current Calendar.
        // Any failure is only printed, so logging never stops the screen.
        try {
            FileOutputStream outputStream = getApplicationContext().openFileOutput("logs.log", Context.MODE_APPEND);
            JSONObject jsonLog = new JSONObject();
            jsonLog.put("event_name", "ScreenView");
            Calendar cal = Calendar.getInstance();
            jsonLog.put("event_ts", cal.getTime().getTime());
            JSONObject jsonParamLog = new JSONObject();
            jsonParamLog.put("name", "Add Tags");
            jsonParamLog.put("previous", "ShareExtension");
            jsonLog.put("params", jsonParamLog);
            String logString = jsonLog.toString() + "\n";
            outputStream.write(logString.getBytes());
            outputStream.close();
        } catch (Exception e) {e.printStackTrace();}
    }

    //This method is used to create log for tag save
    public void logTagSave(String assetName) {
        // Same line format as logScreenView, with the saved names in params.name. It is called
        // only after a successful addArticleTags response.
        try {
            FileOutputStream outputStream = getApplicationContext().openFileOutput("logs.log", Context.MODE_APPEND);
            JSONObject jsonLog = new JSONObject();
            jsonLog.put("event_name", "TagSave");
            Calendar cal = Calendar.getInstance();
            jsonLog.put("event_ts", cal.getTime().getTime());
            JSONObject jsonParamLog = new JSONObject();
            jsonParamLog.put("name", assetName);
            jsonParamLog.put("source", "Extension");
            jsonLog.put("params", jsonParamLog);
            String logString = jsonLog.toString() + "\n";
            outputStream.write(logString.getBytes());
            outputStream.close();
        } catch (Exception e) {e.printStackTrace();}
    }

    //This method is used to fetch tags
    public final void fetchTags() {
        // Runs the request off the main thread. The result arrives in onPostExecute on the main
        // thread, where the adapter and views are changed.
        new FetchTagsTask().execute();
    }

    //this class is used to fetch tags from backend using `getTags` query
    public class FetchTagsTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            String query_response = "";
            //Generating request body for API
            try {
                // GraphQL body with a null operation name, empty variables, and a query for every
                // tag sorted by name ascending.
                JSONObject request_body = new JSONObject();
                request_body.put("operationName", null);

                JSONObject variables = new JSONObject();
                request_body.put("variables", variables);

                String query = "query {getTags(orderBy: name_ASC) {success msg msgId data {id name createdAt updatedAt}}}";
                request_body.put("query", query);

                //Creating HeaderMap for request
                Map headerParams = new HashMap();

                //Sending request to API
                query_response = ApiClient.sendApiRequest(request_body, headerParams, getApplicationContext());
            } catch (Exception e) {
                // The string "exception" is the failure marker that onPostExecute checks for; any
                // error while building or sending the request collapses into it.
                return "exception";
            }
            return query_response;
        }

        @Override
        protected void onPostExecute(final String query_response) {
            // The fetch is over, whatever its outcome.
            getProgressBar(TagActivity.this).setVisibility(View.GONE);
            // The response is expected as data.getTags with a success flag and a data array. A
            // missing key or an unparsable body throws into the catch below, leaving the list
            // empty and without a click listener.
            try {
                if (query_response.equals("exception")) {
                    Log.i(logTag, "get tags exception occured");
                } else {
                    Log.i(logTag, "get tags request successfully completed");
                    //tags fetched from backend
                    JSONObject jsonObject = new JSONObject(query_response);

                    //getting success status of request
                    Boolean success = jsonObject.getJSONObject("data").getJSONObject("getTags").getBoolean("success");
                    if (!success) {
                        Log.i(logTag, "get tags request success false");
                    } else {
                        Log.i(logTag, "get tags request success true");
                        //extracting tags from response

                        JSONArray data = jsonObject.getJSONObject("data").getJSONObject("getTags").getJSONArray("data");
                        // The adapter was set in onCreate with an empty list, so the fetched names
                        // become its whole content.
                        final ArrayAdapter tagAdapter = (ArrayAdapter) suggestionList.getAdapter();
                        List<String> tagNames = new ArrayList<String>();
                        for (int i = 0; i < data.length(); i++) {
                            tagNames.add(data.getJSONObject(i).getString("name"));
                            tagsJson.put(data.getJSONObject(i));
                        }
                        // All names are added in one call, then filtered once by whatever was
                        // typed during the load.
                        tagAdapter.addAll(tagNames);
                        // Text typed while the tags loaded narrows the new list too.
                        tagAdapter.getFilter().filter(currentFilter);
                        // The click listener is attached only after a successful load. Before
                        // that, or if the load fails, tapping the list does nothing.
                        suggestionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // getItemAtPosition reads the filtered adapter, so the position
                                // refers to the row as currently shown.
                                String selectedTag = (String) suggestionList.getItemAtPosition(position);
                                Log.i(logTag, "on item click " + tagAdapter.getCount());

                                // Read before chipIdCounter is raised below, so it equals the id
                                // this chip is given.
                                final int viewId = chipIdCounter+1;
                                final ArrayAdapter adapter = (ArrayAdapter) suggestionList.getAdapter();
                                // The picked name leaves the suggestions and is recorded in both
                                // lists. Refiltering with currentFilter keeps the shown rows in
                                // line with the typed text.
                                adapter.remove(selectedTag);
                                adapter.getFilter().filter(currentFilter);
                                selectedTags.add(selectedTag);
                                pickedFromList.add(selectedTag);
                                Log.i(logTag,"on item click after remove "+adapter.getCount());
                                adapter.notifyDataSetChanged();
                                // A chip is a horizontal LinearLayout holding the name and a
                                // remove icon drawn in the icon font.
                                chipLayout = new LinearLayout(getApplicationContext());
                                chipLayout.setOrientation(LinearLayout.HORIZONTAL);
                                chipLayout.setBackgroundResource(DrawableIds.chipBackgroundId);
                                // convert dp to pixels
                                float paddingInDp = 6;
                                final float scale = getResources().getDisplayMetrics().density;
                                // Converts dp to px with rounding. At density 2.75, 6 * 2.75 + 0.5
                                // = 17.0 gives 17 px; at density 2, 12.5 truncates to 12.
                                int paddingInPx = (int) (paddingInDp * scale + 0.5f);
                                chipLayout.setPadding(paddingInPx, paddingInPx, paddingInPx, paddingInPx);
                                chipLayout.setId(chipIdCounter + 1);
                                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.WRAP_CONTENT,
                                        LinearLayout.LayoutParams.WRAP_CONTENT
                                );
                                layoutParams.setMargins(0, 0, 20, 0);
                                chipLayout.setLayoutParams(layoutParams);
                                chipLayout.setGravity(Gravity.CENTER_VERTICAL);

                                chipLabel = new TextView(getApplicationContext());
                                chipLabel.setText(selectedTag);
                                chipLabel.setTextColor(Color.parseColor("#333333"));
                                chipLabel.setTextSize(16);
                                chipLabel.setGravity(Gravity.CENTER_VERTICAL);
                                chipRemoveButton = new TextView(getApplicationContext());
                                chipRemoveButton.setTypeface(iconTypeface);
                                chipRemoveButton.setText(StringIds.removeIconId);
                                chipRemoveButton.setTextColor(Color.parseColor("#333333"));
                                chipRemoveButton.setTextSize(18);
                                chipRemoveButton.setGravity(Gravity.CENTER_VERTICAL);
                                chipRemoveButton.setPadding(8, 0, 0, 0);
                                chipIdCounter++;

                                // Each click creates its own handler bound to this name and
                                // viewId, so removing one chip leaves the others alone.
                                final String tagName = selectedTag;
                                chipRemoveButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        selectedTags.remove(tagName);
                                        // This name came from the suggestion list itself, so the
                                        // exact remove(tagName) matches the stored entry. The
                                        // restored name is re-sorted ignoring case and refiltered.
                                        if (isTagPresent(TagActivity.this, tagName, pickedFromList)) {
                                            pickedFromList.remove(tagName);
                                            ArrayAdapter adapter = (ArrayAdapter) suggestionList.getAdapter();
                                            adapter.add(tagName);
                                            adapter.sort(new CaseInsensitiveComparator());
                                            adapter.getFilter().filter(currentFilter);
                                            adapter.notifyDataSetChanged();
                                        }
                                        // Finds the chip by the id given at creation and detaches
                                        // it; the chip row is hidden once no names remain.
                                        LinearLayout chipLayoutRemove = findViewById(viewId);

                                        chipContainer.removeView(chipLayoutRemove);
                                        if (selectedTags.size() == 0) {
                                            chipScroll.setVisibility(View.GONE);
                                        }
                                    }
                                });
                                // The chip row becomes visible as soon as one chip exists.
                                chipScroll.setVisibility(View.VISIBLE);
                                chipLayout.addView(chipLabel);
                                chipLayout.addView(chipRemoveButton);
                                chipContainer.addView(chipLayout);
                            }
                        });
                        tagAdapter.notifyDataSetChanged();
                    }
                }
            } catch (Exception ex) {
                Log.i(logTag, "onpostexecute get tag exception");
            }
        }
    }
    /**
     * Orders strings by their lowercased forms, so "apple" sorts before "Banana" because "apple" <
     * "banana"; plain compareTo would put uppercase 'B' first. It re-sorts the adapter after a
     * name is restored, and any item that is not a String makes the cast throw.
     */
    public class CaseInsensitiveComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            return compareIgnoreCase((String)o1, (String)o2);
        }

        public int compareIgnoreCase(String s1, String s2) {
            return s1.toLowerCase().compareTo(s2.toLowerCase());
        }
    }

    //this class is used to add selected tags using `addArticleTags` mutation
    public class AddTagsTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            String query_response = "";
            //Generating request body for API
            try {
                JSONObject request_body = new JSONObject();

                // The variables are the articleId read from preferences by the menu handler, the
                // selected names (an empty JSON array when none are chosen) and nameOnly set to
                // true. The query's $tagId variable is left unset.
                JSONObject variables = new JSONObject();
                variables.put("articleId", articleId);
                if (selectedTags.size() == 0) {
                    variables.put("tagNames", new JSONArray());
                } else {
                    variables.put("tagNames", new JSONArray(selectedTags));
                }
                variables.put("nameOnly", true);
                request_body.put("operationName", "addArticleTags");
                request_body.put("variables", variables);

                String query = "mutation addArticleTags($articleId: String!, $tagNames: [String!], $tagId: [ID!], $nameOnly: Boolean){addArticleTags(articleID: $articleId, tagNames: $tagNames, tagIDs: $tagId, nameOnly: $nameOnly){success msg msgId data {id }}}";
                request_body.put("query", query);

                //Creating HeaderMap for request
                Map headerParams = new HashMap();

                //Sending request to API
                query_response = ApiClient.sendApiRequest(request_body, headerParams, getApplicationContext());
            } catch (Exception e) {
                // Same "exception" failure marker as FetchTagsTask.
                return "exception";
            }
            return query_response;
        }

        @Override
        protected void onPostExecute(final String query_response) {
            // The outcome is only logged. The menu handler calls finish right after starting this
            // task, so nothing here touches views.
            try {
                if (query_response.equals("exception")) {
                    Log.i(logTag, "add tags exception occured");
                } else {
                    Log.i(logTag, "add tags request successfully completed");
                    JSONObject jsonObject = new JSONObject(query_response);

                    //getting success status of request
                    Boolean success = jsonObject.getJSONObject("data").getJSONObject("addArticleTags").getBoolean("success");
                    if (!success) {
                        Log.i(logTag, "add tags request success false");
                    } else {
                        Log.i(logTag, "add tags request success true");
                        String tagNames = selectedTags.toString();
                        // ArrayList.toString gives "[news, tech]", and dropping the first and last
                        // characters leaves "news, tech" as the logged name. An empty list gives
                        // "[]" and so an empty name.
                        tagNames = tagNames.substring(1, tagNames.length() - 1);
                        logTagSave(tagNames);
                    }
                }
            } catch (Exception ex) {
                Log.i(logTag, "onpostexecute add tag exception");
            }
        }
    }

    /**
     * Linear scan with equalsIgnoreCase that keeps going after a hit. It returns true if any
     * element matches and false for an empty list; for "News" in [news, tech] it returns true.
     * Elements must be Strings or the cast throws.
     */
    public final boolean containsIgnoreCase(String tag, ArrayList selectedTags) {
        boolean status = false;
        for (int i = 0; i < selectedTags.size(); i++) {
            if (((String) selectedTags.get(i)).equalsIgnoreCase(tag)) {
                status = true;
            }
        }
        return status;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The layout must be set before any findViewById call. The progress bar is shown here and
        // hidden when the fetch finishes.
        setContentView(LayoutIds.tagActivityLayoutId);
        progressBar = findViewById(ViewIds.progressBarId);
        progressBar.setVisibility(View.VISIBLE);
        tagInput = findViewById(ViewIds.tagInputId);
        // The list uses the platform id android.R.id.list.
        suggestionList = findViewById(android.R.id.list);
        addNewTagHint = findViewById(ViewIds.addNewTagHintId);
        chipContainer = findViewById(ViewIds.chipContainerId);
        chipScroll = findViewById(ViewIds.chipScrollId);
        ArrayList<String> arrayList = new ArrayList<>();
        // Starts empty; FetchTagsTask fills it later.
        final ArrayAdapter<String> tagAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, arrayList);
        suggestionList.setAdapter(tagAdapter);
        iconTypeface = Typeface.createFromAsset(getAssets(), "fonts/icomoon.ttf");
        // The fetch starts before the watcher is attached. Text typed in the meantime is kept in
        // currentFilter and applied when the names arrive.
        fetchTags();
        tagInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Narrows the suggestions on each keystroke using the trimmed text, so " ne " filters
            // by "ne". The text is also stored for later refilters.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ArrayAdapter<String> adp = (ArrayAdapter<String>) suggestionList.getAdapter();
                adp.getFilter().filter(s.toString().trim());
                currentFilter = s.toString().trim();
            }

            // Drives the add hint and the comma shortcut. The tagInput.setText calls below
            // re-enter this watcher, and clearing the input takes the size 0 branch, which hides
            // the hint.
            public void afterTextChanged(final Editable s) {
                int size = s.length();
                Log.i(logTag, "after text changed: " + s);
                if (size == 0) {
                    addNewTagHint.setVisibility(View.GONE);
                    addNewTagHint.setText("");
                } else if (s != null && !s.toString().trim().isEmpty()) {
                    String currentString = s.toString().trim();
                    int length = currentString.length();
                    addNewTagHint.setVisibility(View.VISIBLE);
                    addNewTagHint.setText("add new tag \"" + currentString + "\"");
                    // A trailing comma, after trimming, adds the text before it as a tag: typing
                    // "travel," gives tagName "travel".
                    if (currentString.charAt(length - 1) == ',') {
                        final ArrayAdapter adapter = (ArrayAdapter) suggestionList.getAdapter();
                        String string = tagInput.getText().toString();
                        int tagLength = string.length();
                        // The name is cut from the raw input, not from the trimmed string, and
                        // then trimmed.
                        final String tagName = string.substring(0, tagLength - 1).trim();

                        // The anchored negated class with find() accepts a name only if no
                        // character anywhere in it is in the list. An empty name does not match,
                        // because the class must occur at least once.
                        boolean tagValid = Pattern.compile("^[^<>={}%*+/\\[\\]\\×÷±∓]+$").matcher(tagName).find();
                        if (tagValid) {
                            // The duplicate check ignores case against every chosen name, so
                            // "Travel" is refused when "travel" is already chosen.
                            if (!isTagPresent(TagActivity.this, tagName, selectedTags)) {
                                selectedTags.add(tagName);
                                tagInput.setText("");
                                // Suggestions that match ignoring case move to pickedFromList in
                                // their own spelling, so the chip can restore them later.
                                for (int i = 0; i < adapter.getCount(); i++) {
                                    String tag = (String) adapter.getItem(i);
                                    if (tag.equalsIgnoreCase(tagName)) {
                                        pickedFromList.add(tag);
                                        adapter.remove(tag);
                                        adapter.getFilter().filter(currentFilter);
                                        adapter.notifyDataSetChanged();
                                    }
                                }

                                // Read before chipIdCounter is raised, so it matches the id set on
                                // this chip.
                                final int viewId = chipIdCounter+1;
                                chipLayout = new LinearLayout(getApplicationContext());
                                chipLayout.setOrientation(LinearLayout.HORIZONTAL);
                                chipLayout.setBackgroundResource(DrawableIds.chipBackgroundId);
                                // convert dp to pixels
                                float paddingInDp = 6;
                                final float scale = getResources().getDisplayMetrics().density;
                                int paddingInPx = (int) (paddingInDp * scale + 0.5f);
                                chipLayout.setPadding(paddingInPx, paddingInPx, paddingInPx, paddingInPx);
                                chipLayout.setId(chipIdCounter + 1);
                                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.WRAP_CONTENT,
                                        LinearLayout.LayoutParams.WRAP_CONTENT
                                );
                                layoutParams.setMargins(0, 0, 20, 0);
                                chipLayout.setLayoutParams(layoutParams);
                                chipLayout.setGravity(Gravity.CENTER_VERTICAL);

                                chipLabel = new TextView(getApplicationContext());
                                chipLabel.setText(tagName);
                                chipLabel.setTextColor(Color.parseColor("#333333"));
                                chipLabel.setTextSize(18);
                                chipLabel.setGravity(Gravity.CENTER_VERTICAL);
                                chipRemoveButton = new TextView(getApplicationContext());
                                chipRemoveButton.setTypeface(iconTypeface);
                                chipRemoveButton.setText(StringIds.removeIconId);
                                chipRemoveButton.setTextColor(Color.parseColor("#333333"));
                                chipRemoveButton.setTextSize(18);
                                chipRemoveButton.setGravity(Gravity.CENTER_VERTICAL);
                                chipRemoveButton.setPadding(8, 0, 0, 0);
                                chipIdCounter = chipIdCounter + 1;
                                chipRemoveButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        selectedTags.remove(tagName);
                                        // Restores the tag to the suggestions only if it was taken
                                        // from there, in the suggestion's own spelling. Typed tags
                                        // with no matching suggestion are not added to the list.
                                        if (isTagPresent(TagActivity.this, tagName, pickedFromList)) {
                                            // get() always finds a value here, because
                                            // isTagPresent has just found a match ignoring case in
                                            // the same list.
                                            Object picked = pickedFromList.stream().filter(t -> ((String) t).equalsIgnoreCase(tagName)).findFirst().get();
                                            pickedFromList.remove(picked);
                                            ArrayAdapter adapter = (ArrayAdapter) suggestionList.getAdapter();
                                            adapter.add(picked);
                                            adapter.sort(new CaseInsensitiveComparator());
                                            adapter.getFilter().filter(currentFilter);
                                            adapter.notifyDataSetChanged();
                                        }
                                        LinearLayout chipLayoutRemove = findViewById(viewId);

                                        chipContainer.removeView(chipLayoutRemove);
                                        if (selectedTags.size() == 0) {
                                            chipScroll.setVisibility(View.GONE);
                                        }
                                    }
                                });
                                tagInput.setText("");
                                addNewTagHint.setVisibility(View.GONE);
                                addNewTagHint.setText("");
                                chipScroll.setVisibility(View.VISIBLE);
                                chipLayout.addView(chipLabel);
                                chipLayout.addView(chipRemoveButton);
                                chipContainer.addView(chipLayout);

                            } else {
                                // Puts the name back without its comma and moves the cursor to the
                                // end. That setText re-enters the watcher, which finds no trailing
                                // comma and just shows the hint.
                                Toast.makeText(getApplicationContext(), "Tag is already added", Toast.LENGTH_LONG).show();
                                addNewTagHint.setText("add new tag \"" + tagName + "\"");
                                tagInput.setText(tagName);
                                tagInput.setSelection(tagName.length());
                            }

                        } else {
                            // A rejected name is restored the same way so the user can edit it.
                            Toast.makeText(getApplicationContext(), "Tag can not contain special characters", Toast.LENGTH_LONG).show();
                            addNewTagHint.setText("add new tag \"" + tagName + "\"");
                            tagInput.setText(tagName);
                            tagInput.setSelection(tagName.length());
                        }
                    }
                } else {
                    addNewTagHint.setVisibility(View.GONE);
                    addNewTagHint.setText("");
                }
            }
        });
        // Adds whatever is in the input, trimmed, as a tag, using the same steps as the comma
        // shortcut but with no comma to strip. The hint is visible only while the input holds text
        // that is not blank.
        addNewTagHint.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ArrayAdapter<String> adapter = (ArrayAdapter<String>) suggestionList.getAdapter();
                final String tagName = tagInput.getText().toString().trim();

                // Unlike the comma path, the quantifier here is *, so an empty name also passes. A
                // name containing any listed character still fails.
                boolean tagValid = Pattern.compile("^[^<>={}%*+/\\[\\]\\×÷±∓]*$").matcher(tagName).find();
                if (tagValid) {
                    if (!isTagPresent(TagActivity.this, tagName, selectedTags)) {
                        selectedTags.add(tagName);
                        tagInput.setText("");
                        // Matching suggestions, ignoring case, move to pickedFromList so the
                        // chip's remove handler can return them.
                        for (int i = 0; i < adapter.getCount(); i++) {
                            String tag = adapter.getItem(i);
                            if (tag.equalsIgnoreCase(tagName)) {
                                pickedFromList.add(tag);
                                adapter.remove(tag);
                                adapter.getFilter().filter(currentFilter);
                                adapter.notifyDataSetChanged();
                            }
                        }
                        // Read before chipIdCounter is raised, so the remove handler finds this
                        // chip by it.
                        final int viewId = chipIdCounter+1;
                        chipLayout = new LinearLayout(getApplicationContext());
                        chipLayout.setOrientation(LinearLayout.HORIZONTAL);
                        chipLayout.setBackgroundResource(DrawableIds.chipBackgroundId);
                        // convert dp to pixels
                        float paddingInDp = 6;
                        final float scale = getResources().getDisplayMetrics().density;
                        int paddingInPx = (int) (paddingInDp * scale + 0.5f);
                        chipLayout.setPadding(paddingInPx, paddingInPx, paddingInPx, paddingInPx);
                        chipLayout.setId(chipIdCounter + 1);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT
                        );
                        layoutParams.setMargins(0, 0, 20, 0);
                        chipLayout.setLayoutParams(layoutParams);
                        chipLayout.setGravity(Gravity.CENTER_VERTICAL);
                        chipLabel = new TextView(getApplicationContext());
                        chipLabel.setText(tagName);
                        chipLabel.setTextColor(Color.parseColor("#333333"));
                        chipLabel.setTextSize(16);
                        chipLabel.setGravity(Gravity.CENTER_VERTICAL);
                        chipRemoveButton = new TextView(getApplicationContext());
                        chipRemoveButton.setTypeface(iconTypeface);
                        chipRemoveButton.setText(StringIds.removeIconId);
                        chipRemoveButton.setTextColor(Color.parseColor("#333333"));
                        chipRemoveButton.setTextSize(18);
                        chipRemoveButton.setGravity(Gravity.CENTER_VERTICAL);
                        chipRemoveButton.setPadding(8, 0, 0, 0);
                        chipIdCounter = chipIdCounter + 1;
                        chipRemoveButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                selectedTags.remove(tagName);
                                // Only names recorded in pickedFromList return to the suggestions
                                // when their chip is removed, in the suggestion's own spelling.
                                if (isTagPresent(TagActivity.this, tagName, pickedFromList)) {
                                    // get() always finds a value here, because isTagPresent has
                                    // just found a match in pickedFromList.
                                    Object picked = pickedFromList.stream().filter(t -> ((String) t).equalsIgnoreCase(tagName)).findFirst().get();
                                    pickedFromList.remove(picked);
                                    ArrayAdapter adapter = (ArrayAdapter) suggestionList.getAdapter();
                                    adapter.add(picked);
                                    adapter.sort(new CaseInsensitiveComparator());
                                    adapter.getFilter().filter(currentFilter);
                                    adapter.notifyDataSetChanged();
                                }
                                LinearLayout chipLayoutRemove = findViewById(viewId);

                                chipContainer.removeView(chipLayoutRemove);
                                if (selectedTags.size() == 0) {
                                    chipScroll.setVisibility(View.GONE);
                                }
                            }
                        });

                        tagInput.setText("");
                        addNewTagHint.setVisibility(View.GONE);
                        addNewTagHint.setText("");
                        chipScroll.setVisibility(View.VISIBLE);
                        chipLayout.addView(chipLabel);
                        chipLayout.addView(chipRemoveButton);
                        chipContainer.addView(chipLayout);
                    } else {
                        // On this path the input is left as typed and only a toast is shown.
                        Toast.makeText(getApplicationContext(), "Tag is already added", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Tag can not contain special characters", Toast.LENGTH_LONG).show();
                }
            }
        });
        // Records one screen view each time the activity is created.
        logScreenView();
    }

    /**
     * Static accessors used from the inner classes; isTagPresent forwards to containsIgnoreCase on
     * the given activity.
     */
    public static ProgressBar getProgressBar(TagActivity activity) {
        return activity.progressBar;
    }

    //Method to check tag is present in list
    public static boolean isTagPresent(TagActivity activity, String tag, ArrayList selectedTags) {
        return activity.containsIgnoreCase(tag, selectedTags);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true shows the inflated menu.
        getMenuInflater().inflate(MiscIds.confirmMenuId, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Only the item with this id confirms; other items get the default handling.
        if (menuItem.getItemId() == ViewIds.rootContainerId) {
            //adding tags to backend and also saving tag save  event using add tags api
            Toast.makeText(getApplicationContext(), "Tags added", Toast.LENGTH_LONG).show();
            try {
                Context context = getApplicationContext();
                // Preferences file where isArticleSaved says whether an articleId is already
                // stored. The "Tags added" toast appears before any request is sent.
                SharedPreferences prefs = context.getSharedPreferences("wit_player_shared_preferences", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                Boolean isArticleSaved = prefs.getBoolean("isArticleSaved", false);
                Log.i(logTag, "is Article Saved: " + isArticleSaved);
                //If article is saved then only tags will be saved using mutation by passing articleId
                if (isArticleSaved) {
                    // A missing articleId reads as the empty default and is sent as it is.
                    articleId = prefs.getString("articleId", "");
                    //call async task
                    new AddTagsTask().execute();
                } else {
                    // Otherwise the choice is stored for later: isTagSaved marks it, and
                    // saveTagAllNames holds the names as a Gson JSON array such as
                    // ["news","tech"].
                    editor.putBoolean("isTagSaved", true);
                    editor.putString("saveTagAllNames", new Gson().toJson(selectedTags));
                    editor.commit();
                }
                // The flag is cleared on every confirm, so the next confirm reads false unless the
                // flag is set again.
                editor.putBoolean("isArticleSaved", false);
                editor.commit();
            } catch (Exception e) {}

            // Closes without waiting for AddTagsTask, which keeps running and only logs its
            // result.
            finish();
            return true;

        }
        return super.onOptionsItemSelected(menuItem);
    }


}

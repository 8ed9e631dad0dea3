/*
 * onCreate wires the buttons and starts the close timer, and for a text/plain send it passes the
 * intent to handleSharedText. That method picks the URL, checks connectivity and calls
 * startTokenRefresh. The worker thread started there returns the API result to the main thread
 * through postResult. handleRefreshResult then stores the new token in the preferences file that
 * ApiClient reads and starts the SaveArticle service. Finishing the screen does not stop a refresh
 * already under way, so its result is still handled and can still start SaveArticle.
 */
package com.prirezo.myloft;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;

import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;

import org.json.JSONObject;

/**
 * Receives a plain-text share, takes the last URL in it, refreshes the session token, then starts
 * SaveArticle for that URL. The activity finishes itself on a touch, a tap on its close image or
 * after ten seconds.
 */
public class ShareActivity extends AppCompatActivity {

    private final String logTag = "ShareActivity";

    /**
     * Bound in onCreate. progressContainer is shown once a token arrives and hidden when the tag
     * or collection screen opens.
     */
    ImageView closeButton;
    TextView tagButton;
    TextView collectionButton;
    LinearLayout progressContainer;
    /**
     * The URL chosen in handleSharedText, read by the main-thread result handler. Each share has
     * its own screen, so a later share does not overwrite it.
     */
    String sharedUrl;
    /**
     * Static, so every instance shares it and it holds the text from the most recent share handled
     * by any of them.
     */
    static String sharedText;

    /**
     * Returns the last web-URL match in text, or an empty string when there is none. For text
     * holding two links it returns the second, because each find overwrites extractedLink.
     */
    public static final String extractUrl(String text) {
        text = text.replace("/\n/g", " ");
        String extractedLink = "";
        Matcher m = Patterns.WEB_URL.matcher(text);
        while (m.find()) {
            extractedLink = m.group();
        }

        return extractedLink;
    }

    /**
     * Called from the worker thread. A Handler on the main looper runs handleRefreshResult on the
     * UI thread, where Toasts and view changes must happen.
     */
    private void postResult(String result) {
        new Handler(Looper.getMainLooper()).post(() -> handleRefreshResult(result));
    }

    /**
     * getActiveNetworkInfo returns null when there is no network, which counts as offline.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * The text "exception" means the request failed. Otherwise the response must hold
     * data.refreshToken.token. A missing key throws into the catch, which logs and asks the user
     * to log in, as a failed request does.
     */
    private void handleRefreshResult(String response) {
        try {
            if ("exception".equals(response)) {
                Log.i(this.logTag, "refresh token exception");
                Toast.makeText(getApplicationContext(), "Please login to add article", Toast.LENGTH_SHORT).show();
            } else {
                Log.i(this.logTag, "refresh token completed successfully");
                JSONObject object = new JSONObject(response);
                // getString on a JSON null gives the text "null" rather than Java null, which is
                // why the check below also compares with "null".
                String newToken = object.getJSONObject("data").getJSONObject("refreshToken").getString("token");
                if (newToken == null || newToken.isEmpty() || "null".equals(newToken)) {
                    Log.i(this.logTag, "refresh token received null, so logout app");
                    Toast.makeText(getApplicationContext(), "Please login to add article", Toast.LENGTH_SHORT).show();
                } else {
                    Log.i(this.logTag, "refresh token received");
                    // The progress view appears only once a usable token arrives, just before the
                    // save starts.
                    progressContainer.setVisibility(View.VISIBLE);

                    Context applicationContext = getApplicationContext();
                    // Same file and key that ApiClient reads, so later ApiClient calls send the
                    // new token. commit writes synchronously, so the value is stored before
                    // SaveArticle starts.
                    SharedPreferences shp = applicationContext.getSharedPreferences("wit_player_shared_preferences", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = shp.edit();
                    editor.putString("token", newToken);
                    editor.commit();

                    Intent saveArticleIntent = new Intent(getApplicationContext(), SaveArticle.class);
                    // sharedUrl was set by handleSharedText before the refresh began.
                    saveArticleIntent.putExtra("articleUrl", sharedUrl);
                    saveArticleIntent.putExtra("isShareExtension", true);
                    getApplicationContext().startService(saveArticleIntent);
                }
            }
        } catch (Exception e) {
            Log.i(this.logTag, "onpostexecute exception");
            Toast.makeText(getApplicationContext(), "Please login to add article", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs on the executor thread and blocks on the network call. Every outcome, including a JSON
     * error while building the body, reaches handleRefreshResult through postResult.
     */
    private void requestRefreshToken() {
        try {
            JSONObject requestBody = new JSONObject();
            requestBody.put("operationName", null);
            requestBody.put("variables", new JSONObject());
            // Asks only for the new token, matching the data.refreshToken.token path that
            // handleRefreshResult reads.
            String query = "mutation { refreshToken { token }}";
            requestBody.put("query", query);
            ContentResolver contentResolver = getContentResolver();
            // Sent as X-DeviceID. ApiClient later adds the content type and token to the same map.
            String android_id = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID);
            Map headers = new HashMap();
            headers.put("X-Device", "ANDROID");
            headers.put("X-DeviceID", android_id);
            // split("-")[0] keeps the part before any hyphen; with no hyphen the whole string is
            // kept.
            String appVersionName = "3.0.7".split("-")[0];
            headers.put("X-App-Version", appVersionName);
            headers.put("X-Origin", "app.service.example,library.campus-a.example,eresources.campus-b.example");
            String response = ApiClient.sendApiRequest(requestBody, headers, getApplicationContext());
            postResult(response);
        } catch (Exception e) {
            postResult("exception");
        }
    }

    /**
     * Each call makes its own single-thread executor for one refresh request, whose thread ends
     * once that request is done.
     */
    private void startTokenRefresh() {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> requestRefreshToken());
        executor.shutdown();
    }

    /**
     * Each failure path shows a Toast and finishes the screen. Only a found URL on a connected
     * network starts the refresh, and the screen then stays open.
     */
    void handleSharedText(Intent intent) {
        sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
        if (sharedText != null) {
            sharedUrl = ShareActivity.extractUrl(sharedText);
            // extractUrl returns an empty string rather than null when nothing matches, so isEmpty
            // is enough here.
            if (!(sharedUrl.isEmpty())) {
                if (isNetworkAvailable()) {
                    startTokenRefresh();
                } else {
                    Toast.makeText(getApplicationContext(), "Please connect to internet to save article", Toast.LENGTH_LONG).show();
                    this.finish();
                }
            } else {
                Toast.makeText(getApplicationContext(), "No URL found", Toast.LENGTH_LONG).show();
                this.finish();
            }
        } else {
            Toast.makeText(getApplicationContext(), "No Shared url found", Toast.LENGTH_LONG).show();
            this.finish();
        }
    }

    /**
     * Appends one JSON line per call to logs.log in app-private storage. The line holds the event
     * name, the current time in epoch milliseconds and a params object naming this screen. Errors
     * are printed and otherwise ignored.
     */
    void logScreenView() {
        try {
            Context applicationContext = getApplicationContext();
            String logFile = "logs.log";
            FileOutputStream fos = applicationContext.openFileOutput(logFile, Context.MODE_APPEND);
            JSONObject logObject = new JSONObject();
            logObject.put("event_name", "ScreenView");
            Date date = Calendar.getInstance().getTime();
            long ts = date.getTime();
            logObject.put("event_ts", ts);
            JSONObject logParams = new JSONObject();
            logParams.put("name", "ShareExtension");
            logParams.put("previous", "");
            logObject.put("params", logParams);
            String logObjectString = logObject.toString();
            fos.write((logObjectString + "\n").getBytes());
            fos.close();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);

        // Views can only be looked up after the layout is set.
        setContentView(LayoutIds.shareActivityLayoutId);
        progressContainer = findViewById(ViewIds.progressContainerId);
        tagButton = findViewById(ViewIds.tagButtonId);
        collectionButton = findViewById(ViewIds.collectionButtonId);
        closeButton = findViewById(ViewIds.closeImageId);
        // Both buttons draw their text in the icon font.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/icomoon.ttf");
        tagButton.setTypeface(typeface);
        collectionButton.setTypeface(typeface);

        closeButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            finish();
          }
        });

        // Opens the collection screen and hides the progress view. This screen is not finished
        // here, so the timer or a touch can still close it.
        collectionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              Intent intent = new Intent(ShareActivity.this, CollectionActivity.class);
              startActivity(intent);
              progressContainer.setVisibility(LinearLayout.INVISIBLE);
            }
        });
        // Opens the tag screen and hides the progress view, leaving this screen open behind it as
        // the collection button does.
        tagButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            Intent intent = new Intent(ShareActivity.this,TagActivity.class);
            startActivity(intent);
            progressContainer.setVisibility(LinearLayout.INVISIBLE);
          }
        });

        // Close the activity after 10 seconds
        new android.os.Handler().postDelayed(
                new Runnable() {
                  @Override
                  public void run() {
                    finish();
                  }
                },
                10000);

        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        // Only ACTION_SEND with text/plain is handled. Any other launch stays open until a touch,
        // a tap on the close image or the timeout.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if ("text/plain".equals(type)) {
                handleSharedText(intent);
            }
        }
        // Runs even after handleSharedText has called finish, so every creation is logged.
        logScreenView();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch reaches here only when no view consumed it. Returning true marks the event
        // handled.
        finish();
        return true;
    }
}

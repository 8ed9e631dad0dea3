/*
 * Saves a web article by loading its URL in an offscreen WebView, injecting a scraper script read
 * from app storage, and taking the scraped JSON back through a JavaScript bridge. Each start
 * command is queued as a message to a handler on the main looper, which builds a new WebView per
 * article, picks a whitelisted domain for it and, for share-extension starts, routes those domains
 * through the institute proxy. When the page answers, share-extension starts post the article and
 * any pending tags and collection to the API, append event lines to a local log and store the new
 * article id in shared preferences. Other starts hand the raw JSON to a local broadcast instead.
 * The static domain and share flag are shared by all starts, so the bridge copies the domain when
 * it is built.
 */
package com.prirezo.myloft;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.webkit.ProxyConfig;
import androidx.webkit.ProxyController;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class SaveArticle extends Service {
   private final String tag = "SaveArticle";
   /**
    * Set by each start command and read by the bridge when a page answers, so the latest start
    * decides which path that answer takes.
    */
   private static Boolean shareExtension;
   /**
    * Whitelisted domain matched for the article being set up; reset and set in handleMessage
    * before the bridge copies it.
    */
   private static String domain = null;
   /**
    * Count of proxy HTTP auth replies for the current article; reset to 1 per message and capped
    * in onReceivedHttpAuthRequest.
    */
   private int authAttempts;
   private ArticleHandler handler;
   /**
    * Replaced by a new WebView on each message, so delayed work captures its own reference rather
    * than reading this field.
    */
   private WebView webView;

   private static String getDomain() {
      return domain;
   }

   public static Boolean getShareExtension() {
      return shareExtension;
   }

   private static void setDomain(String domainUrl) {
      domain = domainUrl;
   }

   public IBinder onBind(Intent intent) {
      return null;
   }

   public void onCreate() {
      // Main looper, because the WebView is created and driven from the UI thread, where messages
      // are handled.
      handler = new ArticleHandler(Looper.getMainLooper());
   }

   public int onStartCommand(Intent intent, int flags, int startId) {
      Message message = handler.obtainMessage();
      // Stored before the message is queued, so it is already set when handleMessage and the
      // bridge read it.
      shareExtension = (Boolean) intent.getExtras().get("isShareExtension");
      message.arg1 = startId;
      message.obj = intent;
      handler.sendMessage(message);
      // If the process is killed, the system does not restart the service just to call this again
      // with a null intent.
      return START_NOT_STICKY;
   }

   /**
    * Handles one article per message: sets up the WebView, proxy and bridge, after which the page
    * load and the script injection follow on timers.
    */
   private final class ArticleHandler extends Handler {
      private boolean errorLogged;
      private boolean headerSent;
      private int startId;

      ArticleHandler(Looper looper) {
         super(looper);
         headerSent = false;
         errorLogged = false;
      }

      /**
       * Matches the host or any subdomain of it, ignoring case: with proxy proxy.example, the
       * hosts proxy.example and a.proxy.example match but xproxy.example does not, because the
       * suffix test needs the leading dot.
       */
      private boolean isProxyHost(String host, String proxyHost) {
         if (host == null || proxyHost == null || proxyHost.isEmpty()) {
            return false;
         }
         String h = host.toLowerCase();
         String p = proxyHost.toLowerCase();
         return h.equals(p) || h.endsWith("." + p);
      }

      /**
       * Reads the whole script file from the app's internal files, wraps it with the entry-point
       * call in an immediately invoked function and evaluates it in the page; the result is
       * ignored, and a read or encoding error only prints a stack trace.
       */
      private void injectScript(WebView webView, String fileName, String entryPoint) {
         try {
            InputStream input = webView.getContext().openFileInput(fileName);
            byte[] buffer = new byte[input.available()];
            input.read(buffer);
            input.close();
            webView.evaluateJavascript("(function() {console.log('add script to webview myloft');" + new String(buffer, "UTF-8") + entryPoint + ";return 'injectsuccess'; })();", new ValueCallback<String>() {
               public void onReceiveValue(String value) {
               }
            });
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

      public void handleMessage(Message message) {
         startId = message.arg1;
         // Reset per article so proxy prompts from an earlier article do not count against this
         // one.
         authAttempts = 1;
         webView = new WebView(SaveArticle.this);
         Log.i(tag, "Creating WebView");
         Toast fetchingToast = Toast.makeText(SaveArticle.this, "Fetching the Article...", Toast.LENGTH_SHORT);
         fetchingToast.setGravity(Gravity.CENTER,0,0);
         fetchingToast.show();

         String instituteProxyIP;
         String instituteProxyPort;
         String whitelistedDomain;
         String currentInstituteProxyType;

         // shared preference data
         SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("wit_player_shared_preferences", Context.MODE_PRIVATE);
         instituteProxyIP = sharedPreferences.getString("instituteProxyIP", null);
         // Defaults to "0" so a missing port parses to 0.
         instituteProxyPort = sharedPreferences.getString("instituteProxyPort", "0");
         whitelistedDomain = sharedPreferences.getString("whitelistedDomain", null);
         currentInstituteProxyType = sharedPreferences.getString("currentInstituteProxyType", null);
         Executor executor = ContextCompat.getMainExecutor(SaveArticle.this);

         Runnable callback = () -> System.out.println("Proxy configuration has been successfully applied!");

         List<String> list = null;

         // Empty text gives port 0 and other text is parsed, e.g. "8080" gives 8080; non-numeric
         // text makes parseInt throw out of handleMessage.
         int proxyPort = "".equals(instituteProxyPort) ? 0 : Integer.parseInt(instituteProxyPort);

         // This article's own URL: another share may start before its page loads
         final String url = ((Intent) message.obj).getStringExtra("articleUrl");

         // An article whose host matches no whitelisted domain has none
         setDomain(null);
         // Without a whitelist the domain stays null, so the bridge sends no save report for this
         // article.
         if (whitelistedDomain != null) {
            // Setting  Domain on the basis of URL of the Article
            Uri articleUri = Uri.parse(url);
            // A URL with no host gives an empty string, which no non-empty entry can match.
            String articleHost = articleUri.getHost() == null ? "" : articleUri.getHost();
            String hostExp = "www.";
            if (articleHost.startsWith(hostExp)) {
               articleHost = articleHost.substring(hostExp.length());
            }

            // the first whitelisted domain contained in the article host becomes the domain
            list = Arrays.asList(whitelistedDomain.split(","));
            // With whitelist abc.org,,xyz.com and host journals.xyz.com, the empty entry is
            // skipped and xyz.com is chosen; matching is a plain substring test, so it is case
            // sensitive.
            for (int j=0; j < list.size(); j++) {
               if(!list.get(j).equals("") && articleHost.contains(list.get(j))) {
                  setDomain(list.get(j));
                  break;
               }
            }
         }

         // The override is applied only for share-extension starts that have a proxy IP and a type
         // other than REWRITE; ProxyController sets the proxy for every WebView in the app, not
         // just this one.
         if ((getShareExtension() && instituteProxyIP != null && !instituteProxyIP.equals("")) && !currentInstituteProxyType.equals("REWRITE")) {
            try {
               // Prefixes each whitelisted entry with *, e.g. abc.org,xyz.com becomes
               // *abc.org,*xyz.com.
               String domainRegex = Arrays.stream(whitelistedDomain.split(",")).map(s -> "*" + s).collect(Collectors.joining(","));

               // With reverse bypass on, the bypass list names the hosts that go through the
               // proxy, so the whitelisted domains use instituteProxyIP:port and other hosts
               // connect directly.
               ProxyConfig proxyRequest = new ProxyConfig.Builder()
                       .addProxyRule(instituteProxyIP + ":" + proxyPort)
                       .addBypassRule(domainRegex)
                       .setReverseBypassEnabled(true)
                       .build();
               // Applied asynchronously, with the callback run on the main executor; any failure
               // while building or applying it is printed and the article still loads.
               ProxyController.getInstance().setProxyOverride(proxyRequest, executor, callback);

            } catch (Exception e) {
               e.printStackTrace();
            }

         }

         webView.setDrawingCacheEnabled(true);
         // The WebView is not added to any layout here, so it is given a 600 by 400 size by hand
         // for the page to lay out against.
         webView.measure(600, 400);
         webView.layout(0, 0, 600, 400);


         // JavaScript stays on unless the user preference turns it off.
         boolean enableJs = PreferenceManager.getDefaultSharedPreferences(SaveArticle.this).getBoolean("enable_javascript", true);
         webView.getSettings().setJavaScriptEnabled(enableJs);
         webView.getSettings().setDomStorageEnabled(true);

         // Built after setDomain above, so its articleDomain copy holds this article's domain.
         final ArticleBridge bridge = new ArticleBridge(getApplicationContext());
         // Exposed to page scripts as window.Android.
         webView.addJavascriptInterface(bridge, "Android");

         // This article's own WebView: another share may start before the delay ends
         final WebView articleView = webView;
         // new Handler() binds to the main looper this runs on; the load waits 3 seconds, and the
         // WebViewClient below is set in this same call, so it is in place before the load starts.
         new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
               articleView.loadUrl(url);
            }
         }, 3000);

         Log.i(tag, "Loading URL: ");

         // The anonymous client below needs this handler to call injectScript.
         final ArticleHandler articleHandler = this;
         webView.setWebViewClient(new WebViewClient() {
            // Per-article flag, since onPageFinished may fire more than once for one load.
            private boolean scriptScheduled = false;

            public void onPageFinished(WebView view, String url) {

               Log.i(tag, "Page finished, getting article");

               // inject the scraper script once per article, after a delay
               if (!scriptScheduled) {
                  scriptScheduled = true;
                  new Handler().postDelayed(new Runnable() {
                     @Override
                     public void run() {
                        // Set before injecting so the bridge accepts the scraper's answer, which
                        // can arrive as soon as the script runs.
                        bridge.scraperInjected.set(true);
                        // The entry-point call is appended after the script body inside the
                        // wrapper and passes the page's current URL and DOM.
                        articleHandler.injectScript(view, "scraperJS-2.js", "EntryPoint.myloftScrapArticleFromDOM({'url': window.location.href, 'dom': window.document, 'platform': 'android', 'deviceType': 'mobile', 'type': 'scrapeArticle'})");

                     }
                  }, 3000);
               }
            }

            // Errors are only logged; the load is not retried.
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
               Log.w(tag, "Recieved error from WebView, description: " + description + ", Failing url: " + failingUrl);
            }

            // Answers auth prompts only from the institute proxy host, reading the proxy IP fresh
            // from preferences; a prompt from any other host is cancelled.
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler httpAuthHandler, String host, String realm) {
               SharedPreferences authPreferences = getApplicationContext().getSharedPreferences("wit_player_shared_preferences", Context.MODE_PRIVATE);
               String proxyHost = authPreferences.getString("instituteProxyIP", null);
               if (!isProxyHost(host, proxyHost)) {
                  httpAuthHandler.cancel();
                  return;
               }
               String token = authPreferences.getString("token", null);
               // The proxy credentials are the user id taken from the stored token as the user
               // name and the token itself as the password.
               String androidUserId = JwtUtils.getAndroidUserId(token);
               // authAttempts starts at 1 and rises on each reply, so at most nine replies are
               // sent (at values 1 to 9) before later prompts are cancelled, which ends a loop on
               // rejected credentials.
               if (authAttempts >= 10) {
                  httpAuthHandler.cancel();
                  return;
               }
               authAttempts = authAttempts + 1;
               httpAuthHandler.proceed(androidUserId, token);
            }
         });

      }
   }

   /**
    * JavaScript bridge for one article: it holds that article's domain and a one-shot flag, and
    * either saves the scraped result through the API or forwards it by broadcast.
    */
   public class ArticleBridge {
      Context mContext;
      // Set when the scraper is injected; the page's first call after that is its answer
      final AtomicBoolean scraperInjected = new AtomicBoolean(false);
      // The domain of this bridge's article, whatever later shares set
      final String articleDomain = getDomain();

      ArticleBridge(Context context) {
         this.mContext = context;
      }

      /**
       * Posts an article_saved report tagged with device id, timezone, device name and a fresh
       * random session id; any failure is dropped silently.
       */
      private void sendSaveReport(JSONObject articleJson) {
         try {
            String androidID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            String timezone = TimeZone.getDefault().getID();
            String articleName = articleJson.getString("url");
            String doi = articleJson.getString("doi");
            String sessionId = "ANDROID_SESS_" + UUID.randomUUID().toString();
            String device = Build.MANUFACTURER + " " + Build.MODEL;

            Calendar calendar = Calendar.getInstance();
            // Set the calendar to the current date and time
            long ts = calendar.getTime().getTime();

            // Clears the time fields to get local midnight of today, e.g. 14:35:12.345 gives
            // 00:00:00.000 of the same day, while ts keeps the exact moment.
            calendar.set(Calendar.MILLISECOND, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.HOUR, 0);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            long date = calendar.getTime().getTime();

            JSONObject emission = new JSONObject();
            emission.put("timezone", timezone);
            emission.put("sessionID", sessionId);
            // The domain copied when this bridge was built, not the current static value.
            emission.put("domain", articleDomain);
            emission.put("articleURL", articleName);
            emission.put("device", device);
            emission.put("platform", "ANDROID");
            emission.put("doi", doi);
            emission.put("articleReportType", "article_saved");
            emission.put("type", "HTML");
            emission.put("ts", ts);
            emission.put("date", date);

            Map<String, String> headersMap = new HashMap<>();
            headersMap.put("X-Device", "ANDROID");
            headersMap.put("X-DeviceID", androidID);
            // Keeps only the part before any hyphen of the version string; with no hyphen the
            // whole string is sent.
            headersMap.put("X-App-Version", "3.0.7".split("-")[0]);
            String reportUrl = "https://reporting.service.example/api/report/add";
            ApiClient.sendRequest(reportUrl, emission, headersMap, getApplicationContext());
         } catch (Exception ignored) {
         }

      }
      /**
       * Appends one JSON line describing the saved article to logs.log in app storage; getString
       * returns the text null for JSON null, so doi and pdf are left out in that case.
       */
      void writeArticleSaveLog(JSONObject articleJson) {

         try {
            JSONObject ev = new JSONObject();
            ev.put("event_name", "ArticleSave");
            ev.put("event_ts", Calendar.getInstance().getTime().getTime());

            JSONObject params = new JSONObject();
            params.put("name", articleJson.getString("title"));
            params.put("url", articleJson.getString("url"));
            params.put("type", "HTML");
            params.put("isReadable", articleJson.getString("readable"));

            if (!"null".equals(articleJson.getString("doi"))) {
               params.put("doi", articleJson.getString("doi"));
            }

            params.put("viaReadability", articleJson.getString("isReadabilityContent"));
            params.put("hasTemplate", articleJson.getString("hasTemplate"));
            params.put("hasFullTextAccess", articleJson.getString("hasFullTextAccess"));

            if (!"null".equals(articleJson.getString("pdf"))) {
               params.put("pdf", articleJson.getString("pdf"));
            }

            params.put("source", "Extension");

            ev.put("params", params);

            // write metadata to a file
            FileOutputStream store = getApplicationContext().openFileOutput("logs.log", Context.MODE_APPEND);
            store.write((ev.toString() + "\n").getBytes());
            store.close();
         } catch (Exception e) {
            e.printStackTrace();
         }

      }

      /**
       * Appends a CollectionChange event line with the collection name to the same log file;
       * errors are only printed.
       */
      void writeCollectionLog(String collectionName) {

         try {
            // write metadata to a file
            FileOutputStream store = getApplicationContext().openFileOutput("logs.log", Context.MODE_APPEND);

            JSONObject ev = new JSONObject();
            ev.put("event_name", "CollectionChange");
            ev.put("event_ts", Calendar.getInstance().getTime().getTime());

            JSONObject params = new JSONObject();
            params.put("name", collectionName);

            params.put("source", "Extension");

            ev.put("params", params);

            // write metadata to a file
            store.write((ev.toString() + "\n").getBytes());
            store.close();
         } catch (Exception e) {
            e.printStackTrace();
         }

      }

      /**
       * Same as the collection log, but with event TagSave and the joined tag names.
       */
      void writeTagLog(String tagName) {

         try {
            // write metadata to a file
            FileOutputStream store = getApplicationContext().openFileOutput("logs.log", Context.MODE_APPEND);

            JSONObject ev = new JSONObject();
            ev.put("event_name", "TagSave");
            ev.put("event_ts", Calendar.getInstance().getTime().getTime());

            JSONObject params = new JSONObject();
            params.put("name", tagName);

            params.put("source", "Extension");

            ev.put("params", params);

            // write metadata to a file
            store.write((ev.toString() + "\n").getBytes());
            store.close();
         } catch (Exception e) {
            e.printStackTrace();
         }

      }

      /**
       * Called by page JavaScript on a WebView background thread, not on the main thread.
       */
      @JavascriptInterface
      public void myloftArticleDataScrapped(String articleData) {
         // Only the scraper's answer is taken, once: the page gets no call of its own
         if (!scraperInjected.compareAndSet(true, false)) {
            return;
         }

         // Reads the static flag at answer time, so it reflects the most recent start command.
         if (getShareExtension()) {
            try {
               JSONObject scraped = new JSONObject(articleData);

               String imageUrl;
               // image is optional and sent as JSON null when missing; a missing required field
               // throws and ends the save with an error log.
               if (scraped.has("image")) {
                  imageUrl = scraped.getString("image");
               } else {
                  imageUrl = null;
               }

               JSONObject variables = new JSONObject();
               variables.put("title", scraped.get("title"));
               variables.put("url", scraped.get("url"));
               variables.put("type", "HTML");
               variables.put("html", scraped.get("html"));
               variables.put("imageURL", imageUrl);
               variables.put("contentURL", scraped.get("url"));
               variables.put("isReadable", scraped.get("readable"));
               // viaTemplate is the inverse of the scraper's readability flag.
               variables.put("viaTemplate", !scraped.getBoolean("isReadabilityContent"));
               variables.put("doi", scraped.get("doi"));
               variables.put("pdfURL", scraped.get("pdf"));

               JSONObject request = new JSONObject();
               request.put("operationName", "addArticle");
               request.put("variables", variables);
               request.put("query", "mutation addArticle($title: String!, $url: String!, $html:String!, $contentURL: String!, $type:ArticleType!, $isReadable: Boolean!, $imageURL:String, $viaTemplate: Boolean, $doi: String, $pdfURL: String){addArticle(title: $title, url:$url, html:$html, contentURL: $contentURL, type: $type, isReadable: $isReadable, imageURL: $imageURL, viaTemplate: $viaTemplate, doi: $doi, pdfURL: $pdfURL){success msg msgId data { id } } }");

               // The text exception is treated as a failed request; any other reply is parsed as
               // JSON.
               String responseText = ApiClient.sendApiRequest(request, new HashMap(), getApplicationContext());
               if (responseText.equals("exception")) {
                  Log.i(tag, "add article exception occured");
               } else {
                  Log.i(tag, "add article request successfully completed");

                  JSONObject response = new JSONObject(responseText);
                  boolean success = response.getJSONObject("data").getJSONObject("addArticle").getBoolean("success");
                  String msgId = response.getJSONObject("data").getJSONObject("addArticle").getString("msgId");

                  // A success reply or the message id ARTICLEADD004 both count as added, so the
                  // log, toast, tags and collection steps run for either; the save report is sent
                  // only on success.
                  if (success || msgId.equals("ARTICLEADD004")) {
                     Log.i(tag, "add article request success true");
                     writeArticleSaveLog(scraped);

                     int duration = Toast.LENGTH_SHORT;
                     Toast toast = Toast.makeText(getApplicationContext(), "Article Added", duration);
                     toast.show();

                     if (success) {
                        // The report needs a whitelisted domain and a real DOI; an empty DOI or
                        // the text null skips it.
                        if (articleDomain != null) {
                           String doi = scraped.getString("doi");
                           if (doi != null && !doi.isEmpty() && !doi.equals("null")) {
                              sendSaveReport(scraped);
                           }
                        }
                     }

                     //// Send data to API START ////

                     //// Save article id in shared preference START ////
                     String id = response.getJSONObject("data").getJSONObject("addArticle").getJSONObject("data").getString("id");

                     Log.i(tag, "saved article id: " + id);


                     // Stores the new id and the saved flag with commit, which writes
                     // synchronously before the tag and collection steps read the same preferences
                     // and use the id.
                     SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("wit_player_shared_preferences", Context.MODE_PRIVATE);
                     SharedPreferences.Editor editor = sharedPreferences.edit();
                     editor.putBoolean("isArticleSaved", true);
                     editor.putString("articleId", id);
                     editor.commit();
                     //// Save article id in shared preference END ////

                     //// Saving tags in to article START ////
                     boolean isTagSaved = sharedPreferences.getBoolean("isTagSaved", false);
                     Log.i(tag, "is Tag Saved: " + isTagSaved);
                     // Pending tags are stored as a JSON array of names; an absent, empty or null
                     // value sends an empty tagNames array.
                     if (isTagSaved) {
                        Gson gson = new Gson();
                        String selectedTags = sharedPreferences.getString("saveTagAllNames", null);
                        Type listType = new TypeToken<List<String>>() {
                        }.getType();
                        ArrayList<String> tagList = new ArrayList<String>();
                        if (selectedTags != null && !(selectedTags.isEmpty()) && !(selectedTags.equals("null"))) {
                           tagList = gson.fromJson(selectedTags, listType);
                        }

                        JSONObject tagsVariable = new JSONObject();
                        tagsVariable.put("articleId", id);

                        if (tagList.size() == 0) {
                           tagsVariable.put("tagNames", new JSONArray());
                        } else {
                           tagsVariable.put("tagNames", new JSONArray(tagList));
                        }

                        tagsVariable.put("nameOnly", true);

                        JSONObject tagsNode = new JSONObject();
                        tagsNode.put("operationName", "addArticleTags");
                        tagsNode.put("variables", tagsVariable);
                        tagsNode.put("query", "mutation addArticleTags($articleId: String!, $tagNames: [String!], $tagId: [ID!], $nameOnly: Boolean){" +
                                "addArticleTags(articleID: $articleId, tagNames: $tagNames, tagIDs: $tagId, nameOnly: $nameOnly){success msg msgId data {id }}" +
                                "}");

                        // The tag reply is not checked; the log line is written whatever the
                        // outcome.
                        ApiClient.sendApiRequest(tagsNode, new HashMap(), getApplicationContext());

                        // List.toString gives [a, b]; cutting the brackets leaves a, b, and an
                        // empty list leaves an empty string.
                        String tagsForLog = tagList.toString();
                        tagsForLog = tagsForLog.substring(1, tagsForLog.length() - 1);
                        writeTagLog(tagsForLog);
                     }

                     //// Saving tags in to article END ////

                     //// Saving collection in to article START ////
                     boolean isCollectionSaved = sharedPreferences.getBoolean("isCollectionSaved", false);
                     Log.i(tag, "is collection Saved: " + isCollectionSaved);
                     if (isCollectionSaved) {
                        // saving collection
                        String fetchedCollectionID = sharedPreferences.getString("defaultCollectionId", null);
                        String savedCollectionID = sharedPreferences.getString("selectedCollectionId", null);
                        String savedCollectionName = sharedPreferences.getString("selectedCollectionName", null);
                        JSONObject collectionVariable = new JSONObject();
                        collectionVariable.put("id", id);
                        collectionVariable.put("currentCollectionID", fetchedCollectionID);
                        collectionVariable.put("newCollectionID", savedCollectionID);

                        JSONObject collectionNode = new JSONObject();
                        collectionNode.put("operationName", "editArticleCollection");
                        collectionNode.put("variables", collectionVariable);
                        collectionNode.put("query", "mutation editArticleCollection($id: String!, $currentCollectionID: String!, $newCollectionID: String!){" +
                                "editArticleCollection(id: $id, currentCollectionID: $currentCollectionID, newCollectionID: $newCollectionID){success msg msgId data {id }}" +
                                "}");

                        // The reply is not checked before the selected collection name is logged.
                        ApiClient.sendApiRequest(collectionNode, new HashMap(), getApplicationContext());

                        writeCollectionLog(savedCollectionName);
                     }
                     //// Saving collection in to article END ////

                     editor.putBoolean("isTagSaved", false);
                     // Both pending flags are cleared only when the article was accepted, so after
                     // a failed save the tag and collection choices stay stored.
                     editor.putBoolean("isCollectionSaved", false);
                     editor.commit();

                     //// Send data to API END ////
                  }
                  else {
                     Log.i(tag, "add article request success false and article id not ARTICLEADD004");
                  }

               }

            } catch (Exception e) {
               // Any JSON or request error, including a reply without the expected fields, stops
               // the remaining steps here.
               Log.e(tag, "add article failed", e);
            }

         } else {

            // Non-share starts pass the raw scraped JSON to ScraperModule's receiver through an
            // in-process local broadcast.
            LocalBroadcastManager manager = LocalBroadcastManager.getInstance(getApplicationContext());
            Intent intent = new Intent("my-custom-event");
            intent.putExtra("my-extra-data", articleData);
            manager.sendBroadcast(intent);
         }

      }
   }

}

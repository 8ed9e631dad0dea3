/*
 * Exposes a React Native module named Scraper, whose show method starts the SaveArticle service
 * for a URL with the share flag off and keeps the JavaScript callback in a static field.
 * SaveArticle answers by local broadcast, which the receiver registered in the constructor turns
 * into one call of that callback before clearing it. Only one callback is pending at a time, and
 * invalidate unregisters the receiver.
 */
package com.prirezo.myloft;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.util.HashMap;
import java.util.Map;

public class ScraperModule extends ReactContextBaseJavaModule {
   private static final String DURATION_SHORT_KEY = "SHORT";
   private static final String DURATION_LONG_KEY = "LONG";

   /**
    * Static, so one pending callback is shared by all module instances.
    */
   private static Callback scraperCallback;

   private EventReceiver mLocalBroadcastReceiver;

   public ScraperModule(ReactApplicationContext reactApplicationContext) {
      super(reactApplicationContext);

      this.mLocalBroadcastReceiver = new EventReceiver();
      LocalBroadcastManager.getInstance(reactApplicationContext).registerReceiver(this.mLocalBroadcastReceiver, new IntentFilter("my-custom-event"));

   }

   private static Callback getScraperCallback() {
      return scraperCallback;
   }

   private static void setScraperCallback(Callback scraperCallback) {
      ScraperModule.scraperCallback = scraperCallback;
   }


   public class EventReceiver extends BroadcastReceiver {

      @Override
      public void onReceive(Context context, Intent intent) {
         try {
            String articleData = intent.getStringExtra("my-extra-data");
            System.out.println("local broadcast receiver " + articleData);
            if (getScraperCallback() != null) {
               getScraperCallback().invoke(articleData);
               // Cleared after one call, since a React Native callback may be invoked only once;
               // later broadcasts are ignored until show is called again.
               setScraperCallback(null);
            }
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
   }

   @Override
   public Map<String, Object> getConstants() {
      final Map<String, Object> constants = new HashMap<>();
      // Visible to JavaScript as Scraper.SHORT and Scraper.LONG.
      constants.put(DURATION_SHORT_KEY, Toast.LENGTH_SHORT);
      constants.put(DURATION_LONG_KEY, Toast.LENGTH_LONG);
      return constants;
   }

   // Important: Override getName method to give
   // your NativeModule a name
   @Override
   public String getName() {
      return "Scraper";
   }

   @ReactMethod
   public void show(String url, Callback callback) {
      // Replaces any callback still pending from an earlier call.
      scraperCallback = callback;

      Intent intent = new Intent(getReactApplicationContext(), SaveArticle.class); // Build the intent for the service
      intent.putExtra("articleUrl", url);
      // False makes SaveArticle broadcast the scraped data rather than post it to the API.
      intent.putExtra("isShareExtension", false);

      getReactApplicationContext().startService(intent);

   }

   @Override
   public void invalidate() {
      LocalBroadcastManager.getInstance(getReactApplicationContext()).unregisterReceiver(this.mLocalBroadcastReceiver);
   }

}

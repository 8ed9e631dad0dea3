/*
 * Provides a React Native view that wraps an Android WebView in a LinearLayout container and
 * exposes props, commands and events to JavaScript. createViewInstance builds the container, and
 * addEventEmitters attaches a ReactWebViewClient that turns page loads, errors, history changes,
 * downloads and page messages into events sent through the container. Several pieces of static
 * state are shared by every instance: the text-to-speech engine, the asset loader, the proxy host
 * and flags, and a per-URL retry count used when answering proxy authentication challenges. The
 * source prop waits for enableProxy's override to report itself applied before loading a URL,
 * checking every 400 ms for up to ten delays. Pages reach native code through a message bridge and
 * a speech bridge, and commands navigate, post messages or inject scripts.
 */
package com.prirezo.myloft;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Picture;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.facebook.common.logging.FLog;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.common.build.ReactBuildConfig;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.UIManagerHelper;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.events.ContentSizeChangeEvent;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.EventDispatcher;

import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import androidx.core.content.ContextCompat;
import androidx.webkit.ProxyConfig;
import androidx.webkit.ProxyController;
import androidx.webkit.WebViewAssetLoader;
import androidx.webkit.WebViewFeature;

import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * Registered under REACT_CLASS. Every view instance is a WebViewContainer even though the generic
 * type is View, so each prop setter takes the container and receiveCommand casts to it.
 */
@ReactModule(name = CustomWebViewManager.REACT_CLASS)
public class CustomWebViewManager extends SimpleViewManager<View> {

  /**
   * These ids are the values that getCommandsMap maps command names to, and receiveCommand
   * switches on them, so they must stay distinct.
   */
  public static final int COMMAND_GO_BACK = 1;
  public static final int COMMAND_GO_FORWARD = 2;
  public static final int COMMAND_RELOAD = 3;
  public static final int COMMAND_STOP_LOADING = 4;
  public static final int COMMAND_POST_MESSAGE = 5;
  public static final int COMMAND_INJECT_JAVASCRIPT = 6;
  public static final int COMMAND_ADD_SCRIPT_MYLOFT = 7;

protected static final String PDF_TAG = "PdfDownload";

protected static final String PROXY_TAG = "FinalProxy";

  // Loaded when no source is given
  protected static final String BLANK_URL = "about:blank";

  /**
   * Used only by the html-with-baseUrl branch of setSource. The branch without a base URL passes
   * its own type string and base64 encoding.
   */
  protected static final String HTML_ENCODING = "UTF-8";
  protected static final String HTML_MIME_TYPE = "text/html";

  /**
   * setSource compares with equals, so only this exact upper-case string takes the POST path.
   */
  protected static final String HTTP_METHOD_POST = "POST";
  // Name of the JavaScript interface that pages use to post messages
  protected static final String BRIDGE_NAME = "MYLOFT_BRIDGE";
  /**
   * One engine is shared by every view instance. internalCreateViewInstance shuts it down and
   * replaces it on each creation, and WebViewContainer.release stops it, so destroying one
   * container also stops speech that another view started.
   */
  private static TextToSpeech tts;
  // Support for containing the webviews 
  WebViewContainer webViewContainer;
  // Domains set through the domainList prop
  public final static ArrayList<String> proxyDomainList = new ArrayList<>();

protected static final String CUSTOM_PROXY = "CustomProxy";

protected static final String REACT_CLASS = "CustomWebView";

  /**
   * Applied to the fullscreen video view in onShowCustomView to hide the status and navigation
   * bars. The immersive-sticky flag lets the bars reappear only briefly after a swipe.
   */
  protected static final int FULLSCREEN_SYSTEM_UI_VISIBILITY = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
      | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
      | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
      | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

  /**
   * Maps a page URL to the number of proxy auth challenges answered for it.
   * onReceivedHttpAuthRequest reads and raises the counts, and enableProxy swaps in an empty
   * object each time a proxy is turned on, which resets every count.
   */
  static JSONObject currentUrlJson = new JSONObject();

  /**
   * Set when a proxy is enabled and cleared at the first challenge from the proxy host, so
   * ProxyCallback is emitted once per enabling call.
   */
  static Boolean isSetProxyCalled = false;

  /**
   * Gate read by waitForProxyAndLoad. enableProxy sets it false until the override listener runs,
   * sets it true at once when the proxy is turned off, and onDropViewInstance resets it to false
   * when any view is dropped.
   */
  static Boolean isProxyApplied = false;

  // Host of the proxy set through enableProxy, the only host that gets the user's credentials
  static String proxyHost = null;

  /**
   * Counts the response plus its chain of prior responses. For example, a final response reached
   * after one redirect gives 2.
   */
  private static int responseCount(Response response) {
    int result = 1;
    while ((response = response.priorResponse()) != null) {
      result++;
    }
    return result;
  }

/**
 * Shared parameters for adding the video view to the activity's content frame: it fills the parent
 * and is centered.
 */
protected static final FrameLayout.LayoutParams FULLSCREEN_LAYOUT_PARAMS = new FrameLayout.LayoutParams(
    FrameLayout.LayoutParams.MATCH_PARENT,
    FrameLayout.LayoutParams.MATCH_PARENT,
    Gravity.CENTER);
/**
 * The dialog and the popup web view are fields so that the popup's onCloseWindow can destroy the
 * web view and dismiss the dialog. Each new popup overwrites both fields.
 */
private AlertDialog popupDialog;

private WebView mWebviewPop;

  /**
   * Rebuilt on every view creation and held statically. shouldInterceptRequest hands requests for
   * the asset domain to it, so the directories of the most recent context serve every view.
   */
  static WebViewAssetLoader assetLoader;

/**
 * Returns a plain OkHttpClient; the token and device id parameters are not read.
 */
private static OkHttpClient createAuthenticatedClient(String token, String deviceId) {
     System.out.println("create authenticated client");
    OkHttpClient client = new OkHttpClient();

    return client;
  }

  /**
   * Translates WebView navigation callbacks into React events sent through the container. hasError
   * and pendingErrorUrl carry state between callbacks of one load, so a failed load does not also
   * report a normal finish. ignoredErrorUrl suppresses the error that follows a download.
   */
  protected static class ReactWebViewClient extends WebViewClient {

  /**
   * Set by emitError and cleared in onPageStarted for a new URL. While it is true, onPageFinished
   * skips script injection and the finish event, and createEventMap reports loading as false.
   */
  protected boolean hasError = false;

  protected String ignoredErrorUrl = null;

  /**
   * Set for main-frame HTTP 5xx responses. If onPageStarted then fires for that same URL, it keeps
   * hasError and emits no start event. onPageStarted clears this field on every call.
   */
  String pendingErrorUrl = null;

  /**
   * Must be set through setContainer before any callback fires, because every emit goes through
   * it.
   */
  protected WebViewContainer container = null;

	/**
	 * Returns true when the app handles the URL itself and false to let the web view load it. Web,
	 * file, blob and blank URLs load normally, apart from two host-specific cases. intent: and
	 * mailto: links start external activities, and any other scheme falls through to the web view.
	 */
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("file://")
				|| url.startsWith("blob:") || url.equals("about:blank")) {
			// On one host, a print-page URL that carries both the PDF operation and a download
			// token becomes a downloadStart event and is not loaded.
			if (url.contains("ebookcentral.proquest.com") && url.contains("printPage-b.action")) {
				if (url.contains("op=toPDF") && url.contains("downloadToken")) {
					emitPdfDownload(url, view);
					return true;
				}
			}
			// Plain-HTTP links to one host are reloaded over HTTPS. Returning true cancels the
			// original navigation.
			if (url.startsWith("http://www.bidi.la")) {
				view.loadUrl(url.replace("http://", "https://"));
				return true;
			}
			return false;
		}
		if (url.startsWith("about:blank")) {
			return true;
		}
		// Only intent: and mailto: links are handed to other apps
		if (!url.startsWith("intent:") && !url.startsWith("mailto:")) {
			return false;
		}

		// Takes the text before the first colon, which the checks above guarantee exists. For
		// example, 'mailto:a@b' gives 'mailto'.
		String scheme = url.substring(0, url.indexOf(":"));
		try {
			if ("intent".equals(scheme)) {
				try {
					// Forces the browsable category and clears the explicit component and
					// selector, so only activities that accept browsable links can be resolved.
					// NEW_TASK is needed because the web view's context is a React context rather
					// than an activity.
					Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
					intent.addCategory(Intent.CATEGORY_BROWSABLE);
					intent.setComponent(null);
					intent.setSelector(null);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					view.getContext().startActivity(intent);
				} catch (ActivityNotFoundException e) {
					// When no app handles the intent, the package name is taken from the URI's
					// package segment; for example, 'package=com.x.y;' gives 'com.x.y'. The
					// store's details page is then opened for that package, first through a
					// market: URI and then over HTTPS. Without a package segment nothing is
					// opened, and true is still returned.
					String nvp = "package=([a-zA-Z0-9_\\.]+);";
					Pattern p = Pattern.compile(nvp);
					Matcher m = p.matcher(url);
					String packageName = m.find() ? m.group(1) : null;
					if (null != packageName) {
						try {
							Intent intent = new Intent(
									Intent.ACTION_VIEW,
									Uri.parse("market://details?id=" + packageName));
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							view.getContext().startActivity(intent);
						} catch (ActivityNotFoundException anf) {
							Intent intent = new Intent(
									Intent.ACTION_VIEW,
									Uri.parse("https://play.google.com/store/apps/details?id=" +
											packageName));
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							view.getContext().startActivity(intent);
						}
					}
					e.printStackTrace();
				}

				return true;
			}
			// Handled the same way as intent links: the URL is parsed as an intent URI and started
			// with the same flags and the same store fallback.
			if ("mailto".equals(scheme)) {
				try {
					Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
					intent.addCategory(Intent.CATEGORY_BROWSABLE);
					intent.setComponent(null);
					intent.setSelector(null);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					view.getContext().startActivity(intent);
				} catch (ActivityNotFoundException e) {
					String nvp = "package=([a-zA-Z0-9_\\.]+);";
					Pattern p = Pattern.compile(nvp);
					Matcher m = p.matcher(url);
					String packageName = m.find() ? m.group(1) : null;
					if (null != packageName) {
						try {
							Intent intent = new Intent(
									Intent.ACTION_VIEW,
									Uri.parse("market://details?id=" + packageName));
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							view.getContext().startActivity(intent);
						} catch (ActivityNotFoundException anf) {
							Intent intent = new Intent(
									Intent.ACTION_VIEW,
									Uri.parse("https://play.google.com/store/apps/details?id=" +
											packageName));
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							view.getContext().startActivity(intent);
						}
					}
					e.printStackTrace();
				}

				return true;
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Builds the payload shared by start, finish and error events. viewUrl falls back to "blank"
	 * while the web view has no URL. loading is true only when no error is recorded and progress
	 * is not 100; for example, progress 60 without an error gives true.
	 */
	protected WritableMap createEventMap(WebView view, String url) {
		WritableMap map = Arguments.createMap();
		map.putDouble("target", view.getId());
		map.putString("url", url);
		String viewUrl = (view.getUrl() == null) ? "blank" : view.getUrl();
		map.putString("viewUrl", viewUrl);
		map.putBoolean("loading", (!hasError && view.getProgress() != 100));
		map.putString("title", view.getTitle());
		map.putBoolean("canGoBack", view.canGoBack());
		map.putBoolean("canGoForward", view.canGoForward());
		return map;
	}

	/**
	 * Returns a script that replaces window.SpeechSynthesisUtterance and window.speechSynthesis
	 * with versions backed by the AndroidTTS interface registered in internalCreateViewInstance.
	 * The __ttsPolyfilled flag makes repeated injection do nothing. speak stores the utterance in
	 * window.__currentUtterance so native boundary and done callbacks can reach its handlers.
	 * cancel stops native speech and fires onend at once, pause is mapped to cancel, and a single
	 * voice is reported.
	 */
	private String getPolyfillScript() {
		return "(function() {" +
				"   if (window.__ttsPolyfilled) return;" +
				"   window.__ttsPolyfilled = true;" +
				"   " +
				"   var androidVoice = {" +
				"       voiceURI: 'Android'," +
				"       name: 'Android TTS'," +
				"       lang: 'en-US'," +
				"       localService: true," +
				"       default: true" +
				"   };" +
				"   " +
				"   window.SpeechSynthesisUtterance = function(text) {" +
				"       if (!text) text = '';" +
				"       this.text = text;" +
				"       this.voice = androidVoice;" +
				"       this.volume = 1;" +
				"       this.rate = 1;" +
				"       this.pitch = 1;" +
				"       this.onstart = null;" +
				"       this.onend = null;" +
				"       this.onerror = null;" +
				"       this.onboundary = null;" +
				"       return this;" +
				"   };" +
				"   " +
				"   window.speechSynthesis = {" +
				"       speaking: false," +
				"       paused: false," +
				"       " +
				"       speak: function(utterance) {" +
				"           if (!utterance || !utterance.text) return;" +
				"           " +
				"           console.log('TTS: Speaking via Android TTS');" +
				"           " +
				"           if (window.AndroidTTS) {" +
				"               window.__currentUtterance = utterance;" +
				"               var rate = utterance.rate || 1;" +
				"               window.AndroidTTS.speak(utterance.text, rate);" +
				"               " +
				"               this.speaking = true;" +
				"               if (utterance.onstart) {" +
				"                   setTimeout(function() { utterance.onstart(); }, 0);" +
				"               }" +
				"           } else {" +
				"               console.error('AndroidTTS bridge not available!');" +
				"               if (utterance.onerror) {" +
				"                   utterance.onerror(new Error('TTS not available'));" +
				"               }" +
				"           }" +
				"       }," +
				"       " +
				"       cancel: function() {" +
				"           console.log('TTS: Cancel called');" +
				"           if (window.AndroidTTS) {" +
				"               window.AndroidTTS.stop();" +
				"           }" +
				"           this.speaking = false;" + // Immediately clear speaking state
				"           this.paused = false;" +
				"           if (window.__currentUtterance && window.__currentUtterance.onend) {" +
				"               window.__currentUtterance.onend();" +
				"           }" +
				"           window.__currentUtterance = null;" +
				"       }," +
				"       " +
				"       pause: function() {" +
				"           this.cancel();" + // Map pause to cancel for Android
				"           this.paused = true;" +
				"       }," +
				"       " +
				"       getVoices: function() {" +
				"           return [androidVoice];" +
				"       }," +
				"       " +
				"       onvoiceschanged: null" +
				"   };" +
				"   " +
				"   setTimeout(function() {" +
				"       if (window.speechSynthesis.onvoiceschanged) {" +
				"           window.speechSynthesis.onvoiceschanged();" +
				"       }" +
				"   }, 100);" +
				"   " +
				"   console.log('TTS Polyfill injected successfully');" +
				"})();";
	}

	/**
	 * The polyfill is injected only on one reader host, and only when the page has no
	 * SpeechSynthesisUtterance of its own. User script injection and the finish event are skipped
	 * when an error was recorded for this load, because emitError has already sent a finish event.
	 */
	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		if (url.contains("elsevier.com/reader")) {
			view.evaluateJavascript(
					"if (typeof SpeechSynthesisUtterance === 'undefined') {" + getPolyfillScript() + "}", null);
		}
		if (!hasError) {
			((ReactWebView) view).injectUserScript();
			emitLoadingFinish(view, url);
		}
	}

	/**
	 * A start for the URL that just had a 5xx error keeps hasError and sends no event, so loading
	 * the error page does not look like a new navigation. Any other URL clears the error state and
	 * emits onLoadingStart.
	 */
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		if (!url.equals(this.pendingErrorUrl)) {
			this.hasError = false;
			container.emitEvent("onLoadingStart", createEventMap(view, url));
		}
		this.pendingErrorUrl = null;
	}

	/**
	 * Also called by emitError, so listeners see loading end before the error event arrives.
	 */
	protected void emitLoadingFinish(WebView view, String url) {
		container.emitEvent("onLoadingFinish", createEventMap(view, url));
	}

	// For Android >= 24 (Nougat).
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
		// Forwards to the string overload so that both callback versions follow the same rules.
		return this.shouldOverrideUrlLoading(view, request.getUrl().toString());
	}

	// For Android <= 23 (Marshmallow).
	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		// This callback has no frame information, so isMainFrame stays false and the error is sent
		// as onLoadingError.
		Boolean isMainFrame = false;
		super.onReceivedError(view, errorCode, description, failingUrl);
		emitError(view, errorCode, description, failingUrl, isMainFrame);
	}

	// For Android >= 23 (Marshmallow).
	@Override
	public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
		// Failures of subresources such as images or scripts are ignored. Only failures of the
		// main document become onLoadingError events.
		if (!request.isForMainFrame()) {
			return;
		}
		String failingUrl = request.getUrl().toString();
		emitError(view, error.getErrorCode(), error.getDescription().toString(), failingUrl, false);
	}

	// For Android >= 23 (Marshmallow, which is needed for HTTP status codes).
	@Override
	public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
		if (!request.isForMainFrame()) {
			return;
		}
		// Only main-frame status codes of 500 or above are reported. For example, 404 is ignored,
		// while 503 becomes an onHttpError event with an empty description.
		if (errorResponse.getStatusCode() < 500) {
			return;
		}
		// Recorded before emitting so that a following onPageStarted for the same URL keeps the
		// error state.
		this.pendingErrorUrl = request.getUrl().toString();
		String failingUrl = request.getUrl().toString();
		emitError(view, errorResponse.getStatusCode(), "", failingUrl, true);
	}

	/**
	 * Sends every history change, reloads included, as a topChange event. Its data is a JSON
	 * string of type onURLUpdate with the same fields as createEventMap. A failed put is
	 * swallowed, so later fields can be missing.
	 */
	@Override
	public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
		super.doUpdateVisitedHistory(view, url, isReload);
		JSONObject data = new JSONObject();
		try {
			data.put("type", "onURLUpdate");
			data.put("isReload", isReload);
			data.put("url", url);
			String viewUrl = (view.getUrl() == null) ? "blank" : view.getUrl();
			data.put("viewUrl", viewUrl);
			data.put("loading", (!hasError && view.getProgress() != 100));
			data.put("title", view.getTitle());
			data.put("canGoBack", view.canGoBack());
			data.put("canGoForward", view.canGoForward());
		} catch (Exception ignored) {
		}
		WritableMap eventInfo = Arguments.createMap();
		eventInfo.putString("data", data.toString());
		container.emitEvent("topChange", eventInfo);

	}

	/**
	 * Called for every request, off the main thread. Two URL patterns also emit a downloadStart
	 * event while the request itself still goes ahead. Requests to the asset domain are answered
	 * by assetLoader, and returning null leaves all other requests to the network.
	 */
	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
		String url = request.getUrl().toString();
		if (url.contains("proquest.com") && url.contains("saveasdownloadprogress.getfileform")) {
			emitPdfDownload(url, view);
		}
		// assetLoader is static and is set in internalCreateViewInstance, so a view must have been
		// created before such a request arrives.
		if (url.contains("appassets.vendor.example")) {
			return assetLoader.shouldInterceptRequest(request.getUrl());
		}
		if(url.contains("https://ebook.vaniprakashanebooks.com/uploads/")) {
			emitPdfDownload(url, view);
		}
		return null;
	}

	/**
	 * Answers auth challenges only from the configured proxy host, using the stored token and a
	 * user id derived from it. Any other host is cancelled, and so is every host while proxyHost
	 * is null, because equalsIgnoreCase(null) is false. The first challenge for a page URL is
	 * answered directly; later ones refresh the token first, up to a cap.
	 */
	@Override
	public void onReceivedHttpAuthRequest(WebView view, final HttpAuthHandler httpAuthHandler, final String host,
			final String realm) {
		if (!host.equalsIgnoreCase(proxyHost)) {
			httpAuthHandler.cancel();
			return;
		}
		// The first challenge after enableProxy reports the proxy host to JavaScript once, as a
		// ProxyCallback event.
		if (isSetProxyCalled) {
			emitProxyCallback(view, host);
			isSetProxyCalled = false;
		}
		// The token is read from the app's private shared preferences. A refreshed token is
		// written back there so that later challenges pick it up.
		SharedPreferences prefs = view.getContext().getApplicationContext().getSharedPreferences(
				"wit_player_shared_preferences", Context.MODE_PRIVATE);
		final String currentToken = prefs.getString("token", null);
		try {
			// Counts are keyed by the current page URL, or by "blank" when there is none, so all
			// challenges during one page share a count.
			String loadedUrl = view.getUrl() == null ? "blank" : view.getUrl();
			Boolean isUrlPresent = currentUrlJson.has(loadedUrl);
			System.out.println("is url in json: " + isUrlPresent);
			// First challenge for this URL: store count 1 and answer with the stored token,
			// without a refresh.
			if (!isUrlPresent) {
				currentUrlJson.put(loadedUrl, 1);
				String userIdFromJwt = JwtUtils.getAndroidUserId(currentToken);
				httpAuthHandler.proceed(userIdFromJwt, currentToken);
			} else {
				int count = currentUrlJson.getInt(loadedUrl);
				System.out.println("retry count: " + count);
				// Trace for one URL: challenge 1 stores 1, challenges 2 through 9 each refresh the
				// token and raise the count to 2 through 9, and challenge 10 finds 9 and is
				// cancelled. That gives eight refreshes at most.
				if (count >= 9) {
					httpAuthHandler.cancel();
				} else {
					currentUrlJson.put(loadedUrl, count + 1);
					System.out.println("Updating refresh token");
					// The callback runs on the main thread through refreshTokenAsync's handler,
					// and the auth handler is held until it runs. A "false" result cancels the
					// challenge.
					refreshToken(view.getContext(), new TokenCallback() {
						@Override
						public void onTokenResult(String refreshedToken) {
							System.out.println("Refresh token updated");
							if ("false".equals(refreshedToken)) {
								httpAuthHandler.cancel();
								return;
							}
							// commit writes synchronously, so the new token is stored before the
							// challenge is answered with it.
							SharedPreferences.Editor editor = prefs.edit();
							editor.putString("token", refreshedToken);
							editor.commit();
							if (currentUrlJson == null) {
								currentUrlJson = new JSONObject();
							}
							if (loadedUrl != null && !loadedUrl.isEmpty()) {
								try {
									currentUrlJson.put(loadedUrl, currentUrlJson.optInt(loadedUrl, 1));
								} catch (JSONException e) {
									e.printStackTrace();
									Log.e("TAG", "Failed to put URL in JSON: " + e.getMessage());
								}
							} else {
								Log.e("TAG", "Invalid loadedUrl, skipping JSON put operation.");
							}
							String userId = JwtUtils.getAndroidUserId(refreshedToken);
							httpAuthHandler.proceed(userId, refreshedToken);
						}
					});
				}
			}
		} catch (JSONException e) {
			System.out.println("json exception");
			e.printStackTrace();
		}
	}

	/**
	 * Emits the same downloadStart shape that the download listener uses, tagged with source
	 * Patch, a fixed PDF MIME type and an empty disposition. JavaScript then decides what to do
	 * with the URL.
	 */
	public void emitPdfDownload(String url, WebView view) {
		JSONObject data = new JSONObject();
		try {
			data.put("type", "downloadStart");
			data.put("source", "Patch");
			data.put("url", url);
			data.put("mimeType", "application/pdf");
			data.put("contentDisposition", "");
		} catch (Exception ignored) {
		}
		WritableMap eventInfo = Arguments.createMap();
		eventInfo.putString("data", data.toString());
		container.emitEvent("topChange", eventInfo);
	}

	/**
	 * Sends the host named in the challenge under the key publicIp, inside a topChange event.
	 */
	public void emitProxyCallback(WebView view, String host) {
		JSONObject data = new JSONObject();
		try {
			data.put("type", "ProxyCallback");
			data.put("publicIp", host);
		} catch (Exception ignored) {
		}
		WritableMap eventInfo = Arguments.createMap();
		eventInfo.putString("data", data.toString());
		container.emitEvent("topChange", eventInfo);
	}

	/**
	 * The ignored URL is matched exactly and cleared on that match, so only the first failure for
	 * it is skipped. Any other failure sets hasError and sends a finish event. It then sends the
	 * event map, plus code and description, as onHttpError when the flag is true and as
	 * onLoadingError otherwise.
	 */
	public void emitError(WebView view, int errorCode, String description, String failingUrl,
			Boolean isMainFrame) {
		// When the user clicks a link or form submit that downloads a file,
		// we don't want to fire an error (even if the file starts to download).
		if (failingUrl.equals(this.ignoredErrorUrl)) {
			setIgnoredErrorUrl(null);
			return;
		}
		else
		{
			this.hasError = true;
			emitLoadingFinish(view, failingUrl);
			WritableMap event = this.createEventMap(view, failingUrl);
			event.putDouble("code", errorCode);
			event.putString("description", description);
			if(isMainFrame)
					container.emitEvent("onHttpError", event);
			else 
					container.emitEvent("onLoadingError", event);
		}
	}

	public void setContainer(WebViewContainer vc) {
		container = vc;
	}

	public WebViewContainer getContainer() {
		return container;
	}

	/**
	 * Called through the download listener; emitError consumes and clears the value.
	 */
	public void setIgnoredErrorUrl(String input) {
		this.ignoredErrorUrl = input;
	}}

	/**
	 * Receives either a new token or the literal string "false". refreshTokenAsync delivers it on
	 * the main thread on every path.
	 */
	public static interface TokenCallback {
		void onTokenResult(String token);
	}
	static void refreshToken(Context context, final TokenCallback callback) {
		refreshTokenAsync(context, callback);
	}
	/**
	 * Runs a refresh mutation on a new single-thread executor, keeping the network call off the
	 * main thread, then posts the result to the main looper. The headers identify the device by
	 * its secure device id. The token is read from data.refreshToken.token: a missing field throws
	 * and maps to "false", and so does an empty token or the string "null". shutdown right after
	 * execute lets the queued task finish and then frees the thread.
	 */
	private static void refreshTokenAsync(Context context, TokenCallback callback) {
		ExecutorService executor = Executors.newSingleThreadExecutor();
		Handler mainHandler = new Handler(Looper.getMainLooper());
		executor.execute(() -> {
			try {
				System.out.println("Refresh token request call - doing okRequest");
				Context appContext = context.getApplicationContext();
				String android_id_temp = Settings.Secure.getString(appContext.getContentResolver(),
						Settings.Secure.ANDROID_ID);
				JSONObject json = new JSONObject();
				json.put("operationName", null);
				JSONObject variables = new JSONObject();
				json.put("variables", variables);
				json.put("query", "mutation { refreshToken { token } }");
				Map<String, String> data = new HashMap<>();
				data.put("X-Device", "ANDROID");
				data.put("X-DeviceID", android_id_temp);
				data.put("X-App-Version", "3.0.7".split("-")[0]);
				data.put("X-Origin", "app.vendor.example,portal-a.example,portal-b.example");
				String refreshToken = ApiClient.sendApiRequest(json, data, appContext);
				System.out.println("refresh token response after utils makehttprequest");
				// The literal string "exception" from ApiClient is treated as a failed request.
				if ("exception".equals(refreshToken)) {
					mainHandler.post(() -> callback.onTokenResult("false"));
					return;
				}
				JSONObject jsonObject = new JSONObject(refreshToken);
				String token = jsonObject.getJSONObject("data")
						.getJSONObject("refreshToken")
						.getString("token");
				if (token != null && !token.isEmpty() && !"null".equals(token)) {
					mainHandler.post(() -> callback.onTokenResult(token));
				} else {
					mainHandler.post(() -> callback.onTokenResult("false"));
				}
			} catch (Exception e) {
				System.out.println("Error refreshing token");
				mainHandler.post(() -> callback.onTokenResult("false"));
			}
		});
		executor.shutdown();
	}

/**
 * The container owns one ReactWebView and is the view React sees, so events are dispatched with
 * the container's id, not the web view's. It uses host lifecycle events only to release the web
 * view and the speech engine when the host is destroyed.
 */
protected static class WebViewContainer extends LinearLayout implements LifecycleEventListener {

  protected ReactContext reactContext;

  protected ReactWebView webView;

  protected WebViewContainer(ThemedReactContext reactContext) {
    super(reactContext);
    this.reactContext = reactContext;
    webView = new ReactWebView(reactContext);
    addView(webView);
  }

	/**
	 * The client is cleared before destroy, so later client callbacks are not routed to this
	 * container. The static speech engine is shut down here as well, which affects every view that
	 * shares it.
	 */
	protected void release() {
		webView.setWebViewClient(null);
		webView.destroy();
		if (getTts() != null) {
			getTts().stop();
			getTts().shutdown();
		}
	}

  @Override
  public void onHostPause() {

  }

  @Override
  public void onHostResume() {

  }

  @Override
  public void onHostDestroy() {
    release();
  }

  protected ReactWebViewClient getClient() {
    return webView.getReactWebViewClient();
  }

  protected ReactWebView getWebView() {
    return webView;
  }

  protected ReactContext getReactContext() {
    return reactContext;
  }

  protected WebSettings getSettings() {
    return webView.getSettings();
  }

  /**
   * Dispatches with this container's id and surface id, and drops the event when there is no
   * dispatcher. An IllegalArgumentException that names the RCTEventEmitter module is swallowed;
   * any other is rethrown.
   */
  public void emitEvent(String type, WritableMap data) {
    try {
      EventDispatcher eventDispatcher = UIManagerHelper.getEventDispatcherForReactTag(reactContext, getId());
      if (eventDispatcher != null) {
        eventDispatcher.dispatchEvent(new WebViewEvent(UIManagerHelper.getSurfaceId(reactContext), getId(), type, data));
      }
    } catch (IllegalArgumentException e) {
      if (e.getMessage() != null && e.getMessage().contains("getJSModule(RCTEventEmitter)")) {

      } else {
        throw e;
      }
    }
  }

  /**
   * Builds a fresh web view, has ViewUtils.replaceView swap it for the current one, then stores it
   * so that getWebView and getClient return the new view. internalCreateViewInstance calls this
   * for page-opened windows.
   */
  protected ReactWebView replaceWebView() {
    ReactWebView newWebView = new ReactWebView((ThemedReactContext) reactContext);
    ViewUtils.replaceView(webView, newWebView);
    webView = newWebView;
    return webView;
  }

  /**
   * Carries an event name and payload chosen at dispatch time, so one class serves every event
   * type the container emits.
   */
  private static class WebViewEvent extends Event {

    private final String eventName;

    private final WritableMap eventData;

    public WebViewEvent(int surfaceId, int viewId, String eventName, WritableMap eventData) {
      super(surfaceId, viewId);
      this.eventName = eventName;
      this.eventData = eventData;
    }

    @Override
    public String getEventName() {
      return this.eventName;
    }

    @Override
    protected WritableMap getEventData() {
      return eventData;
    }
  }
}

/**
 * Created once, lazily, and shared by every view that has onContentSizeChange enabled.
 */
protected WebView.PictureListener mPictureListener;

/**
 * Non-null while a fullscreen custom view is shown. onShowCustomView refuses a second one until
 * onHideCustomView clears this field.
 */
protected View mVideoView;

protected WebChromeClient.CustomViewCallback mCustomViewCallback;

  /**
   * Reads a script from the app's assets when from is true, or from the app's private files
   * otherwise. It then evaluates the script wrapped in one function, followed by the entryPoint
   * expression. Any failure, including a missing file, is only logged.
   */
  private void injectScriptMyLOFT(WebView webview, String script, String entryPoint, Boolean from) {
    byte[] buffer = null;
    InputStream input = null;
    try {
      if (from) // if assets
        input = webview.getContext().getAssets().open(script);
      else // if cached
        input = webview.getContext().openFileInput(script); // script is the name of the file
      buffer = new byte[input.available()];
      input.read(buffer);
      input.close();
      // Because the file and the entry point run inside one function, the file's top-level var and
      // function declarations are local to that call. entryPoint can reach them, but later scripts
      // cannot.
      webview.evaluateJavascript(
          "(function() {" +
              "console.log('add script to webview myloft');" +
              new String(buffer, StandardCharsets.UTF_8) +
              "console.log('entry point after atob');" +
              entryPoint + ";" +
              "return 'injectsuccess'; " +
              "})();",
          new ValueCallback<String>() {
              public void handleResult(String data) {

              }

              @Override
              public void onReceiveValue(String value) {
                  handleResult(value);
              }
          });
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Builds a view for React, or, when isCreatingWindow is true, reuses the last container with a
   * new web view for a page-opened window. It wires the chrome client, the shared speech engine
   * and its bridge, the lifecycle listener, the asset loader, base settings and the download
   * listener. For ordinary creation, addEventEmitters attaches the web view client later; the
   * window path attaches its own client and applies the settings a window needs.
   */
  protected View internalCreateViewInstance(
      final ThemedReactContext reactContext,
      boolean isCreatingWindow) {
    // A window always goes into the most recent container, and the field then points at whichever
    // container this call returns.
    WebViewContainer container = isCreatingWindow ? this.webViewContainer : new WebViewContainer(reactContext);
    
    this.webViewContainer = container;
    ReactWebView webView = isCreatingWindow ? container.replaceWebView() : container.getWebView();
    // Saved so that onHideCustomView can restore the orientation the activity had when this view
    // was created.
    final int initialRequestedOrientation = reactContext.getCurrentActivity().getRequestedOrientation();
    // The web view was built with the ThemedReactContext, so the cast holds; the chrome client
    // uses it to reach the current activity.
    final ReactContext finalReactContext = (ReactContext) webView.getContext();
    if (isCreatingWindow) {
      ReactWebViewClient client = new ReactWebViewClient();
      client.setContainer(container);
      webView.setWebViewClient(client);
    }
    // Paths under /assets/ come from bundled assets, /cachedPdf/ from the cache subfolder, and
    // every other path from the app's files directory. Handlers are tried in the order they are
    // added, so the root handler comes last.
    File cachedPdfDir = new File(reactContext.getCacheDir(), "cachedPdf");
    File reactNativeDir = new File(String.valueOf(reactContext.getFilesDir()));
    assetLoader = new WebViewAssetLoader.Builder()
        .setDomain("appassets.vendor.example")
        .addPathHandler("/assets/", new WebViewAssetLoader.AssetsPathHandler(reactContext))
        .addPathHandler("/cachedPdf/", new WebViewAssetLoader.InternalStoragePathHandler(reactContext, cachedPdfDir))
        .addPathHandler("/", new WebViewAssetLoader.InternalStoragePathHandler(reactContext, reactNativeDir))
        .build();

    // Handles popup windows, permission prompts and fullscreen video
    webView.setWebChromeClient(new WebChromeClient() {

      @Override
      public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        // In release builds, page console messages are consumed without being logged.
        if (ReactBuildConfig.DEBUG) {
          return super.onConsoleMessage(consoleMessage);
        } else {
          return true;
        }
      }

      @Override
      public boolean onCreateWindow(
          WebView view,
          boolean isDialog,
          boolean isUserGesture,
          Message resultMsg) {
        // Windows not opened by a user gesture are refused.
        if (!(isUserGesture)) {
          return false;
        }
        // Popups from one host get a separate light dialog holding its own web view, with cookies
        // accepted. When the page closes that window, the popup web view is destroyed and the
        // dialog is dismissed.
        if (view.getUrl().contains("pressreader.com")) {
          mWebviewPop = new WebView(reactContext);
          mWebviewPop.setVerticalScrollBarEnabled(false);
          mWebviewPop.setHorizontalScrollBarEnabled(false);
          mWebviewPop.setWebViewClient(new WebViewClient());
          mWebviewPop.setWebChromeClient(new WebChromeClient());
          mWebviewPop.getSettings().setJavaScriptEnabled(true);
          popupDialog = new AlertDialog.Builder(reactContext.getCurrentActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).create();
          popupDialog.setView(mWebviewPop);
          popupDialog.show();
          // Clearing these flags lets the dialog's web view take focus and show the soft keyboard.
          popupDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
              WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
          CookieManager cookieManager = CookieManager.getInstance();
          cookieManager.setAcceptCookie(true);
          cookieManager.setAcceptThirdPartyCookies(mWebviewPop, true);
          // Handing the new web view to the transport and sending the message is what backs the
          // page's new window with that view.
          WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
          transport.setWebView(mWebviewPop);
          resultMsg.sendToTarget();
          // Replaces the plain chrome client set above, so the close handler takes effect.
          mWebviewPop.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onCloseWindow(WebView window) {
              super.onCloseWindow(window);
              System.out.println("closed");
              try {
                mWebviewPop.destroy();
              } catch (Exception e) {
              }
              try {
                popupDialog.dismiss();
              } catch (Exception e) {
              }
            }
          });

          return true;
        } else {
          // Other popups reuse the current container with a fresh web view, so the new window
          // replaces the current page on screen rather than appearing beside it.
          final WebViewContainer container = (WebViewContainer) internalCreateViewInstance(reactContext, true);

          // Size the new window's web view to its container
          final ReactWebView parent = container.getWebView();
          parent.measure(
              View.MeasureSpec.makeMeasureSpec(container.getMeasuredWidth(), View.MeasureSpec.EXACTLY),
              View.MeasureSpec.makeMeasureSpec(container.getMeasuredHeight(), View.MeasureSpec.EXACTLY));
          parent.layout(0, 0, parent.getMeasuredWidth(), parent.getMeasuredHeight());
          WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
          transport.setWebView(parent);
          resultMsg.sendToTarget();
          return true;
        }
      }

      @Override
      public void onPermissionRequest(PermissionRequest request) {
        // Only the protected-media identifier is granted. A request for any other resource is
        // neither granted nor denied.
        for (String resource : request.getResources()) {
          if (resource.equals(PermissionRequest.RESOURCE_PROTECTED_MEDIA_ID)) {
            request.grant(new String[] { PermissionRequest.RESOURCE_PROTECTED_MEDIA_ID });
            break;
          }
        }
      }

      @Override
      public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        // Grants geolocation to every origin; because retain is false, the choice is not
        // remembered.
        callback.invoke(origin, true, false);
      }

      @Override
      public void onShowCustomView(
          View view,
          WebChromeClient.CustomViewCallback callback) {
        // A second fullscreen request while one is already showing is dismissed at once.
        if (mVideoView != null) {
          callback.onCustomViewHidden();
        } else {
          mVideoView = view;
          mCustomViewCallback = callback;
          // Orientation is unlocked for fullscreen video and the window may draw under the system
          // bars. The web view is hidden while the video view covers the content frame.
          finalReactContext.getCurrentActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
          mVideoView.setSystemUiVisibility(FULLSCREEN_SYSTEM_UI_VISIBILITY);
          finalReactContext.getCurrentActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
              WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
          mVideoView.setBackgroundColor(Color.BLACK);
          getContentView().addView(mVideoView, FULLSCREEN_LAYOUT_PARAMS);
          webView.setVisibility(View.GONE);
        }
      }

      @Override
      public void onHideCustomView() {
        if (mVideoView == null) {
          return;
        }
        // Remove the custom view.
        mVideoView.setVisibility(View.GONE);
        getContentView().removeView(mVideoView);
        // Tells the page that the custom view is gone before the fields are cleared, the web view
        // is shown again, and the window flags and orientation are restored.
        mCustomViewCallback.onCustomViewHidden();
        // Reset the view.
        mVideoView = null;
        mCustomViewCallback = null;
        // Show the web view.
        webView.setVisibility(View.VISIBLE);

        finalReactContext.getCurrentActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        finalReactContext.getCurrentActivity().setRequestedOrientation(initialRequestedOrientation);
      }

      // The activity's root content frame, where the video view is laid over the app.
      private ViewGroup getContentView() {
        return reactContext.getCurrentActivity().findViewById(android.R.id.content);
      }
    });
    // Only one speech engine is kept: the one it replaces is released
    if (tts != null) tts.shutdown();
    // The engine starts asynchronously, and the language is set only after a successful start.
    tts = new TextToSpeech(reactContext, new TextToSpeech.OnInitListener() {
      @Override
      public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) tts.setLanguage(Locale.US);
      }
    });

    tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
      @Override
      public void onStart(String utteranceId) {}

      @Override
      public void onRangeStart(String utteranceId, int start, int end, int frame) {
        // Word boundaries reach the page's current utterance as onboundary events; for example, a
        // range from 6 to 11 gives charIndex 6 and charLength 5. Evaluation is posted to the web
        // view's thread. Because the engine is replaced on each creation, only the web view from
        // the latest creation receives these calls.
        final String js = "window.__currentUtterance && window.__currentUtterance.onboundary && window.__currentUtterance.onboundary({name:'word',charIndex:" + start + ",charLength:" + (end - start) + "})";
        webView.post(() -> webView.evaluateJavascript(js, null));
      }

      @Override
      public void onDone(String utteranceId) {
        final String js = "window.__currentUtterance && window.__currentUtterance.onend && window.__currentUtterance.onend()";
        webView.post(() -> webView.evaluateJavascript(js, null));
      }

      @Override
      public void onError(String utteranceId) {}
    });

    // Exposed to pages as window.AndroidTTS and called by the polyfill. speak flushes anything
    // queued and reuses one fixed utterance id, so only one utterance plays at a time, and rate
    // goes straight to the engine, where 1 is normal speed.
    webView.addJavascriptInterface(new Object() {
        @JavascriptInterface
        public String getVoices() {
          return "[{\"name\":\"Android TTS\",\"lang\":\"en-US\",\"default\":true}]";
        }

        @JavascriptInterface
        public void speak(String text, float rate) {
          if (getTts() != null) {
            getTts().setSpeechRate(rate);
            Bundle params = new Bundle();
            params.putString(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "ck");
            getTts().speak(text, TextToSpeech.QUEUE_FLUSH, params, "ck");
          }
        }

        @JavascriptInterface
        public void stop() {
          if (getTts() != null) {
            getTts().stop();
          }
        }
    }, "AndroidTTS");
    // The container releases its web view when the host is destroyed, and onDropViewInstance
    // removes this listener.
    reactContext.addLifecycleEventListener(container);

    webView.setLayoutParams(
        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT));
    // setWebContentsDebuggingEnabled is static, so in debug builds it applies to every web view in
    // the process.
    if (ReactBuildConfig.DEBUG) {
      WebView.setWebContentsDebuggingEnabled(true);
    }
    // Pinch zoom works, while the on-screen zoom buttons stay hidden.
    webView.getSettings().setBuiltInZoomControls(true);
    webView.getSettings().setDisplayZoomControls(false);

    webView.getSettings().setDomStorageEnabled(true);

    webView.setBackgroundColor(Color.TRANSPARENT);

    // Window web views do not pass through the React prop setters, so they get their settings
    // here. Those are messaging, JavaScript, third-party cookies, wide viewport off, form data not
    // saved, and multiple-window support.
    if (isCreatingWindow) {
      webView.setMessagingEnabled(true);
      setJavaScriptEnabled(container, true);
      setThirdPartyCookiesEnabled(container, true);
      setScalesPageToFit(container, true);
      setSaveFormDataDisabled(container, true);
      setSupportMultipleWindows(container, true);
    }

    // Download Listener
    webView.setDownloadListener(new DownloadListener() {
      @Override
      public void onDownloadStart(String downloadURL, String userAgent, String contentDisposition,
          String mimetype, long contentLength) {
        FLog.i("ReactNative", "OnDownloadStart for URL: " + downloadURL + " mimetype: " + mimetype);
        // Marks the URL so that the load error after the aborted navigation is ignored. The
        // download is then handed to JavaScript as a topChange downloadStart event; nothing is
        // downloaded natively.
        webView.setIgnoreErrFailedForDownloadURL(downloadURL);
        JSONObject data = new JSONObject();
        try {
          data.put("type", "downloadStart");
          data.put("source","DownloadListener");
          data.put("url", downloadURL);
          data.put("mimeType", mimetype);
          data.put("contentDisposition", contentDisposition);
        } catch (Exception ignored) {
        }
        WritableMap eventInfo = Arguments.createMap();
        eventInfo.putString("data", data.toString());
        container.emitEvent("topChange", eventInfo);

      }
    });
    return container;
  }

  // onContentSizeChange

  @ReactProp(name = "onContentSizeChange")
  public void setOnContentSizeChange(WebViewContainer container, boolean onContentSizeChangeEnabled) {
    // Enabling attaches the shared picture listener, which reports the content height after each
    // new picture; disabling detaches it.
    if (onContentSizeChangeEnabled) {
      container.getWebView().setPictureListener(getPictureListener());
    } else {
      container.getWebView().setPictureListener(null);
    }
  }

  protected WebView.PictureListener getPictureListener() {
    if (mPictureListener == null) {
      mPictureListener = new WebView.PictureListener() {
        @Override
        public void onNewPicture(WebView view, Picture picture) {
          // The event is addressed to the web view's parent, the container, because that is the
          // view React knows about. Width is the view's width and height is the page's content
          // height.
          dispatchEvent(
              view,
              new ContentSizeChangeEvent(
                  ((View) view.getParent()).getId(),
                  view.getWidth(),
                  view.getContentHeight()));
        }
      };
    }
    return mPictureListener;
  }

  /**
   * Uses the same dispatch and exception rule as WebViewContainer.emitEvent, but takes the target
   * tag from the event.
   */
  protected static void dispatchEvent(WebView webView, Event event) {
    try {
      ReactContext reactContext = (ReactContext) webView.getContext();
      EventDispatcher eventDispatcher = UIManagerHelper.getEventDispatcherForReactTag(reactContext, event.getViewTag());
      if (eventDispatcher != null) {
        eventDispatcher.dispatchEvent(event);
      }
    } catch (IllegalArgumentException e) {
      if (e.getMessage() != null && e.getMessage().contains("getJSModule(RCTEventEmitter)")) {

      } else {
        throw e;
      }
    }
  }

  /**
   * topChange bubbles and reaches JavaScript as onChange. Download, URL-update and proxy events
   * carry a type field in their JSON data, while page messages carry the raw message string.
   */
  @Override
  public Map getExportedCustomBubblingEventTypeConstants() {
    return MapBuilder.builder()
        .put(
            "topChange",
            MapBuilder.of(
                "phasedRegistrationNames",
                MapBuilder.of(
                    "bubbled", "onChange")))
        .build();
  }

  /**
   * Direct events for load start, load finish and the two error kinds; the names passed to
   * emitEvent must match these keys.
   */
  @Override
  public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
    Map<String, Object> eventTypeConstants = new HashMap<>();
    eventTypeConstants.put("onLoadingStart", MapBuilder.of("registrationName", "onLoadingStart"));
		eventTypeConstants.put("onLoadingFinish", MapBuilder.of("registrationName", "onLoadingFinish"));
		eventTypeConstants.put("onLoadingError", MapBuilder.of("registrationName", "onLoadingError"));
		eventTypeConstants.put("onHttpError", MapBuilder.of("registrationName", "onHttpError"));
    return eventTypeConstants;
  }

  @Override
  public String getName() {
    return REACT_CLASS;
  }

  @Override
  protected View createViewInstance(ThemedReactContext reactContext) {
    return internalCreateViewInstance(reactContext, false);
  }

  /**
   * Skips the default touch emitter. It attaches a fresh ReactWebViewClient bound to the
   * container, and that client is what turns page callbacks into events.
   */
  @Override
  protected void addEventEmitters(ThemedReactContext reactContext, final View view) {
    // Do not register default touch emitter and let WebView implementation handle
    // touches
    ReactWebViewClient wvc = new ReactWebViewClient();
    WebViewContainer container = (WebViewContainer) view;
    wvc.setContainer(container);
    container.getWebView().setWebViewClient(wvc);
  }

  /**
   * Clears the shared isProxyApplied flag, so the next URL load from any view waits for
   * enableProxy again or until the timeout. The lifecycle listener is removed before the web view
   * is disposed.
   */
  @Override
  public void onDropViewInstance(View view) {
    isProxyApplied = false;
    WebViewContainer container = (WebViewContainer) view;
    ReactWebView webView = container.getWebView();
    super.onDropViewInstance(webView);
    container.getReactContext().removeLifecycleEventListener(container);
    webView.dispose();
  }

private static TextToSpeech getTts() {
    return tts;
}

  protected ReactWebView createReactWebViewInstance(ThemedReactContext reactContext) {
    return new ReactWebView(reactContext);
  }

  @ReactProp(name = "javaScriptEnabled")
  public void setJavaScriptEnabled(WebViewContainer container, boolean enabled) {
    container.getSettings().setJavaScriptEnabled(enabled);
  }

  @ReactProp(name = "javaScriptCanOpenWindowsAutomatically")
  public void setJavaScriptCanOpenWindowsAutomatically(WebViewContainer container, boolean enabled) {
    container.getSettings().setJavaScriptCanOpenWindowsAutomatically(enabled);
  }

  @ReactProp(name = "allowFileAccess")
  public void setAllowFileAccess(WebViewContainer container, boolean enabled) {
    container.getSettings().setAllowFileAccess(enabled);
  }

  @ReactProp(name = "allowUniversalAccessFromFileURLs")
  public void setAllowUniversalAccessFromFileURLs(WebViewContainer container, boolean enabled) {
    container.getSettings().setAllowUniversalAccessFromFileURLs(enabled);
  }

  @ReactProp(name = "userAgent")
  public void setUserAgent(WebViewContainer container, String userAgent) {
    // A null value leaves the current user agent unchanged.
    if (userAgent != null) {
      container.getSettings().setUserAgentString(userAgent);
    }
  }

  @ReactProp(name = "mediaPlaybackRequiresUserAction")
  public void setMediaPlaybackRequiresUserAction(WebViewContainer container, boolean requires) {
    container.getSettings().setMediaPlaybackRequiresUserGesture(requires);
  }

  @ReactProp(name = "injectedJavaScript")
  public void setInjectedJavaScript(WebViewContainer container, String injectedJavaScript) {
    // Only stored here; injectUserScript runs the script after each page finish that had no error.
    container.getWebView().setInjectedJavaScript(injectedJavaScript);
  }

  @ReactProp(name = "messagingEnabled")
  public void setMessagingEnabled(WebViewContainer container, boolean enabled) {
    container.getWebView().setMessagingEnabled(enabled);
  }

  /**
   * Loads inline HTML first, then a POST, then a GET with headers. A null source, or one with
   * neither html nor uri, loads about:blank.
   */
  @ReactProp(name = "source")
  public void setSource(WebViewContainer container, ReadableMap source) throws UnsupportedEncodingException {
    if (source != null) {
      if (source.hasKey("html")) {
        String html = source.getString("html");
        // With a base URL, the HTML is loaded as UTF-8 text against it. Without one it is
        // base64-encoded first, so characters such as # and % are not treated as URL syntax by
        // loadData.
        if (source.hasKey("baseUrl")) {
          container.getWebView().loadDataWithBaseURL(
              source.getString("baseUrl"), html, HTML_MIME_TYPE, HTML_ENCODING, null);
        } else {
          String encodedHtml = Base64.encodeToString(html.getBytes(StandardCharsets.UTF_8),
              Base64.DEFAULT);
          container.getWebView().loadData(encodedHtml, "text/html; charset=utf-8", "base64");
        }
        return;
      }
      if (source.hasKey("uri")) {
        String url = source.getString("uri");
        String previousUrl = container.getWebView().getUrl();
        // Setting the URL the view already shows does nothing, so re-renders do not reload the
        // page. After a redirect getUrl differs, so the same source is loaded again.
        if (previousUrl != null && previousUrl.equals(url)) {
          return;
        }
        if (source.hasKey("method")) {
          String method = source.getString("method");
          // Only an exact POST method takes this path. The body is sent as UTF-8, or empty when
          // absent, and neither the headers nor the proxy wait apply.
          if (method.equals(HTTP_METHOD_POST)) {
            byte[] postData = null;
            if (source.hasKey("body")) {
              String body = source.getString("body");
              postData = body.getBytes(StandardCharsets.UTF_8);
            }
            if (postData == null) {
              postData = new byte[0];
            }
            container.getWebView().postUrl(url, postData);
            return;
          }
        }
        HashMap<String, String> headerMap = new HashMap<>();
        if (source.hasKey("headers")) {
          ReadableMap headers = source.getMap("headers");
          ReadableMapKeySetIterator iter = headers.keySetIterator();
          while (iter.hasNextKey()) {
            String key = iter.nextKey();
            // A User-Agent header, matched in any case, sets the view's user agent instead of
            // being sent as an extra header.
            if ("user-agent".equals(key.toLowerCase(Locale.ENGLISH))) {
              if (container.getSettings() != null) {
                container.getSettings().setUserAgentString(headers.getString(key));
              }
            } else {
              headerMap.put(key, headers.getString(key));
            }
          }
        }

        waitForProxyAndLoad(container.getWebView(), url, headerMap, 0);
        return;
      }
    }
    container.getWebView().loadUrl(BLANK_URL);
  }

  /**
   * Loads as soon as isProxyApplied is true and otherwise checks again after 400 ms on the main
   * looper. After ten delays, about four seconds, it loads anyway; for example, count 10 goes
   * straight to loadUrl.
   */
  private void waitForProxyAndLoad(WebView webView, String url, HashMap<String, String> headers, int count) {
    if (isProxyApplied) {
      webView.loadUrl(url, headers);
    } else {
      if (count < 10) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
          waitForProxyAndLoad(webView, url, headers, count + 1);
        }, 400);
      } else {
        webView.loadUrl(url, headers);
      }
    }
  }

  /**
   * settings is read by position: enabled flag, proxy host, port and bypass rule. Reverse bypass
   * makes the rule the list of URLs that do use host:port, and the host is recorded for auth
   * challenges. Turning the proxy off marks it applied at once. Where proxy override is
   * unsupported, enabling never sets isProxyApplied, so loads wait out the full timeout.
   */
  @ReactProp(name = "enableProxy")
  public void enableProxy(WebViewContainer container, ReadableArray settings) {
    isProxyApplied = false;
    System.out.println("enable custom proxy");
    boolean flag = settings.getBoolean(0);
    String ip = settings.getString(1);
    int port = settings.getInt(2);
    String type = settings.getString(3);
    Executor executor = ContextCompat.getMainExecutor(container.getContext());

    final Runnable proxyListener = () -> {
      isProxyApplied = true;
      System.out.println("Proxy configuration has been successfully applied!");
    };

    if (flag) {
      // Resets the retry counts and flags the next challenge to send a ProxyCallback event.
      isSetProxyCalled = true;
      currentUrlJson = new JSONObject();
      proxyHost = ip;

      ProxyConfig config = new ProxyConfig.Builder()
          .addProxyRule(ip + ":" + port)
          .addBypassRule(type)
          .setReverseBypassEnabled(true)
          .build();
      // The listener runs on the main executor once the override takes effect, and that is what
      // releases waiting loads.
      if (WebViewFeature.isFeatureSupported(WebViewFeature.PROXY_OVERRIDE)) {
        ProxyController.getInstance().setProxyOverride(config, executor, proxyListener);
      }
    } else {
      isProxyApplied = true;
      proxyHost = null;
      if (WebViewFeature.isFeatureSupported(WebViewFeature.PROXY_OVERRIDE)) {
        ProxyController.getInstance().clearProxyOverride(executor, new Runnable() {
          @Override
          public void run() {
            Log.d("ProxyController", "Proxy override cleared successfully");
          }
        });
      }
    }
  }

  @ReactProp(name = "domainList")
  public void setDomainList(WebViewContainer container, ReadableArray domainArray) {
    // Replaces the static list entirely; the list is shared by every view.
    proxyDomainList.clear();
    for (int i = 0; i < domainArray.size(); i++) {
      String domain = domainArray.getString(i);
      proxyDomainList.add(domain);
    }
  }

  @ReactProp(name = "domStorageEnabled")
  public void setDomStorageEnabled(WebViewContainer container, boolean domStorageEnabled) {
    container.getSettings().setDomStorageEnabled(domStorageEnabled);
  }

  @ReactProp(name = "thirdPartyCookiesEnabled")
  public void setThirdPartyCookiesEnabled(WebViewContainer container, boolean enabled) {
    CookieManager.getInstance().setAcceptThirdPartyCookies(container.getWebView(), enabled);
  }

  @ReactProp(name = "scalesPageToFit")
  public void setScalesPageToFit(WebViewContainer container, boolean scalesPageToFit) {
    // The value is inverted: scaling to fit turns the wide viewport off, so true gives
    // setUseWideViewPort(false).
    container.getSettings().setUseWideViewPort(!scalesPageToFit);
  }

  @ReactProp(name = "saveFormDataDisabled")
  public void setSaveFormDataDisabled(WebViewContainer container, boolean saveFormDataDisabled) {
    container.getSettings().setSaveFormData(!saveFormDataDisabled);
  }

  @ReactProp(name = "mixedContentMode")
  public void setMixedContentMode(WebViewContainer container, String mixedContentMode) {
    // Null and "never" block mixed content. Any unrecognized value leaves the current mode as it
    // is.
    if (mixedContentMode == null || "never".equals(mixedContentMode)) {
      container.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
    } else if ("always".equals(mixedContentMode)) {
      container.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
    } else if ("compatibility".equals(mixedContentMode)) {
      container.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
    }
  }

  @ReactProp(name = "supportMultipleWindows")
  public void setSupportMultipleWindows(WebViewContainer container, boolean support) {
    container.getSettings().setSupportMultipleWindows(support);
  }

  @ReactProp(name = "enableContextMenu")
  public void enableContextMenu(WebViewContainer container, boolean enable) {
    ((ThemedReactContext) container.getContext()).getCurrentActivity().registerForContextMenu(
        container.getWebView());
  }

  /**
   * These names are what JavaScript dispatches, and receiveCommand maps them back through the ids
   * above.
   */
  @Override
  public Map<String, Integer> getCommandsMap() {
    return MapBuilder.of("goBack", COMMAND_GO_BACK, "goForward", COMMAND_GO_FORWARD,
        "reload", COMMAND_RELOAD, "stopLoading", COMMAND_STOP_LOADING,
        "postMessage", COMMAND_POST_MESSAGE, "injectJavaScript", COMMAND_INJECT_JAVASCRIPT,
        "addScriptMyLOFT", COMMAND_ADD_SCRIPT_MYLOFT);
  }

  @Override
  public void receiveCommand(View root, int commandId, ReadableArray args) {
    WebViewContainer container = (WebViewContainer) root;
    ReactWebView reactWebView = container.getWebView();
    switch (commandId) {
      case COMMAND_GO_BACK:
        reactWebView.goBack();
        break;
      case COMMAND_GO_FORWARD:
        reactWebView.goForward();
        break;
      case COMMAND_RELOAD:
        reactWebView.reload();
        break;
      case COMMAND_STOP_LOADING:
        reactWebView.stopLoading();
        break;
      // The message is put inside a JSON object so it is escaped as a JavaScript literal. It is
      // then dispatched on document as a MessageEvent, falling back to initMessageEvent when the
      // constructor throws.
      case COMMAND_POST_MESSAGE:
        try {
          JSONObject eventInitDict = new JSONObject();
          eventInitDict.put("data", args.getString(0));
          reactWebView.loadUrl(
              "javascript:(function () {" +
                  "var event;" +
                  "var data = " + eventInitDict + ";" +
                  "try {" +
                  "event = new MessageEvent('message', data);" +
                  "} catch (e) {" +
                  "event = document.createEvent('MessageEvent');" +
                  "event.initMessageEvent('message', true, true, data.data, data.origin, data.lastEventId, data.source);"
                  +
                  "}" +
                  "document.dispatchEvent(event);" +
                  "})();");
        } catch (JSONException e) {
          throw new RuntimeException(e);
        }
        break;
      case COMMAND_INJECT_JAVASCRIPT:
        // Runs the given code in the current page through a javascript: URL.
        reactWebView.loadUrl("javascript:" + args.getString(0));
        break;
      // The arguments are, in order, the assets flag, the file name or path, and the entry point
      // expression.
      case COMMAND_ADD_SCRIPT_MYLOFT:
        Boolean fromAssets = args.getBoolean(0);
        String scriptPath = args.getString(1); // contains file name / path
        String entryPoint = args.getString(2);
        injectScriptMyLOFT(reactWebView, scriptPath, entryPoint, fromAssets);
    }
  }

  /**
 * React web view with an optional message bridge
 */
protected static class ReactWebView extends WebView {

  /**
   * Tracks whether the bridge interface is installed, so setMessagingEnabled adds or removes it
   * only when the value changes.
   */
  protected boolean messagingEnabled = false;

  /**
   * Exposed to pages as MYLOFT_BRIDGE; myloftMessage forwards the page's string to React as a
   * topChange event.
   */
  protected class MessageBridge {
    ReactWebView mContext;

    MessageBridge(ReactWebView c) {
      mContext = c;
    }

    @JavascriptInterface
    public void myloftMessage(String message) {
      mContext.emitMessage(message);
    }
  }

  protected String injectedJavaScript;

  protected ReactWebViewClient reactWebViewClient;

  public ReactWebView(ThemedReactContext reactContext) {
    super(reactContext);
  }

  /**
   * The event's data is the raw string the page sent. This needs reactWebViewClient to have been
   * set through setWebViewClient.
   */
  public void emitMessage(String message) {
    WritableMap event = Arguments.createMap();
    event.putString("data", message);
    reactWebViewClient.getContainer().emitEvent("topChange", event);
  }

  /**
   * Skipped when JavaScript is off. Otherwise the script runs wrapped in a function so that its
   * variables stay local.
   */
  public void injectUserScript() {
    if (!(getSettings().getJavaScriptEnabled())) {
      return;
    }
    if (injectedJavaScript != null && !TextUtils.isEmpty(injectedJavaScript)) {
      loadUrl("javascript:(function() {\n" + injectedJavaScript + ";\n})();");
    }
  }

  /**
   * Keeps a typed reference to the client. Only a ReactWebViewClient or null may be passed,
   * because anything else fails the cast.
   */
  @Override
  public void setWebViewClient(WebViewClient client) {
    super.setWebViewClient(client);
    reactWebViewClient = (ReactWebViewClient) client;
  }

  public ReactWebViewClient getReactWebViewClient() {
    return reactWebViewClient;
  }

  public void setIgnoreErrFailedForDownloadURL(String url) {
    reactWebViewClient.setIgnoredErrorUrl(url);
  }

  public void setInjectedJavaScript(String inject) {
    injectedJavaScript = inject;
  }

  /**
   * An added interface appears in pages loaded afterwards; the current page sees it only after a
   * reload.
   */
  public void setMessagingEnabled(boolean enabled) {
    if (messagingEnabled == enabled) {
      return;
    }
    messagingEnabled = enabled;
    if (enabled) {
      addJavascriptInterface(createBridge(this), BRIDGE_NAME);
    } else {
      removeJavascriptInterface(BRIDGE_NAME);
    }
  }

  protected MessageBridge createBridge(ReactWebView me) {
    return new MessageBridge(me);
  }

  /**
   * Same teardown as WebViewContainer.release, except that speech is not stopped.
   */
  protected void dispose() {
    setWebViewClient(null);
    destroy();
  }
}}

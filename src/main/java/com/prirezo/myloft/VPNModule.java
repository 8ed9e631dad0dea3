/*
 * Gets the user's VPN consent and drives a sinkhole service with proxy settings sent from React
 * Native JavaScript. configureVPN stores the proxy address, port, auth, domain list and DNS flag
 * in fields, then either calls the activity listener at once or opens the system consent dialog.
 * The listener's OK path reads those fields, starts the service and pushes the settings. The
 * lifecycle listener tracks whether the host is in the foreground, calls stop on pause or destroy,
 * and replays a deferred consent on resume. A local "vpn-connection-event" broadcast is forwarded
 * to JavaScript as a "VPNConnectionEvent" event, and invalidate removes the three registrations
 * made in the constructor.
 */
package com.prirezo.myloft;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.VpnService;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.prirezo.myloft.netguard.ServiceSinkhole;
import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.BaseActivityEventListener;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.ArrayList;
import java.util.Objects;

public class VPNModule extends ReactContextBaseJavaModule {
	/**
	 * Passed to startActivityForResult and checked in onActivityResult to pick out the consent
	 * dialog's result; the direct calls in configureVPN and onHostResume pass the same value.
	 */
	private static final int REQUEST_VPN = 1;
	/**
	 * Pending configureVPN call, set before the consent flow and cleared once resolved, so a
	 * result that arrives with no pending call changes nothing.
	 */
	private Promise configPromise;
	private ReactContext mReactContext;
	private String proxyIP;
	private String proxyAuth;
	private int proxyPort;
	private ReadableArray whitelistedDomains;
	private boolean shouldUseNetworkDNS;
	/**
	 * Starts true so a configure call made before any lifecycle callback takes the start path
	 * rather than being deferred.
	 */
	private boolean isAppForeground = true;
	/**
	 * Set when consent comes back while the host is paused, as it is behind the system dialog; the
	 * next resume starts the sinkhole.
	 */
	private boolean consentWaitingForResume = false;


	public VPNModule(ReactApplicationContext reactContext) {
		super(reactContext);
		mReactContext = reactContext;
		reactContext.addActivityEventListener(mActivityEventListener);
		// Stays registered for the module's lifetime; invalidate unregisters it.
		LocalBroadcastManager.getInstance(reactContext).registerReceiver(mLocalBroadcastReceiver, new IntentFilter("vpn-connection-event"));
		reactContext.addLifecycleEventListener(mLifecycleEventListener);
	}

	private final ActivityEventListener mActivityEventListener = new BaseActivityEventListener() {
		@Override
		public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
			super.onActivityResult(activity, requestCode, resultCode, data);
			// The sinkhole starts only for this request code, an OK result and a pending configure
			// call, once the app is in the foreground. Any other result resolves false, if a
			// configure call is pending. A settled call is cleared.
			if (requestCode == REQUEST_VPN && resultCode == Activity.RESULT_OK && configPromise != null) {
				// Returns keeping configPromise and the stored settings, so the replay from
				// onHostResume finishes this same call.
				if (!isAppForeground) {
					consentWaitingForResume = true;
					return;
				}
				configPromise.resolve(true);
				configPromise = null;
				ServiceSinkhole.start("prepared", mReactContext);
				// Each element goes through Objects.toString with a null default, so a null entry
				// stays null instead of becoming the text "null"; e.g. ["a.com", null] gives
				// ["a.com", null].
				ArrayList<Object> objectList = whitelistedDomains.toArrayList();
				ArrayList<String> stringList = new ArrayList<>(objectList.size());
				for (Object o : objectList) {
					stringList.add(Objects.toString(o, null));
				}
				ServiceSinkhole.updateProxyDetails(proxyIP, proxyPort, proxyAuth, stringList, shouldUseNetworkDNS,
						mReactContext);
			} else if (configPromise != null) {
				configPromise.resolve(false);
				configPromise = null;
			}
		}
	};

	private BroadcastReceiver mLocalBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The intent's extras are ignored; every broadcast emits the same fixed message.
			mReactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
					.emit("VPNConnectionEvent", "vpn is connected");
		}
	};

	private final LifecycleEventListener mLifecycleEventListener = new LifecycleEventListener() {
		@Override
		public void onHostResume() {
			isAppForeground = true;
			if (consentWaitingForResume) {
				consentWaitingForResume = false;
				// Replays an OK result with null data; isAppForeground is already true here, so
				// the listener takes the start path.
				mActivityEventListener.onActivityResult(getCurrentActivity(), REQUEST_VPN, Activity.RESULT_OK, null);
			}

		}

		@Override
		public void onHostPause() {
			isAppForeground = false;
			// Stops the sinkhole on every pause, so it runs only while the app is in the
			// foreground; the consent dialog also pauses the host, which is why consent can arrive
			// while paused.
			ServiceSinkhole.stop("switch off", mReactContext, false);

		}

		@Override
		public void onHostDestroy() {
			isAppForeground = false;
			ServiceSinkhole.stop("switch off", mReactContext, false);
		}
	};

	@ReactMethod
	public void isPrivateDNSMode(Promise promise) {
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) mReactContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// If there is no active network or no link properties, the null leads to an exception
			// that the catch turns into a false result rather than a rejection.
			Network activeNetwork = connectivityManager.getActiveNetwork();
			LinkProperties linkProperties = connectivityManager.getLinkProperties(activeNetwork);
			promise.resolve(linkProperties.isPrivateDnsActive());
		} catch (Exception e) {
			promise.resolve(false);
		}
	}

	@ReactMethod
	public void configureVPN(String proxyIP, int proxyPort, String proxyAuth, ReadableArray whitelistedDomains,
			boolean shouldUseNetworkDNS, Promise promise) {
		configPromise = promise;
		this.proxyIP = proxyIP;
		this.proxyPort = proxyPort;
		this.proxyAuth = proxyAuth;
		this.whitelistedDomains = whitelistedDomains;
		this.shouldUseNetworkDNS = shouldUseNetworkDNS;
		Activity currentActivity = this.getCurrentActivity();
		// Returns null when the app already holds VPN consent, otherwise an intent that opens the
		// system dialog.
		Intent prepare = VpnService.prepare(mReactContext);
		if (prepare == null) {
			// Consent is already held, so the listener is called directly as if the system dialog
			// returned OK, with no result data; it settles the promise.
			mActivityEventListener.onActivityResult(currentActivity, REQUEST_VPN, Activity.RESULT_OK, null);
		} else {
			// The promise stays pending until the dialog's result reaches mActivityEventListener
			// with REQUEST_VPN.
			currentActivity.startActivityForResult(prepare, REQUEST_VPN);
		}
	}

	@Override
	public String getName() {
		return "VPNModule";
	}

	@ReactMethod
	public void isVPNConfigured(Promise promise) {
		// Uses the same null check as configureVPN: true only when consent is already held, and
		// nothing is started.
		Intent vpnIntent = VpnService.prepare(mReactContext);
		if (vpnIntent == null) {
			promise.resolve(true);
		} else {
			promise.resolve(false);
		}
	}

	@ReactMethod
	public void stopVPN(Promise promise) {
		ServiceSinkhole.stop("switch off", mReactContext, false);
		// Resolves true straight after the stop call, without waiting for the service.
		promise.resolve(true);
	}

	@ReactMethod
	public void updateVPN(String proxyIP, int proxyPort, String proxyAuth, ReadableArray whitelistedDomains,
			boolean shouldUseNetworkDNS, Promise promise) {
		// Sends the new settings straight to the service without a consent check and without
		// updating the stored fields, so a later consent replay still uses the values from the
		// last configureVPN.
		ArrayList<Object> objectList = whitelistedDomains.toArrayList();
		ArrayList<String> stringList = new ArrayList<>(objectList.size());
		for (Object o : objectList) {
			stringList.add(Objects.toString(o, null));
		}
		ServiceSinkhole.updateProxyDetails(proxyIP, proxyPort, proxyAuth, stringList, shouldUseNetworkDNS, mReactContext);
		promise.resolve(true);
	}

	@Override
	public void invalidate() {
		// Removes the three registrations made in the constructor.
		mReactContext.removeActivityEventListener(mActivityEventListener);
		LocalBroadcastManager.getInstance(mReactContext).unregisterReceiver(mLocalBroadcastReceiver);
		mReactContext.removeLifecycleEventListener(mLifecycleEventListener);
	}

}

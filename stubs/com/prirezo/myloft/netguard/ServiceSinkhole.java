// Stand-in for the VPN engine (device networking that does not run on the JVM): the members
// VPNModule calls. It routes no traffic; it tells the app it is up as the engine does.
package com.prirezo.myloft.netguard;

import android.content.Context;
import android.content.Intent;
import android.net.VpnService;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;

public class ServiceSinkhole extends VpnService {
  public static void start(String reason, Context context) {
    context.startService(command(context, "start", reason));
  }

  public static void stop(String reason, Context context, boolean vpnOnly) {
    context.startService(command(context, "stop", reason));
  }

  public static void updateProxyDetails(String proxyIP, int proxyPort, String proxyAuth, ArrayList<String> domains,
      boolean useNetworkDNS, Context context) {
    context.startService(command(context, "update", "proxy")
        .putExtra("proxyIP", proxyIP)
        .putExtra("proxyPort", proxyPort)
        .putExtra("proxyAuth", proxyAuth)
        .putStringArrayListExtra("domains", domains)
        .putExtra("useNetworkDNS", useNetworkDNS));
  }

  private static Intent command(Context context, String command, String reason) {
    return new Intent(context, ServiceSinkhole.class).putExtra("command", command).putExtra("reason", reason);
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    String command = intent.getStringExtra("command");
    if ("start".equals(command)) {
      LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("vpn-connection-event"));
    } else if ("stop".equals(command)) {
      stopSelf();
    }
    return START_NOT_STICKY;
  }
}

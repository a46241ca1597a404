/*
 * Relays connectivity broadcasts to observers kept in a static list. registerReceiver attaches one
 * receiver and registerObserver adds listeners; each broadcast then calls exactly one of the three
 * methods on every observer.
 */
package com.tencent.liteav.demo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 网络状态监听：把系统的网络变化广播转给已注册的观察者
 */
public class NetworkChangeReceiver extends BroadcastReceiver {
	/**
	 * Static, so observers outlive any one receiver; unRegisterReceiver empties the list only when
	 * a receiver was registered.
	 */
	private static final List<NetStateChangeObserver> observers = new ArrayList<>();
	private static NetworkChangeReceiver receiver;

	public interface NetStateChangeObserver {
		void onWifiConnect();

		void onMobileConnect();

		void onDisconnect();
	}

	public static void registerReceiver(Context context) {
		receiver = new NetworkChangeReceiver();
		context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	public static void unRegisterReceiver(Context context) {
		if (receiver != null) {
			context.unregisterReceiver(receiver);
			receiver = null;
			observers.clear();
		}
	}

	public static void registerObserver(NetStateChangeObserver observer) {
		observers.add(observer);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// Iterates over a copy, so an observer may register another during the callback. No active
		// network, or one that is not connected, means disconnect; any connected type other than
		// Wi-Fi counts as mobile.
		for (NetStateChangeObserver observer : new ArrayList<>(observers)) {
			if (info == null || !info.isConnected()) {
				observer.onDisconnect();
			} else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
				observer.onWifiConnect();
			} else {
				observer.onMobileConnect();
			}
		}
	}
}

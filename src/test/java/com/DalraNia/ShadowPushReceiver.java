/*
 * Shadows every BroadcastReceiver but changes only the context handed to onReceive: a
 * MainActivity.MyReceiver gets App.MainWnd, and any other receiver gets the context it was sent.
 * ShadowBroadcastReceiver then delivers the broadcast as usual.
 */
package com.DalraNia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.concurrent.atomic.AtomicBoolean;

import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBroadcastReceiver;

import pub.App;

/**
 * The host's fix: a device hands MainActivity's push receiver the MainActivity that registered it;
 * Robolectric hands a receiver the sender's context (here PushService's).
 */
@Implements(BroadcastReceiver.class)
public class ShadowPushReceiver extends ShadowBroadcastReceiver {

	/**
	 * Robolectric injects the shadowed receiver here, so onReceive can test its class.
	 */
	@RealObject
	BroadcastReceiver real;

	@Override
	public void onReceive(Context context, Intent intent, AtomicBoolean abort) {
		super.onReceive(real instanceof MainActivity.MyReceiver ? App.MainWnd : context, intent, abort);
	}
}

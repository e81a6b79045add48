/*
 * Checks push delivery end to end through a RabbitMQ broker on 127.0.0.1. start() opens a client
 * connection used to declare, purge, publish to and inspect queues; lastService() takes the newest
 * PushService start MainActivity asked for and readies its queue; push() publishes one message and
 * waits for the screen it opens. The test follows the device queue, then the logged-in user's
 * queue, a locked-screen notification, Back stopping the service, and receiver cleanup on destroy.
 */
package com.DalraNia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;

import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

import pub.App;

/** Pushes through the local RabbitMQ broker (see .ci/run) to PushService and MainActivity's receiver. */
public class PushTest extends AppTest {

	private Connection broker;
	private Channel mq;

	@Before
	public void start() throws Exception {
		// Set before any service start, so code reading mq.host during the test reaches the local
		// broker.
		System.setProperty("mq.host", "127.0.0.1");
		ConnectionFactory factory = new ConnectionFactory();
		factory.setHost("127.0.0.1");
		factory.setUsername("YOUR_MQ_USER");
		factory.setPassword("YOUR_MQ_PASSWORD");
		broker = factory.newConnection();
		mq = broker.createChannel();
	}

	@After
	public void stop() throws Exception {
		// Closing the connection also closes the channel opened on it.
		broker.close();
	}

	/** The newest start MainActivity asked for; its queue is declared (as MqUtil does) and emptied. */
	Intent lastService() throws Exception {
		Intent last = null;
		// Drains every pending start and keeps the last; with none pending, last stays null and
		// the next line throws.
		for (Intent next; (next = shadowOf(main).getNextStartedService()) != null;)
			last = next;
		String queue = last.getStringExtra("data");
		// A data value of "0" skips the broker calls.
		if (!queue.equals("0")) {
			mq.queueDeclare(queue, false, false, false, null);
			// Purging drops messages left from earlier runs, so push() only sees the one it sends.
			mq.queuePurge(queue);
		}
		return last;
	}

	Intent push(String queue, String type, String data) throws Exception {
		// The JSON is built by concatenation, so type and data must not hold quotes or
		// backslashes.
		String json = "{\"jumpType\":\"" + type + "\",\"msgContent\":\"新消息\",\"msgData\":\"" + data + "\"}";
		mq.basicPublish("", queue, null, json.getBytes(StandardCharsets.UTF_8));
		// peek leaves the start in place; the get below removes it, so every push consumes exactly
		// one start.
		Host.until(() -> shadowOf(main).peekNextStartedActivity() != null);
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void pushesOpenTheirScreensFromTheDeviceThenTheUsersQueueUntilBackStopsTheService() throws Exception {
		Intent device = lastService();
		String deviceQueue = device.getStringExtra("data");
		assertEquals(App.getValueOfStr("queueName"), deviceQueue);
		ServiceController<PushService> service = Robolectric.buildService(PushService.class, device).create()
				.startCommand(0, 0);

		Intent url = push(deviceQueue, "url", "example.com/news");
		assertEquals(Intent.ACTION_VIEW, url.getAction());
		assertEquals("http://example.com/news", url.getDataString());
		Intent text = push(deviceQueue, "text", "");
		assertEquals(MessageActivity.class.getName(), text.getComponent().getClassName());

		String phone = AccountTest.newPhone();
		AccountTest.register(phone, "secret1");
		AccountTest.login(phone, "secret1");
		Intent user = lastService();
		// The same service instance receives the user's queue.
		service.withIntent(user).startCommand(0, 0);
		// One worker runs the loops: the user's runs once the device's connection is closed.
		Intent order = push(user.getStringExtra("data"), "order", "20260101000001");
		assertEquals(YuyueDetail1Activity.class.getName(), order.getComponent().getClassName());
		assertEquals("20260101000001", order.getStringExtra("orderNo"));
		// Once switched, nothing consumes the device queue any longer.
		assertEquals(0, mq.queueDeclarePassive(deviceQueue).getConsumerCount());

		// Locked, the receiver posts a notification instead of opening the screen.
		Context app = main.getApplicationContext();
		shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setInRestrictedInputMode(true);
		NotificationManager notes = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		mq.basicPublish("", user.getStringExtra("data"), null,
				"{\"jumpType\":\"order\",\"msgContent\":\"已取件\",\"msgData\":\"N2\"}".getBytes(StandardCharsets.UTF_8));
		Host.until(() -> shadowOf(notes).size() == 1);
		Notification note = shadowOf(notes).getAllNotifications().get(0);
		assertEquals("已取件", note.tickerText);
		// The notification's content intent carries the message data as orderNo.
		assertEquals("N2", shadowOf(note.contentIntent).getSavedIntent().getStringExtra("orderNo"));

		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(main.isFinishing()); // Back only asks
		// Confirming the exit dialog makes MainActivity request one more PushService start.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.settle();
		service.withIntent(lastService()).startCommand(0, 0);
		// That last start makes the service stop itself.
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		// The consumer leaves the queue asynchronously, so the count is polled.
		Host.until(() -> mq.queueDeclarePassive(user.getStringExtra("data")).getConsumerCount() == 0);

		// A MainActivity that is destroyed lets go of its push receiver.
		ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
		int receivers = application.getRegisteredReceivers().size();
		ActivityController<MainActivity> other = Robolectric.buildActivity(MainActivity.class).setup();
		// Each MainActivity registers one receiver on creation and removes it on destroy.
		assertEquals(receivers + 1, application.getRegisteredReceivers().size());
		other.destroy();
		assertEquals(receivers, application.getRegisteredReceivers().size());
	}
}

// Stand-in for com.yogapay.push.util.MqUtil (the app's RabbitMQ push helper, not served by any registry),
// written over com.rabbitmq:amqp-client 5.x. receive() throws once close() is called or the connection drops.
package com.yogapay.push.util;

import com.rabbitmq.client.BuiltinExchangeType;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class MqUtil {
    private static final Object CLOSED = new Object();

    private final String host, virtualHost, user, password;
    private final int port;
    private final BlockingQueue<Object> inbox = new LinkedBlockingQueue<>();
    private volatile boolean closed;
    private Connection connection;
    private Channel channel;

    public MqUtil(String host, int port, String virtualHost, String user, String password) {
        this.host = host;
        this.port = port;
        this.virtualHost = virtualHost;
        this.user = user;
        this.password = password;
    }

    public void initConnection() throws Exception {
        ConnectionFactory factory = new ConnectionFactory();
        factory.setHost(host);
        factory.setPort(port);
        factory.setVirtualHost(virtualHost);
        factory.setUsername(user);
        factory.setPassword(password);
        factory.setConnectionTimeout(10000);
        factory.setAutomaticRecoveryEnabled(false); // a dropped connection ends receive(), not a silent retry
        connection = factory.newConnection();
        connection.addShutdownListener(cause -> wake());
        channel = connection.createChannel();
        channel.addShutdownListener(cause -> wake());
        if (closed) close();
    }

    public void bindQueue(String queue, String exchange) throws IOException {
        if (closed || channel == null) throw new IOException("MqUtil is not connected");
        channel.exchangeDeclare(exchange, BuiltinExchangeType.FANOUT, false);
        channel.queueDeclare(queue, false, false, false, null);
        channel.queueBind(queue, exchange, "");
        channel.basicConsume(queue, true,
                (tag, delivery) -> inbox.offer(new String(delivery.getBody(), StandardCharsets.UTF_8)),
                tag -> wake());
    }

    public String receive() throws Exception {
        if (closed) throw new IOException("MqUtil closed");
        Object next = inbox.take();
        if (next == CLOSED) {
            inbox.offer(CLOSED); // later calls throw too
            throw new IOException("MqUtil closed");
        }
        return (String) next;
    }

    public void close() {
        closed = true;
        wake();
        try { if (channel != null && channel.isOpen()) channel.close(); } catch (Exception ignored) { }
        try { if (connection != null && connection.isOpen()) connection.close(); } catch (Exception ignored) { }
    }

    private void wake() {
        closed = true;
        inbox.offer(CLOSED);
    }
}

// Stand-in for the java-android-websocket-client library (not served by any registry): the members the
// app calls, carried by OkHttp's WebSocket.
package tech.gusavila92.websocketclient;

import java.net.URI;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

public abstract class WebSocketClient {
    private final URI uri;
    /**
     * Left unset, both timeouts stay 0, which OkHttp takes as no timeout rather than its own
     * 10-second default.
     */
    private int connectTimeout;
    private int readTimeout;
    private long reconnectDelay = -1;
    private volatile boolean closed;
    private volatile WebSocket webSocket;
    private OkHttpClient client;

    public WebSocketClient(URI uri) {
        this.uri = uri;
    }

    public abstract void onOpen();

    public abstract void onTextReceived(String message);

    public abstract void onBinaryReceived(byte[] data);

    // OkHttp answers pings itself and reports neither pings nor pongs
    public abstract void onPingReceived(byte[] data);

    public abstract void onPongReceived(byte[] data);

    public abstract void onException(Exception e);

    public abstract void onCloseReceived();

    public void setConnectTimeout(int milliseconds) {
        connectTimeout = milliseconds;
    }

    public void setReadTimeout(int milliseconds) {
        readTimeout = milliseconds;
    }

    public void enableAutomaticReconnection(long waitTimeBeforeReconnection) {
        reconnectDelay = waitTimeBeforeReconnection;
    }

    public void connect() {
        closed = false;
        client = new OkHttpClient.Builder()
                .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(readTimeout, TimeUnit.MILLISECONDS)
                .build();
        open();
    }

    public void send(String message) {
        webSocket.send(message);
    }

    public void close() {
        closed = true;
        if (webSocket != null) {
            webSocket.close(1000, null);
        }
    }

    private void open() {
        webSocket = client.newWebSocket(new Request.Builder().url(uri.toString()).build(), new WebSocketListener() {
            @Override
            public void onOpen(WebSocket socket, Response response) {
                WebSocketClient.this.onOpen();
            }

            @Override
            public void onMessage(WebSocket socket, String text) {
                onTextReceived(text);
            }

            @Override
            public void onMessage(WebSocket socket, ByteString bytes) {
                onBinaryReceived(bytes.toByteArray());
            }

            @Override
            public void onClosing(WebSocket socket, int code, String reason) {
                socket.close(1000, null);
                onCloseReceived();
            }

            @Override
            public void onFailure(WebSocket socket, Throwable t, Response response) {
                onException(t instanceof Exception ? (Exception) t : new Exception(t));
                // A failure after close() starts no new attempt, and an attempt already waiting
                // when close() is called is dropped once its wait ends.
                if (reconnectDelay >= 0 && !closed) {
                    new Thread(() -> {
                        try {
                            Thread.sleep(reconnectDelay);
                        } catch (InterruptedException e) {
                            return;
                        }
                        if (!closed) {
                            open();
                        }
                    }).start();
                }
            }
        });
    }
}

/*
 * Declares a WebSocket-style link to a remote SAM. It has four event callbacks that take untyped
 * Object handles, plain and waiting sends, close, a connection check, and access to received
 * messages by count or oldest first.
 */
package com.evlavel.pcsc.modules.pcsc_core.communication.sam.remotesam;

import java.util.ArrayList;

public interface RemoteSamWebSocket {

    void onOpen(Object webSocket, Object response);

    void onClosing(Object webSocket, int code, String response);

    void onMessage(Object webSocket, String response);

    void onFailure(Object webSocket, Throwable throwable, Object response);

    void send(String request);

    void sendAndWait(String request);

    void close(int code, String reason);

    boolean isConnected();

    ArrayList<String> getMessages();

    int getNumberOfReceivedMessages();

    String readOldestResponseMessage();

}

package com.obrelin.stub;

/**
 * The chat socket, and the operator's chat endpoint.
 */
public class ChatSocket {
    private final CsServer server;

    ChatSocket(CsServer server, int port) {
        this.server = server; // TODO issue 8
    }

    void start() {
    }

    void stop() {
    }
}

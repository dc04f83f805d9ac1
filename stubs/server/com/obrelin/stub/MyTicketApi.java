package com.obrelin.stub;

/**
 * The player's questions: list, detail, progress, evaluation and its reasons; the operator's reply.
 */
public class MyTicketApi {
    private final CsServer server;

    MyTicketApi(CsServer server) {
        this.server = server; // TODO issue 7: register the endpoints
    }
}

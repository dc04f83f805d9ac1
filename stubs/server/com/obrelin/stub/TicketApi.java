package com.obrelin.stub;

/**
 * The questions' endpoints: categories, forms, pictures, sending, lists, detail, progress,
 * evaluation; the operator's reply.
 */
public class TicketApi {
    private final CsServer server;

    TicketApi(CsServer server) {
        this.server = server; // TODO issues 6, 7: register the endpoints
    }
}

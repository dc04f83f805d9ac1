package com.obrelin.stub;

/**
 * The help centre's endpoints: FAQ categories, their questions, search, answers and
 * "did this help?".
 */
public class HelpApi {
    private final CsServer server;

    HelpApi(CsServer server) {
        this.server = server; // TODO issue 5: register the endpoints
    }
}

package com.selbero.azimov;

import org.junit.rules.ExternalResource;

import stubserver.Service;
import stubserver.StubServer;

/**
 * The stand-in server (stubs/stubserver) on the port the app's settings name, for each test of a class
 * that holds it as {@code @Rule}: started before the test, stopped after it.
 */
public final class ServerRule extends ExternalResource {

    private StubServer server;

    @Override
    protected void before() throws Exception {
        start();
    }

    @Override
    protected void after() {
        stop();
    }

    /** Starts it again after {@link #stop()} (a test of the app going off-line and back). */
    public void start() throws Exception {
        server = StubServer.start(StubServer.DEFAULT_PORT);
    }

    public void stop() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    public Service getService() {
        return server.getService();
    }
}

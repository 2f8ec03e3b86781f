package com.renrolia.finalkombat2;

import static org.junit.Assert.assertEquals;

import java.net.InetSocketAddress;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class PresentServerErrorTest {

    @Test
    public void anErrorStatusIsAFailure() throws Exception {
        // The stand-in answers ERROR only to fields this game never leaves empty: this server
        // answers ERROR (details 5, an empty totalgames) to everything.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] reply = "{\"status\":\"ERROR\",\"status_details\":\"5\"}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        Present.useProxy(server.getAddress().getPort());
        try {
            Present.toPresentScreen();
            assertEquals(3, Present.confirm());
            assertEquals(1, GameCanvas.score);
        } finally {
            server.stop(0);
        }
    }
}

// Stand-in for the lock-screen API and theme server, for the tests: on 127.0.0.1:16070 it answers every
// path with the bytes it is given (an APK), in 1 KiB pieces with a pause after each; null answers 404.
package com.dotools.fls;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

public class ApiServer implements AutoCloseable {
	public final AtomicInteger requests = new AtomicInteger();
	private final HttpServer server;

	public ApiServer(final byte[] body, final long pauseMillis) throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 16070), 0);
		server.createContext("/", exchange -> {
			requests.incrementAndGet();
			if (body == null) {
				exchange.sendResponseHeaders(404, -1);
			} else {
				exchange.sendResponseHeaders(200, body.length);
				try (OutputStream out = exchange.getResponseBody()) {
					for (int i = 0; i < body.length; i += 1024) {
						out.write(body, i, Math.min(1024, body.length - i));
						out.flush();
						Thread.sleep(pauseMillis);
					}
				} catch (Exception e) {
					// the client went away
				}
			}
			exchange.close();
		});
		server.start();
	}

	@Override
	public void close() {
		server.stop(0);
	}
}

// Stand-in for the lock-screen API and theme server, for the tests: on 127.0.0.1:16070 it answers every
// path over HTTPS with the bytes it is given (an APK), in 1 KiB pieces with a pause after each; null answers 404.
// Its certificate, for the code's two host names, is made by keytool for each test JVM, which trusts it alone.
package com.dotools.fls;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class ApiServer implements AutoCloseable {
	private static SSLContext tls;
	public final AtomicInteger requests = new AtomicInteger();
	private final HttpsServer server;

	public ApiServer(final byte[] body, final long pauseMillis) throws Exception {
		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 16070), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls()));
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

	private static synchronized SSLContext tls() throws Exception {
		if (tls == null) {
			File file = new File(Files.createTempDirectory("api-server").toFile(), "keys.p12");
			char[] password = "stand-in".toCharArray();
			Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
					"-keystore", file.getPath(), "-storepass", "stand-in", "-alias", "server", "-keyalg", "EC",
					"-dname", "CN=server.example", "-ext", "san=dns:server.example,dns:lockscreen-api.example")
					.inheritIO().start();
			if (keytool.waitFor() != 0) {
				throw new IllegalStateException("keytool failed");
			}
			KeyStore keys = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(file)) {
				keys.load(in, password);
			}
			KeyStore trusted = KeyStore.getInstance("PKCS12");
			trusted.load(null, null);
			trusted.setCertificateEntry("server", keys.getCertificate("server"));
			KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keyManagers.init(keys, password);
			TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			trustManagers.init(trusted);
			tls = SSLContext.getInstance("TLS");
			tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
			HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
		}
		return tls;
	}

	@Override
	public void close() {
		server.stop(0);
	}
}

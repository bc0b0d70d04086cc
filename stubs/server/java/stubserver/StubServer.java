/* Stand-in for the app's backend server, for tests and the start command: an HTTP proxy on 127.0.0.1 that the
 * JVM's http(s).proxyHost/proxyPort point at. Plain requests come in absolute form; CONNECT is answered with TLS
 * (JKS keystore at the system property stub.keystore, password changeit). Every request, whatever its host, goes to Store. */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public class StubServer {
	private static ServerSocket server;
	private static SSLContext tls;

	/** Starts the server once; every call points the JVM's proxy settings at it. */
	public static synchronized void start() {
		try {
			if (server == null) {
				Store.reset();
				server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
				ExecutorService pool = Executors.newCachedThreadPool(r -> {
					Thread t = new Thread(r, "stub-server");
					t.setDaemon(true);
					return t;
				});
				pool.execute(() -> {
					while (true) {
						try {
							Socket s = server.accept();
							pool.execute(() -> serve(s));
						} catch (Exception e) {
							return;
						}
					}
				});
			}
			for (String scheme : new String[] { "http", "https" }) {
				System.setProperty(scheme + ".proxyHost", "127.0.0.1");
				System.setProperty(scheme + ".proxyPort", String.valueOf(server.getLocalPort()));
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Puts the store back to the seed data. */
	public static synchronized void reset() {
		Store.reset();
	}

	private static synchronized SSLContext tls() throws Exception {
		if (tls == null) {
			char[] pass = "changeit".toCharArray();
			KeyStore ks = KeyStore.getInstance("JKS");
			try (InputStream in = new FileInputStream(System.getProperty("stub.keystore"))) {
				ks.load(in, pass);
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, pass);
			tls = SSLContext.getInstance("TLS");
			tls.init(kmf.getKeyManagers(), null, null);
		}
		return tls;
	}

	/** Answers one request on the socket (a test may hold a request and have it answered late). */
	public static void serve(Socket s) {
		try (Socket plain = s) {
			s.setSoTimeout(30000);
			InputStream in = s.getInputStream();
			String[] line = readLine(in).split(" ");
			Map<String, String> headers = readHeaders(in);
			if (line[0].equals("CONNECT")) {
				s.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
				SSLSocket ssl = (SSLSocket) tls().getSocketFactory().createSocket(s, null, s.getPort(), true);
				ssl.setUseClientMode(false);
				s = ssl;
				in = s.getInputStream();
				line = readLine(in).split(" ");
				headers = readHeaders(in);
			}
			byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
			String target = line[1];
			if (!target.startsWith("/")) {
				target = target.substring(target.indexOf('/', target.indexOf("//") + 2));
			}
			int q = target.indexOf('?');
			Map<String, String> params = new HashMap<String, String>();
			Map<String, byte[]> files = new HashMap<String, byte[]>();
			if (q >= 0) {
				parseForm(target.substring(q + 1), params);
			}
			String type = headers.getOrDefault("content-type", "");
			if (type.startsWith("multipart/form-data")) {
				parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), params, files);
			} else if (type.startsWith("application/x-www-form-urlencoded")) {
				parseForm(new String(body, StandardCharsets.UTF_8), params);
			}
			String status = "200 OK", contentType = "application/json; charset=UTF-8";
			byte[] out;
			try {
				Object answer = Store.handle(URLDecoder.decode(q < 0 ? target : target.substring(0, q), "UTF-8"), params, files);
				if (answer == null) {
					status = "404 Not Found";
					contentType = "text/plain";
					out = status.getBytes(StandardCharsets.UTF_8);
				} else if (answer instanceof byte[]) {
					contentType = "image/png";
					out = (byte[]) answer;
				} else {
					out = answer.toString().getBytes(StandardCharsets.UTF_8);
				}
			} catch (Exception e) {
				status = "500 Internal Server Error";
				contentType = "text/plain";
				out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
			}
			OutputStream o = s.getOutputStream();
			o.write(("HTTP/1.1 " + status + "\r\nContent-Type: " + contentType + "\r\nContent-Length: " + out.length
					+ "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
			o.write(out);
			o.flush();
			s.close();
		} catch (Exception e) {
		}
	}

	private static String readLine(InputStream in) throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int c = in.read(); c != '\n'; c = in.read()) {
			if (c < 0) {
				throw new java.io.EOFException();
			}
			if (c != '\r') {
				b.write(c);
			}
		}
		return b.toString("ISO-8859-1");
	}

	private static Map<String, String> readHeaders(InputStream in) throws Exception {
		Map<String, String> headers = new HashMap<String, String>();
		for (String h = readLine(in); !h.isEmpty(); h = readLine(in)) {
			int c = h.indexOf(':');
			headers.put(h.substring(0, c).trim().toLowerCase(), h.substring(c + 1).trim());
		}
		return headers;
	}

	private static void parseForm(String form, Map<String, String> params) throws Exception {
		for (String pair : form.split("&")) {
			int e = pair.indexOf('=');
			if (e > 0) {
				params.put(URLDecoder.decode(pair.substring(0, e), "UTF-8"), URLDecoder.decode(pair.substring(e + 1), "UTF-8"));
			}
		}
	}

	private static void parseMultipart(byte[] body, String boundary, Map<String, String> params, Map<String, byte[]> files) {
		for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + boundary))) {
			int h = part.indexOf("\r\n\r\n");
			if (h < 0) {
				continue;
			}
			String head = part.substring(0, h);
			int n = head.indexOf("; name=\"") + 8;
			String name = head.substring(n, head.indexOf('"', n));
			byte[] data = part.substring(h + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
			if (head.contains("filename=\"")) {
				files.put(name, data);
			} else {
				params.put(name, new String(data, StandardCharsets.UTF_8));
			}
		}
	}
}

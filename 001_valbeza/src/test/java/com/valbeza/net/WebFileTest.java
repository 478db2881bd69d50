/*
 * Tests drive WebFile and Downloader against a loopback HttpServer that is started before each
 * test and stopped after it. Its handler serves a fixed HTML page, a 70000-byte binary, a redirect
 * to the page, a file that fails once, and 404 for anything else. The method and path of every
 * request go into asked, so tests can assert the exact request sequence. WebFile's logs are
 * written to the temporary folder. One test uses a bare ServerSocket instead, to send a malformed
 * status line.
 */
package com.valbeza.net;

import static org.junit.Assert.*;

import com.valbeza.io.Log;
import com.valbeza.io.TempFiles;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WebFileTest {
	/**
	 * The page mixes upper-case and lower-case anchor tags and adds a comment, a named anchor and
	 * an img tag, which are the elements the parsing test looks for.
	 */
	static final String Page = "<html><head><title>Local page</title></head>\n"
	  + "<!-- note --><body>Get <A HREF=\"files/x.jar\">the jar</A> now <a name=\"end\">here</a> <img src=\"logo.gif\">\n"
	  + "</body>\n</html>\n";

	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	HttpServer server;
	String base;
	/**
	 * The handler appends to this from the server's thread while the test thread reads it, and
	 * Vector's methods are synchronized.
	 */
	Vector asked = new Vector(); // method and path of each request

	@Before public void startServer() throws Exception {
		// WebFile's logs go to the temporary folder
		TempFiles.setDefaultDirectory(tmp.getRoot().getPath());
		Log.setUseTempDirectory(true);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				String path = ex.getRequestURI().getPath();
				asked.addElement(ex.getRequestMethod() + " " + path);
				byte[] body;
				int code = 200;
				if (path.equals("/old.html")) {
					code = 302;
					body = new byte[0];
					ex.getResponseHeaders().set("Location", "/page.html");
				} else if (path.equals("/sub/late.txt") && asked.indexOf("HEAD " + path) == asked.size() - 1) {
					code = 404; // the first request for it fails
					body = new byte[0];
				} else if (path.equals("/sub/late.txt")) {
					body = "late\n".getBytes("UTF-8");
					ex.getResponseHeaders().set("Content-Type", "text/plain");
				} else if (path.equals("/page.html")) {
					body = Page.getBytes("UTF-8");
					ex.getResponseHeaders().set("Content-Type", "text/html");
				} else if (path.equals("/data.bin")) {
					// At 70000 bytes the body is longer than 65536, and body[i] = (byte) i makes
					// the last byte (byte) 69999, which is 111, the value the test reads back.
					body = new byte[70000];
					for (int i = 0; i < body.length; i++)
						body[i] = (byte) i;
					ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
				} else {
					code = 404;
					body = "missing".getBytes("UTF-8");
				}
				boolean head = ex.getRequestMethod().equals("HEAD");
				// A length of -1 tells HttpServer that no body follows; it is used for HEAD
				// answers and empty bodies, since a length of 0 would mean a chunked body.
				ex.sendResponseHeaders(code, head || body.length == 0 ? -1 : body.length);
				OutputStream out = ex.getResponseBody();
				if (!head)
					out.write(body);
				out.close();
			}
		});
		server.start();
		// base ends in '/', so tests append relative paths to it directly.
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	@After public void stopServer() {
		server.stop(0);
		Log.setUseTempDirectory(false);
	}

	@Test public void getPageParsesTitleAnchorsAndElements() {
		WebFile page = new WebFile();
		page.getPage(base + "page.html");
		// The status text is used as the assertion message, so a failure shows WebFile's own
		// reason.
		assertTrue(page.getStatus(), page.isOk());
		assertEquals("text/html", page.getHttpResponseHeader().getAvPair("content-type").getValue());
		assertEquals("Local page", page.getTitle());
		HtmlAnchor[] anchors = page.getAnchors();
		// Both the HREF link and the named anchor count as anchors, in page order; the img src
		// does not.
		assertEquals(2, anchors.length);
		assertEquals("files/x.jar", anchors[0].getHref());
		assertEquals("the jar", anchors[0].getText());
		assertEquals("here", anchors[1].getText());
		// Exactly one GET reached the server for the page.
		assertEquals(Arrays.asList("GET /page.html"), asked);

		Vector elements = page.getElements();
		HtmlElement comment = null, image = null;
		for (int i = 0; i < elements.size(); i++) {
			HtmlElement e = (HtmlElement) elements.elementAt(i);
			if (e.comment != null)
				comment = e;
			if (e.tag != null && e.tag.nameIs("IMG"))
				image = e;
		}
		assertNotNull(comment);
		assertEquals("logo.gif", image.tag.getAvPair("SRC").getValue());
		// The body text has its tags dropped, so the link's text runs straight into the text
		// around it.
		assertTrue(page.getBodyText().startsWith("Get the jar"));
	}

	@Test public void getFileSavesDataAndReportsProgress() throws Exception {
		// seen[0] counts setUrl calls, and seen[1] and seen[2] keep the last total and the last
		// received count; after the download, both should be the full 70000.
		final long[] seen = new long[3];
		WebFile web = new WebFile();
		web.setWebFileProgress(new WebFileProgress() {
			public void setUrl(URL url) { seen[0]++; }
			public void setTotalBytes(long total) { seen[1] = total; }
			public void setBytesReceived(long bytes) { seen[2] = bytes; }
			public void setDone(boolean done) { }
		});
		File file = new File(tmp.getRoot(), "data.bin");
		web.getFile(base + "data.bin", file);
		assertTrue(web.getStatus(), web.isOk());
		byte[] data = Files.readAllBytes(file.toPath());
		assertEquals(70000, data.length);
		assertEquals((byte) 69999, data[69999]);
		assertEquals(70000, seen[1]);
		assertEquals(70000, seen[2]);
		// setUrl may be called more than once, so only a positive count is required.
		assertTrue(seen[0] > 0);
	}

	@Test public void redirectAndNextFetchOnTheSameObject() throws Exception {
		WebFile web = new WebFile();
		web.getPage(base + "old.html");
		assertTrue(web.getStatus(), web.isOk());
		assertEquals("Local page", web.getTitle());
		File file = new File(tmp.getRoot(), "data.bin");
		web.getHeader(base + "data.bin");
		web.getFile(base + "data.bin", file);
		assertTrue(web.getStatus(), web.isOk());
		assertEquals(70000, file.length());
		// The redirect shows up as a second GET on the same object, and getHeader sends a HEAD
		// before the GET that fetches the file.
		assertEquals(Arrays.asList("GET /old.html", "GET /page.html", "HEAD /data.bin", "GET /data.bin"), asked);
	}

	@Test public void downloaderRetriesIntoTheListedFile() throws Exception {
		File dir = tmp.newFolder("files");
		Vector list = new Vector();
		list.addElement("sub/late.txt");
		Downloader.setErrorLog(null);
		Downloader downloader = new Downloader(dir);
		downloader.setUrlVector(list);
		downloader.run(); // no base url: each name fails as a url
		assertFalse(downloader.isDownloading());

		downloader.setBaseUrl(new URL(base));
		// Once the base URL is set, the listed name resolves to base + "sub/late.txt", whose first
		// HEAD the handler answers with 404. The content must still end up under dir, keeping the
		// sub folder of the listed name.
		downloader.run();
		assertEquals("late\n", new String(Files.readAllBytes(new File(dir, "sub/late.txt").toPath())));
	}

	@Test public void missingPageIsNotOk() {
		WebFile page = new WebFile();
		page.getPage(base + "nothing.html");
		assertFalse(page.isOk());
		// getHttpReturnCode carries the server's 404 through.
		assertEquals(404, page.getHttpReturnCode());
	}

	@Test public void badStatusLineIsLoggedAndNotOk() throws Exception {
		// The socket is bound to loopback with a backlog of 1, and the thread below serves exactly
		// one connection.
		final ServerSocket raw = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		new Thread() {
			public void run() {
				try {
					Socket s = raw.accept();
					// The request is read once, up to 4096 bytes, before the reply; the status
					// code "x" in the reply is not a number.
					s.getInputStream().read(new byte[4096]);
					s.getOutputStream().write("HTTP/1.0 x OK\r\n\r\n".getBytes("US-ASCII"));
					s.close();
				} catch (java.io.IOException e) {
				}
			}
		}.start();
		// The Log named "weberrors" writes weberrors.log into the temp directory set in
		// startServer, and the last assertion reads that file for the NumberFormatException caused
		// by parsing "x".
		WebFile page = new WebFile(new Log("weberrors"));
		page.getPage("http://127.0.0.1:" + raw.getLocalPort() + "/");
		raw.close();
		assertTrue(page.getStatus(), page.getStatus().startsWith("Got invalid HTTP status"));
		assertTrue(new String(Files.readAllBytes(new File(tmp.getRoot(), "weberrors.log").toPath())).contains("NumberFormatException"));
	}
}

// Stand-in for a web search engine (an outside service), written from the program's engine settings
// (se_li, se_sl, se_ci, se_hi, se_hf; read by ConfigC.getConfiguredEngines and parsed by
// THBrowser.getCandidatesFromHtmlContent): a small HTTP server on this machine over a folder of
// documents. /search?q=... answers one result block per document whose text holds all the query's
// words (case-insensitive, quotes dropped), as <li class="b_algo"><a href="LINK">name</a><p>...</p></li>,
// and a page with no result block when none does; /docs/<name> serves the documents.
// It reads requests off a plain socket, like the engines it stands for, because the program sends the
// quotes of a quoted query (se_uqm) and the UTF-8 bytes of accented words unescaped, which the JDK's
// com.sun.net.httpserver refuses.
// Start by hand: java -cp target/classes searchengine.SearchEngineServer <port> <folder>
package searchengine;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class SearchEngineServer {

	private final ServerSocket server;
	private final File folder;

	/** Serves folder on localhost:port (0 takes a free port; see getPort). */
	public SearchEngineServer(int port, File folder) throws IOException {
		this.folder = folder.getCanonicalFile();
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread acceptor = new Thread(() -> {
			while (!server.isClosed()) {
				try {
					Socket socket = server.accept();
					new Thread(() -> answer(socket)).start();
				} catch (IOException e) {
				}
			}
		});
		acceptor.setDaemon(true);
		acceptor.start();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public void stop() throws IOException {
		server.close();
	}

	private void answer(Socket socket) {
		try (socket) {
			// The request's bytes are read one to one as chars; its target's bytes are taken as UTF-8 below.
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
			String[] requestLine = in.readLine().split(" ");
			String host = "localhost:" + getPort();
			for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine())
				if (line.toLowerCase().startsWith("host:"))
					host = line.substring(5).trim();
			String target = new String(requestLine[1].getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
			String path = target.contains("?") ? target.substring(0, target.indexOf('?')) : target;
			String query = target.contains("?") ? target.substring(target.indexOf('?') + 1) : "";
			if (path.equals("/search"))
				search(socket.getOutputStream(), query, host);
			else if (path.startsWith("/docs/"))
				document(socket.getOutputStream(), URLDecoder.decode(path.substring("/docs/".length()).replace("+", "%2B"), StandardCharsets.UTF_8));
			else
				send(socket.getOutputStream(), "404 Not Found", "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
		}
	}

	private void search(OutputStream out, String rawQuery, String host) throws IOException {
		String query = "";
		for (String param : rawQuery.split("&"))
			if (param.startsWith("q="))
				query = URLDecoder.decode(param.substring(2), StandardCharsets.UTF_8);
		List<String> queryWords = words(query);

		StringBuilder page = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
				.append(escape(query)).append("</title></head><body><ol>\n");
		int results = 0;
		File[] documents = folder.listFiles(File::isFile);
		Arrays.sort(documents);
		for (File document : documents) {
			List<String> text = words(textOf(document));
			if (queryWords.isEmpty() || !new HashSet<>(text).containsAll(queryWords))
				continue;
			String link = "http://" + host + "/docs/" + URLEncoder.encode(document.getName(), StandardCharsets.UTF_8).replace("+", "%20");
			int at = text.indexOf(queryWords.get(0));
			String snippet = String.join(" ", text.subList(Math.max(0, at - 10), Math.min(text.size(), at + 20)));
			page.append("<li class=\"b_algo\"><a href=\"").append(link).append("\">").append(escape(document.getName()))
					.append("</a><p>").append(escape(snippet)).append("</p></li>\n");
			results++;
		}
		page.append("</ol>").append(results == 0 ? "<p>No results.</p>" : "").append("</body></html>\n");
		send(out, "200 OK", "text/html; charset=utf-8", page.toString().getBytes(StandardCharsets.UTF_8));
	}

	private void document(OutputStream out, String name) throws IOException {
		File document = new File(folder, name);
		if (!document.isFile() || !document.getCanonicalFile().getParentFile().equals(folder)) {
			send(out, "404 Not Found", "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String lower = name.toLowerCase();
		String type = lower.endsWith(".html") || lower.endsWith(".htm") ? "text/html; charset=utf-8"
				: lower.endsWith(".txt") ? "text/plain; charset=utf-8"
				: lower.endsWith(".pdf") ? "application/pdf" : "application/octet-stream";
		send(out, "200 OK", type, Files.readAllBytes(document.toPath()));
	}

	private static void send(OutputStream out, String status, String type, byte[] body) throws IOException {
		out.write(("HTTP/1.1 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
				+ "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
		out.write(body);
		out.flush();
	}

	/** The document's text: read as UTF-8, HTML tags removed. */
	private static String textOf(File document) throws IOException {
		return new String(Files.readAllBytes(document.toPath()), StandardCharsets.UTF_8).replaceAll("<[^>]*>", " ");
	}

	/** Lower-case words: runs of letters and digits. */
	private static List<String> words(String text) {
		String[] words = text.toLowerCase().split("[^\\p{L}\\p{N}]+");
		return Arrays.asList(words).subList(words.length > 0 && words[0].isEmpty() ? 1 : 0, words.length);
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	public static void main(String[] args) throws IOException {
		SearchEngineServer server = new SearchEngineServer(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("Search engine on http://localhost:" + server.getPort() + "/search?q=... over " + server.folder);
		while (true)
			try { Thread.sleep(Long.MAX_VALUE); } catch (InterruptedException e) { }
	}
}

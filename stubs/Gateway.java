// Stand-in for the WAP mail gateway (wap.ycc.ru), which can't be reached from here. It prints the SMS that
// the gateway would send and answers as the gateway does: 200, text/vnd.wap.wml, a card naming the recipient.
// Start: java stubs/Gateway.java PORT. The MIDlet reaches it as its HTTP proxy (README).
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpServer;

public class Gateway {
	public static void main(String[] args) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
		server.createContext("/wap/sendmail.phtml", x -> {
			Map<String, String> q = new HashMap<>();
			for (String p : x.getRequestURI().getRawQuery().split("&")) {
				int eq = p.indexOf('=');
				q.put(p.substring(0, eq), URLDecoder.decode(p.substring(eq + 1), "UTF-8"));
			}
			System.out.println("SMS to " + q.get("to") + " from " + q.get("subj") + ": " + q.get("msg"));
			byte[] card = ("<?xml version=\"1.0\"?>\n<wml><card id=\"sent\"><p>Sent to " + q.get("to") + "</p></card></wml>\n")
					.getBytes("UTF-8");
			x.getResponseHeaders().set("Content-Type", "text/vnd.wap.wml");
			x.sendResponseHeaders(200, card.length);
			try (OutputStream out = x.getResponseBody()) {
				out.write(card);
			}
		});
		server.start();
		System.out.println("Gateway stand-in on localhost:" + args[0]);
	}
}

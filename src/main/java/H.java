import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public class H {
	HttpConnection hc;

	// Returns -1 when the connection can't be opened.
	public int L(String url) {
		try {
			hc = (HttpConnection) Connector.open(url);
			return 0;
		} catch (Exception e) {
			return -1;
		}
	}

	public void c(String method) throws IOException {
		hc.setRequestMethod(method);
	}

	// The request is sent on the first header or code asked for. A gateway that can't be reached
	// gives "" and -1 here, which fail MainCanvas's checks, rather than an exception.
	public String i(String name) {
		try {
			String v = hc.getHeaderField(name);
			return v == null ? "" : v;
		} catch (IOException e) {
			return "";
		}
	}

	public int o() {
		try {
			return hc.getResponseCode();
		} catch (IOException e) {
			return -1;
		}
	}

	public void c() throws IOException {
		hc.close();
	}
}

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public class Http {
	HttpConnection hc;

	// Returns -1 when the connection can't be opened.
	public int open(String url) {
		try {
			hc = (HttpConnection) Connector.open(url);
			return 0;
		} catch (Exception e) {
			return -1;
		}
	}

	public void setRequestMethod(String method) throws IOException {
		hc.setRequestMethod(method);
	}

	// The request is sent on the first header or code asked for. A gateway that can't be reached
	// gives "" and -1 here, which fail MainCanvas's checks, rather than an exception.
	public String getHeaderField(String name) {
		try {
			String v = hc.getHeaderField(name);
			return v == null ? "" : v;
		} catch (IOException e) {
			return "";
		}
	}

	public int getResponseCode() {
		try {
			return hc.getResponseCode();
		} catch (IOException e) {
			return -1;
		}
	}

	public void close() throws IOException {
		hc.close();
	}
}

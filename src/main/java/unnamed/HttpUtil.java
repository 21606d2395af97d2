/*
 * Opens MIDP HTTP connections with request headers and runs one POST or GET, handing the response
 * stream to ResponseParser or FeedParser. post and get either use a connection the caller passes
 * in or open their own through open, and close only the connection they opened themselves. Both
 * are synchronized on the class, so only one request through these two methods runs at a time. Any
 * failure turns into an empty result instead of an exception.
 */
package unnamed;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Small MIDP HTTP helper.
 *
 */
public final class HttpUtil {
	/**
	 * Opens an HTTP connection and applies request headers.
	 */
	public static HttpConnection open(String url, String method,
			Hashtable headers) throws Exception {
		HttpConnection connection = null;
		try {
			// A null method, GET and HEAD leave the connection on its default method, which is GET
			// for HttpConnection; any other method is set explicitly before the headers are
			// applied.
			if (method == null || method.equals("GET")
					|| method.equals("HEAD")) {
				connection = (HttpConnection) Connector.open(url);
			} else {
				connection = (HttpConnection) Connector.open(url);
				connection.setRequestMethod(method);
			}
			applyHeaders(connection, headers);
			return connection;
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Performs a POST request and parses the response.
	 */
	public static synchronized ItemGroup post(HttpConnection connection, String url,
			byte[] body, int offset, int length, Hashtable headers) {
		HttpConnection current = null;
		InputStream input = null;
		OutputStream output = null;
		// True only when this call opened the connection, so finally closes it; a connection
		// passed in by the caller is left open, though its streams are still closed.
		boolean ownsConnection = false;

		try {
			if (connection == null) {
				current = open(url, "POST", headers);
				ownsConnection = true;
			} else {
				current = connection;
			}

			output = current.openOutputStream();
			output.write(body, offset, length);
			// The status code is fetched but not checked, so an error page's body is parsed like
			// any other response.
			current.getResponseCode();

			input = current.openInputStream();
			return ResponseParser.parse(input);
		} catch (Exception exception) {
			// Errors while connecting, writing, reading or parsing all return an empty ItemGroup,
			// so callers cannot tell a failure from an empty response.
			return new ItemGroup();
		} finally {
			closeQuietly(output);
			closeQuietly(input);
			if (ownsConnection) {
				closeQuietly(current);
			}
		}
	}

	/**
	 * Performs a GET request and parses the response.
	 */
	public static synchronized HashtableList get(HttpConnection connection, String url,
			Hashtable headers) {
		HttpConnection current = null;
		InputStream input = null;
		boolean ownsConnection = false;

		try {
			if (connection == null) {
				current = open(url, "GET", headers);
				ownsConnection = true;
			} else {
				current = connection;
			}

			current.getResponseCode();

			input = current.openInputStream();
			return FeedParser.parseFeed(input);
		} catch (Exception exception) {
			return new HashtableList();
		} finally {
			closeQuietly(input);
			if (ownsConnection) {
				closeQuietly(current);
			}
		}
	}

	private static void applyHeaders(HttpConnection connection, Hashtable headers)
			throws Exception {
		// Null or empty headers leave the connection unchanged.
		if (headers == null || headers.isEmpty()) {
			return;
		}

		Enumeration keys = headers.keys();
		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			connection.setRequestProperty(key, (String) headers.get(key));
		}
	}

	static void closeQuietly(HttpConnection connection) {
		if (connection != null) {
			try {
				connection.close();
			} catch (Exception exception) {
			}
		}
	}

	static void closeQuietly(InputStream input) {
		if (input != null) {
			try {
				input.close();
			} catch (Exception exception) {
			}
		}
	}

	private static void closeQuietly(OutputStream output) {
		if (output != null) {
			try {
				output.close();
			} catch (Exception exception) {
			}
		}
	}
}

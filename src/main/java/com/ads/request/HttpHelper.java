/*
 * Sends blocking HTTP requests and returns the response body as text. sendHttpRequest sets up the
 * connection from an optional user agent and a JSON object of extra headers. When there are form
 * parameters it writes them through encodeForm as a POST; otherwise it sends a GET. It decodes the
 * body with readResponseBody, using the charset named in the Content-Type. No state is kept
 * between calls, and errors are printed rather than thrown, so callers learn of failure only from
 * the returned text.
 */
package com.ads.request;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpHelper {

	/**
	 * Reads the whole stream line by line and joins the lines with "\n". On a read error it
	 * returns whatever was read before the error, and it closes the reader in every case.
	 */
	private String readResponseBody(InputStream buffer, String contentType) {
		String charset = "UTF-8";
		// Without a Content-Type the body is decoded as UTF-8.
		if (contentType != null) {
			String[] splitArray = contentType.split(";");
			for (String part : splitArray) {
				String param = part.trim();
				if (param.toLowerCase().startsWith("charset=")) {
					// For "text/html; charset=ISO-8859-1", the trimmed part "charset=ISO-8859-1"
					// matches regardless of case, and substring(8) keeps "ISO-8859-1". A later
					// charset parameter replaces an earlier one.
					charset = param.substring(8);
				}
			}
		}
		StringBuilder response = new StringBuilder();
		BufferedReader reader = null;
		try {
			// An unknown charset name makes the InputStreamReader constructor throw before
			// anything is read, so the result is then the empty string.
			reader = new BufferedReader(new InputStreamReader(buffer, charset), 512);
			while (true) {
				String line = reader.readLine();
				if (line == null) {
					break;
				}
				response.append(line);
				response.append("\n");
			}
		} catch (Exception | OutOfMemoryError e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// Trimming drops the final "\n" and any surrounding whitespace, so line endings in the
		// result are always "\n".
		return response.toString().trim();
	}

	/**
	 * Builds an application/x-www-form-urlencoded body, joining URL-encoded key=value pairs with
	 * "&". For example, {"a b": "c&d"} becomes "a+b=c%26d". Pair order follows HashMap iteration
	 * order, which is unspecified.
	 */
	private String encodeForm(HashMap<String, String> parameters) {
		StringBuilder body = new StringBuilder();
		boolean firstElement = true;
		for (Map.Entry<String, String> entry : parameters.entrySet()) {
			if (firstElement) {
				firstElement = false;
			} else {
				body.append("&");
			}
			try {
				body.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			body.append("=");
			try {
				body.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return body.toString();
	}


	/**
	 * Returns the trimmed response body, or the literal "error" when the request fails or the
	 * status code is anything other than 200, 301 or 302. The call blocks for up to 15 seconds
	 * each for connecting and reading.
	 */
	public String sendHttpRequest(String url, HashMap<String, String> parameters, String headers, String userAgent) {
		String response = "error";
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setInstanceFollowRedirects(true);
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			// A null or empty userAgent leaves the platform's default User-Agent in place.
			if ((userAgent != null) && !userAgent.equals("")) {
				conn.setRequestProperty("User-Agent", userAgent);
			}
			// headers must be a JSON object text such as {"Referer":"x"}. Text that does not parse
			// is logged and the request goes ahead without extra headers.
			if ((headers != null) && !headers.equals("")) {
				try {
					JSONObject jsonObject = new JSONObject(headers);
					JSONArray keys = jsonObject.names();
					for (int i = 0; i < jsonObject.length(); i++) {
						// Range and User-Agent keys, matched regardless of case, are skipped, so
						// the userAgent argument is the only source of User-Agent.
						if ((keys != null) && !keys.getString(i).toLowerCase(Locale.ENGLISH).equals("range") && !keys.getString(i).toLowerCase(Locale.ENGLISH).equals("user-agent")) {
							conn.setRequestProperty(keys.getString(i), jsonObject.get(keys.getString(i)).toString());
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// Cache-Control: no-cache is sent only when no header JSON is given.
				conn.setRequestProperty("Cache-Control", "no-cache");
			}
			// Any non-empty parameter map turns the request into a POST with a form body. A null
			// or empty map gives a GET.
			if ((parameters != null) && !parameters.isEmpty()) {
				conn.setRequestMethod("POST");
				conn.setDoInput(true);
				conn.setDoOutput(true);
				OutputStream outputStream = conn.getOutputStream();
				BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
				bufferedWriter.write(encodeForm(parameters));
				bufferedWriter.flush();
				bufferedWriter.close();
				outputStream.close();
			} else {
				conn.setRequestMethod("GET");
			}
			int responseCode = conn.getResponseCode();
			if ((responseCode == 200) || (responseCode == 301) || (responseCode == 302)) {
				InputStream buffer = conn.getInputStream();
				response = readResponseBody(buffer, conn.getContentType());
				buffer.close();
			}
			if (conn != null) {
				conn.disconnect();
			}
		} catch (Exception | OutOfMemoryError e) {
			try {
				e.printStackTrace();
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		}

		return response;
	}
}

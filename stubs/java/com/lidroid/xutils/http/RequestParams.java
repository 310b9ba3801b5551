/* Stand-in for xUtils 2's RequestParams: form fields (UTF-8), or a multipart body once a file is added. */
package com.lidroid.xutils.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Only body parameters exist here; xUtils' RequestParams also has query-string parameters and
 * headers.
 */
public class RequestParams {
	private final List<Object[]> params = new ArrayList<Object[]>();
	private final String boundary = "xutils" + System.nanoTime();
	private boolean multipart;

	public void addBodyParameter(String name, String value) {
		params.add(new Object[] { name, value });
	}

	public void addBodyParameter(String name, File file) {
		params.add(new Object[] { name, file });
		multipart = true;
	}

	public String getContentType() {
		return multipart ? "multipart/form-data; boundary=" + boundary : "application/x-www-form-urlencoded; charset=UTF-8";
	}

	public byte[] getBody() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Object[] p : params) {
			String name = (String) p[0];
			if (!multipart) {
				// a field without a value goes as its name alone
				out.write(((out.size() > 0 ? "&" : "") + URLEncoder.encode(name, "UTF-8")
						+ (p[1] == null ? "" : "=" + URLEncoder.encode((String) p[1], "UTF-8"))).getBytes("UTF-8"));
			} else if (p[1] instanceof File) {
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name + "\"; filename=\""
						+ ((File) p[1]).getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
				out.write(Files.readAllBytes(((File) p[1]).toPath()));
				out.write("\r\n".getBytes("UTF-8"));
			} else {
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name
						+ "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n" + (p[1] == null ? "" : p[1]) + "\r\n").getBytes("UTF-8"));
			}
		}
		if (multipart) out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		return out.toByteArray();
	}
}

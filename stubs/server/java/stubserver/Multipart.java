/* Part of the server stand-in: reads a multipart/form-data body into a request's params and files. */
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Multipart {
	private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");
	private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");

	static void parse(String contentType, byte[] body, StubServer.Request request) {
		Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
		if (!b.find()) return;
		byte[] boundary = ("--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, boundary, 0);
		while (pos >= 0) {
			int start = pos + boundary.length + 2;
			int next = indexOf(body, boundary, start);
			if (next < 0 || start >= body.length) break;
			byte[] part = Arrays.copyOfRange(body, start, next - 2);
			int split = indexOf(part, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), 0);
			if (split >= 0) {
				String headers = new String(part, 0, split, StandardCharsets.UTF_8);
				byte[] content = Arrays.copyOfRange(part, split + 4, part.length);
				Matcher name = NAME.matcher(headers);
				Matcher fileName = FILE_NAME.matcher(headers);
				if (name.find()) {
					if (fileName.find()) {
						request.files.put(name.group(1), content);
						request.fileNames.put(name.group(1), fileName.group(1));
					} else {
						request.params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
					}
				}
			}
			pos = next;
		}
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) continue outer;
			}
			return i;
		}
		return -1;
	}
}

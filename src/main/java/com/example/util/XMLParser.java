/*
 * Fetches XML text from a server, either by GET or by a UTF-8 form POST, then parses it into a DOM
 * and reads element text from it. Both fetch methods percent-encode the URL through escape and
 * share execute, which returns null on any failure. getDomElement passes that null on, so a failed
 * fetch ends as a null Document rather than an exception.
 */
package com.example.util;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * 取后台 XML 并读取其中的值
 */
public class XMLParser {

	/** GET 请求，返回 XML 文本；失败返回 null */
	public String getXmlFromUrl(String url) {
		return execute(new HttpGet(escape(url)));
	}

	/** POST 表单(UTF-8)，返回 XML 文本；失败返回 null */
	public String getXmlFromUrl(String url, List<NameValuePair> params) {
		try {
			HttpPost httpPost = new HttpPost(escape(url));
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			return execute(httpPost);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * A new DefaultHttpClient is made for each request. The body is read as UTF-8 whatever the
	 * status code, so an error page also comes back as text.
	 */
	private String execute(HttpUriRequest request) {
		try {
			HttpResponse httpResponse = new DefaultHttpClient().execute(request);
			return EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	// 地址里原样拼入的中文、空格按 UTF-8 转义
	private static String escape(String url) {
		StringBuilder sb = new StringBuilder();
		for (char c : url.toCharArray()) {
			// Printable ASCII other than space passes through unchanged, including an existing
			// '%'. A space becomes %20, and a non-ASCII char becomes one %XX per UTF-8 byte, so
			// 'é' gives %C3%A9.
			if (c > ' ' && c < 127) {
				sb.append(c);
			} else {
				for (byte b : String.valueOf(c).getBytes(java.nio.charset.StandardCharsets.UTF_8)) {
					sb.append(String.format("%%%02X", b & 0xff));
				}
			}
		}
		return sb.toString();
	}

	/** XML 文本转 DOM；null 或无法解析时返回 null */
	public Document getDomElement(String xml) {
		if (xml == null) {
			return null;
		}
		try {
			InputSource is = new InputSource(new StringReader(xml));
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is);
		} catch (Exception e) {
			return null;
		}
	}

	/** 第一个名为 tagName 的元素的文本(含 CDATA)；没有时返回 "" */
	public String getValue(Element item, String tagName) {
		// getElementsByTagName searches all descendants in document order, so the first match may
		// be nested deep inside item.
		NodeList nodes = item.getElementsByTagName(tagName);
		if (nodes.getLength() == 0) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (Node child = nodes.item(0).getFirstChild(); child != null; child = child.getNextSibling()) {
			// Only direct text and CDATA children are joined; text inside child elements is
			// skipped.
			if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
				sb.append(child.getNodeValue());
			}
		}
		return sb.toString();
	}
}

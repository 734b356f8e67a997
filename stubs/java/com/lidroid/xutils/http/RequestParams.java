/* Stand-in for the xUtils HTTP library's RequestParams: the headers and the body
 * (an entity, or form parameters) of a request sent by HttpUtils. */
package com.lidroid.xutils.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;

public class RequestParams {

	private final List<Header> headers = new ArrayList<Header>();
	private final List<String[]> bodyParams = new ArrayList<String[]>();
	private HttpEntity bodyEntity;

	/** Replaces every header of that name (names compare ignoring case). */
	public void setHeader(String name, String value) {
		Iterator<Header> it = headers.iterator();
		while (it.hasNext()) {
			if (it.next().getName().equalsIgnoreCase(name)) {
				it.remove();
			}
		}
		headers.add(new BasicHeader(name, value));
	}

	public void addHeader(String name, String value) {
		headers.add(new BasicHeader(name, value));
	}

	public void addBodyParameter(String name, String value) {
		bodyParams.add(new String[] { name, value });
	}

	public void setBodyEntity(HttpEntity entity) {
		bodyEntity = entity;
	}

	/**
	 * The body: the entity given to setBodyEntity, else the body parameters as an
	 * application/x-www-form-urlencoded UTF-8 entity, else null.
	 */
	public HttpEntity getEntity() {
		if (bodyEntity != null) {
			return bodyEntity;
		}
		if (bodyParams.isEmpty()) {
			return null;
		}
		StringBuilder form = new StringBuilder();
		for (String[] param : bodyParams) {
			if (form.length() > 0) {
				form.append('&');
			}
			form.append(encode(param[0])).append('=').append(encode(param[1]));
		}
		try {
			StringEntity entity = new StringEntity(form.toString(), "UTF-8");
			entity.setContentType("application/x-www-form-urlencoded; charset=UTF-8");
			return entity;
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The headers in the order they were set; used by HttpUtils. */
	public List<Header> getHeaders() {
		return headers;
	}

	private static String encode(String s) {
		try {
			return s == null ? "" : URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}

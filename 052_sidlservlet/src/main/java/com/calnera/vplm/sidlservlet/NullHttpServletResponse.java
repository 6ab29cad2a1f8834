/*
 * An in-memory HttpServletResponse. Bytes from getOutputStream and text from getWriter both go
 * into the one _out stream, and status and content type are kept so they can be read back.
 * Headers, cookies, locale, redirects and buffer calls are no-ops. Writer text stays buffered
 * until flushBuffer or getOutputStream flushes it.
 */
package com.calnera.vplm.sidlservlet;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;

/**
 * Response kept in memory when the front end calls the back end in the same process: the page
 * and the writer's text both go to one NullServletOutputStream.
 */
public class NullHttpServletResponse implements HttpServletResponse {

	private final NullServletOutputStream _out = new NullServletOutputStream();
	/**
	 * Created lazily on the first getWriter or sendError call; until then flushing does nothing.
	 */
	private PrintWriter _writer = null;
	private int _status = SC_OK;
	private String _contentType = null;

	public ServletOutputStream getOutputStream() throws IOException {
		// Flushing first puts earlier writer text ahead of any bytes written directly to the
		// stream afterwards.
		if (_writer != null)
			_writer.flush();
		return _out;
	}

	public PrintWriter getWriter() throws IOException {
		if (_writer == null)
			_writer = new PrintWriter(new OutputStreamWriter(_out, "UTF-8"));
		return _writer;
	}

	public void flushBuffer() throws IOException {
		if (_writer != null)
			_writer.flush();
	}

	public void sendError(int sc, String msg) throws IOException {
		_status = sc;
		// A null message writes nothing; the text stays in the writer's buffer until a flush.
		getWriter().write(msg == null ? "" : msg);
	}

	public void sendError(int sc) throws IOException {
		_status = sc;
	}

	public void setStatus(int sc) {
		_status = sc;
	}

	/**
	 * The status message is dropped; only the code is kept.
	 */
	public void setStatus(int sc, String sm) {
		_status = sc;
	}

	public int getStatus() {
		return _status;
	}

	public void setContentType(String type) {
		_contentType = type;
	}

	public String getContentType() {
		return _contentType;
	}

	public String getCharacterEncoding() { return "UTF-8"; }
	public void setCharacterEncoding(String charset) {}
	public void setContentLength(int len) {}
	public void setBufferSize(int size) {}
	public int getBufferSize() { return 0; }
	public void resetBuffer() {}
	/**
	 * Nothing is ever committed and reset clears nothing, so status and stream content survive any
	 * reset call.
	 */
	public boolean isCommitted() { return false; }
	public void reset() {}
	public void setLocale(Locale loc) {}
	public Locale getLocale() { return Locale.getDefault(); }
	public void addCookie(Cookie cookie) {}
	public boolean containsHeader(String name) { return false; }
	public String encodeURL(String url) { return url; }
	public String encodeRedirectURL(String url) { return url; }
	public String encodeUrl(String url) { return url; }
	public String encodeRedirectUrl(String url) { return url; }
	public void sendRedirect(String location) {}
	public void setDateHeader(String name, long date) {}
	public void addDateHeader(String name, long date) {}
	public void setHeader(String name, String value) {}
	public void addHeader(String name, String value) {}
	public void setIntHeader(String name, int value) {}
	public void addIntHeader(String name, int value) {}
	public String getHeader(String name) { return null; }
	public Collection<String> getHeaders(String name) { return new ArrayList<String>(); }
	public Collection<String> getHeaderNames() { return new ArrayList<String>(); }
}

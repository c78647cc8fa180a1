/*
 * Builds and sends one HTTP request through HttpURLConnection and wraps the status, headers and
 * body stream in an XHttpResponse. Callers set the url, method, headers, string parameters, files
 * or a JSON string, then call execute. For GET the string parameters are appended to the url as a
 * query. For POST, PUT and PATCH, addBodyIfExists writes a body shaped by what was set: JSON
 * first, then multipart when a file was added, then a form-encoded string. The boundary from the
 * last addFile call is shared by getContentType and every written part.
 */
package com.ralvoro.net;

import android.text.TextUtils;

import com.ralvoro.IOUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * HTTP 访问简单封装
 */
public class XHttpConnect {
	/**
	 * Kept equal to the HttpMethod values, so a code passed to setMethod from that interface
	 * selects the matching case in execute.
	 */
	private static final int GET = 0x0000, POST = 0x0001, PUT = 0x0002,
			DELETE = 0x0003, HEAD = 0x0004, OPTIONS = 0x0005, TRACE = 0x0006,
			PATCH = 0x0007;

	private final static String CONTENT_DISPOSITION = "Content-Disposition: ";
	private final static String CONTENT_TYPE = "Content-Type: ";
	private static final String TYPE_TEXT_CHARSET = "text/plain; charset=UTF-8";
	private static final String TYPE_OCTET_STREAM = "application/octet-stream";
	private static final String NEW_LINE_STR = "\r\n";
	private static final String HEADER_CONTENT_TYPE = "Content-Type";
	/**
	 * Each part's header block ends with this line plus an empty line, which separates the part
	 * headers from its data.
	 */
	private static final byte[] BINARY_ENCODING = ("Content-Transfer-Encoding: binary" + NEW_LINE_STR + NEW_LINE_STR)
			.getBytes();
	private static final byte[] BIT_ENCODING = ("Content-Transfer-Encoding: 8bit" + NEW_LINE_STR + NEW_LINE_STR)
			.getBytes();

	//Http访问方法
	public interface HttpMethod {
		/**
		 * Public names for setMethod; any other value makes execute throw IllegalStateException.
		 */
		int GET = 0x0000, POST = 0x0001, PUT = 0x0002, DELETE = 0x0003, HEAD = 0x0004, OPTIONS = 0x0005, TRACE = 0x0006, PATCH = 0x0007;
	}

	/**
	 * 20 s to connect, and 15 * 60 * 1000 = 900000 ms, that is 15 minutes, to wait for data on
	 * each read.
	 */
	private int mConnectTimeoutMs = 20 * 1000;
	private int mReadTimeoutMs = 15 * 60 * 1000;

	private HashMap<String, String> headers; // 请求头
	private boolean hasFile;
	/**
	 * 64 characters: '-', '_', ten digits and both alphabets.
	 */
	private static final char[] MULTIPART_CHARS = "-_1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"
			.toCharArray();

	private String generateBoundary() {
		final StringBuffer buf = new StringBuffer();
		final Random rand = new Random();
		// Builds a 30-character boundary, drawing each character at random from MULTIPART_CHARS.
		for (int i = 0; i < 30; i++) {
			buf.append(MULTIPART_CHARS[rand.nextInt(MULTIPART_CHARS.length)]);
		}
		return buf.toString();
	}

	private String mBoundary = null;

	/**
	 * 将参数写入连接
	 * 
	 * @param connection
	 * @throws IOException
	 */
	private void addBodyIfExists(HttpURLConnection connection)
			throws IOException {
		// The content type header must be added before getOutputStream, since request headers
		// cannot be changed once the connection is opened for the body.
		connection.setDoOutput(true);
		connection.addRequestProperty(HEADER_CONTENT_TYPE, getContentType());
		OutputStream os = connection.getOutputStream();

		try {
			// A JSON string takes priority, and then files and form parameters are not sent at
			// all.
			if (!TextUtils.isEmpty(jsonParams)) {

				IOUtils.copyNoClose(new ByteArrayInputStream(jsonParams.getBytes("utf-8")), os);

			} else if (hasFile) {
				// 写入字符串参数
				if (null != urlParams) {
					// With a file, each string parameter becomes its own text part, written before
					// any file parts.
					for (Map.Entry<String, String> entry : urlParams
							.entrySet()) {
						writeToOutputStream(os, entry.getKey(),
								new ByteArrayInputStream(entry.getValue()
										.getBytes()),
								TYPE_TEXT_CHARSET, BIT_ENCODING, "");
					}
				}

				// 写入文件
				if (null != fileParams) {
					for (Map.Entry<String, File> entry : fileParams.entrySet()) {
						File file = entry.getValue();
						writeToOutputStream(os, entry.getKey(),
								new FileInputStream(file),
								TYPE_OCTET_STREAM, BINARY_ENCODING,
								file.getName());
					}
					// 写入结尾行
					byte[] endFlag = ("--" + mBoundary + "--" + NEW_LINE_STR)
							.getBytes();
					// The closing delimiter is the boundary followed by "--", written once after
					// the last file part.
					os.write(endFlag);
				}
			} else if (null != urlParams) {
				// Without a file the parameters are the form body its content type announces.
				os.write(getUrlParams().substring(1).getBytes("utf-8"));
			}
		} finally {
			// Closed in every case, including when writing a part throws.
			os.close();
		}
	}

	private String url;
	private HashMap<String, String> urlParams; // url字符串参数
	private HashMap<String, File> fileParams; // url文件参数
	/**
	 * POST unless setGet or setMethod changes it.
	 */
	private int method = POST; // 用户设置访问方法
	private String contentType; // 当前使用的数据编码类型
	private String jsonParams; // Json上传数据

	public void setGet() {
		this.method = GET;
	}

	public String getContentType() {
		// Computed once and then cached. setJsonParams fills it beforehand so JSON wins; otherwise
		// a file gives "multipart/form-data; boundary=" plus the 30 boundary characters, and
		// anything else gives form encoding.
		if (hasFile && contentType == null) {
			contentType = "multipart/form-data; boundary=" + mBoundary;
		}
		if (contentType == null) {
			contentType = "application/x-www-form-urlencoded; charset=utf-8";
		}
		return contentType;
	}

	public XHttpResponse execute() throws IOException, MalformedURLException {
		if (method == GET) {
			// GET sends parameters only as a query appended to url, e.g. a=1 and b=2 add
			// "?a=1&b=2" in the map's iteration order; the url field itself is rewritten.
			url = url + getUrlParams();
		}
		URL parsedUrl = new URL(url);
		HttpURLConnection connection = (HttpURLConnection) parsedUrl
				.openConnection();
		connection.setConnectTimeout(mConnectTimeoutMs);
		connection.setReadTimeout(mReadTimeoutMs);
		connection.setUseCaches(false);
		connection.setDoInput(true);

		// 请求头的添加，如cookie等
		if (headers != null) {
			for (Map.Entry<String, String> entry : headers.entrySet()) {
				connection.addRequestProperty(entry.getKey(), entry.getValue());
			}
		}

		// Only POST, PUT and PATCH get a body; the other methods send just headers and, for GET,
		// the query.
		switch (method) {
		case GET:
			connection.setRequestMethod("GET");
			break;
		case POST:
			connection.setRequestMethod("POST");
			addBodyIfExists(connection);
			break;
		case PUT:
			connection.setRequestMethod("PUT");
			addBodyIfExists(connection);
			break;
		case DELETE:
			connection.setRequestMethod("DELETE");
			break;
		case HEAD:
			connection.setRequestMethod("HEAD");
			break;
		case OPTIONS:
			connection.setRequestMethod("OPTIONS");
			break;
		case TRACE:
			connection.setRequestMethod("TRACE");
			break;
		case PATCH:
			connection.setRequestMethod("PATCH");
			addBodyIfExists(connection);
			break;
		default:
			throw new IllegalStateException("Unknown method type.");
		}

		XHttpResponse response = new XHttpResponse();

		int responseCode = connection.getResponseCode();
		if (responseCode == -1) {
			// -1 is returned by getResponseCode() if the response code could
			// not be retrieved.
			// Signal to the caller that something was wrong with the
			// connection.
			throw new IOException(
					"Could not retrieve response code from HttpUrlConnection.");
		}
		response.setResponseCode(responseCode);
		response.setResponseMessage(connection.getResponseMessage());
		InputStream inputStream = null;
		try {
			// getInputStream throws for error statuses such as 404, so the error stream is used to
			// still give the caller the body; it may be null when there is none.
			inputStream = connection.getInputStream();
		} catch (IOException e) {
			inputStream = connection.getErrorStream();
		}
		response.setContentStream(inputStream);
		response.setContentLength(connection.getContentLength());
		response.setContentEncoding(connection.getContentEncoding());
		response.setContentType(connection.getContentType());

		Map<String, List<String>> headerMap = connection.getHeaderFields();
		Map<String, String> tmpMap = new HashMap<String, String>();
		for (Map.Entry<String, List<String>> entry : headerMap.entrySet()) {
			// The null key holds the status line and is skipped. Repeated values are joined, each
			// followed by "; ", e.g. two values a and b become "a; b; ".
			if (entry.getKey() != null) {
				String value = "";
				for (String v : entry.getValue()) {
					value += v + "; ";
				}
				tmpMap.put(entry.getKey(), value);
			}
		}
		response.setHeaders(tmpMap);

		return response;
	}

	/**
	 * Returns "?k1=v1&k2=v2" in map order, or an empty builder when no parameters were added;
	 * addBodyIfExists drops the leading '?' to reuse the text as a form body.
	 */
	public StringBuilder getUrlParams() {
		StringBuilder params = new StringBuilder();
		boolean first = true;
		if (urlParams != null) {
			for (Map.Entry<String, String> entry : urlParams.entrySet()) {
				if (first) {
					params.append("?");
					first = false;
				} else {
					params.append("&");
				}
				params.append(entry.getKey());
				params.append("=");
				params.append(entry.getValue());
			}
		}
		return params;
	}

	/**
	 * 将数据写入输出流
	 * 
	 * @param os
	 *            数据输出流
	 * @param parmName
	 *            参数名称
	 * @param is
	 *            参数输入流
	 * @param type
	 *            参数类型
	 * @param encoding
	 *            数据编码
	 * @param fileName
	 *            文件名
	 */
	private void writeToOutputStream(OutputStream os, String parmName,
			InputStream is, String type, byte[] encoding, String fileName) {
		try {
			// Each part is a boundary line, a Content-Type line, a Content-Disposition line, the
			// transfer encoding line with a blank line, the data, then CRLF before the next
			// boundary.
			writeFirstBoundary(os);
			os.write((CONTENT_TYPE + type + NEW_LINE_STR).getBytes());
			os.write(getContentDispositionBytes(parmName, fileName));
			os.write(encoding);
			IOUtils.copyNoClose(is, os);
			os.write(NEW_LINE_STR.getBytes());
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The part's input stream, a file stream for file parts, is closed here whatever
			// happens.
			IOUtils.close(is);
		}
	}

	/**
	 * Emits the Content-Disposition line with the name and, when fileName is non-empty, the
	 * filename. String parameters pass "" and so carry no filename.
	 */
	private byte[] getContentDispositionBytes(String parmName, String fileName) {
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append(CONTENT_DISPOSITION);
		strBuilder.append("form-data; name=\"");
		strBuilder.append(parmName);
		strBuilder.append("\"");

		// Example for key img and file a.txt: form-data; name="img"; filename="a.txt".
		if (!TextUtils.isEmpty(fileName)) {
			strBuilder.append("; filename=\"");
			strBuilder.append(fileName);
			strBuilder.append("\"");
		}
		strBuilder.append(NEW_LINE_STR);
		return strBuilder.toString().getBytes();
	}

	/**
	 * 写入边界（第一个默认要写入）
	 * 
	 * @param os
	 *            数据输出流
	 */
	private void writeFirstBoundary(OutputStream os) throws IOException {
		os.write(("--" + mBoundary + NEW_LINE_STR).getBytes());
	}

	/**
	 * 添加访问的 Header 参数
	 * 
	 * @param key
	 *            参数名称
	 * @param value
	 *            参数值
	 */
	public void addHeader(String key, String value) {
		if (headers == null) {
			headers = new HashMap<String, String>();
		}
		headers.put(key, value);
	}

	/**
	 * 添加字符串请求参数
	 * 
	 * @param key
	 *            参数名称
	 * @param value
	 *            参数值
	 */
	public void addParams(String key, String value) {
		if (urlParams == null) {
			urlParams = new HashMap<String, String>();
		}
		urlParams.put(key, value);
	}

	/**
	 * 添加文件请求参数
	 * 
	 * @param key
	 *            参数名称
	 * @param file
	 *            文件参数
	 */
	public void addFile(String key, File file) {
		// Each call draws a new boundary and replaces the previous one; all parts are written
		// later in execute, so they all share the last boundary.
		mBoundary = generateBoundary();
		hasFile = true;
		if (fileParams == null) {
			fileParams = new HashMap<String, File>();
		}
		fileParams.put(key, file);
	}

	/**
	 * 设置请求连接超时时间
	 * 
	 * @param connectTimeoutMs
	 *            连接超时时间
	 */
	public void setConnectTimeoutMs(int connectTimeoutMs) {
		this.mConnectTimeoutMs = connectTimeoutMs;
	}

	/**
	 * 设置Json数据流
	 * @param jsonParams
	 * json数据
	 */
	public void setJsonParams(String jsonParams) {
		this.jsonParams = jsonParams;
		// Sets the content type now, so getContentType returns JSON even if files were added.
		contentType = "application/json; charset=utf-8";
	}

	public void setMethod(int method) {
		this.method = method;
	}

	public void setReadTimeoutMs(int readTimeoutMs) {
		this.mReadTimeoutMs = readTimeoutMs;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}

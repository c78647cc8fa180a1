package com.ralvoro.net;

import com.ralvoro.IOUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * What XHttpConnect.execute() returns: the status, headers and body of one reply. toString()
 * reads the body as text, in the charset the content type names (UTF-8 by default).
 */
public class XHttpResponse {

    private int responseCode;
    private String responseMessage;
    private InputStream contentStream;
    private int contentLength;
    private String contentEncoding;
    private String contentType;
    private Map<String, String> headers;
    private String body;

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public void setResponseMessage(String responseMessage) {
        this.responseMessage = responseMessage;
    }

    public void setContentStream(InputStream contentStream) {
        this.contentStream = contentStream;
    }

    public void setContentLength(int contentLength) {
        this.contentLength = contentLength;
    }

    public void setContentEncoding(String contentEncoding) {
        this.contentEncoding = contentEncoding;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    /** The reply body as text; empty when there is none or it cannot be read. */
    @Override
    public synchronized String toString() {
        if (body == null) {
            body = "";
            if (contentStream != null) {
                try {
                    ByteArrayOutputStream out = new ByteArrayOutputStream(Math.max(contentLength, 32));
                    IOUtils.copy(contentStream, out);
                    body = new String(out.toByteArray(), charset());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return body;
    }

    /** The reply body as text (toString()), as the ECG cloud's callers read it. */
    public String get() {
        return toString();
    }

    private Charset charset() {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                part = part.trim();
                if (part.toLowerCase().startsWith("charset=")) {
                    try {
                        return Charset.forName(part.substring(8));
                    } catch (Exception ignored) {
                    }
                }
            }
        }
        return StandardCharsets.UTF_8;
    }
}

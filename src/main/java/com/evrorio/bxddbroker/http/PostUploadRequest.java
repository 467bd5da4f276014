/*
 * Volley request that posts images and one text field as multipart/form-data and passes the reply
 * on as a string. getBody writes one file part per image, then the text part taken from the
 * subclass's parseStringParams, then the closing delimiter. getBodyContentType announces the same
 * boundary. Subclasses supply the text and deliverResponse.
 */
package com.evrorio.bxddbroker.http;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * multipart/form-data 上传：图片放在 HttpConfig.UPLOAD_KEY_IMG，字符串参数放在 HttpConfig.UPLOAD_KEY_DATA
 */
public abstract class PostUploadRequest extends Request<String> {

    /**
     * Fixed once when the class loads and shared by every instance; the header and the body must
     * carry the same value.
     */
    private static final String BOUNDARY = "----BrokerUploadBoundary" + System.currentTimeMillis();
    private static final String LINE_END = "\r\n";
    private static final String CHARSET = "UTF-8";

    private List<FileWrpper> mImages;

    public PostUploadRequest(String url, List<FileWrpper> images, Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        mImages = images;
    }

    /**
     * @return the string sent under HttpConfig.UPLOAD_KEY_DATA
     */
    protected abstract String parseStringParams();

    @Override
    protected abstract void deliverResponse(String response);

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            // Decodes the reply with the charset that HttpHeaderParser reads from the response
            // headers.
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            // An unsupported charset name falls back to the platform default.
            parsed = new String(response.data);
        }
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + BOUNDARY;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            if (mImages != null) {
                for (FileWrpper image : mImages) {
                    StringBuilder sb = new StringBuilder();
                    // One image part reads: "--" + BOUNDARY, CRLF, the Content-Disposition line
                    // with the upload name, CRLF, "Content-Type: " + mime, CRLF, an empty line,
                    // the raw bytes, then CRLF.
                    sb.append("--").append(BOUNDARY).append(LINE_END);
                    sb.append("Content-Disposition: form-data; name=\"").append(HttpConfig.UPLOAD_KEY_IMG)
                            .append("\"; filename=\"").append(image.getUploadName()).append("\"").append(LINE_END);
                    sb.append("Content-Type: ").append(image.getMime()).append(LINE_END);
                    sb.append(LINE_END);
                    bos.write(sb.toString().getBytes(CHARSET));
                    // File bytes go straight into the stream rather than through a String, so
                    // binary content is kept as it is.
                    bos.write(image.getValue());
                    bos.write(LINE_END.getBytes(CHARSET));
                }
            }
            String params = parseStringParams();
            // A null string leaves out the text part; with no images either, the body is only the
            // closing line.
            if (params != null) {
                StringBuilder sb = new StringBuilder();
                sb.append("--").append(BOUNDARY).append(LINE_END);
                sb.append("Content-Disposition: form-data; name=\"").append(HttpConfig.UPLOAD_KEY_DATA)
                        .append("\"").append(LINE_END);
                sb.append("Content-Type: text/plain; charset=").append(CHARSET).append(LINE_END);
                sb.append(LINE_END);
                sb.append(params).append(LINE_END);
                bos.write(sb.toString().getBytes(CHARSET));
            }
            // The trailing "--" after the boundary marks the end of the multipart body.
            bos.write(("--" + BOUNDARY + "--" + LINE_END).getBytes(CHARSET));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bos.toByteArray();
    }
}

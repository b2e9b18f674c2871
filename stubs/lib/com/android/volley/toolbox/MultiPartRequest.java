// Stand-in for the in-house Volley fork (no registry serves it): only what the app calls.
package com.android.volley.toolbox;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * multipart/form-data request: text parts (UTF-8) and file parts (application/octet-stream).
 * Parts keep the order they were added in; several parts may share a name. Params from
 * getParams(), if any, are sent as text parts first.
 */
public abstract class MultiPartRequest<T> extends Request<T> {

    private static final String CRLF = "\r\n";
    private static final String CHARSET = "UTF-8";

    private final Response.Listener<T> listener;
    private final List<String[]> textParts = new ArrayList<String[]>();
    private final List<Object[]> fileParts = new ArrayList<Object[]>();
    private final String boundary = "----VolleyBoundary" + UUID.randomUUID().toString().replace("-", "");

    public MultiPartRequest(int method, String url, Response.Listener<T> listener,
                            Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    public void addMultipartParam(String name, String value) {
        textParts.add(new String[]{name, value});
    }

    public void addFile(String name, File file) {
        fileParts.add(new Object[]{name, file});
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    /** Builds the whole body in memory; an unreadable file fails the request. */
    @Override
    public byte[] getBody() throws AuthFailureError {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Map<String, Object> params = getParams();
            if (params != null) {
                for (Map.Entry<String, Object> param : params.entrySet()) {
                    writeText(out, param.getKey(), String.valueOf(param.getValue()));
                }
            }
            for (String[] part : textParts) {
                writeText(out, part[0], part[1]);
            }
            for (Object[] part : fileParts) {
                File file = (File) part[1];
                write(out, "--" + boundary + CRLF
                        + "Content-Disposition: form-data; name=\"" + part[0] + "\"; filename=\""
                        + file.getName() + "\"" + CRLF
                        + "Content-Type: application/octet-stream" + CRLF
                        + "Content-Transfer-Encoding: binary" + CRLF + CRLF);
                copy(file, out);
                write(out, CRLF);
            }
            write(out, "--" + boundary + "--" + CRLF);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException("Cannot build multipart body: " + e.getMessage(), e);
        }
    }

    private void writeText(ByteArrayOutputStream out, String name, String value) throws IOException {
        write(out, "--" + boundary + CRLF
                + "Content-Disposition: form-data; name=\"" + name + "\"" + CRLF
                + "Content-Type: text/plain; charset=" + CHARSET + CRLF + CRLF
                + (value == null ? "" : value) + CRLF);
    }

    private static void write(ByteArrayOutputStream out, String text) throws IOException {
        out.write(text.getBytes(CHARSET));
    }

    private static void copy(File file, ByteArrayOutputStream out) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
    }

    @Override
    protected void deliverResponse(T response) {
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}

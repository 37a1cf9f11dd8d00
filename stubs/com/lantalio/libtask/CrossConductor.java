// Stand-in for the hybrid framework's HTTP task: a POST of the content, or of a multipart form, over HttpURLConnection.
package com.lantalio.libtask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CrossConductor extends AbsConductor {
    private final Builder builder;

    private CrossConductor(Builder builder, TaskCallback callback) {
        super(callback);
        this.builder = builder;
    }

    @Override
    protected void execute() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(builder.url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(20000);
        builder.headers.forEach(connection::setRequestProperty);
        byte[] body = builder.content;
        if (builder.formParts != null) {
            String boundary = "hy" + System.nanoTime();
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            StringBuilder form = new StringBuilder();
            for (FormPart part : builder.formParts) {
                form.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"")
                        .append(part.name).append("\"\r\n\r\n").append(part.value).append("\r\n");
            }
            body = form.append("--").append(boundary).append("--\r\n").toString().getBytes(StandardCharsets.UTF_8);
        }
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body == null ? new byte[0] : body);
        }
        statusCode = connection.getResponseCode();
        try (InputStream in = statusCode < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            if (in != null) {
                in.transferTo(answer);
            }
            result = answer.toByteArray();
        } finally {
            connection.disconnect();
        }
    }

    public static class Builder {
        private final Map<String, String> headers = new LinkedHashMap<>();
        private String url;
        private byte[] content;
        private List<FormPart> formParts;

        public Builder addHeader(String name, String value) {
            headers.put(name, value);
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setContent(byte[] content) {
            this.content = content;
            return this;
        }

        public Builder setFormParts(List<FormPart> formParts) {
            this.formParts = formParts;
            return this;
        }

        public CrossConductor create(TaskCallback callback) {
            return new CrossConductor(this, callback);
        }
    }
}

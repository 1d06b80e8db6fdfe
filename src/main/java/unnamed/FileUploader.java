/*
 * Sends one file as a single multipart/form-data part over a blocking HttpURLConnection and
 * returns the response body as UTF-8 text. The body is written as part header, raw file bytes and
 * closing boundary, then the reply is read in full. Any IOException yields null, including the one
 * getInputStream throws for an HTTP error status.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * 以multipart/form-data上传文件（表单字段名file），须在子线程中调用
 */
public class FileUploader {

    /**
     * 返回服务器应答的内容，失败时返回null
     */
    public static String upload(File file, String url) {
        // The timestamp makes the boundary vary per call. The part opens with "--" plus the
        // boundary and closes with the same followed by "--".
        String boundary = "----FileUploader" + System.currentTimeMillis();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Must be set before getOutputStream; it makes the request carry a body.
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

            OutputStream out = conn.getOutputStream();
            out.write(("--" + boundary + "\r\n"
                    + "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n"
                    + "Content-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            InputStream fileIn = new FileInputStream(file);
            // One 4 KB buffer is reused both for sending the file and for reading the reply.
            byte[] buffer = new byte[4096];
            int len;
            while ((len = fileIn.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            fileIn.close();
            out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
            out.close();

            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            while ((len = in.read(buffer)) != -1) {
                body.write(buffer, 0, len);
            }
            in.close();
            return new String(body.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // In finally, so the connection is released on both success and failure.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}

package callazo.web.filter;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * Keeps what the wrapped servlet writes, through getWriter or getOutputStream, in memory, so that
 * the page can be saved to a file and then sent on to the client.
 */
public class FileCaptureResponseWrapper extends HttpServletResponseWrapper {
    private ByteArrayOutputStream captured = new ByteArrayOutputStream();
    private PrintWriter writer = null;

    public FileCaptureResponseWrapper(HttpServletResponse response) {
        super(response);
    }

    public ServletOutputStream getOutputStream() throws IOException {
        return new ServletOutputStream() {
            public void write(int b) throws IOException {
                captured.write(b);
            }
        };
    }

    /**
     * Text is encoded with the response's character encoding, as the container would send it.
     */
    public PrintWriter getWriter() throws IOException {
        if (writer == null) {
            writer = new PrintWriter(new OutputStreamWriter(captured, getCharacterEncoding()));
        }
        return writer;
    }

    private byte[] getCaptured() {
        if (writer != null) {
            writer.flush();
        }
        return captured.toByteArray();
    }

    public void writeFile(String fileName) throws IOException {
        FileOutputStream fos = new FileOutputStream(fileName);
        fos.write(getCaptured());
        fos.close();
    }

    public void writeResponse(OutputStream out) throws IOException {
        out.write(getCaptured());
        out.flush();
    }
}

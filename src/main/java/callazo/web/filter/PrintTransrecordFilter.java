/*
 * Captures the page produced by the rest of the filter chain in a response wrapper, saves it as
 * next.htm in the directory named by the ReSultDir context parameter, and then sends it on. The
 * calls run in a fixed order: the chain writes into the wrapper, the wrapper writes the file, and
 * only then does it write to the original response's output stream.
 */
package callazo.web.filter;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PrintTransrecordFilter implements Filter{
    private String toDirPath;
    
    public void init(FilterConfig filterConfig) throws ServletException {
        
    }

    public void doFilter(ServletRequest request, ServletResponse response, FilterChain filterChain)throws IOException, ServletException {
        HttpServletRequest req = (HttpServletRequest)request;
        // The directory is read from the servlet context again on every request and kept in an
        // instance field that all requests through this filter share.
        toDirPath = req.getSession().getServletContext().getInitParameter("ReSultDir");
        // With ReSultDir set to /data/out the page is saved to /data/out/next.htm; if the
        // parameter is absent, the concatenation gives null/next.htm.
        String fileName = toDirPath + "/next.htm";
        //将response的内容用包装器Wrapper装起来，目的是为了能获取到要在页面上现实出来的信息
        FileCaptureResponseWrapper responseWrapper = new FileCaptureResponseWrapper((HttpServletResponse) response);
        filterChain.doFilter(request, responseWrapper);
        //将页面写到指定的目录中
        responseWrapper.writeFile(fileName);
        // The locale has language zh, country CN and variant UTF-8, and it is set after the file
        // has been written, so only the write to the client follows it.
        Locale locale = new Locale("zh","CN","UTF-8");
        responseWrapper.setLocale(locale);
        // The stream comes from the original response, not the wrapper, so writeResponse copies
        // the captured page to the real output.
        OutputStream ops = response.getOutputStream();
        responseWrapper.writeResponse(ops);
    }

    public void destroy() {
        
    }
}

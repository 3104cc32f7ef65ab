package net.calnero.billing.core.protocol;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.apache.commons.httpclient.ConnectTimeoutException;
import org.apache.commons.httpclient.ConnectionPoolTimeoutException;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpMethodRetryHandler;

public class HttpBillingRetryHandler implements HttpMethodRetryHandler {

    private int httpRetryCount;

    public HttpBillingRetryHandler(int httpRetryCount){
        super();
        this.httpRetryCount = httpRetryCount;
    }

    /**
     * The count is checked first, so even timeouts are capped. With httpRetryCount 3 there are at
     * most 3 attempts. With 0 or 1, nothing is ever retried.
     */
    public boolean retryMethod(final HttpMethod method, final IOException exception, int executionCount) {
        if (executionCount >= httpRetryCount) {
            // Do not retry if over max retry count
            return false;
        }
         if (exception instanceof ConnectionPoolTimeoutException) {
             // Retry requests if connection times out
             return true;
         }
         
         if (exception instanceof ConnectTimeoutException) {
             // Retry requests if connection times out
             return true;
         }
         
         if (exception instanceof SocketTimeoutException) {
             // Retry requests if read times out
             return true;
         }
        
        // Other I/O errors are retried only before the full request went out. A debit the server
        // may already have received is not sent again.
        if (!method.isRequestSent()) {
            // Retry if the request has not been sent fully
            return true;
        }
        // otherwise do not retry
        return false;
    }

}

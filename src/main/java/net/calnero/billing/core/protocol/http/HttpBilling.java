package net.calnero.billing.core.protocol.http;

import java.io.IOException;
import java.util.Date;

import net.calnero.billing.core.protocol.BillingProtocol;
import net.calnero.billing.core.valueObject.BillingResponseVO;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.methods.PostMethod;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An extension of BillingProtocol for HTTP based communication
 * methods and responousibilities of this class are :
 * -> Communicate with gateways through HTTP(S)
 * -> A connection pool which helps connecting any number of gateways
 */

public abstract class HttpBilling implements BillingProtocol {

    private static final Logger logger = LoggerFactory.getLogger(HttpBilling.class);

    //A multithread connection to handle multiple gateways
    protected MultiThreadedHttpConnectionManager connectionManager;

    /**
     * This class never assigns the client; it must be set before hitGateway is called.
     */
    protected HttpClient client;

    /**
     * sends the data over whichever gateway is calling this method.
     * @param url             gateway url
     * @param paramStr        data in String format
     * @return                recived from gateway
     * @throws HttpException  is some error occurs during http communication
     * @throws IOException    is some error occurs in reading response stream
     */

    protected String hitGateway(String url, String paramStr) throws HttpException, IOException {
        StringBuilder paramsForLog = new StringBuilder();
        // required for sending data to gateway and getting response
        PostMethod method = new PostMethod(url);
        // set the parameters from the comma separated key=value string
        if (logger.isDebugEnabled()) logger.debug("***********  PARAMS To HIT IN  *********");
        // Parameters are parsed when an '=' appears after the first character, so a single
        // key=value is sent too.
        if (paramStr.indexOf("=") > 0) {
            String[] pairs = paramStr.split(",");
            for (int i = 0; i < pairs.length; i++) {
                // Each pair is split on its first '=', so "amt=5" becomes AMT with value 5 and
                // "a=b=c" A with value b=c, while "key" or "key=" is sent as the upper-cased key
                // with an empty value.
                String[] pair = pairs[i].split("=", 2);
                // check for the field has any value or not. if value is present
                // then add the field to HTTP method. other wise add the field
                // with no value.
                if (pair.length == 2) {
                    // Only the key is upper-cased; the value is sent exactly as given.
                    method.addParameter(pair[0].toUpperCase(), pair[1]);
                    paramsForLog.append(pair[0].toUpperCase()).append("=")
                            .append(pair[1]).append(" | ");
                } else {
                    method.addParameter(pair[0].toUpperCase(), "");
                    paramsForLog.append(pair[0].toUpperCase()).append("=")
                            .append("").append(" | ");
                }
            }
            if (logger.isDebugEnabled()) logger.debug(paramsForLog.toString());
        }

        try {
            // block where the processing happens
            long start = System.currentTimeMillis();
            // A non-200 status returns before the body is read, and the finally block still
            // releases the connection.
            int statusCode = client.executeMethod(method); // this is blocking
            if (statusCode != HttpStatus.SC_OK) {
                // A 500 reply gives "2003,500,Gateway is NOT responding," followed by the
                // status line.
                return "2003," + statusCode + ","
                        + "Gateway is NOT responding" + ","
                        + method.getStatusLine();
            }
            long end = System.currentTimeMillis();
            logger.debug("gateway processing time is" + (end - start));
            // return the response
            return method.getResponseBodyAsString();
        } finally {
            // release the connection back to the pool
            method.releaseConnection();
            method = null;
        }
    }

    /**
     * @param txnId             Transaction Id
     * @param amt               Charged Amount
     * @param responseString    Console(SMS) Response
     * @param responseMsg       Actual Response Message (if error)
     * @return                  newly created BillingResponseVO
     */
    public BillingResponseVO createResponse(String txnId, String status, String amt, String responseCode, String responseMsg, String responseString, String gatewayResponseCode, String params, String subscriberType) {
        // The response time is when this object is built, not when the gateway answered.
        BillingResponseVO response = new BillingResponseVO();
        response.setResponseTime(new Date());
        // Amount, params and subscriber type are set only when non-null and non-empty, but an
        // empty txnId is still set; all other fields are copied as given, including null.
        if ((amt != null) && !(amt.equals(""))) {
            response.setAmount(amt);
        }
        response.setResponseString(responseString);
        response.setResponseMsg(responseMsg);
        response.setResponseCode(responseCode);
        response.setStatus(status);
        if (txnId != null) {
            response.setTxnId(txnId);
        }
        response.setGatewayResponseCode(gatewayResponseCode);
        if (params != null && !(params.equals(""))) {
            response.setParams(params);
        }
        if (subscriberType != null && !(subscriberType.equals(""))) {
            response.setSubscriberType(subscriberType);
        }
        return response;
    }

}

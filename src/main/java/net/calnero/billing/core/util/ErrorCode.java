/*
 * Collects the string codes that validators and gateway handling report. Every constant is
 * implicitly public static final, so code reaches each one as ErrorCode.NAME or by implementing
 * the interface.
 */
package net.calnero.billing.core.util;

/**
 * 9xxx codes are system errors, 10xx validation errors and 20xx gateway errors. Each code is
 * also the key of its message in the billing properties.
 */
public interface ErrorCode {
    public static final String SYSTEM_ERROR = "9000";
    public static final String RESPONSE_NOT_RECIEVED_FROM_IN = "9001";
    public static final String INSUFFICIENT_BALANCE = "9002";
    public static final String OPERATION_NOT_SUPPORTED = "9003";
    public static final String REQUEST_NOT_FOUND = "9004";
    public static final String INVALID_DATE_FORMAT = "9005";
    public static final String CANNOT_RETRIEVE_STATUS_FOR_THIS_DATE = "9006";
    public static final String USER_NOT_ACTIVE = "9007";

    /**
     * These gateway status codes sit outside the numbered ranges; "0", "1" and "6" are the same
     * strings as the SUCCESS, FAILURE and STATUS_PENDING_SUB codes in BillingUtil.BillingResponse.
     */
    public static final String GATEWAY_STATUS_SUCCESS = "0";
    public static final String GATEWAY_STATUS_FAILURE = "1";
    public static final String GATEWAY_STATUS_PENDING_MT  = "6";
    public static final String GATEWAY_CUSTOM_FAILURE = "999";
    public static final String PROMO_PACK_ERROR = "777";

    /**
     * Validation Error Code
     */

    public static final String INVALID_MSISDN = "1001";
    public static final String INVALID_OPERATOR = "1002";
    public static final String INVALID_CIRCLE = "1003";
    public static final String INVALID_ZONE = "1004";
    public static final String INVALID_SOURCE = "1005";
    /**
     * validateDebitInput reports a bad billing mode with this code, not with INVALID_BILLING_MODE.
     */
    public static final String INVALID_MODE = "1006";
    public static final String INVALID_TXT_MSG = "1007";
    /**
     * Raised for price point text over 256 characters, a non-numeric entry during strict parsing,
     * or a list that yields no usable price.
     */
    public static final String INVALID_PRICE_POINT = "1008";
    public static final String INVALID_PRODUCT = "1009";
    public static final String INVALID_PRODUCT_ID = "1010";
    /**
     * Only strict price parsing raises this; lenient parsing drops negatives silently.
     */
    public static final String NEGATIVE_PRICE = "1011";
    /**
     * Raised by validateDebitInput and validateBalanceInput when circle and zone are both null or
     * blank.
     */
    public static final String CIRCLE_OR_ZONE_MANDAROTY = "1012";
    public static final String OPERATOR_NOT_FOUND = "1013";
    public static final String INVALID_MIN_BALANCE = "1014";
    public static final String INVALID_BILLING_MODE = "1015";
    public static final String INVALID_PARAMS = "1016";
    public static final String INVALID_RETURNURL = "1017";
    public static final String INVALID_RESPFORMAT = "1018";
    public static final String GATEWAY_CONFIGURATION_NOT_FOUND = "1019";
    public static final String INVALID_BILLING_TYPE = "1020";
    public static final String INVALID_CHANNEL = "1021";
    /**
     * Gateway Exception Error Codes
     */

    public static final String GATEWAY_CONN_ERROR = "2001";
    public static final String PARAMS_VALIDATION_FAILED = "2002";
    public static final String GATEWAY_STATUS_NOT_OK = "2003";
    public static final String CHARGING_CODE_NOT_NULL = "2004";
    public static final String GATEWAY_RESP_COULD_NOTBE_PARSED = "2005";
    public static final String UNKNOWN_ERROR = "2006";
    public static final String GATEWAY_RETRY = "2007";

}

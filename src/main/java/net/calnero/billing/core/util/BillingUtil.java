/*
 * Validates incoming debit, balance and status requests, and offers small helpers for parsing
 * price points and padding strings. Each validator trims the request first, then checks fields in
 * a fixed order and throws a ValidationException carrying the ErrorCode of the first failure. The
 * msisdn, amount, operator, circle and zone rules come from regular expressions held in
 * BeanFactory properties, while billing mode and billing type are checked against fixed values.
 * Nested enums hold operator and billing-type names and the response and subscriber-type codes.
 */
package net.calnero.billing.core.util;

import java.util.Collections;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;

import net.calnero.billing.core.exception.ValidationException;
import net.calnero.billing.core.factory.BeanFactory;
import net.calnero.billing.core.valueObject.BillingRequestVO;
import net.calnero.billing.core.valueObject.StatusRequestVO;

public class BillingUtil {

    /**
     * Full check for a debit request. A successful call also changes the request: the parsed price
     * points are stored through setSortedPricePnt, and an empty minBalance becomes null.
     */
    public static void validateDebitInput(BillingRequestVO billingRequestVO) throws ValidationException {

        billingRequestVO.trimBillingRequest();
        if (!validateMISDN(billingRequestVO.getMsisdn())) {
            throw new ValidationException(ErrorCode.INVALID_MSISDN);
        }

        if ((billingRequestVO.getOperator() == null || billingRequestVO.getOperator().trim().equals("")) || (!validateOperator(billingRequestVO.getOperator()))) {
            throw new ValidationException(ErrorCode.INVALID_OPERATOR);
        }

        // At least one of circle or zone must be non-blank; each one that is present must then
        // match its own pattern.
        if ((billingRequestVO.getCircle() == null || billingRequestVO.getCircle().trim().equals("")) && (billingRequestVO.getZone() == null || billingRequestVO.getZone().trim().equals(""))) {
            throw new ValidationException(ErrorCode.CIRCLE_OR_ZONE_MANDAROTY);
        }

        if (billingRequestVO.getCircle() != null && !billingRequestVO.getCircle().trim().equals("")) {
            if (!validateCircle(billingRequestVO.getCircle())) {
                throw new ValidationException(ErrorCode.INVALID_CIRCLE);
            }
        }

        if (billingRequestVO.getZone() != null && !billingRequestVO.getZone().trim().equals("")) {
            if (!validateZone(billingRequestVO.getZone())) {
                throw new ValidationException(ErrorCode.INVALID_ZONE);
            }
        }

        if ((billingRequestVO.getBillingMode() == null) || !validateBillingMode(billingRequestVO.getBillingMode()))
            throw new ValidationException(ErrorCode.INVALID_MODE);

        // Price point text longer than 256 characters is refused before any parsing.
        if (billingRequestVO.getPricePoint() != null && billingRequestVO.getPricePoint().length() > 256) {
            throw new ValidationException(ErrorCode.INVALID_PRICE_POINT);
        }

        // Parsing is strict, so a negative or non-numeric entry rejects the request; the stored
        // set is in descending order with duplicates removed.
        billingRequestVO.setSortedPricePnt(getPricePoint(billingRequestVO.getPricePoint(), billingRequestVO.getPriceDelimiter(), true));
        if (billingRequestVO.getProduct() == null || billingRequestVO.getProduct().equals("")) {
            throw new ValidationException(ErrorCode.INVALID_PRODUCT);
        }

        // An empty minBalance is treated as not given rather than as invalid.
        if (billingRequestVO.getMinBalance() != null) {
            if (billingRequestVO.getMinBalance().equals("")) {
                billingRequestVO.setMinBalance(null);
            } else {
                if (!validateAmount(billingRequestVO.getMinBalance())) {
                    throw new ValidationException(ErrorCode.INVALID_MIN_BALANCE);
                }
            }
        }

        if (billingRequestVO.getReturnUrl() != null && billingRequestVO.getReturnUrl().length() > 512) {
            throw new ValidationException(ErrorCode.INVALID_RETURNURL);
        }

        if (billingRequestVO.getRespFormat() != null && billingRequestVO.getRespFormat().length() > 10) {
            throw new ValidationException(ErrorCode.INVALID_RESPFORMAT);
        }

        //Validate String Maximum size
        if ((billingRequestVO.getBillingType() == null ||
				billingRequestVO.getBillingType().length() > 15) ||
				!validateBillingType(billingRequestVO.getBillingType())) {
			throw new ValidationException(ErrorCode.INVALID_BILLING_TYPE);
        }

        // Channel must be non-null, at most 20 characters long and not blank; balance requests
        // skip the blank check.
        if ((billingRequestVO.getChannel() == null || billingRequestVO.getChannel().length() > 20) || (billingRequestVO.getChannel().trim().equalsIgnoreCase(""))) {
            throw new ValidationException(ErrorCode.INVALID_CHANNEL);
        }
    }

    /**
     * String.matches requires the whole msisdn to fit the configured MsisdnValidationRegex, not
     * just a substring of it.
     */
    public static boolean validateMISDN(String mISDN) {
        return (mISDN.matches(BeanFactory.getProperty("MsisdnValidationRegex")));
    }

    /**
     * Fixed rule, independent of the properties: only 10 to 12 ASCII digits pass, so "9876543210"
     * passes and "+919876543210" fails.
     */
    public static boolean validateDigits(String mISDN) {
        return mISDN.matches("[0-9]{10,12}");
    }

    public static boolean validateAmount(String amount) {
        return (amount.matches(BeanFactory.getProperty("AmountValidationRegex")));
    }

    public static boolean validateOperator(String operator) {
        // The input is upper-cased before matching, so the configured pattern only needs
        // upper-case forms; circle and zone work the same way.
        return (operator.toUpperCase().matches(BeanFactory.getProperty("OperatorValidationRegex")));
    }

    public static boolean validateCircle(String circle) {
        return (circle.toUpperCase().matches(BeanFactory.getProperty("CircleValidationRegex")));
    }

    public static boolean validateZone(String zone) {
        return (zone.toUpperCase().matches(BeanFactory.getProperty("ZoneValidationRegex")));
    }

    public static boolean validateBillingType(String billingType) {
        return BillingType.isValid(billingType);
    }

    public static boolean validateBillingMode(String billingMode) {
        // Only fresh, renewal and topup pass, in any letter case.
        return (billingMode.equalsIgnoreCase("fresh") || billingMode.equalsIgnoreCase("renewal") || billingMode.equalsIgnoreCase("topup"));
    }

    /**
     * Splits pricePoint on any of the delimiter characters (StringTokenizer skips empty tokens)
     * and collects the values into a set sorted from high to low, so duplicates collapse. Strict
     * mode rejects negatives and non-numbers but keeps zero; lenient mode silently drops
     * non-numbers and anything not above zero. In both modes an empty result throws
     * INVALID_PRICE_POINT. Example with ",": "5,10,,5" gives [10.0, 5.0] in both modes, while
     * "0,abc" throws on "abc" in strict mode and, in lenient mode, leaves nothing and so also
     * throws.
     */
    public static Set<Double> getPricePoint(String pricePoint, String delimiter, boolean strict) throws ValidationException {
        StringTokenizer tokenizer = new StringTokenizer(pricePoint, delimiter);
        Set<Double> pricePoints = new TreeSet<Double>(Collections.reverseOrder());

        if (strict) {
            while (tokenizer.hasMoreTokens()) {
                try {
                    double amtToBeCharged = Double.parseDouble(tokenizer.nextToken().trim());
                    // This ValidationException is not a NumberFormatException, so the handler
                    // below does not catch it and it reaches the caller unchanged.
                    if (amtToBeCharged < 0) {
                        throw new ValidationException(ErrorCode.NEGATIVE_PRICE);
                    }
                    pricePoints.add(amtToBeCharged);

                } catch (NumberFormatException ex) {
                    throw new ValidationException(ErrorCode.INVALID_PRICE_POINT);
                }
            }
        } else {
            while (tokenizer.hasMoreTokens()) {
                try {
                    double amtToBeCharged = Double.parseDouble(tokenizer.nextToken().trim());
                    if (amtToBeCharged > 0) {
                        pricePoints.add(amtToBeCharged);
                    }
                } catch (NumberFormatException ex) {
                    continue;
                }

            }
        }
        if (pricePoints.size() == 0) {
            throw new ValidationException(ErrorCode.INVALID_PRICE_POINT);
        }
        return pricePoints;
    }

    /**
     * Lowercase operator names; validateOperator checks the OperatorValidationRegex property
     * rather than this list.
     */
    public enum Operator {
        VODAFONE("vodafone"),
        GLOBACOM("globacom"),
        RELIANCE("reliance"),
        AIRTEL("airtel"),
        IDEA("idea"),
        BSNL("bsnl"),
        TATA("tata"),
        STEL("stel"),
        AWCC("awcc"),
        DOCOMO("docomo"),
        ROSHAN("roshan"),
        AIRCEL("aircel"),
        MTNL("mtnl"),
        HFCL("hfcl"),
        UNINOR("uninor"),
        VIDEOCON("videocon");


        String value;

        Operator(String value) {
            this.value = value;
        }

        /**
         * Returns this constant's lowercase name.
         */
        public String getOperator(String operator) {
            return this.value;
        }

        /**
         * The name match ignores case, so "Airtel" and "AIRTEL" both pass; null returns false.
         */
        public static boolean isValid(String value) {
            for (Operator operator : Operator.values()) {
                if (operator.value.equalsIgnoreCase(value)) {
                    return true;
                }
            }
            return false;
        }
    }

    public enum BillingType {
        STRAIGHT("straight"),
        TOGGLING("toggling"),
        NminXB("NminXB");

        String value;

        BillingType(String value) {
            this.value = value;
        }

        public String getBillingType(String type) {
            return this.value;
        }

        /**
         * The match ignores case, so "nminxb" is accepted as NminXB.
         */
        public static boolean isValid(String value) {
            for (BillingType billingType : BillingType.values()) {
                if (billingType.value.equalsIgnoreCase(value)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Result codes "0" to "7", kept as strings; BillingServiceImpl puts SYSTEM_ERROR's code "3" in
     * the status response it builds after a DAO failure.
     */
    public enum BillingResponse {
        SUCCESS("0", "user has been sucessfully billed"),

        FAILURE("1", "user could not be billed..Billing Request can be retried"),

        STATUS_UNKNOWN("2", "Could not tell the status for the Status Request as IN Have been hit for this request but have not got back the response"),

        SYSTEM_ERROR("3", "System Error occured while processing this request..Request can be retried..Dont increase the retry count"),

        VALIDATION_FAILURE("4", "Validation Failed"),

        STATUS_PENDING_NOSUB("5", "Status Pending..but don't subscribe the user"),

        STATUS_PENDING_SUB("6", "Waiting for Status..but subscribe the user "),

        STATUS_IN_RETRY("7", "To be retried at IN");


        private final String code;
        private final String description;

        BillingResponse(String code, String desc) {
            this.code = code;
            this.description = desc;
        }

        public String code() {
            return code;
        }

        public String description() {
            return description;
        }
    }

    /**
     * Declared in the order unknown, postpaid, prepaid while the codes run 0, 2, 1, so ordinal()
     * does not equal the code; use code() instead.
     */
    public enum SubscriberType {
        UNKNOWN("0", "We cannt tell whether it ia a Prepaid or PostPaid"),
        POSTPAID("2", "postpaid user"),
        PREPAID("1", "prepaid user");

        private final String code;
        private final String description;

        SubscriberType(String code, String desc) {
            this.code = code;
            this.description = desc;
        }

        public String code() {
            return code;
        }

        public String description() {
            return description;
        }
    }

    /**
     * @param balanceRequest
     * @throws ValidationException
     */
    public static void validateBalanceInput(BillingRequestVO balanceRequest) throws ValidationException {

        // Balance check: the same msisdn, operator, circle and zone rules as a debit, plus
        // product, response format and channel length. Billing mode, price, minimum balance and
        // billing type are not checked, and a blank channel passes.
        balanceRequest.trimBillingRequest();
        if (!validateMISDN(balanceRequest.getMsisdn())) {
            throw new ValidationException(ErrorCode.INVALID_MSISDN);
        }
        if ((balanceRequest.getOperator() == null || balanceRequest.getOperator().trim().equals("")) || (!validateOperator(balanceRequest.getOperator()))) {
            throw new ValidationException(ErrorCode.INVALID_OPERATOR);
        }
        if (((balanceRequest.getCircle() == null || balanceRequest.getCircle().trim().equals("")) && (balanceRequest.getZone() == null || balanceRequest.getZone().trim().equals("")))) {
            throw new ValidationException(ErrorCode.CIRCLE_OR_ZONE_MANDAROTY);
        }
        if ((balanceRequest.getCircle() != null && !balanceRequest.getCircle().trim().equals(""))) {
            if (!validateCircle(balanceRequest.getCircle())) {
                throw new ValidationException(ErrorCode.INVALID_CIRCLE);
            }
        }
        if (balanceRequest.getZone() != null && !balanceRequest.getZone().trim().equals("")) {
            if (!validateZone(balanceRequest.getZone())) {
                throw new ValidationException(ErrorCode.INVALID_ZONE);
            }
        }
        if (balanceRequest.getProduct() == null || balanceRequest.getProduct().equals("")) {
            throw new ValidationException(ErrorCode.INVALID_PRODUCT);
        }
        if (balanceRequest.getRespFormat() != null && balanceRequest.getRespFormat().length() > 10) {
            throw new ValidationException(ErrorCode.INVALID_RESPFORMAT);
        }
        if ((balanceRequest.getChannel() == null || balanceRequest.getChannel().length() > 20)) {
            throw new ValidationException(ErrorCode.INVALID_CHANNEL);
        }
    }

    /**
     * The status check covers msisdn, operator and product only; circle and zone are not required.
     */
    public static void validateStatusInput(StatusRequestVO statusRequest) throws ValidationException {
        statusRequest.trimBillingRequest();
        if (!BillingUtil.validateMISDN(statusRequest.getMsisdn())) {
            throw new ValidationException(ErrorCode.INVALID_MSISDN);
        }

        if (statusRequest.getOperator() == null || statusRequest.getOperator().trim().equals("") || !BillingUtil.validateOperator(statusRequest.getOperator())) {
            throw new ValidationException(ErrorCode.INVALID_OPERATOR);
        }
        if ((statusRequest.getProduct() == null || statusRequest.getProduct().equals("")))
            throw new ValidationException(ErrorCode.INVALID_PRODUCT);
        if (statusRequest.getOperator() == null)
            throw new ValidationException(ErrorCode.INVALID_DATE_FORMAT);

    }

    /**
     * leftPad calls this only when n is above zero; the builder is sized for n copies up front.
     */
    private static String repeat(String aString, int n) {
        StringBuilder result = new StringBuilder(n * aString.length());
        int i = 0;
        while (i < n) {
            result.append(aString);
            i++;
        }
        return result.toString();
    }

    public static String leftPad(String input, int padSize, String padChar) {
        String pad = "";
        // Integer division counts the whole copies of padChar that fit, so the result can fall
        // short of padSize. For example, input "42" with padSize 5 and padChar "0" gives 3 copies
        // and "00042", but padChar "ab" gives 1 copy and "ab42". Input already at or past padSize
        // comes back unchanged.
        int repeat = (padSize - input.length()) / padChar.length();
        if (repeat > 0)
            pad = repeat(padChar, repeat);
        return pad + input;
    }

    /**
     * Lighter balance check: only msisdn and operator are required. Circle and zone are validated
     * when present, but neither is mandatory, and product, format and channel are not checked.
     */
    public static void validateForBalanceInput(BillingRequestVO balanceRequest) throws ValidationException {

        balanceRequest.trimBillingRequest();

        if (!validateMISDN(balanceRequest.getMsisdn())) {
            throw new ValidationException(ErrorCode.INVALID_MSISDN);
        }

        if ((balanceRequest.getOperator() == null || balanceRequest.getOperator().trim().equals("")) || (!validateOperator(balanceRequest.getOperator()))) {
            throw new ValidationException(ErrorCode.INVALID_OPERATOR);
        }

        if ((balanceRequest.getCircle() != null && !balanceRequest.getCircle().trim().equals(""))) {
            if (!validateCircle(balanceRequest.getCircle())) {
                throw new ValidationException(ErrorCode.INVALID_CIRCLE);
            }
        }

        if (balanceRequest.getZone() != null && !balanceRequest.getZone().trim().equals("")) {
            if (!validateZone(balanceRequest.getZone())) {
                throw new ValidationException(ErrorCode.INVALID_ZONE);
            }
        }
    }
}

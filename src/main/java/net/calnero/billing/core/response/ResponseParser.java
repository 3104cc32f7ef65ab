/*
 * Renders a ResultBeanVO as the reply text for a billing request, in a pipe-delimited, an XML or a
 * one-record-per-transaction string layout. generateResponse picks the layout from a format code.
 * The XML path builds a DOM tree in createXmlTree and serializes it with a JAXP Transformer, while
 * the string paths append fields to a StringBuilder. The dateFormat field is the only shared state
 * and is used wherever a time is printed. The two balance builders are called directly, not
 * through generateResponse.
 */
package net.calnero.billing.core.response;

import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import net.calnero.billing.core.factory.BeanFactory;
import net.calnero.billing.core.util.BillingUtil.BillingResponse;
import net.calnero.billing.core.valueObject.BillingResponseVO;
import net.calnero.billing.core.valueObject.ResultBeanVO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

public class ResponseParser {

    private static final Logger logger = LoggerFactory.getLogger(ResponseParser.class);

    /**
     * Renders 12 digits: two each for year, month, day, hour, minute and second. SimpleDateFormat
     * is not thread-safe and this bean is shared, so the public methods that use it are
     * synchronized.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMddHHmmss");

    
    /**
     * Generates the valid response string from result byected
     * @param respFormat
     * @param returnObject
     * @return
     */
    public synchronized String generateResponse(ResultBeanVO returnObject, String respFormat) {
        // respFormat must be non-null, since equalsIgnoreCase is called on it. "0" gives the plain
        // pipe string, "1" XML and "2" one record per transaction, while any other code falls back
        // to the plain pipe string.
        String response = "";
        if (respFormat.equalsIgnoreCase("0")) {
            response = generateStringResponse(returnObject);
        } else if (respFormat.equalsIgnoreCase("1")) {
            response = generateXMLResponse(returnObject);
        } else if (respFormat.equalsIgnoreCase("2")) {
            response = generateDetailedStringResponse(returnObject);
        } else {
            response = generateStringResponse(returnObject);
        }
        return response;
    }

    /**
     * Generates xml response
     * @param returnObject
     * @return
     */
    private String generateXMLResponse(ResultBeanVO returnObject) {
        // A new factory and builder are made on each call, so no parser state is shared between
        // requests.
        DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder docBuilder = null;
        String xmlResp = null;
        try {
            docBuilder = builderFactory.newDocumentBuilder();
            Document doc = docBuilder.newDocument();
            // If the builder cannot be created, the exception is swallowed and xmlResp stays null,
            // so this method can return null instead of a document.
            xmlResp = createXmlTree(doc, returnObject);
        } catch (Exception e) {
        }
        return xmlResp;
    }

    /**
     * Generate xml tree
     * @param doc
     * @param returnObject
     * @return
     * @throws TransformerException
     */
    private String createXmlTree(Document doc, ResultBeanVO returnObject) throws TransformerException {
        try {
            logger.debug("generating xml response");
            // Children are appended in the order of these steps, so the serialized XML lists
            // REQUESTID, MSISDN, STATUS and AMTCHARGED first, then the success-only elements, then
            // RESLIST last.
            Element root = doc.createElement("RESULT");
            doc.appendChild(root);
            // Generating xml for the node REQUESTID.
            Element requestIdElement = doc.createElement("REQUESTID");
            root.appendChild(requestIdElement);
            Text requestIdText = doc.createTextNode(returnObject.getRequestId());
            requestIdElement.appendChild(requestIdText);

            // Generating xml for the node MSISDN.
            Element msisdnElement = doc.createElement("MSISDN");
            root.appendChild(msisdnElement);
            Text msisdnText = doc.createTextNode(returnObject.getMsisdn());
            msisdnElement.appendChild(msisdnText);

            // Generating xml for the node RESPONSE CODE/STATUS.
            Element statusElement = doc.createElement("STATUS");
            root.appendChild(statusElement);
            Text statusText = doc.createTextNode(returnObject.getRespStatus());
            statusElement.appendChild(statusText);

            // Generating xml for the node AMOUNT.
            Element amountElement = doc.createElement("AMTCHARGED");
            root.appendChild(amountElement);
            Text amountText = doc.createTextNode(returnObject.getAmount());
            amountElement.appendChild(amountText);

            // If the status code is '0' then show the additional tags.
            if (returnObject.getRespStatus().equals(BillingResponse.SUCCESS.code())) {
                // Generating xml for the node BILLINGDATETIME.
                Element billingTimeElement = doc.createElement("BILLINGDATETIME");
                root.appendChild(billingTimeElement);
                // On success getResponseAt must be set, because formatting null throws, and the
                // catch below then returns the exception message instead of XML.
                Text billingTimeText = doc.createTextNode(dateFormat.format(returnObject.getResponseAt()));
                billingTimeElement.appendChild(billingTimeText);

                // Generating xml for the node params. The params contains
                // dynamic values in comma delimiters.
                int i = 0;
                // The params string is a comma-separated list of key=value pairs, and each pair
                // becomes an element named after its key, so "bal=10,days=30" adds <bal>10</bal>
                // and <days>30</days> directly under RESULT. If params is null, the tokenizer
                // throws and the catch below takes over.
                String responseParams = returnObject.getParams();
                StringTokenizer tokenizer = new StringTokenizer(responseParams,
                        ",");
                // The count is taken before the loop, so both arrays hold exactly one slot per
                // token and i indexes them together.
                int noofParams = tokenizer.countTokens();
                Element paramchild[] = new Element[noofParams];
                Text paramtext[] = new Text[noofParams];

                while (tokenizer.hasMoreTokens()) {
                    String params = tokenizer.nextToken().trim();
                    // The split is on every '=', so "a=b=c" keeps only b as the text. A token
                    // without '=' makes param[1] fail, and a key that is not a legal XML name
                    // makes createElement throw; both end in the catch below.
                    String param[] = params.split("=");
                    paramchild[i] = doc.createElement(param[0]);
                    root.appendChild(paramchild[i]);
                    paramtext[i] = doc.createTextNode(param[1]);
                    paramchild[i].appendChild(paramtext[i]);
                    i++;
                }
            }

            // Generating xml for the node RESLIST.
            Element resListElement = doc.createElement("RESLIST");
            root.appendChild(resListElement);
            if (returnObject.getResponseList() != null) {
                // Each TXN uses five slots (STATUS, TXNAMOUNT, RESPCODE, RESPMSG, RESPDATETIME),
                // so i grows by five per entry, and three responses fill fifteen slots. With a
                // null list, RESLIST is written as an empty element.
                Element child[] = new Element[returnObject.getResponseList().size() * 5];
                Text text[] = new Text[returnObject.getResponseList().size() * 5];
                int i = 0;
                for (BillingResponseVO bResponse : returnObject.getResponseList()) {

                    // Generating xml for the node TXN.
                    Element txnElement = doc.createElement("TXN");
                    resListElement.appendChild(txnElement);

                    // Generating xml for the node STATUS.
                    child[i] = doc.createElement("STATUS");
                    txnElement.appendChild(child[i]);
                    text[i] = doc.createTextNode(bResponse.getStatus());
                    child[i].appendChild(text[i]);
                    i++;

                    // Generating xml for the node TXNAMOUNT
                    child[i] = doc.createElement("TXNAMOUNT");
                    txnElement.appendChild(child[i]);
                    text[i] = doc.createTextNode(bResponse.getAmount());
                    child[i].appendChild(text[i]);
                    i++;

                    // Generating xml for the node RESPCODE
                    child[i] = doc.createElement("RESPCODE");
                    txnElement.appendChild(child[i]);
                    text[i] = doc.createTextNode(bResponse.getResponseCode());
                    child[i].appendChild(text[i]);
                    i++;

                    // Generating xml for the node RESPMSG
                    child[i] = doc.createElement("RESPMSG");
                    txnElement.appendChild(child[i]);
                    text[i] = doc.createTextNode(bResponse.getResponseMsg());
                    child[i].appendChild(text[i]);
                    i++;

                    // Generating xml for the node RESPDATETIME
                    child[i] = doc.createElement("RESPDATETIME");
                    txnElement.appendChild(child[i]);
                    // Every listed response must carry a response time, since a null time makes
                    // format throw.
                    text[i] = doc.createTextNode(dateFormat.format(bResponse.getResponseTime()));
                    child[i].appendChild(text[i]);
                    i++;
                }
            }

            TransformerFactory factory = TransformerFactory.newInstance();
            Transformer transformer = factory.newTransformer();
            // Indenting puts each element on its own line in the returned text.
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");

            StringWriter sw = new StringWriter();
            StreamResult result = new StreamResult(sw);
            DOMSource source = new DOMSource(doc);
            transformer.transform(source, result);

            return sw.toString();
        } catch (Exception e) {
            // Any exception while building or serializing is returned as its message, in the same
            // return value that normally holds XML.
            return e.getMessage();
        }
    }

    /**
     * Generate string response
     * @param returnObject
     * @return
     */
    private String generateStringResponse(ResultBeanVO returnObject) {
        StringBuilder billingResponse = new StringBuilder();
        // The request id is followed by " |" with a space, unlike every other field. For example,
        // the output can begin "R1 |M1|0|C1||ok|5|".
        billingResponse.append(returnObject.getRequestId()).append(" |");
        billingResponse.append(returnObject.getMsisdn()).append("|");
        billingResponse.append(returnObject.getRespStatus()).append("|");
        billingResponse.append(returnObject.getRespCode()).append("|");
        // This empty field sits between the response code and the message, which gives the double
        // pipe.
        billingResponse.append("|");
        billingResponse.append(returnObject.getRespMsg()).append("|");
        billingResponse.append(returnObject.getAmount()).append("|");
        if (returnObject.getResponseAt() != null)
            billingResponse.append(dateFormat.format(returnObject.getResponseAt()));
        billingResponse.append("|");
        // Null params and time leave their fields empty, while the other null values are written
        // as "null".
        if (returnObject.getParams() != null)
            billingResponse.append(returnObject.getParams());
        billingResponse.append("|");
        // The last four fields are subscriber type, protocol, charging code and gateway response.
        // Each is followed by a pipe, so the string always ends with '|', and nulls print as
        // "null".
        billingResponse.append(returnObject.getSubscriberType());
        billingResponse.append("|");
        billingResponse.append(returnObject.getBillingProtocol());
        billingResponse.append("|");
        billingResponse.append(returnObject.getChargingCode());
        billingResponse.append("|");
        billingResponse.append(returnObject.getGatewayRespone());
        billingResponse.append("|");
        return billingResponse.toString();
    }


    private String generateDetailedStringResponse(ResultBeanVO returnObject) {
        StringBuilder billingResponse = new StringBuilder();
        String responseDelimiter = "$$";
        // The list must be non-null, since size() is called on it before any check.
        List<BillingResponseVO> listofresp = returnObject.getResponseList();
        /**
         * if listofresp size is zero then populate the string with default
         * responsebean
         */
        if (listofresp.size() == 0) {
            billingResponse.append(returnObject.getRequestId()).append("|");
            billingResponse.append(returnObject.getMsisdn()).append("|");
            billingResponse.append(returnObject.getRespStatus()).append("|");
            billingResponse.append(returnObject.getRespCode()).append("|");
            billingResponse.append("|");
            billingResponse.append(returnObject.getRespMsg()).append("|");
            billingResponse.append(returnObject.getAmount()).append("|");
            // The time is written only for a success status, so on failure the field between the
            // two pipes stays empty.
            if (returnObject.getRespStatus().equals(BillingResponse.SUCCESS.code())) {
                billingResponse.append(dateFormat.format(returnObject.getResponseAt()));
            }
            billingResponse.append("|");
            // Params are appended without a trailing pipe, and a null value prints as "null".
            billingResponse.append(returnObject.getParams());
            return billingResponse.toString();
        } else {
            for (BillingResponseVO resp : returnObject.getResponseList()) {
                // "$$" is written before every record, and the first one is cut off at the end.
                // Two responses therefore give "A$$B" rather than "$$A$$B".
                billingResponse.append(responseDelimiter);
                billingResponse.append(resp.getBillingRequestId()).append("|");
                // Every record takes the MSISDN and params from the outer result, not from the
                // individual response.
                billingResponse.append(returnObject.getMsisdn()).append("|");
                // The status goes through BeanFactory.getProperty rather than being printed raw,
                // unlike the empty-list branch above.
                billingResponse.append(BeanFactory.getProperty(resp.getStatus())).append("|");
                billingResponse.append(resp.getResponseCode()).append("|");
                billingResponse.append("|");
                billingResponse.append(resp.getResponseMsg()).append("|");
                billingResponse.append(resp.getAmount()).append("|");
                billingResponse.append(dateFormat.format(resp.getResponseTime())).append("|");
                billingResponse.append(returnObject.getParams());
            }
            // The substring drops only the leading delimiter. It relies on the list being
            // non-empty, which the branch above guarantees.
            return billingResponse.substring(responseDelimiter.length());
        }
    }


    /**
     * Generates balance response if balance amount is required
     * @param returnObject
     * @return string
     */
    public synchronized String generateStringResponseForBalance(ResultBeanVO returnObject) {
        StringBuilder billingResponse = new StringBuilder();
        // The balance reply has the fields request id, MSISDN, amount, time and subscriber type,
        // and ends with a pipe. There is no null check on getResponseAt here, so it must be set.
        billingResponse.append(returnObject.getRequestId()).append(" |");
        billingResponse.append(returnObject.getMsisdn()).append("|");
        billingResponse.append(returnObject.getAmount()).append("|");
        billingResponse.append(dateFormat.format(returnObject.getResponseAt()));
        billingResponse.append("|");
        billingResponse.append(returnObject.getSubscriberType());
        billingResponse.append("|");
        return billingResponse.toString();
    }


    /**
     * @param returnObject
     * @return String
     */
    public String generateStringResponseForBalanceCheck(ResultBeanVO returnObject) {
        StringBuilder billingResponse = new StringBuilder();
        // The constant is the receiver of equals, so a null status does not throw and falls
        // through to the last branch. On success, eight fields are written with no trailing pipe.
        if (BillingResponse.SUCCESS.code().equals(returnObject.getRespStatus())) {
            billingResponse.append(returnObject.getRespStatus()).append("|");
            billingResponse.append(returnObject.getRespCode()).append("|");
            billingResponse.append(returnObject.getAmount()).append("|");
            billingResponse.append(returnObject.getMsisdn()).append("|");
            billingResponse.append(returnObject.getOperator()).append("|");
            billingResponse.append(returnObject.getCircle()).append("|");
            billingResponse.append(returnObject.getSubscriberType()).append("|");
            billingResponse.append(returnObject.getOperatorType());
        } else if (BillingResponse.FAILURE.code().equals(returnObject.getRespStatus())) {
            // Failure and any other status produce the same three fields, status|code|message.
            billingResponse.append(returnObject.getRespStatus()).append("|");
            billingResponse.append(returnObject.getRespCode()).append("|").append(returnObject.getRespMsg());
        } else {
        	billingResponse.append(returnObject.getRespStatus()).append("|");
            billingResponse.append(returnObject.getRespCode()).append("|").append(returnObject.getRespMsg());

        }

        return billingResponse.toString();
    }
}

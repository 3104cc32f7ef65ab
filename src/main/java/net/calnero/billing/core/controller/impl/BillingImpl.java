/*
 * Charges a subscriber against the price points carried on a billing request and turns gateway
 * replies into ResultBeanVO results. Each billing strategy picks amounts from the request's sorted
 * price-point list. Some first subtract a minimum balance from the balance read through the
 * BALANCE gateway config. Each chosen amount goes through debitAccount, which resolves the BILLING
 * gateway config from BillingCache and calls billingHandler. The last response is then saved
 * through billingService and copied into the result. The strategies write each tried price into
 * the request's txnAmount, so the request keeps the last amount attempted.
 */
package net.calnero.billing.core.controller.impl;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import net.calnero.billing.core.cache.BillingCache;
import net.calnero.billing.core.controller.BillingInterface;
import net.calnero.billing.core.exception.GateWayConfigException;
import net.calnero.billing.core.exception.ValidationException;
import net.calnero.billing.core.factory.BeanFactory;
import net.calnero.billing.core.handler.BillingHandler;
import net.calnero.billing.core.service.BillingService;
import net.calnero.billing.core.util.BillingUtil.BillingResponse;
import net.calnero.billing.core.util.ErrorCode;
import net.calnero.billing.core.valueObject.BillingRequestVO;
import net.calnero.billing.core.valueObject.BillingResponseVO;
import net.calnero.billing.core.valueObject.GatewayConfigurationVO;
import net.calnero.billing.core.valueObject.ResultBeanVO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.DataAccessException;

/**
 * Subclasses must supply parseResponseString; the handler and service arrive through the setters
 * and have no defaults.
 */
public abstract class BillingImpl implements BillingInterface {

	private static final Logger logger = LoggerFactory.getLogger(BillingImpl.class);
	/**
	 * Persists every final BillingResponseVO; it is dereferenced without a null check, so it must
	 * be set before any billing or balance call.
	 */
	protected BillingService billingService;
	/**
	 * Performs the actual gateway debit and balance calls; like billingService it must be injected
	 * before use.
	 */
	protected BillingHandler billingHandler;

	public void setBillingService(BillingService billingService) {
		this.billingService = billingService;
	}

	public void setBillingHandler(BillingHandler billingHandler) {
		this.billingHandler = billingHandler;
	}

	/**
	 * Turns a successful gateway response string into the params string on the result; an
	 * implementation may throw UnsupportedOperationException, which getBillingStatus reads as "no
	 * params".
	 */
	protected abstract String parseResponseString(String responseString);

	/**
	 * Sends one debit for the request's current txnAmount, so callers set txnAmount to the chosen
	 * price before calling. A missing gateway config comes back as a SYSTEM_ERROR response rather
	 * than an exception.
	 */
	protected BillingResponseVO debitAccount(BillingRequestVO billingRequest) throws ValidationException
	{
		BillingResponseVO bResponse=null;
		
		GatewayConfigurationVO gw=BillingCache.getGatewayConfig(billingRequest,"BILLING");
		// A config counts as usable only when it exists and has a non-null, non-zero id; anything
		// else takes the error branch.
		if(gw !=null && gw.getId()!=null && gw.getId()!=0)
		{
			
			bResponse = billingHandler.debitAccount(billingRequest,gw);
		}
		else
		{		
			// This synthetic failure carries GATEWAY_CONFIGURATION_NOT_FOUND as its code, which
			// makes the toggling loop without balance stop instead of trying the next price.
			bResponse=new BillingResponseVO();	
			bResponse.setResponseString("Gateway configuration NOT found");
			bResponse.setResponseMsg("Gateway configuration NOT found");
			bResponse.setResponseCode(ErrorCode.GATEWAY_CONFIGURATION_NOT_FOUND);
			bResponse.setResponseTime(new Date());
			bResponse.setStatus(BillingResponse.SYSTEM_ERROR.code());
		}
		
		
			// A null handler result is returned as null with no request details stamped on it.
			if (bResponse != null) 
			{
				bResponse.setBillingRequestId(String.valueOf(billingRequest.getId()));
				// When the handler left the amount blank, the request's txnAmount (the price just
				// tried) is reported instead.
				if(bResponse.getAmount() == null || bResponse.getAmount().trim().equals(""))
					bResponse.setAmount(billingRequest.getTxnAmount().toString());
				// Charging code and protocol are copied whenever a config object came back, even
				// one with a zero id that was rejected above.
				if(gw!=null){
					bResponse.setChargingCode(gw.getChargingCode());
					bResponse.setBillingProtocol(gw.getProtocol());
				}
				bResponse.setOperator(billingRequest.getOperator());
				bResponse.setMsisdn(billingRequest.getMsisdn());
				bResponse.setProduct(billingRequest.getProduct());
				
			}
			gw=null;
			return bResponse;	
	}
	
	
	/**
	 * Maps a stored or fresh BillingResponseVO onto a ResultBeanVO, choosing among three status
	 * cases. A missing status gives STATUS_UNKNOWN, SYSTEM_ERROR copies only error fields, and any
	 * other status copies everything.
	 */
	@Override
	public ResultBeanVO getBillingStatus(BillingResponseVO bResponse)
	{
		ResultBeanVO returnObject=new ResultBeanVO();		
		if(bResponse != null)
		{
			// A null or empty status means the gateway never answered; the message is looked up by
			// error code through BeanFactory. A response from getAlreadyBilledResponse also lands
			// here because it sets no status.
			if(bResponse.getStatus()==null || bResponse.getStatus().equals(""))
			{	
				returnObject.setRequestId(bResponse.getTxnId());
				returnObject.setMsisdn(bResponse.getMsisdn());
				returnObject.setRespMsg(BeanFactory.getProperty(ErrorCode.RESPONSE_NOT_RECIEVED_FROM_IN));
				returnObject.setRespCode(ErrorCode.RESPONSE_NOT_RECIEVED_FROM_IN);
				returnObject.setRespStatus(BillingResponse.STATUS_UNKNOWN.code());
				returnObject.setResponseAt(new Date());
			}
			else if(bResponse.getStatus().equals(BillingResponse.SYSTEM_ERROR.code()))
			{
				returnObject.setMsisdn(bResponse.getMsisdn());
				returnObject.setRespMsg(bResponse.getResponseMsg());
				returnObject.setRespCode(bResponse.getResponseCode());
				returnObject.setRespStatus(BillingResponse.SYSTEM_ERROR.code());
				returnObject.setResponseAt(bResponse.getResponseTime());
				returnObject.setSubscriberType(bResponse.getSubscriberType());
				returnObject.setBillingProtocol(bResponse.getBillingProtocol());
			}
			else
			{
				returnObject.setAmount(bResponse.getAmount());
				returnObject.setMsisdn(bResponse.getMsisdn());
				// Only SUCCESS responses get their response string parsed; failures and other
				// statuses leave params unset.
				if (bResponse.getStatus().equals(BillingResponse.SUCCESS.code())) 
				{
					try 
					{
							String responseParams=parseResponseString(bResponse.getResponseString());
							returnObject.setParams(responseParams);
					} 
					catch (UnsupportedOperationException e)
					{
						// response carries no params
					}
				}
				
				// Unlike the SYSTEM_ERROR branch, this one also copies the request id, amount and
				// charging code.
				returnObject.setRespCode(bResponse.getResponseCode());
				returnObject.setRespMsg(bResponse.getResponseMsg());
				returnObject.setRequestId(bResponse.getTxnId());
				returnObject.setRespStatus(bResponse.getStatus());
				returnObject.setResponseAt(bResponse.getResponseTime());
				returnObject.setSubscriberType(bResponse.getSubscriberType());
				returnObject.setBillingProtocol(bResponse.getBillingProtocol());
				returnObject.setChargingCode(bResponse.getChargingCode());
				
			}	
		} 
		else
		{		
			// A null response is reported with the SYSTEM_ERROR code but STATUS_UNKNOWN status,
			// since nothing is known about the charge.
			returnObject.setRespMsg(BeanFactory.getProperty(ErrorCode.SYSTEM_ERROR));
			returnObject.setRespCode(ErrorCode.SYSTEM_ERROR);
			returnObject.setRespStatus(BillingResponse.STATUS_UNKNOWN.code());
			returnObject.setResponseAt(new Date());
		}		
		
		return returnObject;
	}
	
	
	/**
	 * Makes at most one debit attempt, using only the first price in the sorted list. With balance
	 * support, it charges that price only if the balance allows it. Otherwise it records an
	 * insufficient-balance response without calling the gateway.
	 */
	protected ResultBeanVO doStraightBilling(BillingRequestVO billingRequest,boolean getBalanceSupported) throws ValidationException{
		BillingResponseVO bResponse=null;
		ResultBeanVO returnObject=new ResultBeanVO();	
		List<BillingResponseVO> responseList=new ArrayList<BillingResponseVO>();
		if(logger.isDebugEnabled()){
			logger.debug("Request for Straight Billing recieved .....");
		}
			
		// Everything in this branch sits inside one try. A ValidationException from the balance
		// read or the debit is therefore turned into an UNKNOWN_ERROR response here, while the
		// same failure in the non-balance branch propagates to the caller.
		if(getBalanceSupported)
		{
			boolean inSufficientBalance=true;
			double maxAmtToBeCharged=0;
			try
			{				
				// The headroom is balance minus the request's minimum balance; a non-numeric
				// minimum balance fails there and ends in the catch-all below.
				maxAmtToBeCharged=getMaxAmtToBeCharged(billingRequest);
				Iterator<Double> iterator = billingRequest.getSortedPricePnt().iterator();
				
				// Later price points are never considered. For list [5.0, 10.0] with headroom 6.0,
				// 5.0 is charged; with headroom 4.0 nothing is charged even though no other price
				// is checked.
				if(iterator.hasNext())
				{
					Double price=iterator.next();
					if(price<=maxAmtToBeCharged)
					{
						inSufficientBalance=false;
						if(logger.isInfoEnabled())
						logger.debug("Amount to be charged for msisdn --"+billingRequest.getMsisdn()+"is --"+price);
						billingRequest.setTxnAmount(price);
						
						bResponse=debitAccount(billingRequest);
						responseList.add(bResponse);
						if(bResponse.getParams() != null){
							returnObject.setParams(bResponse.getParams());
						}
					}	
				}
				// An empty price list also ends here, since the flag starts true; the
				// insufficient-balance response is saved and returned but not added to
				// responseList.
				if(inSufficientBalance)
				{
					bResponse=saveResponseforInSufficientBalance(billingRequest);
				}				
			}

			catch (GateWayConfigException e) 
			{
				// The balance path found no usable BALANCE config (thrown by getBalanceinDouble),
				// so the request is failed as SYSTEM_ERROR without any debit.
				bResponse = new BillingResponseVO();
				bResponse.setResponseString(BeanFactory.getProperty(ErrorCode.GATEWAY_CONFIGURATION_NOT_FOUND));
				bResponse.setResponseMsg(BeanFactory.getProperty(ErrorCode.GATEWAY_CONFIGURATION_NOT_FOUND));
				bResponse.setResponseCode(ErrorCode.GATEWAY_CONFIGURATION_NOT_FOUND);
				bResponse.setResponseTime(new Date());
				bResponse.setStatus(BillingResponse.SYSTEM_ERROR.code());
				bResponse.setOperator(billingRequest.getOperator());
				bResponse.setMsisdn(billingRequest.getMsisdn());
				bResponse.setProduct(billingRequest.getProduct());
				bResponse.setBillingRequestId(Long.toString(billingRequest.getId()));
				logger.error("Gateway Configuration not found for this request for Balance Operation .Request would not be processed.");
			}
			catch (UnsupportedOperationException e)
			{
				// Raised when the balance operation is not supported for this request; it is
				// reported as SYSTEM_ERROR with OPERATION_NOT_SUPPORTED instead of being rethrown.
				bResponse = new BillingResponseVO();
				bResponse.setResponseString(BeanFactory.getProperty(ErrorCode.OPERATION_NOT_SUPPORTED));
				bResponse.setResponseMsg(BeanFactory.getProperty(ErrorCode.OPERATION_NOT_SUPPORTED));
				bResponse.setResponseCode(ErrorCode.OPERATION_NOT_SUPPORTED);
				bResponse.setResponseTime(new Date());
				logger.error("UnSupported  Balance Operation .Request can not be processed.");
				bResponse.setStatus(BillingResponse.SYSTEM_ERROR.code());
				bResponse.setOperator(billingRequest.getOperator());
				bResponse.setMsisdn(billingRequest.getMsisdn());
				bResponse.setProduct(billingRequest.getProduct());
				bResponse.setBillingRequestId(Long.toString(billingRequest.getId()));
			}
			catch (Exception e)
			{
				// Catch-all for any other failure in the balance branch, including a null balance
				// being unboxed or a number-format error in the minimum balance.
				bResponse = new BillingResponseVO();
				bResponse.setResponseString(BeanFactory.getProperty(ErrorCode.UNKNOWN_ERROR));
				bResponse.setResponseMsg(BeanFactory.getProperty(ErrorCode.UNKNOWN_ERROR));
				bResponse.setResponseCode(ErrorCode.UNKNOWN_ERROR);
				bResponse.setResponseTime(new Date());
				bResponse.setStatus(BillingResponse.SYSTEM_ERROR.code());
				bResponse.setOperator(billingRequest.getOperator());
				bResponse.setMsisdn(billingRequest.getMsisdn());
				bResponse.setProduct(billingRequest.getProduct());
				bResponse.setBillingRequestId(Long.toString(billingRequest.getId()));
				logger.error("Unknown Exception occured for this request for Balance Operation .Request would not be processed.",e);
			}
		}
		
		if(!getBalanceSupported)
		{		
			Iterator<Double> iterator = billingRequest.getSortedPricePnt().iterator();
			// With an empty price list no debit is made, bResponse stays null, nothing is saved
			// and an empty ResultBeanVO is returned.
			if(iterator.hasNext())
			{
				Double price=iterator.next();
				if(logger.isDebugEnabled())
				logger.debug("Amount to be charged for msisdn --"+billingRequest.getMsisdn()+"is --"+price);
				billingRequest.setTxnAmount(price);
				bResponse=debitAccount(billingRequest);
				responseList.add(bResponse);
				// Status "0" also copies the params. Any outcome is saved and returned as is.
				if(bResponse.getStatus() !=null && bResponse.getStatus().equals(BillingResponse.SUCCESS.code()))
				{
					if(logger.isDebugEnabled())
					logger.debug( " msisdn --"+billingRequest.getMsisdn()+"has been successfully charged for --"+bResponse.getAmount());
					if(bResponse.getParams() != null){
						returnObject.setParams(bResponse.getParams());
					}
				}
			}	
		}
		if(logger.isDebugEnabled() && bResponse !=null){
			logger.debug("Status of Response is "+bResponse.getStatus());
		}
		// Saving happens before the result is built. A DataAccessException is only logged, so the
		// caller still gets the outcome even though no record was written.
		try
		{
			if (bResponse != null) {
				billingService.saveBillingResponse(bResponse);
			}
		}
		catch (DataAccessException ex) {
			logger.error("Billing Response could not be saved for Billing Request - {}", billingRequest.getId(),ex);
			logger.debug("Billing Response for Billing Request Id - "+billingRequest.getId()+"is --- "+"Gateway Txnid ="+bResponse.getTxnId()+",Status = "+bResponse.getStatus()+",Response String="+bResponse.getResponseString()+",ResponseMsg"+bResponse.getResponseMsg());
		}
		// The final response's fields win, so in the balance path an insufficient-balance or error
		// response replaces the debit outcome. responseList keeps only the actual debit attempts.
		if(bResponse !=null){
			returnObject.setRespMsg(bResponse.getResponseMsg());
			returnObject.setResponseAt(bResponse.getResponseTime());
			returnObject.setRespCode(bResponse.getResponseCode());
			if(bResponse.getAmount()!=null){
				returnObject.setAmount(bResponse.getAmount());
			}
			returnObject.setResponseList(responseList);
			returnObject.setRespStatus(bResponse.getStatus());
			returnObject.setSubscriberType(bResponse.getSubscriberType());
			returnObject.setBillingProtocol(bResponse.getBillingProtocol());
			returnObject.setChargingCode(bResponse.getChargingCode());
			returnObject.setGatewayRespone(bResponse.getGatewayResponseCode());
		}	
		return returnObject;
	}
	
	/**
	 * Tries price points in list order until one debit succeeds. With balance support, every price
	 * within the headroom is tried and larger ones are skipped. Without it, the loop moves on only
	 * when the gateway reports insufficient balance or gives no response code.
	 */
	protected ResultBeanVO doTogglingBilling(BillingRequestVO billingRequest,boolean getBalanceSupported) throws ValidationException
	{		
		BillingResponseVO bResponse =null;
		ResultBeanVO returnObject=new ResultBeanVO();		
		List<BillingResponseVO> responseList=new ArrayList<BillingResponseVO>();
		if(getBalanceSupported)
		{
			boolean inSufficientBalance=true;
			double maxAmtToBeCharged=0;
			try {
				maxAmtToBeCharged=getMaxAmtToBeCharged(billingRequest);
				// Example: prices [10.0, 5.0, 2.0] with headroom 6.0 skip 10.0, debit 5.0, and if
				// that fails debit 2.0. The loop stops at the first SUCCESS.
				for (Double price : billingRequest.getSortedPricePnt())
				{
					if(price<=maxAmtToBeCharged)
					{
						inSufficientBalance=false;
						if(logger.isDebugEnabled())
						logger.debug("Amount to be charged for msisdn --"+billingRequest.getMsisdn()+"is --"+price);
						billingRequest.setTxnAmount(price);	
						bResponse=debitAccount(billingRequest);
						responseList.add(bResponse);
						if(bResponse.getStatus() !=null && bResponse.getStatus().equals(BillingResponse.SUCCESS.code()))
						{
							if(logger.isDebugEnabled())
							logger.debug( " msisdn --"+billingRequest.getMsisdn()+"has been successfully charged for --"+bResponse.getAmount());
							if(bResponse.getParams() != null){
								returnObject.setParams(bResponse.getParams());
							}
							break;
						}	
					}
				}
				// The flag clears as soon as any price fits the headroom. If every fitting debit
				// failed, the last failed debit response is what gets saved and returned, not an
				// insufficient-balance one.
				if(inSufficientBalance)
				{
					bResponse=saveResponseforInSufficientBalance(billingRequest);
				}				
			}

			catch (GateWayConfigException e) {
				bResponse = new BillingResponseVO();
				bResponse.setResponseString(BeanFactory.getProperty(ErrorCode.GATEWAY_CONFIGURATION_NOT_FOUND));
				bResponse.setResponseMsg(BeanFactory.getProperty(ErrorCode.GATEWAY_CONFIGURATION_NOT_FOUND));
				bResponse.setResponseCode(ErrorCode.GATEWAY_CONFIGURATION_NOT_FOUND);
				bResponse.setResponseTime(new Date());
				bResponse.setStatus(BillingResponse.SYSTEM_ERROR.code());
				bResponse.setOperator(billingRequest.getOperator());
				bResponse.setMsisdn(billingRequest.getMsisdn());
				bResponse.setProduct(billingRequest.getProduct());
				bResponse.setBillingRequestId(Long.toString(billingRequest.getId()));
				logger.error("Gateway Configuration not found for this request for Balance Operation .Request would not be processed.");
			}
			catch (UnsupportedOperationException e) {
				bResponse = new BillingResponseVO();
				bResponse.setResponseString(BeanFactory.getProperty(ErrorCode.OPERATION_NOT_SUPPORTED));
				bResponse.setResponseMsg(BeanFactory.getProperty(ErrorCode.OPERATION_NOT_SUPPORTED));
				bResponse.setResponseCode(ErrorCode.OPERATION_NOT_SUPPORTED);
				bResponse.setResponseTime(new Date());
				logger.error("UnSupported  Balance Operation .Request can not be processed.");
				bResponse.setStatus(BillingResponse.SYSTEM_ERROR.code());
				bResponse.setOperator(billingRequest.getOperator());
				bResponse.setMsisdn(billingRequest.getMsisdn());
				bResponse.setProduct(billingRequest.getProduct());
				bResponse.setBillingRequestId(Long.toString(billingRequest.getId()));
			}
			catch (Exception e) {
				bResponse = new BillingResponseVO();
				bResponse.setResponseString(BeanFactory.getProperty(ErrorCode.UNKNOWN_ERROR));
				bResponse.setResponseMsg(BeanFactory.getProperty(ErrorCode.UNKNOWN_ERROR));
				bResponse.setResponseCode(ErrorCode.UNKNOWN_ERROR);
				bResponse.setResponseTime(new Date());
				bResponse.setStatus(BillingResponse.SYSTEM_ERROR.code());
				bResponse.setOperator(billingRequest.getOperator());
				bResponse.setMsisdn(billingRequest.getMsisdn());
				bResponse.setProduct(billingRequest.getProduct());
				bResponse.setBillingRequestId(Long.toString(billingRequest.getId()));
				logger.error("Unknown Exception occured for this request for Balance Operation .Request would not be processed.",e);
			}
		}
				
		//In case of no getBalanceCapability
		if(!getBalanceSupported)
		{		
			// Every price is debited in turn. txnAmount is overwritten before each call, so it
			// ends as the last price tried.
			Iterator<Double> iterator = billingRequest.getSortedPricePnt().iterator();
			while(iterator.hasNext())
			{
				Double price=iterator.next();
				billingRequest.setTxnAmount(price);
				if(logger.isInfoEnabled())
					logger.info("Amount to be charged for msisdn --"+billingRequest.getMsisdn()+"is --"+price);
				bResponse = debitAccount(billingRequest);
				responseList.add(bResponse);
				// A pending-subscription status also ends the loop as a success and copies params.
				if(bResponse.getStatus() !=null &&(bResponse.getStatus().equals(BillingResponse.SUCCESS.code()) || bResponse.getStatus().equals(BillingResponse.STATUS_PENDING_SUB.code())))
				{
					if(logger.isInfoEnabled())
					logger.info( " msisdn --"+billingRequest.getMsisdn()+"has been successfully charged for --"+bResponse.getAmount());
					if(bResponse.getParams() != null){
						returnObject.setParams(bResponse.getParams());
					}
					break;
				}	
				else if(!(bResponse.getResponseCode()==null || bResponse.getResponseCode().trim().equalsIgnoreCase(ErrorCode.INSUFFICIENT_BALANCE)))
				{
					// Any response code other than INSUFFICIENT_BALANCE (compared trimmed and
					// case-insensitively) stops the loop, so errors such as a missing gateway
					// config do not fall through to cheaper prices.
					break;
				}
			}	
		}
		
		// As in the other strategies, a save failure is only logged and the last response is still
		// returned.
		try {
			if (bResponse != null) {
				billingService.saveBillingResponse(bResponse);
			}
		} catch (DataAccessException ex) {
			logger.error("Billing Response could not be saved for Billing Request - "+  billingRequest.getId());
			logger.debug("Billing Response for Billing Request Id - "+billingRequest.getId()+"is --- "+"Gateway Txnid ="+bResponse.getTxnId()+",Status = "+bResponse.getStatus()+",Response String="+bResponse.getResponseString()+",ResponseMsg"+bResponse.getResponseMsg());
		}
		if(bResponse !=null){
			returnObject.setRespMsg(bResponse.getResponseMsg());
			returnObject.setResponseAt(bResponse.getResponseTime());
			returnObject.setRespCode(bResponse.getResponseCode());
			if(bResponse.getAmount()!=null){
				returnObject.setAmount(bResponse.getAmount());
			}
			returnObject.setResponseList(responseList);
			returnObject.setRespStatus(bResponse.getStatus());
			returnObject.setSubscriberType(bResponse.getSubscriberType());
			returnObject.setBillingProtocol(bResponse.getBillingProtocol());
			returnObject.setChargingCode(bResponse.getChargingCode());
			returnObject.setGatewayRespone(bResponse.getGatewayResponseCode());
		}		
		return returnObject;
	}

	
	/**
	 * Always reads the balance first and makes at most one debit. It charges the first price if it
	 * fits, otherwise it charges the whole headroom instead of refusing.
	 */
	protected ResultBeanVO doNminXBBilling(BillingRequestVO billingRequest) throws ValidationException
	{		
		BillingResponseVO bResponse=null;
		ResultBeanVO returnObject=new ResultBeanVO();	
		List<BillingResponseVO> responseList=new ArrayList<BillingResponseVO>();
		
			boolean inSufficientBalance=true;
			double maxAmtToBeCharged=0;
			try {
				maxAmtToBeCharged=getMaxAmtToBeCharged(billingRequest);
				
				// Zero or negative headroom (balance at or below the minimum balance) skips the
				// debit and yields the insufficient-balance response.
				if(maxAmtToBeCharged>0)
				{
					Iterator<Double> iterator = billingRequest.getSortedPricePnt().iterator();
					
					if(iterator.hasNext())
					{
						Double price=iterator.next();
						// Example: first price 10.0, balance 7.0 and minimum balance "1" give
						// headroom 6.0, so 6.0 is debited; with first price 5.0, 5.0 is debited.
						if(price<=maxAmtToBeCharged){
							inSufficientBalance=false;
							billingRequest.setTxnAmount(price);
						}
						else{
							inSufficientBalance=false;
							billingRequest.setTxnAmount(maxAmtToBeCharged);
						}
						bResponse=debitAccount(billingRequest);
						responseList.add(bResponse);
						if(bResponse.getStatus() !=null && bResponse.getStatus().equals(BillingResponse.SUCCESS.code())){
							if(logger.isDebugEnabled()){
							logger.debug( " msisdn --"+billingRequest.getMsisdn()+"has been successfully charged for --"+bResponse.getAmount());
							}
							// This early status is overwritten by the copy of the response status
							// after saving, which holds the same SUCCESS value on this path.
							returnObject.setRespStatus(BillingResponse.SUCCESS.code());
							if(bResponse.getParams() != null){
								returnObject.setParams(bResponse.getParams());
							}
						}	
					}
				}
				// Only reached with the flag still true when the headroom was not positive or the
				// price list was empty.
				if(inSufficientBalance)
				{
					bResponse=saveResponseforInSufficientBalance(billingRequest);
				}				
			}

			catch (GateWayConfigException e) {
				bResponse = new BillingResponseVO();
				bResponse.setResponseString(BeanFactory.getProperty(ErrorCode.GATEWAY_CONFIGURATION_NOT_FOUND));
				bResponse.setResponseMsg(BeanFactory.getProperty(ErrorCode.GATEWAY_CONFIGURATION_NOT_FOUND));
				bResponse.setResponseCode(ErrorCode.GATEWAY_CONFIGURATION_NOT_FOUND);
				bResponse.setResponseTime(new Date());
				bResponse.setStatus(BillingResponse.SYSTEM_ERROR.code());
				bResponse.setOperator(billingRequest.getOperator());
				bResponse.setMsisdn(billingRequest.getMsisdn());
				bResponse.setProduct(billingRequest.getProduct());
				bResponse.setBillingRequestId(Long.toString(billingRequest.getId()));
				logger.error("Gateway Configuration not found for this request for Balance Operation .Request would not be processed.");
			}
			catch (UnsupportedOperationException e) {
				bResponse = new BillingResponseVO();
				bResponse.setResponseString(BeanFactory.getProperty(ErrorCode.OPERATION_NOT_SUPPORTED));
				bResponse.setResponseMsg(BeanFactory.getProperty(ErrorCode.OPERATION_NOT_SUPPORTED));
				bResponse.setResponseCode(ErrorCode.OPERATION_NOT_SUPPORTED);
				bResponse.setResponseTime(new Date());
				logger.error("UnSupported  Balance Operation .Request can not be processed.");
				bResponse.setStatus(BillingResponse.SYSTEM_ERROR.code());
				bResponse.setOperator(billingRequest.getOperator());
				bResponse.setMsisdn(billingRequest.getMsisdn());
				bResponse.setProduct(billingRequest.getProduct());
				bResponse.setBillingRequestId(Long.toString(billingRequest.getId()));
			}
			catch (Exception e) {
				bResponse = new BillingResponseVO();
				bResponse.setResponseString(BeanFactory.getProperty(ErrorCode.UNKNOWN_ERROR));
				bResponse.setResponseMsg(BeanFactory.getProperty(ErrorCode.UNKNOWN_ERROR));
				bResponse.setResponseCode(ErrorCode.UNKNOWN_ERROR);
				bResponse.setResponseTime(new Date());
				bResponse.setStatus(BillingResponse.SYSTEM_ERROR.code());
				bResponse.setOperator(billingRequest.getOperator());
				bResponse.setMsisdn(billingRequest.getMsisdn());
				bResponse.setProduct(billingRequest.getProduct());
				bResponse.setBillingRequestId(Long.toString(billingRequest.getId()));
				logger.error("Unknown Exception occured for this request for Balance Operation .Request would not be processed.",e);
			}


		try {
			if (bResponse != null) {
				billingService.saveBillingResponse(bResponse);
			}
		} catch (DataAccessException ex) {
			logger.error("Billing Response could not be saved for Billing Request - {}" , billingRequest.getId(),ex);
			logger.debug("Billing Response for Billing Request Id - "+billingRequest.getId()+"is --- "+"Gateway Txnid ="+bResponse.getTxnId()+",Status = "+bResponse.getStatus()+",Response String="+bResponse.getResponseString()+",ResponseMsg"+bResponse.getResponseMsg());
		}
		if(bResponse !=null){
			returnObject.setRespMsg(bResponse.getResponseMsg());
			returnObject.setResponseAt(bResponse.getResponseTime());
			returnObject.setRespCode(bResponse.getResponseCode());
			returnObject.setRespStatus(bResponse.getStatus());
			if(bResponse.getAmount()!=null){
				returnObject.setAmount(bResponse.getAmount());
			}
			returnObject.setResponseList(responseList);
			returnObject.setSubscriberType(bResponse.getSubscriberType());
			returnObject.setBillingProtocol(bResponse.getBillingProtocol());
			returnObject.setChargingCode(bResponse.getChargingCode());
			returnObject.setGatewayRespone(bResponse.getGatewayResponseCode());
		}
		return returnObject;
	}
	
	/**
	 * Queries the balance through the BALANCE gateway config and saves the reply like a billing
	 * response. A missing config becomes a saved SYSTEM_ERROR response rather than an exception.
	 */
	@Override
	public ResultBeanVO getBalance(BillingRequestVO billingRequest) throws ValidationException{
		
		BillingResponseVO bResponse=null;
		ResultBeanVO returnObject=new ResultBeanVO();
		GatewayConfigurationVO gw=BillingCache.getGatewayConfig(billingRequest,"BALANCE");
		
		// Uses the same usability test as debitAccount: the config must exist with a non-null,
		// non-zero id.
		if(gw !=null && gw.getId()!=null && gw.getId()!=0)
		{
			bResponse=billingHandler.getBalance(billingRequest,gw);
		
		}
		else
		{
			bResponse=new BillingResponseVO();	
			bResponse.setResponseString("Gateway configuration NOT found");
			bResponse.setStatus(BillingResponse.SYSTEM_ERROR.code());
			bResponse.setResponseMsg("Gateway configuration NOT found");
			bResponse.setResponseCode(ErrorCode.GATEWAY_CONFIGURATION_NOT_FOUND);
			bResponse.setResponseTime(new Date());
			bResponse.setBillingRequestId(billingRequest.getId().toString());
		}	
		
		
		// A null handler reply leaves the result empty and nothing is saved.
		if(bResponse !=null)
		{
			bResponse.setOperator(billingRequest.getOperator());
			bResponse.setMsisdn(billingRequest.getMsisdn());
			bResponse.setBillingRequestId(billingRequest.getId().toString());
			bResponse.setProduct(billingRequest.getProduct());
			
			try 
			{
				// The saved record carries the request's operator, msisdn, id and product stamped
				// just above; a DataAccessException here is logged and the result is still filled
				// in.
				billingService.saveBillingResponse(bResponse);
			} 
			catch (DataAccessException ex) 
			{
				logger.error("Billing Response could not be saved for Billing Request - " +  billingRequest.getId());
				logger.debug("Billing Response for Billing Request Id - "+billingRequest.getId()+"is --- "+"Gateway Txnid ="+bResponse.getTxnId()+",Status = "+bResponse.getStatus()+",Response String="+bResponse.getResponseString()+",ResponseMsg"+bResponse.getResponseMsg());
			}			
			
			returnObject.setRespMsg(bResponse.getResponseMsg());
			returnObject.setResponseAt(bResponse.getResponseTime());
			returnObject.setRespCode(bResponse.getResponseCode());
			if(bResponse.getAmount()!=null)
			{
			returnObject.setAmount(bResponse.getAmount());
			}	
			returnObject.setMsisdn(billingRequest.getMsisdn());
			returnObject.setRespStatus(bResponse.getStatus());
			returnObject.setSubscriberType(bResponse.getSubscriberType());
			// Unlike debitAccount, the protocol is taken from the BALANCE config, and only when
			// one was returned.
			if(gw!=null){
				returnObject.setBillingProtocol(gw.getProtocol());
			}
		}		
		return returnObject;
	}
	
	
	/**
	 * Returns the numeric balance used by the strategies' headroom calculation; a missing or
	 * unusable BALANCE config is signalled by GateWayConfigException, which each strategy converts
	 * into a SYSTEM_ERROR response.
	 */
	protected Double getBalanceinDouble(BillingRequestVO billingRequest) throws ValidationException, GateWayConfigException{
		Double balance;
		GatewayConfigurationVO gw=BillingCache.getGatewayConfig(billingRequest,"BALANCE");
		
		if(gw !=null && gw.getId()!=null && gw.getId()!=0)
		{
			logger.debug("hitting billing handler");
			balance=billingHandler.getBalanceinDouble(billingRequest,gw);			
		}
		else
		{
			throw new GateWayConfigException("Gateway Configuration not found");
		}	
		
		return balance;
	}
	
	
	
	
	/**
	 * Builds the FAILURE response recorded when the balance cannot cover a price; no gateway debit
	 * is made for it.
	 */
	protected BillingResponseVO saveResponseforInSufficientBalance(BillingRequestVO billingRequest)
	{
		BillingResponseVO bResponse=new BillingResponseVO();
		logger.debug("Insufficient Balance for RequestId "+billingRequest.getId());
		bResponse.setResponseCode(ErrorCode.INSUFFICIENT_BALANCE);
		bResponse.setStatus(BillingResponse.FAILURE.code());
		bResponse.setResponseMsg(BeanFactory.getProperty(ErrorCode.INSUFFICIENT_BALANCE));
		bResponse.setResponseTime(new Date());
		if(billingRequest.getId()!=null) {
			bResponse.setBillingRequestId(billingRequest.getId().toString());
		}
		bResponse.setOperator(billingRequest.getOperator());
		bResponse.setMsisdn(billingRequest.getMsisdn());
		bResponse.setProduct(billingRequest.getProduct());
		
		// The loop leaves the amount at the last element of the sorted list; an empty list leaves
		// the amount null.
		for (Double lowestPricePoint : billingRequest.getSortedPricePnt()) {
			bResponse.setAmount(Double.toString(lowestPricePoint));
		}
		
		Double oldTxnAmount = billingRequest.getTxnAmount();
		// The BILLING gateway lookup below is given a request carrying a price when none is set
		// yet, using the first price point.
		if(billingRequest.getTxnAmount()==null || billingRequest.getTxnAmount()==0.0)
		{
			Iterator<Double> iterator = billingRequest.getSortedPricePnt().iterator();

			if(iterator.hasNext()){
				Double price=iterator.next();
				billingRequest.setTxnAmount(price);
			}
		}
		
		// The config is used only for its protocol, and its id is not checked here.
		GatewayConfigurationVO gw=BillingCache.getGatewayConfig(billingRequest,"BILLING");
		if(gw!=null){
			bResponse.setBillingProtocol(gw.getProtocol());
		}
		//restoring oldTxnAmount
		billingRequest.setTxnAmount(oldTxnAmount);
		
		return bResponse;		
	}


	
	/**
	 * Example: balance 10.0 and minimum balance "2.5" give 7.5; a null or empty minimum balance
	 * counts as 0.00, so the result is the balance itself and can be negative.
	 */
	private  double getMaxAmtToBeCharged(BillingRequestVO billingRequest) throws ValidationException, GateWayConfigException{
		double balance=getBalanceinDouble(billingRequest);
		double minBalance=0.00;
		if(billingRequest.getMinBalance() !=null && !billingRequest.getMinBalance().equals("")){
			minBalance=Double.valueOf(billingRequest.getMinBalance());
		}
		return balance-minBalance;
	}
	
	
	/**
	 * Returns the billing type from the BALANCE gateway config, or throws GateWayConfigException
	 * under the same non-null, non-zero id rule used elsewhere.
	 */
	protected String getBillingType(BillingRequestVO billingRequest) throws ValidationException, GateWayConfigException{
		GatewayConfigurationVO gw=BillingCache.getGatewayConfig(billingRequest,"BALANCE");
		
		if(gw !=null && gw.getId()!=null && gw.getId()!=0)
		{
			return  gw.getBillingType();			
		}
		else
		{
			throw new GateWayConfigException("Gateway Configuration not found");
		}	
		
	}
	
	//building BillingResponse for a request that has already been billed
	protected BillingResponseVO getAlreadyBilledResponse(BillingRequestVO billingRequest){
		
		// No status is set, so getBillingStatus will report this response as STATUS_UNKNOWN; the
		// amount, txnAmount and gateway-protocol handling repeat
		// saveResponseforInSufficientBalance.
		BillingResponseVO bResponse=new BillingResponseVO();
		logger.debug("Prending Empty Response" + billingRequest.getId());
		// The message is resolved through BeanFactory using the same key as the response code, so
		// the two stay in step if the code changes.
		bResponse.setResponseCode("6");
		bResponse.setResponseMsg(BeanFactory.getProperty("6"));
		bResponse.setResponseTime(new Date());
		if(billingRequest.getId()!=null) {
						bResponse.setBillingRequestId(billingRequest.getId().toString());
					}
		bResponse.setOperator(billingRequest.getOperator());
		bResponse.setMsisdn(billingRequest.getMsisdn());
		bResponse.setProduct(billingRequest.getProduct());
		
		for (Double lowestPricePoint : billingRequest.getSortedPricePnt()) {
			bResponse.setAmount(Double.toString(lowestPricePoint));
		}
		
		Double oldTxnAmount = billingRequest.getTxnAmount();
		if(billingRequest.getTxnAmount()==null || billingRequest.getTxnAmount()==0.0)
		{
			Iterator<Double> iterator = billingRequest.getSortedPricePnt().iterator();

			if(iterator.hasNext()){
				Double price=iterator.next();
				billingRequest.setTxnAmount(price);
			}
		}
		
		GatewayConfigurationVO gw=BillingCache.getGatewayConfig(billingRequest,"BILLING");
		if(gw!=null){
			bResponse.setBillingProtocol(gw.getProtocol());
		}
		//restoring oldTxnAmount
		billingRequest.setTxnAmount(oldTxnAmount);
		
		return bResponse;	
	
		
	}
	
}

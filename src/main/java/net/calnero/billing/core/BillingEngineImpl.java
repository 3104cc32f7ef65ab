/*
 * Implements the billing entry points by validating each request, choosing an operator-specific
 * BillingInterface bean through BeanFactory, recording the request through BillingService and
 * formatting the operator's ResultBeanVO with ResponseParser. doDebit, getBalance and
 * doBalanceCheck share one pattern: most failures are caught and turned into a ResultBeanVO
 * carrying an ErrorCode and a message looked up from BeanFactory properties, and some catch blocks
 * save the request again with its error message. getBillingStatus reads a stored response instead
 * of saving a request, and doUnsub passes the operator bean's answer through untouched.
 * billingService and responseParser are injected by setters and must both be set before any method
 * runs.
 */
package net.calnero.billing.core;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

import net.calnero.billing.core.cache.BillingCache;
import net.calnero.billing.core.controller.BillingInterface;
import net.calnero.billing.core.exception.ValidationException;
import net.calnero.billing.core.factory.BeanFactory;
import net.calnero.billing.core.response.ResponseParser;
import net.calnero.billing.core.service.BillingService;
import net.calnero.billing.core.util.BillingUtil;
import net.calnero.billing.core.util.ErrorCode;
import net.calnero.billing.core.valueObject.BillingRequestVO;
import net.calnero.billing.core.valueObject.BillingResponseVO;
import net.calnero.billing.core.valueObject.GatewayConfigurationVO;
import net.calnero.billing.core.valueObject.ResultBeanVO;
import net.calnero.billing.core.valueObject.StatusRequestVO;
import net.calnero.billing.core.valueObject.UnsubRequestVO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.dao.DataAccessException;
import org.springframework.dao.DataAccessResourceFailureException;

public class BillingEngineImpl implements BillingEngine {
	private final static Logger logger = LoggerFactory
			.getLogger(BillingEngineImpl.class);
	/**
	 * Persists requests and responses and reads stored billing status; used by saveRequest,
	 * doBalanceCheck and getBillingStatus.
	 */
	private BillingService billingService;
	/**
	 * Turns a ResultBeanVO into the outgoing string; every public method except doUnsub ends with
	 * it.
	 */
	private ResponseParser responseParser;

	/**
	 * Setter injection with no constructor check, so a parser left unset surfaces only as a
	 * NullPointerException when a response is built.
	 */
	public void setResponseParser(ResponseParser responseParser) {
		this.responseParser = responseParser;
	}

	public void setBillingService(BillingService billingService) {
		this.billingService = billingService;
	}

	/**
	 * Runs a debit: validate, resolve the operator bean, save the request, debit through the bean,
	 * then fill in a missing billing protocol from the gateway cache. Each caught failure still
	 * yields a ResultBeanVO, and the finally block stamps the request id and msisdn on whichever
	 * result was built.
	 */
	@Override
	public String doDebit(BillingRequestVO billingRequest) {
		
		ResultBeanVO returnObject = null;
		BillingInterface impl = null;
		// Start time for the processing time logged just before returning.
		long starttime= System.currentTimeMillis();
		try {
			if (logger.isInfoEnabled()) {
				logger.info("Billing Request recieved for msisdn "
						+ billingRequest.getMsisdn()
						+ " detail: "+billingRequest.getPricePoint() +billingRequest.getProduct());

			}
             if(logger.isDebugEnabled()){
            	 logger.debug("Validating Billing Request for msisdn "+billingRequest.getMsisdn());
             }
			// Set before validation and saving, so the stored request carries the operation even
			// when validation fails and the catch block saves it.
			billingRequest.setOperation("BILLING");
			// Validation comes before the bean lookup, so a malformed request with an unknown
			// operator is reported as a validation failure, not OPERATOR_NOT_FOUND.
			BillingUtil.validateDebitInput(billingRequest);
			
			// Configuration is found on the basis of operator

			impl= BeanFactory.getBillingImplBean(billingRequest.getOperator().toLowerCase());
			if(logger.isDebugEnabled()){
				logger.debug("Saving Request for msisdn "+billingRequest.getMsisdn());
			}
			// The request is saved before the operator is debited; a database failure here skips
			// the debit and lands in the DataAccessException branch.
			saveRequest(billingRequest);

			returnObject = impl.doDebit(billingRequest);
			
            //for setting protocol if the implementor does not sets
			if(returnObject.getBillingProtocol() == null || returnObject.getBillingProtocol().trim().length() == 0){
				// The transaction amount is swapped only for the gateway lookup and restored
				// afterwards. Example: txnAmount null and sorted price points 2.0 then 5.0 means
				// the lookup runs with 2.0 and the request ends with null again.
				Double oldTxnAmount = billingRequest.getTxnAmount();
				if(billingRequest.getTxnAmount() == null || billingRequest.getTxnAmount().doubleValue() == 0){
				   // use the first sorted price point to look up the gateway
				   Iterator<Double> iterator = billingRequest.getSortedPricePnt().iterator();
				   // With no price points the amount stays null or zero for the lookup.
				   if(iterator.hasNext()){
					   Double price = iterator.next();
					   billingRequest.setTxnAmount(price);
				   }
				}
				GatewayConfigurationVO gw = BillingCache.getGatewayConfig(billingRequest,"BILLING");
				// No matching gateway leaves the protocol blank rather than failing the debit.
				if (gw != null) {
					returnObject.setBillingProtocol(gw.getProtocol());
				}
				billingRequest.setTxnAmount(oldTxnAmount);
				
			}
			//Validations fail
		} catch (ValidationException ex) {
			
			// A missing msisdn becomes an empty string in the log and in the result.
			String mobileNo="";
			if(billingRequest.getMsisdn()!=null){
				mobileNo=billingRequest.getMsisdn();
			}
			logger.error("InValid Billing Request recieved for msisdn "
					+ mobileNo+ " - Error Code is "+ex.getErrorCode());
			// The error text is stored on the request so the second save records why it was
			// rejected; a failure of that save is only logged.
			billingRequest.setErrorMessage(BeanFactory
					.getProperty(ex.getErrorCode()));
			
		
			try{
				saveRequest(billingRequest);
			}catch(Exception e){
				logger.error("Unable to store request in database"+ "billingRequest is  ---"+billingRequest.toString() + " - Error Code is "+ex.getErrorCode());
			}
			// Only this branch sets the VALIDATION_FAILURE status; the operator and database
			// branches set no response status themselves.
			returnObject = new ResultBeanVO("", ex.getErrorCode(),
					BeanFactory.getProperty(ex.getErrorCode()), mobileNo,
					new Date(),BillingUtil.BillingResponse.VALIDATION_FAILURE.code());

			//Operator Supporting Billing not configured
		} catch (NoSuchBeanDefinitionException ex) {
			// Nothing is saved here, since the lookup fails before saveRequest is reached.
			logger.error("Error occurred while Creating Bean - OPERATOR NOT FOUND.." + ex);
			returnObject = new ResultBeanVO("", ErrorCode.OPERATOR_NOT_FOUND, "Operator "
					+ billingRequest.getOperator() + " "
					+ BeanFactory.getProperty(ErrorCode.OPERATOR_NOT_FOUND),billingRequest.getMsisdn(),
					new Date());
			//Database Down
		} catch (DataAccessException ex) {
			// Database errors, including those rethrown by saveRequest, end here without a further
			// save attempt.
			logger.error("Error occurred while interacting with Database - "+ex.getMessage(),ex);
			returnObject = new ResultBeanVO("", ErrorCode.SYSTEM_ERROR, BeanFactory
					.getProperty(ErrorCode.SYSTEM_ERROR),billingRequest.getMsisdn(), new Date());
			// OPeration can't be performed
		}catch (UnsupportedOperationException e) {
			logger.error("OPeration not supported for  Billing Request recieved for msisdn -- " + billingRequest.getMsisdn()
					+ " - Error Code is " + ErrorCode.OPERATION_NOT_SUPPORTED);
			billingRequest.setErrorMessage(BeanFactory.getProperty(ErrorCode.OPERATION_NOT_SUPPORTED));
			try{
				saveRequest(billingRequest);
			}catch(Exception ex){
			  logger.error("Unable to store error log");
			}
			// Unlike the other branches, this result takes the request id instead of an empty
			// string.
			returnObject = new ResultBeanVO(billingRequest.getId().toString(), ErrorCode.OPERATION_NOT_SUPPORTED, BeanFactory
					.getProperty(ErrorCode.OPERATION_NOT_SUPPORTED),billingRequest.getMsisdn(), new Date());
			
           //Unknow exception
		} catch (Exception ex) {
			logger.error("Error occurred  - "+ex.getMessage(),ex);
			// A null exception message leaves any earlier error message on the request.
			if(ex.getMessage()!=null){
				billingRequest.setErrorMessage(ex.getMessage());
			}
			
			try{
				saveRequest(billingRequest);
			}catch(ValidationException e){
				logger.error("Unable to store error log");
			}
			// Unlike the database branch, this one also sets the SYSTEM_ERROR response status.
			returnObject = new ResultBeanVO("", ErrorCode.SYSTEM_ERROR,
					BeanFactory.getProperty(ErrorCode.SYSTEM_ERROR), billingRequest.getMsisdn(),
					new Date());
			returnObject.setRespStatus(BillingUtil.BillingResponse.SYSTEM_ERROR.code());
		} finally {
			// A request that failed before being saved may have no id, so the result then keeps
			// the id its branch gave it.
			if (billingRequest.getId() != null) {
				returnObject.setRequestId(String.valueOf(billingRequest
						.getId()));
			}
			returnObject.setMsisdn(billingRequest.getMsisdn());
			impl = null;
		}
		// A null response format falls back to "0", the same format getBillingStatus always uses.
		String resptype = billingRequest.getRespFormat();
		
		if(resptype == null){
			resptype ="0";
		}
		
		
		String resp=responseParser.generateResponse(returnObject,resptype);
		long endtime = System.currentTimeMillis();
		logger.info(" processing time taken - "+((endtime - starttime)  ) +" and response :"+resp);
		return resp;
	}

	/**
	 * Same shape as doDebit for the BALANCE operation, but the bean is resolved before validation
	 * and with the operator as given, so an unknown operator is reported ahead of a validation
	 * error. The error branches set no response status, and the result goes through the
	 * balance-specific formatter.
	 */
	@Override
	public String getBalance(BillingRequestVO balanceRequest) {
		ResultBeanVO returnObject = null;
		BillingInterface impl = null;

		try {
                       balanceRequest.setOperation("BALANCE");
                       impl = BeanFactory.getBillingImplBean(balanceRequest.getOperator());
		       BillingUtil.validateBalanceInput(balanceRequest);
			 saveRequest(balanceRequest);
			 returnObject = impl.getBalance(balanceRequest);
			// Gateway lookup uses the BALANCE operation and the amount exactly as the request
			// holds it, with no price-point substitution.
			if(returnObject.getBillingProtocol() == null || returnObject.getBillingProtocol().trim().length() == 0){
				GatewayConfigurationVO gw = BillingCache.getGatewayConfig(balanceRequest,"BALANCE");
				if (gw != null) {
					returnObject.setBillingProtocol(gw.getProtocol());
				}
			}
			
			// Validations failed
		} catch (ValidationException ex) {
			logger.error("InValid Billing Request recieved for msisdn -- " 
					+ balanceRequest.getMsisdn() + " - Error Code is "
					+ ex.getErrorCode());
			balanceRequest.setErrorMessage(BeanFactory.getProperty(ex
					.getErrorCode()));
			try{
			    saveRequest(balanceRequest);
			}catch(Exception e){
				logger.error("Unable to store error log",e);
			}
			returnObject = new ResultBeanVO("", ex.getErrorCode(),
					BeanFactory.getProperty(ex.getErrorCode()), balanceRequest.getMsisdn(),
					new Date());

		} 
		catch (UnsupportedOperationException e) {
			logger.error("Get Balance OPeration not supported for  Billing Request recieved for msisdn -- " + balanceRequest.getMsisdn()
					+ " - Error Code is " + ErrorCode.OPERATION_NOT_SUPPORTED);
			balanceRequest.setErrorMessage(BeanFactory.getProperty(ErrorCode.OPERATION_NOT_SUPPORTED));
			try{
				saveRequest(balanceRequest);
			}catch(Exception ex){
			  logger.error("Unable to store error log");
			}
			returnObject = new ResultBeanVO(balanceRequest.getId().toString(), ErrorCode.OPERATION_NOT_SUPPORTED, BeanFactory
					.getProperty(ErrorCode.OPERATION_NOT_SUPPORTED),balanceRequest.getMsisdn(), new Date());
			
		} 
		//Operator Supporting Billing not configured
		catch (NoSuchBeanDefinitionException ex) {
			logger.error("Error occurred Creating Bean - " + ex);
			returnObject = new ResultBeanVO("", ErrorCode.OPERATOR_NOT_FOUND, "Operator "
					+ balanceRequest.getOperator() + " "
					+ BeanFactory.getProperty(ErrorCode.OPERATOR_NOT_FOUND), balanceRequest.getMsisdn(),
					new Date());

			//Database Down
		} catch (DataAccessException ex) {
			// Not saved again, because saveRequest itself rethrows database errors into this
			// branch.
			logger.error("Error occurred while interacting with Database - " + ex.getMessage());
			returnObject = new ResultBeanVO("", ErrorCode.SYSTEM_ERROR, BeanFactory
					.getProperty(ErrorCode.SYSTEM_ERROR), balanceRequest.getMsisdn(), new Date());

			//Unknown
		} catch (Exception ex) {
			logger.error("Error occurred  - " + ex.getMessage());
			// Unlike doDebit, a null message is written too, replacing any earlier error message.
			balanceRequest.setErrorMessage(ex.getMessage());
			try{
				saveRequest(balanceRequest);
			}catch(ValidationException e){
				logger.error("Unable to store error log");
			}
			returnObject = new ResultBeanVO("", ErrorCode.SYSTEM_ERROR,
					BeanFactory.getProperty(ErrorCode.SYSTEM_ERROR), balanceRequest.getMsisdn(),
					new Date());
		} finally {
			if (balanceRequest.getId() != null) {
				returnObject.setRequestId(String.valueOf(balanceRequest.getId()));
			}
			
			impl = null;
		}
		
		return responseParser.generateStringResponseForBalance(returnObject);
	}

	
	/** 
	 * Saves the Billing Request in database
	 * @param billingRequest
	 * @return
	 * @throws ValidationException
	 */
	private BillingRequestVO saveRequest(BillingRequestVO billingRequest)
			throws ValidationException {
		// Both DataAccessException branches rethrow after logging, so callers always see the
		// database failure; the resource-failure branch first waits 10000 ms and calls the save
		// once more.
		try {
			//Save Billing Request Cleansed Billing Request
			billingRequest = billingService.saveBillingRequest(billingRequest);

		} catch (DataAccessResourceFailureException ex) {
			// Retry once after a pause, then rethrow
			logger.error("Critical Error Database Resource Failure Exception - " + ex.getMessage(),ex);
			try {
				Thread.sleep(10000);
				billingRequest = billingService
						.saveBillingRequest(billingRequest);
			} catch (InterruptedException e) {
				logger.error(e.getMessage());
			}
			throw ex;
		} catch (DataAccessException ex) {
			logger.error("DataBase Exception has occured for msisdn - "+billingRequest.getMsisdn()+"-- cause is --" + ex.getMessage(),ex);
			throw ex;
		} 

		// Reached only when the first save call returned normally.
		logger.debug("Billing Request for msisdn - "
				+ billingRequest.getMsisdn() + "validated and saved in DB--"
				+ "RequestId is " + billingRequest.getId());

		return billingRequest;
	}

	/**
	 * Looks up a stored billing response for the msisdn, operator, product and transaction date,
	 * then lets the operator bean turn it into a ResultBeanVO. Nothing is saved, every error
	 * branch sets STATUS_UNKNOWN, and the response always uses format "0".
	 */
	@Override
	public String getBillingStatus(StatusRequestVO statusReq) {
		 BillingInterface impl = null;
		 ResultBeanVO returnObject = null;
		if(logger.isInfoEnabled()){
			logger.info("Validating Status Request for msisdn "+statusReq.getMsisdn());
		}
		try {
			BillingUtil.validateStatusInput(statusReq);
			// Strict parsing rejects out-of-range fields such as month 13 instead of rolling them
			// over. The value must be eight digits, year then month then day. A bad date answers
			// 9005 and is not logged. SimpleDateFormat is not thread-safe, so each call has its own.
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
			dateFormat.setLenient(false);
			Date dtofTxn=dateFormat.parse(statusReq.getDateofTxn());
			// The stored status is read before the operator bean is resolved, so an unknown
			// operator falls into the generic branch as SYSTEM_ERROR, not OPERATOR_NOT_FOUND.
			BillingResponseVO billingResp=billingService.getBillingStatus(statusReq.getMsisdn(),statusReq.getOperator(),
					statusReq.getProduct(),dtofTxn);
			
			impl = BeanFactory.getBillingImplBean(statusReq.getOperator().toLowerCase());
			// The bean receives the stored response, not the incoming request.
			returnObject = impl.getBillingStatus(billingResp);
		}
		catch (ParseException e) {
			returnObject = new ResultBeanVO("", ErrorCode.INVALID_DATE_FORMAT, BeanFactory
					.getProperty(ErrorCode.INVALID_DATE_FORMAT), statusReq.getMsisdn(),
					new Date());
			returnObject.setRespStatus(BillingUtil.BillingResponse.STATUS_UNKNOWN.code());
		}
		catch (ValidationException ex) {
			logger.error("InValid Status Request recieved for msisdn -- "
					+ statusReq.getMsisdn() + " - Error Code is "
					+ ex.getErrorCode());
			returnObject = new ResultBeanVO("", ex.getErrorCode(), 
					BeanFactory.getProperty(ex
							.getErrorCode()),statusReq.getMsisdn(),
					new Date());
			returnObject.setRespStatus(BillingUtil.BillingResponse.STATUS_UNKNOWN.code());
			
		}
		catch (Exception e) {
			logger.error("exception occured while getting status "+e.getMessage(),e);
			returnObject = new ResultBeanVO("", ErrorCode.SYSTEM_ERROR,
					BeanFactory.getProperty(ErrorCode.SYSTEM_ERROR),statusReq.getMsisdn(), new Date());
			returnObject.setRespStatus(BillingUtil.BillingResponse.STATUS_UNKNOWN.code());
		}
		
		return responseParser.generateResponse(returnObject,"0");
	}

	/**
	 * Trims the request, picks the bean by lower-cased operator and returns its string as is, with
	 * no ResponseParser step and no saved request.
	 */
	@Override
	public String doUnsub(UnsubRequestVO unsubRequest) {	
		logger.info("Inside Billiong Enginee IMPL For Unsub Request");
		BillingInterface impl = null;
		// There is no error handling here. An empty or unknown operator, or any failure in the
		// operator bean, propagates to the caller.
		unsubRequest.trimBillingRequest();
		impl= BeanFactory.getBillingImplBean(unsubRequest.getOperator().toLowerCase());
		String res = impl.doUnsub(unsubRequest);		
		logger.info("Returning Response to Controller "+res);
		return res;
	}
	
	
	/**
	 * Like getBalance it resolves the bean before validating, but it sets no operation, uses
	 * validateForBalanceInput, and also copies the bean's result into a BillingResponseVO and
	 * saves it. With no DataAccessException branch, a database error from saveRequest reaches the
	 * generic branch, which tries to save the request again.
	 */
	@Override
	public String doBalanceCheck(BillingRequestVO balanceRequest) {
		ResultBeanVO returnObject = null;
		BillingInterface impl = null;

		try {
                       impl = BeanFactory.getBillingImplBean(balanceRequest.getOperator());
		       BillingUtil.validateForBalanceInput(balanceRequest);
		       saveRequest(balanceRequest);

			 // The result from the bean is what the caller receives; the copy below only feeds the
			 // stored response.
			 returnObject = impl.doBalanceCheck(balanceRequest);
			 
			 
			 
			 // Field-by-field copy of the bean's result; both the response code and the gateway
			 // response code take respCode.
			 BillingResponseVO bResponse = new BillingResponseVO();
			 
			 
			 bResponse.setOperator(balanceRequest.getOperator());
			 bResponse.setMsisdn(balanceRequest.getMsisdn());
			 bResponse.setCircle(balanceRequest.getCircle());
			 bResponse.setProduct(balanceRequest.getProduct());
			 bResponse.setBillingProtocol(returnObject.getBillingProtocol());
			 bResponse.setStatus(returnObject.getRespStatus());			 
			 bResponse.setResponseMsg(returnObject.getRespMsg());
			 bResponse.setResponseCode(returnObject.getRespCode());
			 bResponse.setAmount(returnObject.getAmount());
			 bResponse.setSubscriberType(returnObject.getSubscriberType());
			 bResponse.setOperatorType(returnObject.getOperatorType());
			 bResponse.setResponseTime(returnObject.getResponseAt());
			 bResponse.setBillingRequestId(returnObject.getRequestId());
			 bResponse.setResponseString(returnObject.getGatewayRespone());
			 bResponse.setGatewayResponseCode(returnObject.getRespCode());
			 //Save Response to Database.
			 try{
				 // A failed response save is only logged, so the caller still gets the bean's
				 // result.
				 billingService.saveBillingResponse(bResponse);
			 }catch(DataAccessException ex){
				 logger.error("Billing Response could not be saved for Billing Request - "+returnObject.getRequestId());
				 logger.debug("Billing Response for Billing Request Id - "+returnObject.getRequestId()+"is --- " +
				 		"Gateway Txnid ="+ bResponse.getTxnId()+",Status = " + bResponse.getStatus()+",Response String="+bResponse.getResponseString()+
				 		",ResponseMsg"+ bResponse.getResponseMsg());
			 }
			
		} 
		catch (UnsupportedOperationException e) {
			logger.error("Get Balance OPeration not supported for  Billing Request recieved for msisdn -- " + balanceRequest.getMsisdn()
					+ " - Error Code is " + ErrorCode.OPERATION_NOT_SUPPORTED);
			balanceRequest.setErrorMessage(BeanFactory.getProperty(ErrorCode.OPERATION_NOT_SUPPORTED));
			try{
				saveRequest(balanceRequest);
			}catch(Exception ex){
			  logger.error("Unable to store error log");
			}
			// As in doDebit, this branch alone takes the request id as the result's id.
			returnObject = new ResultBeanVO(balanceRequest.getId().toString(), ErrorCode.OPERATION_NOT_SUPPORTED, BeanFactory
					.getProperty(ErrorCode.OPERATION_NOT_SUPPORTED),balanceRequest.getMsisdn(), new Date());
			
		} 
		//Operator Supporting Billing not configured
		catch (NoSuchBeanDefinitionException ex) {
			logger.error("Error occurred Creating Bean - " + ex);
			returnObject = new ResultBeanVO("", ErrorCode.OPERATOR_NOT_FOUND, "Operator "
					+ balanceRequest.getOperator() + " "
					+ BeanFactory.getProperty(ErrorCode.OPERATOR_NOT_FOUND), balanceRequest.getMsisdn(),
					new Date());

		
			//Unknown
		} catch (Exception ex) {
			logger.error("Error occurred  - " + ex.getMessage());
			// A null message is written as well, replacing any earlier error message.
			balanceRequest.setErrorMessage(ex.getMessage());
			try{
				saveRequest(balanceRequest);
			}catch(Exception e){
				logger.error("Unable to store error log");
			}
			returnObject = new ResultBeanVO("", ErrorCode.SYSTEM_ERROR,
					BeanFactory.getProperty(ErrorCode.SYSTEM_ERROR), balanceRequest.getMsisdn(),
					new Date());
		} finally {
			// always answer, even if handling an error failed
			return responseParser.generateStringResponseForBalanceCheck(returnObject);
		}
	}

	

	
}

package net.calnero.billing.core;

import net.calnero.billing.core.valueObject.BillingRequestVO;
import net.calnero.billing.core.valueObject.StatusRequestVO;
import net.calnero.billing.core.valueObject.UnsubRequestVO;

/**
 * 
 * BillingEngine specifies the functionality that needs to be implemented by
 * the core billing system, specific to operations carried out during
 * a subscription request
 *
 * 
 */
public interface BillingEngine {
	/**
	 * Gets the balance of the user
	 * @param balanceRequest
	 * @return String
	 */
	public String getBalance(BillingRequestVO balanceRequest) ;
    /**
     * Takes the request bill certain amount from user's credits
     * @param billingRequest
     * @return String
     */
	public String doDebit(BillingRequestVO billingRequest) ;
	/**
	 * Get Billing Status
	 * @param statusRequest
	 * @return String
	 */
	public String getBillingStatus(StatusRequestVO statusRequest) ;
	
	/**
	 * Unsubscribes the user
	 * @param unsubRequestVO
	 * @return String
	 */
	public String doUnsub(UnsubRequestVO unsubRequestVO);
	
	/**
     * Get Balance Check Response.
     * @param billingRequest
     * @return String response
     */
	public String doBalanceCheck(BillingRequestVO billingRequest);
	

}

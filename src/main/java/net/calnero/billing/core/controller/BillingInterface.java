/*
 * Declares the entry points of a billing controller: debits, balance checks and lookups, parameter
 * validation, status results built from a billing response, and unsubscription. Only debiting
 * declares a gateway configuration exception besides validation.
 */
package net.calnero.billing.core.controller;

import net.calnero.billing.core.exception.GateWayConfigException;
import net.calnero.billing.core.exception.ValidationException;
import net.calnero.billing.core.valueObject.BillingRequestVO;
import net.calnero.billing.core.valueObject.BillingResponseVO;
import net.calnero.billing.core.valueObject.ResultBeanVO;
import net.calnero.billing.core.valueObject.UnsubRequestVO;

public interface BillingInterface {

	public ResultBeanVO doDebit(BillingRequestVO billingRequest) throws ValidationException, GateWayConfigException;

	public ResultBeanVO doBalanceCheck(BillingRequestVO billingRequest) throws ValidationException; 

	public void validateParams(BillingRequestVO billingRequest) throws ValidationException;

	public ResultBeanVO getBalance(BillingRequestVO billingRequest) throws ValidationException;

	public ResultBeanVO getBillingStatus(BillingResponseVO billingResponse);

	/**
	 * Unlike the other operations, unsubscription takes its own request type and returns a plain
	 * String instead of a ResultBeanVO.
	 */
	public String doUnsub(UnsubRequestVO unsubRequest);
}

/*
 * Declares four billing operations, each given the request and the gateway configuration that
 * applies to it and each able to throw ValidationException; three return a BillingResponseVO.
 */
package net.calnero.billing.core.handler;

import net.calnero.billing.core.exception.ValidationException;
import net.calnero.billing.core.valueObject.BillingRequestVO;
import net.calnero.billing.core.valueObject.BillingResponseVO;
import net.calnero.billing.core.valueObject.GatewayConfigurationVO;

public interface BillingHandler 
{
	public BillingResponseVO debitAccount(BillingRequestVO billingRequestVO, GatewayConfigurationVO gatewayConfigurationVO)throws ValidationException;
	
	public BillingResponseVO getBalance(BillingRequestVO billingRequestVO, GatewayConfigurationVO gatewayConfigurationVO)throws ValidationException;
	
	/**
	 * Unlike the other three, yields a bare double, so there is no response object to carry codes
	 * or messages.
	 */
	public double getBalanceinDouble(BillingRequestVO billingRequestVO, GatewayConfigurationVO gatewayConfigurationVO)throws ValidationException;
	
	public BillingResponseVO doBalanceCheck(BillingRequestVO billingRequestVO, GatewayConfigurationVO gatewayConfigurationVO)throws ValidationException;
}

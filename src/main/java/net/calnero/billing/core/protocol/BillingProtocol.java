package net.calnero.billing.core.protocol;

import net.calnero.billing.core.exception.ValidationException;
import net.calnero.billing.core.valueObject.BillingRequestVO;
import net.calnero.billing.core.valueObject.BillingResponseVO;
import net.calnero.billing.core.valueObject.GatewayConfigurationVO;
import net.calnero.billing.core.valueObject.UnsubRequestVO;

/**
 * Protocol-level counterpart with the same four operations and signatures as BillingHandler,
 * and the unsubscribe.
 */
public interface BillingProtocol {
	
	public BillingResponseVO debitAccount(BillingRequestVO billingRequestVO, GatewayConfigurationVO gatewayConfigurationVO) throws ValidationException;
	
	public BillingResponseVO getBalance(BillingRequestVO billingRequestVO, GatewayConfigurationVO gatewayConfigurationVO) throws ValidationException;
	
	public double getBalanceinDouble(BillingRequestVO billingRequestVO, GatewayConfigurationVO gatewayConfigurationVO) throws ValidationException;
	
	public BillingResponseVO doBalanceCheck(BillingRequestVO billingRequestVO, GatewayConfigurationVO gatewayConfigurationVO) throws ValidationException;

	/**
	 * Sends the unsubscribe to the gateway and returns its answer as it came.
	 */
	public String doUnsub(UnsubRequestVO unsubRequest, GatewayConfigurationVO gatewayConfigurationVO);

}

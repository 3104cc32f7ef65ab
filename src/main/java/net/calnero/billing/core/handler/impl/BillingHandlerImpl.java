/*
 * Dispatches each debit, balance and balance-check call to the BillingProtocol bean named by the
 * gateway configuration's protocol, passing the request and the configuration through unchanged.
 * No protocol is cached: each call looks its bean up again, so the configuration alone decides
 * which protocol answers.
 */
package net.calnero.billing.core.handler.impl;

import net.calnero.billing.core.exception.ValidationException;
import net.calnero.billing.core.factory.BeanFactory;
import net.calnero.billing.core.handler.BillingHandler;
import net.calnero.billing.core.protocol.BillingProtocol;
import net.calnero.billing.core.valueObject.BillingRequestVO;
import net.calnero.billing.core.valueObject.BillingResponseVO;
import net.calnero.billing.core.valueObject.GatewayConfigurationVO;

/**
 * Hands each call to the BillingProtocol bean that the gateway configuration's protocol names,
 * for example "http".
 */
public class BillingHandlerImpl implements BillingHandler {

	public BillingResponseVO debitAccount(BillingRequestVO billingRequestVO, GatewayConfigurationVO gatewayConfigurationVO) throws ValidationException {
		return getProtocol(gatewayConfigurationVO).debitAccount(billingRequestVO, gatewayConfigurationVO);
	}

	public BillingResponseVO getBalance(BillingRequestVO billingRequestVO, GatewayConfigurationVO gatewayConfigurationVO) throws ValidationException {
		return getProtocol(gatewayConfigurationVO).getBalance(billingRequestVO, gatewayConfigurationVO);
	}

	/**
	 * Returns the protocol's numeric balance, so any exception the protocol throws for an unread
	 * balance reaches the caller.
	 */
	public double getBalanceinDouble(BillingRequestVO billingRequestVO, GatewayConfigurationVO gatewayConfigurationVO) throws ValidationException {
		return getProtocol(gatewayConfigurationVO).getBalanceinDouble(billingRequestVO, gatewayConfigurationVO);
	}

	public BillingResponseVO doBalanceCheck(BillingRequestVO billingRequestVO, GatewayConfigurationVO gatewayConfigurationVO) throws ValidationException {
		return getProtocol(gatewayConfigurationVO).doBalanceCheck(billingRequestVO, gatewayConfigurationVO);
	}

	private BillingProtocol getProtocol(GatewayConfigurationVO gatewayConfigurationVO) {
		// A null configuration throws NullPointerException here, and a bean of another type fails
		// the cast with ClassCastException.
		return (BillingProtocol) BeanFactory.getBean(gatewayConfigurationVO.getProtocol());
	}
}

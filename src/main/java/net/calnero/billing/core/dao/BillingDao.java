/*
 * Declares storage operations for billing and balance requests, billing responses and gateway
 * configurations. Saves return generated Long ids, and billing status is looked up by operator,
 * circle, external transaction id and fire time.
 */
package net.calnero.billing.core.dao;

import java.util.Date;
import java.util.List;

import net.calnero.billing.core.valueObject.BalanceRequestVO;
import net.calnero.billing.core.valueObject.BillingRequestVO;
import net.calnero.billing.core.valueObject.BillingResponseVO;
import net.calnero.billing.core.valueObject.GatewayConfigurationVO;

public interface BillingDao {

	public Long saveBillingRequest(BillingRequestVO billingRequest);

	public void saveBillingResponse(BillingResponseVO billingResponse);

	public BillingRequestVO getBillingReqDetailsById(Long id , String operation);
	
	public BillingResponseVO getBillingStatus(String operator, String circle, String externalTxnId, Date txnFireTime);

	public GatewayConfigurationVO getGatewayCofigurationByOperation(BillingRequestVO billingRequest,String operation);

	public List<GatewayConfigurationVO> getAllGatewayConfigs();	

	public boolean updateErrorMessage(BillingRequestVO billingRequest);
	
	/**
	 * Balance requests are saved from the same BillingRequestVO type as debits, yet their error
	 * update below takes a BalanceRequestVO, overloading the one above.
	 */
	public Long saveBalanceRequest(BillingRequestVO billingRequest);

	public boolean updateErrorMessage(BalanceRequestVO balanceRequest);
}

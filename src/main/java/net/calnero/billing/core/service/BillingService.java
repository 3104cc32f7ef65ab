/*
 * Declares billing persistence and lookups: storing requests, responses and error messages,
 * reading gateway configurations, and fetching a subscriber's stored billing status for a product
 * on a given date, all exchanged as value objects.
 */
package net.calnero.billing.core.service;

import java.util.Date;
import java.util.List;

import net.calnero.billing.core.valueObject.BillingRequestVO;
import net.calnero.billing.core.valueObject.BillingResponseVO;
import net.calnero.billing.core.valueObject.GatewayConfigurationVO;

public interface BillingService {
    public BillingRequestVO saveBillingRequest(BillingRequestVO billingRequestVO);

    public void saveBillingResponse(BillingResponseVO billingResponseVO);

    public List<GatewayConfigurationVO> getAllGatewayConfigs();

    public GatewayConfigurationVO getGatewayConfigurationByOperation(BillingRequestVO billingRequestVO, String operation);

    public void saveErrorMessage(BillingRequestVO billingRequestVO);

    public BillingResponseVO getBillingStatus(String msisdn, String operator, String product, Date dt);

}

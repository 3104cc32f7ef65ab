/*
 * Implements the billing service by delegating to a BillingDao, which setBillingDao must supply
 * before any call. Request and response writes run only when the createBillingLogs property is
 * absent or equals "1" after trimming. The gateway-list and status lookups log DAO exceptions
 * instead of throwing them.
 */
package net.calnero.billing.core.service.impl;

import java.util.Date;
import java.util.List;

import net.calnero.billing.core.dao.BillingDao;
import net.calnero.billing.core.factory.BeanFactory;
import net.calnero.billing.core.service.BillingService;
import net.calnero.billing.core.util.BillingUtil;
import net.calnero.billing.core.valueObject.BillingRequestVO;
import net.calnero.billing.core.valueObject.BillingResponseVO;
import net.calnero.billing.core.valueObject.GatewayConfigurationVO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BillingServiceImpl implements BillingService {
    private final static Logger logger = LoggerFactory.getLogger(BillingServiceImpl.class);
    private BillingDao billingDao;

    public BillingServiceImpl() {

    }

    public void setBillingDao(BillingDao billingDao) {
        this.billingDao = billingDao;
    }

    /**
     * A new request (no id) is inserted through saveBillingRequest when its operation is "billing"
     * in any letter case, otherwise through saveBalanceRequest, and the returned id is set on the
     * object. A request that already has an id only gets its error message updated. With logging
     * off, the object comes back untouched.
     */
    public BillingRequestVO saveBillingRequest(BillingRequestVO billingRequestVO) {
        if (BeanFactory.getProperty("createBillingLogs") == null || BeanFactory.getProperty("createBillingLogs").trim().equals("1")) {
            Long id = null;
            if (billingRequestVO.getId() == null) {
                if (billingRequestVO.getOperation().equalsIgnoreCase("billing")) {
                    id = billingDao.saveBillingRequest(billingRequestVO);

                } else {
                    id = billingDao.saveBalanceRequest(billingRequestVO);
                }


                billingRequestVO.setId(id);
            } else {
                billingDao.updateErrorMessage(billingRequestVO);
            }
        }
        return billingRequestVO;
    }

    public void saveBillingResponse(BillingResponseVO billingResponseVO) {
        if (BeanFactory.getProperty("createBillingLogs") == null || BeanFactory.getProperty("createBillingLogs").trim().equals("1")) {
            billingDao.saveBillingResponse(billingResponseVO);
        }
    }

    /**
     * Unlike the two save methods, this write ignores the createBillingLogs switch.
     */
    public void saveErrorMessage(BillingRequestVO billingRequestVO) {
        billingDao.updateErrorMessage(billingRequestVO);
    }

    public List<GatewayConfigurationVO> getAllGatewayConfigs() {
        List<GatewayConfigurationVO> list = null;
        try {
            list = billingDao.getAllGatewayConfigs();
        } catch (Exception ex) {
            // Only the message is logged, with no stack trace, and callers get null rather than an
            // empty list.
            logger.error(ex.getMessage());
        }
        return list;
    }

    public GatewayConfigurationVO getGatewayConfigurationByOperation(BillingRequestVO billingRequestVO, String operation) {
        return billingDao.getGatewayCofigurationByOperation(billingRequestVO, operation);
    }

    public BillingResponseVO getBillingStatus(String msisdn, String operator, String product, Date dt) {
        BillingResponseVO bResponse = null;
        try {
            bResponse = billingDao.getBillingStatus(msisdn, operator, product, dt);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            // The fallback carries status code "3", the current time and the msisdn; its other
            // fields stay at their defaults.
            bResponse = new BillingResponseVO();
            bResponse.setStatus(BillingUtil.BillingResponse.SYSTEM_ERROR.code());
            bResponse.setResponseTime(new Date());
            bResponse.setMsisdn(msisdn);
        }

        return bResponse;
    }

}

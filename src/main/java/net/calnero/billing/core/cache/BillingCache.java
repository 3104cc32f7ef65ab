package net.calnero.billing.core.cache;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.calnero.billing.core.service.BillingService;
import net.calnero.billing.core.valueObject.BillingRequestVO;
import net.calnero.billing.core.valueObject.GatewayConfigurationVO;
import net.calnero.billing.core.valueObject.UnsubRequestVO;
import net.calnero.common.cache.engine.impl.CacheEngineImpl;

import org.apache.commons.lang.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds gateway configurations under composite string keys that getGatewayConfig and
 * getGatewayConfigForUnsub rebuild from request fields.
 */
public class BillingCache {


	private static final Logger logger = LoggerFactory.getLogger(BillingCache.class);

	/**
	 * Created on the first load and reused afterwards; each refresh clears and refills this same
	 * instance.
	 */
	private static Map<Object, Object> gatewayMap;
	private static BillingService billingService;

	public static final String BILLING = "BILLING";
	public static final String BALANCE = "BALANCE";
	public static final String UNSUB = "unsub";
	public static final String cacheName = "BillingEngineCache";

	public void setBillingService(BillingService billingService) {
		BillingCache.billingService = billingService;
	}

	private static void init() {
		loadGateways();
		CacheEngineImpl.writeSPCache(cacheName, gatewayMap);
	}

	public static void refresh() {
		logger.debug("in refresh cache" + System.currentTimeMillis());
		loadGateways();
		CacheEngineImpl.refreshSPCache(cacheName, gatewayMap);
	}

	private static void loadGatewayConfigs(List<GatewayConfigurationVO> list) {

		if(logger.isDebugEnabled())
			logger.debug("---------GATEWAY CONFIGURATIONS---------------");

		// Clearing drops entries for configurations that are no longer returned.
		if (gatewayMap == null) {
			gatewayMap = new HashMap<Object, Object>();
		} else {
			gatewayMap.clear();
		}
		for (GatewayConfigurationVO gatewayCofig : list) {
			logger.debug("::: " + gatewayCofig);
			loadGatewayMap(gatewayMap, gatewayCofig);
		}
		if(logger.isDebugEnabled())
			logger.debug("---------END-----------------------");
	}

	/**
	 * BILLING key: operator + circle + price (two decimals) + product + first letter of billing
	 * mode + "BILLING". A price point of "10" becomes "10.00"; in an English locale, 1234.5
	 * becomes "1,234.50". NumberFormat is not thread-safe, so each call has its own.
	 */
	private static void loadGatewayMap(Map<Object, Object> configMap, GatewayConfigurationVO gatewayCofig) { 
		NumberFormat nf = NumberFormat.getInstance();
		nf.setMaximumFractionDigits(2);
		nf.setMinimumFractionDigits(2);

		if(gatewayCofig!=null){
			// A null operation becomes "", matching no branch, so that configuration is not
			// cached.
			if(trimAndToUpper(gatewayCofig.getOperation()).equalsIgnoreCase(BILLING))	{

				// A configuration without a billing mode or with a non-numeric price point makes no
				// key, so it is skipped and the load goes on.
				if((gatewayCofig.getProduct()!=null) && (gatewayCofig.getPricePoint()!=null)
						&& trimAndToUpper(gatewayCofig.getBillingMode()).length()>0
						&& NumberUtils.isNumber(trimAndToUpper(gatewayCofig.getPricePoint()))){
					configMap.put(trimAndToUpper(gatewayCofig.getOperator()) + trimAndToUpper(gatewayCofig.getCircle()) +
							nf.format(Double.parseDouble(trimAndToUpper(gatewayCofig.getPricePoint()))) + trimAndToUpper(gatewayCofig.getProduct())
							+ trimAndToUpper(gatewayCofig.getBillingMode().substring(0, 1))+ BILLING, gatewayCofig);
				}
			}  else if(trimAndToUpper(gatewayCofig.getOperation()).equalsIgnoreCase(BALANCE)){
				// A whitespace-only product passes this check but trims to "", giving the same key
				// as the no-product entry.
				if(gatewayCofig.getProduct()!=null && !gatewayCofig.getProduct().equals("")){
					configMap.put(trimAndToUpper(gatewayCofig.getOperator())
							+ trimAndToUpper(gatewayCofig.getCircle())
							+trimAndToUpper(gatewayCofig.getProduct())
							+ BALANCE, gatewayCofig);
				} else{
					configMap.put(trimAndToUpper(gatewayCofig.getOperator())
							+ trimAndToUpper(gatewayCofig.getCircle()) + BALANCE, gatewayCofig);
				}
			} else if(trimAndToUpper(gatewayCofig.getOperation()).equalsIgnoreCase(UNSUB)){
				// UNSUB key: operator + circle + "unsub", as getGatewayConfigForUnsub builds it.
				configMap.put(trimAndToUpper(gatewayCofig.getOperator())
						+ trimAndToUpper(gatewayCofig.getCircle()) + UNSUB, gatewayCofig);
			}
		}
	}

	private static void loadGateways() {
		logger.debug("Loading Gateway Configurations from Database into Cache....");
		List<GatewayConfigurationVO> list = billingService.getAllGatewayConfigs();
		loadGatewayConfigs(list);
	}

	private static GatewayConfigurationVO fetchGatewayFromDB(BillingRequestVO billingRequest, String operation){
		//new pack added
		if(logger.isDebugEnabled())
			logger.debug("Getting Configuration for new Pack for Operation ---" + operation);

		GatewayConfigurationVO cofigurationVO = billingService.getGatewayConfigurationByOperation(billingRequest, operation);

		if(logger.isDebugEnabled()){
			if(cofigurationVO!=null){
				logger.debug("Gateway Configuration found");
			}
			else{
				logger.debug("Configuration not found for Request --"+billingRequest.getId());
			}
		}
		return cofigurationVO;
	}

	/**
	 * Returns null when a BILLING request has no amount. Any other miss falls back to the
	 * database, and a hit is cached under the first key tried, the one of the request's product.
	 */
	public static GatewayConfigurationVO getGatewayConfig(BillingRequestVO billingRequest,String operation) {

		GatewayConfigurationVO cofigurationVO = null;
		NumberFormat nf = NumberFormat.getInstance();
		nf.setMaximumFractionDigits(2);
		nf.setMinimumFractionDigits(2);
		StringBuilder key = new StringBuilder();

		// The BILLING part of this key must match the layout built in loadGatewayMap.
		key.append(billingRequest.getOperator()).append(billingRequest.getCircle());

		if (operation != null && operation.equalsIgnoreCase(BILLING)) {
			if(billingRequest.getTxnAmount() == null || Double.toString(billingRequest.getTxnAmount().doubleValue()).equals(""))
				return cofigurationVO;
			key.append(nf.format(billingRequest.getTxnAmount()));
			key.append(billingRequest.getProduct())
			.append(billingRequest.getBillingMode().substring(0, 1))
					.append(operation);
			cofigurationVO = (GatewayConfigurationVO) CacheEngineImpl.readSPCache(cacheName, key.toString());
		} else if (operation != null && operation.equalsIgnoreCase(BALANCE)){
			// remember where the product part starts so it can be dropped for the fallback key
			int productStart = key.length();
			key.append(billingRequest.getProduct());
			key.append(operation);
			cofigurationVO = (GatewayConfigurationVO) CacheEngineImpl.readSPCache(cacheName, key.toString());
			if(cofigurationVO == null){
				// Product + operation become the operation alone, so "OPCIRPRODBALANCE" gives
				// "OPCIRBALANCE".
				cofigurationVO = (GatewayConfigurationVO) CacheEngineImpl.readSPCache(cacheName, key.substring(0, productStart) + operation);
			}
		}
		if(cofigurationVO==null){
			//new pack. fetch from DB
			cofigurationVO = fetchGatewayFromDB(billingRequest,operation);
			if(cofigurationVO != null)
				CacheEngineImpl.writeSPCache(cacheName, key.toString(), cofigurationVO);
		}
		return cofigurationVO;
	}

	
	/**
	 * Cache lookup only; a miss returns null without consulting the database.
	 */
	public static GatewayConfigurationVO getGatewayConfigForUnsub(
			UnsubRequestVO unsubRequest, String operation) {
		GatewayConfigurationVO cofigurationVO = null;
		StringBuilder key = new StringBuilder();

		key.append(unsubRequest.getOperator()).append(unsubRequest.getCircle());

		// The operation is appended exactly as passed, even though the match ignores case.
		if (operation != null && operation.equalsIgnoreCase(UNSUB)) {
			key.append(operation);
		}
		cofigurationVO = (GatewayConfigurationVO) CacheEngineImpl.readSPCache(cacheName, key.toString());
		if(cofigurationVO==null){
			logger.debug("Gateway Configuration for unsub operation found null...");
			if(cofigurationVO != null)
				CacheEngineImpl.writeSPCache(cacheName, key.toString(), cofigurationVO);
		}
		return cofigurationVO;
	}


	private static String trimAndToUpper(String value) {
		return value==null?"":value.trim().toUpperCase();
	}


}

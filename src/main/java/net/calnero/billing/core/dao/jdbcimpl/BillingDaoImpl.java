/*
 * Stores and reads billing records through Spring JDBC. Billing and balance requests go into a
 * request table and gateway responses into a log table; both tables are split by day and by
 * operator, and getTableName builds their names. Reads use the slave template, inserts and updates
 * use the master template, and the gateway configuration and status queries use the base class's
 * plain JdbcTemplate. Each new request takes its id from the injected incrementer before it is
 * inserted, and that id links its later log rows and error updates.
 */
package net.calnero.billing.core.dao.jdbcimpl;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import net.calnero.billing.core.dao.BillingDao;
import net.calnero.billing.core.dao.util.BillingReqRowMapper;
import net.calnero.billing.core.dao.util.BillingRequestExtractor;
import net.calnero.billing.core.dao.util.BillingRespRowMapper;
import net.calnero.billing.core.dao.util.GatewayConfigRowMapper;
import net.calnero.billing.core.factory.BeanFactory;
import net.calnero.billing.core.util.BillingUtil;
import net.calnero.billing.core.util.ErrorCode;
import net.calnero.billing.core.valueObject.BalanceRequestVO;
import net.calnero.billing.core.valueObject.BillingRequestVO;
import net.calnero.billing.core.valueObject.BillingResponseVO;
import net.calnero.billing.core.valueObject.GatewayConfigurationVO;

import org.apache.commons.lang.math.NumberUtils;
import org.springframework.jdbc.core.namedparam.BeanPropertySqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.jdbc.core.simple.SimpleJdbcDaoSupport;
import org.springframework.jdbc.support.incrementer.DataFieldMaxValueIncrementer;

public class BillingDaoImpl extends SimpleJdbcDaoSupport implements BillingDao {
	/**
	 * The operator becomes part of a table name spliced into the SQL text, so it must be lowercase
	 * letters, digits, underscores or dollar signs only.
	 */
	private static final Pattern TABLE_SUFFIX_PATTERN = Pattern.compile("[a-z0-9_$]+");
	/**
	 * Supplies the request ids that saveBillingRequest and saveBalanceRequest write into
	 * request_id and return.
	 */
	private DataFieldMaxValueIncrementer incrementer;
	/**
	 * Used here only for reads: request lookups and the per-operation gateway configuration query.
	 */
	private NamedParameterJdbcTemplate slaveNamedParamTemplate;
	/**
	 * Used here only for writes: request and response inserts and error message updates.
	 */
	private NamedParameterJdbcTemplate masterNamedParamTemplate;
	
	public void setSlaveNamedParamTemplate(
			NamedParameterJdbcTemplate slaveNamedParamTemplate) {
		this.slaveNamedParamTemplate = slaveNamedParamTemplate;
	}

	public void setIncrementer(DataFieldMaxValueIncrementer incrementer) {		
		this.incrementer = incrementer;
	}

	public void setMasterNamedParamTemplate(
			NamedParameterJdbcTemplate masterNamedParamTemplate) {
		this.masterNamedParamTemplate = masterNamedParamTemplate;
	}

	/**
	 * Builds the name as prefix, dt as yyyyMMdd (today when dt is null), then the checked operator
	 * suffix. For example, operator "North_1" with type "requesttable" gives
	 * be_billing_request_<yyyyMMdd>_north_1. The type is matched ignoring case, and any type other
	 * than the two known ones returns an empty name.
	 */
	private String getTableName(String operator, String type, Date dt)
	{
		String txnDate=null;
		
		if(dt!=null){
			txnDate = new SimpleDateFormat("yyyyMMdd").format(dt);
		}else{
			txnDate = new SimpleDateFormat("yyyyMMdd").format(new Date());
		}
		
		String tableName = "";

		if (type.equalsIgnoreCase("requesttable")) {
			tableName = "be_billing_request_" + txnDate + "_" + operatorSuffix(operator);
		}
		if (type.equalsIgnoreCase("logtable")) {
			tableName = "be_billing_log_" + txnDate + "_" + operatorSuffix(operator);
		}

		return tableName;
	}

	/**
	 * Lowercases first and then checks, so "North_1" passes as "north_1", while "op-a" fails on
	 * the hyphen and throws IllegalArgumentException. A null operator throws NullPointerException
	 * from toLowerCase.
	 */
	private String operatorSuffix(String operator)
	{
		String suffix = operator.toLowerCase();
		if (!TABLE_SUFFIX_PATTERN.matcher(suffix).matches()) {
			throw new IllegalArgumentException("Invalid operator for table name");
		}
		return suffix;
	}
	
	/**
	 * Always uses today's table, so the callers that use it reach only rows written on the current
	 * day.
	 */
	private String getTableName(String operator, String type)
	{
		return getTableName(operator, type, null);
	}

	/**
	 * To get billing request by database ID
	 */
	@Override
	public BillingRequestVO getBillingReqDetailsById(Long id, String operator) {
		// The bean exists only to feed :id to the named query; the operator picks the table but is
		// not a column filter.
		BillingRequestVO billingRequest = new BillingRequestVO();
		billingRequest.setId(id);
		billingRequest.setOperator(operator);

		String sql = new StringBuilder()
				.append("SELECT request_id,msisdn,operator,circle,source_app,billing_mode,user_txt,")
				.append("pricepoint,product,policy,operation,params,channel,billing_type,min_balance,error_message")
				.append(" FROM ")
				.append(getTableName(operator, "requesttable"))
				.append(" WHERE id=:id ").toString();

		BeanPropertySqlParameterSource namedParameters = new BeanPropertySqlParameterSource(
				billingRequest);
		// The extractor builds the returned object from the whole result set, replacing the bean
		// built above.
		billingRequest = (BillingRequestVO) slaveNamedParamTemplate.query(sql, namedParameters,
				new BillingRequestExtractor());

		return billingRequest;
	}

	public List<BillingRequestVO> getBillingReqDetailsByMSISDN(String msisdn,
			String operator) {

		List<BillingRequestVO> list = null;
		String sql = "";

		BillingRequestVO billingRequest = new BillingRequestVO();
		billingRequest.setMsisdn(msisdn);
		billingRequest.setOperator(operator);

		SqlParameterSource namedParameters = new BeanPropertySqlParameterSource(
				billingRequest);

		list = slaveNamedParamTemplate.query(sql, namedParameters,
				new BillingReqRowMapper());

		return list;
	}

	@Override
	public Long saveBillingRequest(BillingRequestVO billingRequest) {
		long time1 = System.currentTimeMillis();

		// The id is set on the bean before the insert so the caller's object carries the same id
		// that is returned.
		Long id = incrementer.nextLongValue();
		billingRequest.setId(id);

		String queryInsert = new StringBuilder()
				.append("INSERT INTO ")
				.append(getTableName(billingRequest.getOperator(), "requesttable"))
				.append("(request_id,msisdn,operator,circle,zone,source_app,billing_mode,user_txt")
				.append(",pricepoint,product,policy,operation,params,channel,billing_type,min_balance,error_message,resp_format,return_url)")
				.append("values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)")
				.toString();

		if (logger.isDebugEnabled()) {
			logger.debug("insert query for billing request ::: " + queryInsert);
		}

		// values are bound as text, as the columns were filled with quoted literals
		this.masterNamedParamTemplate.getJdbcOperations().update(queryInsert, new Object[] {
				String.valueOf(billingRequest.getId()),
				String.valueOf(billingRequest.getMsisdn()),
				String.valueOf(billingRequest.getOperator()),
				String.valueOf(billingRequest.getCircle()),
				String.valueOf(billingRequest.getZone()),
				String.valueOf(billingRequest.getSourceApp()),
				String.valueOf(billingRequest.getBillingMode()),
				String.valueOf(billingRequest.getUserTxt()),
				String.valueOf(billingRequest.getPricePoint()),
				String.valueOf(billingRequest.getProduct()),
				String.valueOf(billingRequest.getPolicy()),
				String.valueOf(billingRequest.getOperation()),
				String.valueOf(billingRequest.getParams()),
				String.valueOf(billingRequest.getChannel()),
				String.valueOf(billingRequest.getBillingType()),
				String.valueOf(billingRequest.getMinBalance()),
				billingRequest.getErrorMessage(),
				String.valueOf(billingRequest.getRespFormat()),
				String.valueOf(billingRequest.getReturnUrl()) });

		long time2 = System.currentTimeMillis();
		if (logger.isDebugEnabled()) {
			logger.debug("Insert time to insert request :" + (time2 - time1));
		}
		return id;
	}

	@Override
	public Long saveBalanceRequest(BillingRequestVO balanceRequest) {
		// Unlike saveBillingRequest, this binds named parameters from bean properties, so :id
		// fills request_id and each placeholder name must match a readable property of the bean.
		Long id = incrementer.nextLongValue();
		balanceRequest.setId(id);

		String sql = new StringBuilder()
				.append("INSERT INTO ")
				.append(getTableName(balanceRequest.getOperator(), "requesttable"))
				.append("(request_id,msisdn,operator,circle,zone,source_app,user_txt")
				.append(",operation,params,channel,resp_format,product,error_message)")
				.append("VALUES(:id,:msisdn,:operator,:circle,:zone,:sourceApp,:userTxt,:operation,:params,:channel,:respFormat,:product,:errorMessage)")
				.toString();

		SqlParameterSource namedParameters = new BeanPropertySqlParameterSource(
				balanceRequest);

		masterNamedParamTemplate.update(sql, namedParameters);

		return id;
	}

	@Override
	public GatewayConfigurationVO getGatewayCofigurationByOperation(
			BillingRequestVO billingRequest, String operation) {

		BeanPropertySqlParameterSource namedParameters = new BeanPropertySqlParameterSource(
				billingRequest);
		String sql = "";

		// The operation is matched ignoring case. The BILLING query also binds :product,
		// :txnAmount and :billingMode from the request bean, and it joins only configs that have a
		// product billing row. BALANCE uses a right join, so a gateway config with no product row
		// still comes back, with a null product.
		if (operation != null && operation.equalsIgnoreCase("BALANCE")) {

			sql = ("SELECT config_id,gc.operator,gc.circle,gc.zone ,bc.product,gc.protocol,gc.url,gc.params,gc.operation,bc.future1,bc.future2,bc.future3  FROM")
					+ " "
					+ ("be_product_billing_config bc right join be_product_gateway_config gc on gc.config_id = bc.gateway_config_id where gc.is_active=1 AND gc.operator=:operator AND gc.circle=:circle AND operation='BALANCE'");
		} else if (operation != null && operation.equalsIgnoreCase("BILLING")) {

			sql = "SELECT config_id,gc.operator,gc.circle,gc.zone,bc.product,bc.pricepoint ,gc.protocol,gc.url,gc.params,bc.charging_code,gc.operation , bc.billing_mode , gc.billing_type,bc.future1,bc.future2,bc.future3 "
					+ " FROM be_product_billing_config bc , be_product_gateway_config gc WHERE  bc.gateway_config_id=gc.config_id and is_active=1 "
					+ " AND gc.operator=:operator AND gc.circle=:circle AND "
					+ "bc.product=:product AND  bc.pricepoint=:txnAmount "
					+ "and bc.billing_mode=:billingMode AND operation='BILLING' ";
		}

		GatewayConfigurationVO cofigurationVO = null;

		List<GatewayConfigurationVO> configurationVOList = slaveNamedParamTemplate
				.query(sql, namedParameters, new GatewayConfigRowMapper());

		// No rows gives null. One row is returned whatever its product is.
		if (configurationVOList != null && configurationVOList.size() == 1) {
			cofigurationVO = configurationVOList.get(0);

		} else if (configurationVOList != null && configurationVOList.size() > 1) {
			// prefer the config of the requested product, else fall back to one without a product
			for (GatewayConfigurationVO configVO : configurationVOList) {

				// For example, rows with products A, null and B and a request product of B return
				// the B row at once. If no row matched, the last null-product row seen is
				// returned. Rows whose product is an empty string are never chosen.
				if (configVO.getProduct() != null
						&& !configVO.getProduct().equalsIgnoreCase("")
						&& configVO.getProduct().equalsIgnoreCase(
								billingRequest.getProduct())) {
					return configVO;
				} else if (configVO.getProduct() == null) {
					cofigurationVO = configVO;
				}

			}

		}

		return cofigurationVO;

	}

	@Override
	public List<GatewayConfigurationVO> getAllGatewayConfigs() {
		String sql = "SELECT config_id,gc.operator,gc.circle,gc.zone,bc.product,bc.pricepoint pricepoint,gc.protocol,gc.url,gc.params,bc.charging_code,gc.is_active ,gc.operation , bc.billing_mode, bc.future1, bc.future2, bc.future3 FROM be_product_billing_config bc right join be_product_gateway_config gc on gc.config_id = bc.gateway_config_id having gc.is_active='1'";

		List<GatewayConfigurationVO> configurationVOList = null;

		try {
			// Any failure is printed to standard error and the method returns null rather than an
			// empty list.
			configurationVOList = getJdbcTemplate().query(sql,
					new GatewayConfigRowMapper());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return configurationVOList;
	}

	@Override
	public void saveBillingResponse(BillingResponseVO billingResponse) {

		String billingAmnt = null;
		// A non-numeric or null amount is stored as NULL instead of being passed on as text.
		if (NumberUtils.isNumber(billingResponse.getAmount()))
			billingAmnt = billingResponse.getAmount();
		long time1 = System.currentTimeMillis();

		// The response time is written as formatted text, down to the second.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		String queryInsert = new StringBuilder()
				.append("INSERT INTO ")
				.append(getTableName(billingResponse.getOperator(), "logtable"))
				.append("(gateway_txn_id,gateway_response_code,response_msg,gateway_response,")
				.append("billing_request_id,request_status,amount,operator,charging_code,response_at,msisdn,response_code,subscriber_type,product,billing_protocol)")
				.append("values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)")
				.toString();

		if (logger.isDebugEnabled()) {
			logger.debug("insert query for billing response ::: " + queryInsert);
		}
		// values are bound as text, as the columns were filled with quoted literals
		this.masterNamedParamTemplate.getJdbcOperations().update(queryInsert, new Object[] {
				String.valueOf(billingResponse.getTxnId()),
				String.valueOf(billingResponse.getGatewayResponseCode()),
				String.valueOf(billingResponse.getResponseMsg()),
				String.valueOf(billingResponse.getResponseString()),
				String.valueOf(billingResponse.getBillingRequestId()),
				String.valueOf(billingResponse.getStatus()),
				billingAmnt,
				String.valueOf(billingResponse.getOperator()),
				String.valueOf(billingResponse.getChargingCode()),
				df.format(billingResponse.getResponseTime()),
				String.valueOf(billingResponse.getMsisdn()),
				String.valueOf(billingResponse.getResponseCode()),
				String.valueOf(billingResponse.getSubscriberType()),
				String.valueOf(billingResponse.getProduct()),
				billingResponse.getBillingProtocol() });

		long time2 = System.currentTimeMillis();
		if(logger.isDebugEnabled())
			logger.debug("Insert time using getJdbcTemplate for response:" + (time2 - time1));
	}

	@Override
	public boolean updateErrorMessage(BillingRequestVO request) {

		// Targets today's request table, so a request stored on an earlier day is not updated. It
		// returns true whatever the row count, and database errors propagate to the caller.
		String sql = new StringBuilder()
				.append("update ")
				.append(getTableName(request.getOperator(), "requesttable"))
				.append(" set error_message = :errorMessage ")
				.append("where request_id = :id").toString();

		SqlParameterSource namedParameters = new BeanPropertySqlParameterSource(
				request);

		masterNamedParamTemplate.update(sql, namedParameters);

		return true;
	}

	@Override
	public boolean updateErrorMessage(BalanceRequestVO request) {

		String sql = new StringBuilder()
				.append("update ")
				.append(getTableName(request.getOperator(), "requesttable"))
				.append(" set error_message = :errorMessage ")
				.append("where request_id = :id").toString();

		SqlParameterSource namedParameters = new BeanPropertySqlParameterSource(
				request);

		masterNamedParamTemplate.update(sql, namedParameters);

		return true;	
	}

	@Override
	public BillingResponseVO getBillingStatus(String msisdn, String operator, String product, Date dt) {
		
		// dt picks which day's request and log tables are joined, and null means today. The left
		// join keeps a request that has no log row yet, with its log columns null. Ordering by
		// request_id and then log_id descending with limit 1 keeps only the newest request and its
		// newest log entry. The operator only names the tables and is not filtered on.
		String sql = new StringBuilder()
				.append("SELECT req.request_id , req.msisdn, log.billing_request_id logid,")
				.append(" log.request_status,log.amount,log.response_at," )
				.append("log.response_code  respCode ,log.response_msg respMsg,")
				.append("log.gateway_response respString,log.subscriber_type subscriberType,log.charging_code charging_code,log.billing_protocol billing_protocol" )
				.append(" FROM ")
				.append(getTableName(operator, "requesttable",dt))
				.append(" req ")
				.append(" LEFT OUTER JOIN ")
				.append(getTableName(operator, "logtable",dt))
				.append(" log ")
				.append("ON (req.request_id=log.billing_request_id)")
				.append(" WHERE req.msisdn= ?")
				.append(" and req.product = ?")
				.append(" and operation = 'BILLING'")
				.append(" ORDER BY request_id desc,log_id desc limit 1")
				.toString();
		BillingResponseVO bResponse=null;
		List<BillingResponseVO> responseList = null;
		try{
			
			responseList = getJdbcTemplate().query(sql,
					new Object[] { String.valueOf(msisdn), String.valueOf(product) },
					new BillingRespRowMapper());
			// With limit 1 the list has either one row or none.
			if(responseList.size()==1){
				bResponse = responseList.get(0);
			}else if(responseList.size()==0){
				
				// No matching request is reported as SYSTEM_ERROR status with the
				// REQUEST_NOT_FOUND code, its message read from BeanFactory properties.
				bResponse = new BillingResponseVO();
				bResponse.setStatus(BillingUtil.BillingResponse.SYSTEM_ERROR.code());
				bResponse.setResponseCode(ErrorCode.REQUEST_NOT_FOUND);
				bResponse.setResponseMsg(BeanFactory.getProperty(ErrorCode.REQUEST_NOT_FOUND));
				bResponse.setResponseTime(new Date());
				bResponse.setMsisdn(msisdn);
				bResponse.setAmount("");
			
			}
		}
		catch(Exception ex)
		{
			// Any failure, including a bad operator in the table name, is turned into
			// STATUS_UNKNOWN with the SYSTEM_ERROR code instead of being thrown.
			bResponse = new BillingResponseVO();
			bResponse.setStatus(BillingUtil.BillingResponse.STATUS_UNKNOWN.code());
			bResponse.setResponseCode(ErrorCode.SYSTEM_ERROR);
			bResponse.setResponseMsg(BeanFactory.getProperty(ErrorCode.SYSTEM_ERROR));
			bResponse.setResponseTime(new Date());
			bResponse.setMsisdn(msisdn);
			bResponse.setAmount("");
			
		}
		
		return bResponse;
	}

}

/*
 * Holds one gateway configuration row (operator, circle, zone, product, price point, protocol,
 * URL, params, charging code and operation) and also acts as a Spring ResultSetExtractor that
 * builds such an object from a query result. Every String field starts as an empty string rather
 * than null, so a hand-built object reads "" for anything not set, while id stays null.
 * extractData is the bridge: a JdbcTemplate query passes it the ResultSet and returns what it
 * builds, either a new object or null.
 */
package net.calnero.billing.core.valueObject;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.ResultSetExtractor;

/**
 * Any instance, even an empty one, can be passed as the extractor, because extractData never reads
 * or changes its own fields.
 */
public class GatewayConfigurationVO implements ResultSetExtractor {

	/**
	 * Instance constant that seeds the String defaults below; getBLANK exposes it.
	 */
	private final String BLANK = "";
	
	/**
	 * Stays null on a hand-built object, but extractData always sets it from the row.
	 */
	private Long id;
	
	private String operator = BLANK;
	
	private String circle = BLANK;
	
	private String zone = BLANK;
	
	private String product = BLANK;
	
	private String pricePoint = BLANK;
	
	private String protocol = BLANK;
	
	private String url = BLANK;
	
	private String params = BLANK;
	
	private String chargingCode = BLANK;
	
	private String operation = BLANK;
	
	private String billingType = BLANK;
	
	private String billingMode = BLANK;
	
	/**
	 * Kept only through setters and getters; extractData and toString touch none of the three
	 * future fields.
	 */
	private String future1 = BLANK;

	private String future2 = BLANK;

	private String future3 = BLANK;

	public Long getId() {
		return id;
	}

	public String getFuture1() {
		return future1;
	}

	public void setFuture1(String future1) {
		this.future1 = future1;
	}

	public String getFuture2() {
		return future2;
	}

	public void setFuture2(String future2) {
		this.future2 = future2;
	}

	public String getFuture3() {
		return future3;
	}

	public void setFuture3(String future3) {
		this.future3 = future3;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getOperator() {
		return operator;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	public String getCircle() {
		return circle;
	}

	public void setCircle(String circle) {
		this.circle = circle;
	}

	public String getZone() {
		return zone;
	}

	public void setZone(String zone) {
		this.zone = zone;
	}

	public String getProduct() {
		return product;
	}

	public void setProduct(String product) {
		this.product = product;
	}

	public String getPricePoint() {
		return pricePoint;
	}

	public void setPricePoint(String pricePoint) {
		this.pricePoint = pricePoint;
	}

	public String getProtocol() {
		return protocol;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getParams() {
		return params;
	}

	public void setParams(String params) {
		this.params = params;
	}

	public String getChargingCode() {
		return chargingCode;
	}

	public void setChargingCode(String chargingCode) {
		this.chargingCode = chargingCode;
	}

	public String getOperation() {
		return operation;
	}

	public void setOperation(String operation) {
		this.operation = operation;
	}

	public String getBLANK() {
		return BLANK;
	}

	/**
	 * Reports eleven fields; billingType, billingMode and future1-3 are left out.
	 */
	@Override
	public String toString() {
		StringBuilder sBuilder = new StringBuilder();
		sBuilder.append("id=").append(id).append(", ");
		sBuilder.append("operator=").append(operator).append(", ");
		sBuilder.append("circle=").append(circle).append(", ");
		sBuilder.append("zone=").append(zone).append(", ");
		sBuilder.append("product=").append(product).append(", ");
		sBuilder.append("pricePoint=").append(pricePoint).append(", ");
		sBuilder.append("protocol=").append(protocol).append(", ");
		sBuilder.append("url=").append(url).append(", ");
		sBuilder.append("params=").append(params).append(", ");
		sBuilder.append("operation=").append(operation).append(", ");
		sBuilder.append("chargingCode=").append(chargingCode);
		return sBuilder.toString();
	}

	/**
	 * Maps the first row of the ResultSet, reading columns by name, e.g. price_point and
	 * charging_code, and gives null when there is no row. billingType, billingMode and future1-3
	 * are not read, so they keep their "" default. A SQL NULL column replaces the "" default with
	 * null, and a SQL NULL id is read as 0, because getLong returns 0 for NULL.
	 */
	@Override
	public GatewayConfigurationVO extractData(ResultSet resultSet)
			throws SQLException {
		// next() is called only once, so when several rows match, the query's ordering decides
		// which single row is mapped.
		if (!resultSet.next()) {
			return null;
		}
		// Fills a fresh instance instead of this one, so the extractor object stays as it was and
		// can serve further queries.
		GatewayConfigurationVO gatewayCofigurationVO = new GatewayConfigurationVO();
		gatewayCofigurationVO.setId(resultSet.getLong("id"));
		gatewayCofigurationVO.setOperator(resultSet.getString("operator"));
		gatewayCofigurationVO.setCircle(resultSet.getString("circle"));
		gatewayCofigurationVO.setZone(resultSet.getString("zone"));
		gatewayCofigurationVO.setProduct(resultSet.getString("product"));
		gatewayCofigurationVO.setPricePoint(resultSet.getString("price_point"));
		gatewayCofigurationVO.setProtocol(resultSet.getString("protocol"));
		gatewayCofigurationVO.setUrl(resultSet.getString("url"));
		gatewayCofigurationVO.setParams(resultSet.getString("params"));
		gatewayCofigurationVO.setChargingCode(resultSet
				.getString("charging_code"));
		gatewayCofigurationVO.setOperation(resultSet.getString("operation"));
		return gatewayCofigurationVO;
	}

	/**
	 * @return the billingType
	 */
	public String getBillingType() {
		return billingType;
	}

	/**
	 * @param billingType the billingType to set
	 */
	public void setBillingType(String billingType) {
		this.billingType = billingType;
	}

	/**
	 * @return the billingMode
	 */
	public String getBillingMode() {
		return billingMode;
	}

	/**
	 * @param billingMode the billingMode to set
	 */
	public void setBillingMode(String billingMode) {
		this.billingMode = billingMode;
	}

}

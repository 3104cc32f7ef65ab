/*
 * Builds a GatewayConfigurationVO from the current row of a gateway-configuration query; fields
 * that matter only for charging are copied just when the row's operation is billing.
 */
package net.calnero.billing.core.dao.util;

import java.sql.ResultSet;
import java.sql.SQLException;

import net.calnero.billing.core.valueObject.GatewayConfigurationVO;

import org.springframework.jdbc.core.ResultSetExtractor;

public class GatewayConfigExtractor implements ResultSetExtractor 
{

	public GatewayConfigurationVO extractData(ResultSet resultSet) throws SQLException 
	{
		GatewayConfigurationVO gatewayCofigurationVO = new GatewayConfigurationVO();

		gatewayCofigurationVO.setId(resultSet.getLong("config_id"));
		gatewayCofigurationVO.setOperator(resultSet.getString("operator"));
		gatewayCofigurationVO.setCircle(resultSet.getString("circle"));
		gatewayCofigurationVO.setZone(resultSet.getString("zone"));
		
		// The match ignores case, so BILLING and Billing count too; for any other operation,
		// billing mode, price point and charging code stay unset on the value object.
		if (resultSet.getString("operation").equalsIgnoreCase("billing")) {
			if(resultSet.getString("billing_mode") != null)
			{
				// Only the first character of the mode is kept, e.g. a column value of "prepaid"
				// becomes "p"; a null mode leaves the field unset.
				gatewayCofigurationVO.setBillingMode(resultSet.getString("billing_mode").substring(0, 1));
			}
			
			gatewayCofigurationVO.setPricePoint(resultSet.getString("pricepoint"));
			gatewayCofigurationVO.setChargingCode(resultSet.getString("charging_code"));
		}

		gatewayCofigurationVO.setProduct(resultSet.getString("product"));
		gatewayCofigurationVO.setProtocol(resultSet.getString("protocol"));
		gatewayCofigurationVO.setUrl(resultSet.getString("url"));
		gatewayCofigurationVO.setParams(resultSet.getString("params"));
		gatewayCofigurationVO.setOperation(resultSet.getString("operation"));
		gatewayCofigurationVO.setFuture1(resultSet.getString("future1"));
		gatewayCofigurationVO.setFuture2(resultSet.getString("future2"));
		gatewayCofigurationVO.setFuture3(resultSet.getString("future3"));

		return gatewayCofigurationVO;

	}

}

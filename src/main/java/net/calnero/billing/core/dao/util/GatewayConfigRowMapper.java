/*
 * Adapts GatewayConfigExtractor to Spring's RowMapper so queries yield one GatewayConfigurationVO
 * per row, ignoring the row number.
 */
package net.calnero.billing.core.dao.util;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class GatewayConfigRowMapper implements RowMapper {

	public Object mapRow(ResultSet rs, int line) throws SQLException {
		
		GatewayConfigExtractor configExtractor = new GatewayConfigExtractor();
		return configExtractor.extractData(rs);

	}

}

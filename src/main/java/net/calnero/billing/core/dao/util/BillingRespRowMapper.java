/*
 * Adapts BillingResponceExtractor to Spring's RowMapper, building one BillingResponseVO per row
 * with a fresh extractor each time; the row number is unused.
 */
package net.calnero.billing.core.dao.util;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class BillingRespRowMapper implements RowMapper
{

    public Object mapRow(ResultSet rs, int line) throws SQLException
    {

        BillingResponceExtractor extractor = new BillingResponceExtractor();
        return extractor.extractData(rs);

    }

}

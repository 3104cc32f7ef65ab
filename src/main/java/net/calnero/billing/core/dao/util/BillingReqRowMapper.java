/*
 * Adapts BillingRequestExtractor to Spring's RowMapper so a query returns one BillingRequestVO per
 * row; the row number is ignored.
 */
package net.calnero.billing.core.dao.util;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class BillingReqRowMapper implements RowMapper
{

    public Object mapRow(ResultSet rs, int line) throws SQLException
    {

        BillingRequestExtractor billingExtractor = new BillingRequestExtractor();
        return billingExtractor.extractData(rs);

    }

}

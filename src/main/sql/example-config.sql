-- Example gateway configuration: operator AIRTEL (its gateway reads balances) and IDEA (its
-- gateway does not), circle DELHI, all pointing at the charging gateway stand-in on this machine.
--   mariadb billing_engine < src/main/sql/example-config.sql
INSERT INTO be_product_gateway_config (config_id, operator, circle, protocol, url, params, operation) VALUES
	(1, 'AIRTEL', 'DELHI', 'http', 'http://localhost:8089/charge', 'partner=calnero', 'BILLING'),
	(2, 'AIRTEL', 'DELHI', 'http', 'http://localhost:8089/charge', 'partner=calnero', 'BALANCE'),
	(3, 'AIRTEL', 'DELHI', 'http', 'http://localhost:8089/charge', 'partner=calnero', 'UNSUB'),
	(4, 'IDEA', 'DELHI', 'http', 'http://localhost:8089/charge', 'partner=calnero', 'BILLING');

INSERT INTO be_product_billing_config (gateway_config_id, product, pricepoint, charging_code, billing_mode) VALUES
	(1, 'SONGS', 10.00, 'AIRSONGS10', 'FRESH'),
	(1, 'SONGS', 5.00, 'AIRSONGS5', 'FRESH'),
	(4, 'SONGS', 10.00, 'IDEASONGS10', 'FRESH'),
	(4, 'SONGS', 5.00, 'IDEASONGS5', 'FRESH');

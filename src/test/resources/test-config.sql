-- Gateway configuration of the engine tests, against the charging gateway stand-in on port 18089.
-- AIRTEL's gateway reads balances, IDEA's does not; IDEA's circle DOWN points at a port where
-- nothing listens.
INSERT INTO be_product_gateway_config (config_id, operator, circle, protocol, url, params, operation) VALUES
	(1, 'AIRTEL', 'DELHI', 'http', 'http://localhost:18089/charge', 'partner=test', 'BILLING'),
	(2, 'AIRTEL', 'DELHI', 'http', 'http://localhost:18089/charge', 'partner=test', 'BALANCE'),
	(3, 'AIRTEL', 'DELHI', 'http', 'http://localhost:18089/charge', 'partner=test', 'unsub'),
	(4, 'IDEA', 'DELHI', 'http', 'http://localhost:18089/charge', 'partner=test', 'BILLING'),
	(5, 'IDEA', 'DOWN', 'http', 'http://localhost:18090/charge', 'partner=test', 'BILLING');

INSERT INTO be_product_billing_config (gateway_config_id, product, pricepoint, charging_code, billing_mode) VALUES
	(1, 'SONGS', 30.00, 'AIR30', 'FRESH'),
	(1, 'SONGS', 20.00, 'AIR20', 'FRESH'),
	(1, 'SONGS', 10.00, 'AIR10', 'FRESH'),
	(4, 'SONGS', 30.00, 'IDEA30', 'FRESH'),
	(4, 'SONGS', 10.00, 'IDEA10', 'FRESH'),
	(5, 'SONGS', 10.00, 'DOWN10', 'FRESH');

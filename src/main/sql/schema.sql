-- The billing engine's schema for MariaDB. Load it into an empty database:
--   mariadb billing_engine < src/main/sql/schema.sql
-- The DAO binds its values as text and writes a null field as the text "null".

-- One row per gateway and operation (BILLING, BALANCE or UNSUB) of an operator and circle.
CREATE TABLE be_product_gateway_config (
	config_id BIGINT NOT NULL PRIMARY KEY,
	operator VARCHAR(30) NOT NULL,
	circle VARCHAR(30) NOT NULL,
	zone VARCHAR(30),
	protocol VARCHAR(30) NOT NULL,
	url VARCHAR(512) NOT NULL,
	params VARCHAR(512),
	operation VARCHAR(20) NOT NULL,
	billing_type VARCHAR(15),
	is_active TINYINT NOT NULL DEFAULT 1
);

-- The products and price points that a gateway charges; billing_mode is FRESH, RENEWAL or TOPUP.
CREATE TABLE be_product_billing_config (
	gateway_config_id BIGINT NOT NULL,
	product VARCHAR(50) NOT NULL,
	pricepoint DECIMAL(10,2),
	charging_code VARCHAR(50),
	billing_mode VARCHAR(10),
	future1 VARCHAR(255),
	future2 VARCHAR(255),
	future3 VARCHAR(255),
	KEY (gateway_config_id)
);

-- The request ids of the incrementer.
CREATE TABLE be_billing_request_seq (
	next_id BIGINT NOT NULL
);
INSERT INTO be_billing_request_seq VALUES (0);

-- Templates of the per day and per operator tables be_billing_request_<yyyyMMdd>_<operator>
-- and be_billing_log_<yyyyMMdd>_<operator>.
CREATE TABLE be_billing_request_template (
	request_id BIGINT NOT NULL PRIMARY KEY,
	msisdn VARCHAR(255),
	operator VARCHAR(255),
	circle VARCHAR(255),
	zone VARCHAR(255),
	source_app VARCHAR(255),
	billing_mode VARCHAR(255),
	user_txt TEXT,
	pricepoint TEXT,
	product VARCHAR(255),
	policy VARCHAR(255),
	operation VARCHAR(20),
	params TEXT,
	channel VARCHAR(255),
	billing_type VARCHAR(255),
	min_balance VARCHAR(255),
	error_message TEXT,
	resp_format VARCHAR(255),
	return_url TEXT,
	KEY (msisdn, product)
);

CREATE TABLE be_billing_log_template (
	log_id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	gateway_txn_id VARCHAR(255),
	gateway_response_code VARCHAR(255),
	response_msg TEXT,
	gateway_response TEXT,
	billing_request_id VARCHAR(20),
	request_status VARCHAR(10),
	amount VARCHAR(20),
	operator VARCHAR(255),
	charging_code VARCHAR(255),
	response_at DATETIME,
	msisdn VARCHAR(255),
	response_code VARCHAR(20),
	subscriber_type VARCHAR(10),
	product VARCHAR(255),
	billing_protocol VARCHAR(255),
	KEY (billing_request_id)
);

-- Creates the request and log tables of one day for every operator of the gateway
-- configurations: CALL be_create_day_tables(CURDATE());
DELIMITER //
CREATE PROCEDURE be_create_day_tables(IN txn_day DATE)
BEGIN
	DECLARE done INT DEFAULT 0;
	DECLARE op VARCHAR(30);
	-- as BillingDaoImpl, only operators that make a table name
	DECLARE operators CURSOR FOR SELECT DISTINCT LOWER(operator) FROM be_product_gateway_config
		WHERE LOWER(operator) REGEXP '^[a-z0-9_$]+$';
	DECLARE CONTINUE HANDLER FOR NOT FOUND SET done = 1;
	OPEN operators;
	operator_loop: LOOP
		FETCH operators INTO op;
		IF done THEN
			LEAVE operator_loop;
		END IF;
		SET @ddl = CONCAT('CREATE TABLE IF NOT EXISTS be_billing_request_', DATE_FORMAT(txn_day, '%Y%m%d'), '_', op,
			' LIKE be_billing_request_template');
		PREPARE ddl FROM @ddl;
		EXECUTE ddl;
		DEALLOCATE PREPARE ddl;
		SET @ddl = CONCAT('CREATE TABLE IF NOT EXISTS be_billing_log_', DATE_FORMAT(txn_day, '%Y%m%d'), '_', op,
			' LIKE be_billing_log_template');
		PREPARE ddl FROM @ddl;
		EXECUTE ddl;
		DEALLOCATE PREPARE ddl;
	END LOOP;
	CLOSE operators;
END//
DELIMITER ;

-- Makes the next day's tables each evening; it runs while the server's event_scheduler is ON.
CREATE EVENT be_create_next_day_tables
	ON SCHEDULE EVERY 1 DAY STARTS CURRENT_DATE + INTERVAL 23 HOUR
	DO CALL be_create_day_tables(CURRENT_DATE + INTERVAL 1 DAY);

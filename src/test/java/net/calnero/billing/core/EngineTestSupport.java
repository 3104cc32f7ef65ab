package net.calnero.billing.core;

import java.io.File;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.sql.DataSource;

import net.calnero.billing.core.factory.BeanFactory;
import net.calnero.billing.core.valueObject.BillingRequestVO;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * What the engine tests run against, made once a JVM: a new database billing_engine_test with the
 * schema, the configuration of test-config.sql and today's tables, and the charging gateway
 * stand-in on port 18089 with the subscribers of accounts.txt.
 */
public final class EngineTestSupport {

	static final String DATABASE = "billing_engine_test";

	private static BillingEngine engine;

	public static synchronized BillingEngine engine() throws Exception {
		if (engine == null) {
			run("mariadb -uroot -e 'DROP DATABASE IF EXISTS " + DATABASE + "; CREATE DATABASE " + DATABASE + "'"
					+ " && mariadb -uroot " + DATABASE + " < src/main/sql/schema.sql"
					+ " && mariadb -uroot " + DATABASE + " < src/test/resources/test-config.sql"
					+ " && mariadb -uroot " + DATABASE + " -e 'CALL be_create_day_tables(CURDATE())'");
			startGateway();
			System.setProperty("db.url", "jdbc:mariadb://localhost:3306/" + DATABASE);
			engine = BeanFactory.getBillingEngineBean();
		}
		return engine;
	}

	public static JdbcTemplate jdbc() {
		return new JdbcTemplate((DataSource) BeanFactory.getBean("dataSource"));
	}

	public static String today() {
		return new SimpleDateFormat("yyyyMMdd").format(new Date());
	}

	/**
	 * A debit of SONGS in circle DELHI, for a fresh subscription sent by SMS.
	 */
	public static BillingRequestVO debitRequest(String msisdn, String operator, String pricePoint, String billingType) {
		BillingRequestVO request = new BillingRequestVO();
		request.setMsisdn(msisdn);
		request.setOperator(operator);
		request.setCircle("DELHI");
		request.setProduct("SONGS");
		request.setPricePoint(pricePoint);
		request.setBillingType(billingType);
		request.setChannel("SMS");
		return request;
	}

	/**
	 * The fields of an answer; the plain debit answer reads request id, msisdn, status, code, "",
	 * message, amount, time, params, subscriber type, protocol, charging code, gateway answer.
	 */
	public static String[] fields(String answer) {
		return answer.split("\\|", -1);
	}

	private static void startGateway() throws Exception {
		final Process gateway = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"stubs/ChargingGateway.java", "18089", "src/test/resources/accounts.txt")
				.redirectErrorStream(true).redirectOutput(new File("target/charging-gateway.log")).start();
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				gateway.destroy();
			}
		});
		for (int i = 0; i < 300; i++) {
			try {
				new Socket("localhost", 18089).close();
				return;
			} catch (java.io.IOException notYet) {
				Thread.sleep(100);
			}
		}
		throw new IllegalStateException("charging gateway stand-in did not start");
	}

	private static void run(String command) throws Exception {
		int exit = new ProcessBuilder("bash", "-c", command).inheritIO().start().waitFor();
		if (exit != 0) {
			throw new IllegalStateException("failed (" + exit + "): " + command);
		}
	}
}

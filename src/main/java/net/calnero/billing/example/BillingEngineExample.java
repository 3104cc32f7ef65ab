/*
 * Command-line driver that builds the request type matching the call word, fills its properties
 * from name=value arguments, sends it to the engine bean and prints the engine's text answer.
 */
package net.calnero.billing.example;

import net.calnero.billing.core.BillingEngine;
import net.calnero.billing.core.factory.BeanFactory;
import net.calnero.billing.core.valueObject.BillingRequestVO;
import net.calnero.billing.core.valueObject.StatusRequestVO;
import net.calnero.billing.core.valueObject.UnsubRequestVO;

import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;

/**
 * A caller of the engine: the call (debit, balance, balancecheck, status or unsub), then the
 * request's fields as name=value, for example
 * debit msisdn=919800000001 operator=AIRTEL circle=DELHI product=SONGS pricePoint=10 billingType=STRAIGHT channel=SMS
 */
public class BillingEngineExample {

	public static void main(String[] args) {
		// At least the call word is required; with no arguments this throws
		// ArrayIndexOutOfBoundsException.
		String call = args[0];
		Object request = call.equals("status") ? new StatusRequestVO()
				: call.equals("unsub") ? new UnsubRequestVO() : new BillingRequestVO();
		BeanWrapper wrapper = new BeanWrapperImpl(request);
		for (int i = 1; i < args.length; i++) {
			// The limit of 2 keeps any later '=' in the value, so "params=a=1" sets params to
			// "a=1"; an argument without '=' fails on field[1].
			String[] field = args[i].split("=", 2);
			// BeanWrapper converts the text to each property's type, so every name must match a
			// bean property.
			wrapper.setPropertyValue(field[0], field[1]);
		}

		BillingEngine engine = BeanFactory.getBillingEngineBean();
		String answer;
		if (call.equals("debit")) {
			answer = engine.doDebit((BillingRequestVO) request);
		} else if (call.equals("balance")) {
			answer = engine.getBalance((BillingRequestVO) request);
		} else if (call.equals("balancecheck")) {
			answer = engine.doBalanceCheck((BillingRequestVO) request);
		} else if (call.equals("status")) {
			answer = engine.getBillingStatus((StatusRequestVO) request);
		} else {
			answer = engine.doUnsub((UnsubRequestVO) request);
		}
		System.out.println(answer);
	}
}

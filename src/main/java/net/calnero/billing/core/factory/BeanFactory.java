/*
 * Gives static code access to Spring beans and billing properties through the context Spring
 * passes to a bean of this class; each static getter relies on setApplicationContext having run.
 */
package net.calnero.billing.core.factory;

import java.util.Properties;

import net.calnero.billing.core.BillingEngine;
import net.calnero.billing.core.controller.impl.BillingImpl;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class BeanFactory implements ApplicationContextAware
{
	private static ApplicationContext applicationContext;
	private static Properties billingProperties;

	public void setApplicationContext(ApplicationContext applicationContext) 
	{
		BeanFactory.applicationContext = applicationContext;
		// The context must hold a Properties bean named billingProperties, or this callback fails.
		billingProperties=(Properties)applicationContext.getBean("billingProperties");
	}

	public static Object getBean(String beanName) 
	{		return applicationContext.getBean(beanName);
	}

	public static BillingImpl getBillingImplBean(String operator) 
	{
		return (BillingImpl)applicationContext.getBean(operator);
	}

	public static String getProperty(String key){
		return billingProperties.getProperty(key);
	}

	private static void loadApplicationContext()
	{		
		if(applicationContext == null)
		{			
			String ctxFile = "BillingEngine.xml";
			// The new context is not kept; the static field is set only if this XML declares a
			// BeanFactory bean.
			new ClassPathXmlApplicationContext(ctxFile);
		}
	}

	public static BillingEngine getBillingEngineBean() 
	{
		BillingEngine engine = null;
		
		if(applicationContext == null)
			loadApplicationContext();
				
		// Loading can leave the field null, and then null is returned.
		if(applicationContext!= null)
		{
			engine = (BillingEngine) applicationContext.getBean("billingEngine");
		}
		return engine;
	}
}

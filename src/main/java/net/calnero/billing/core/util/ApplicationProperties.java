/*
 * Deprecated wrapper that forwards property lookups to BeanFactory; init does nothing.
 */
package net.calnero.billing.core.util;

import net.calnero.billing.core.exception.InfrastructureException;
import net.calnero.billing.core.factory.BeanFactory;

@Deprecated
public final class ApplicationProperties {


    public void init() throws InfrastructureException {

    }

    @Deprecated
    public static String getProperty(String propertyName, String defaultValue) {
        String value = BeanFactory.getProperty(propertyName);
        // A missing property yields defaultValue; an empty value is returned as it is.
        return value != null ? value : defaultValue;
    }

    @Deprecated
    public static String getProperty(String propertyName) {
        return BeanFactory.getProperty(propertyName);
    }

}

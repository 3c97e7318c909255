package com.seltanix.testsupport;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric for screens that call the shop with Apache's DefaultHttpClient over https
 * (LoginActivity, AlterPoneTwoActivity). android-all still carries 22 classes of the old Apache
 * client (org.apache.http.conn.ssl, .scheme, .params), which the sandbox would load in place of
 * httpclient 4.5's and so break its https scheme; here org.apache.http comes from httpclient alone.
 * (The class named as well makes this sandbox differ from the default one: Robolectric tells its
 * sandboxes apart by classes not acquired, not by packages.)
 */
public class HttpClientRunner extends RobolectricTestRunner {

    public HttpClientRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http")
                .doNotAcquireClass("org.apache.http.conn.ssl.SSLSocketFactory").build();
    }
}

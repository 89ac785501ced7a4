/*
 * The host's part under Robolectric: before the app is created it starts the stand-ins this run
 * needs (the backend server) and points the app's server setting at them. An app that ends its
 * process gets a ProcessExit thrown instead. After each test, Host.finish ends what the app left
 * running. The server package is shared between the runner and the sandbox, so tests see the same
 * server state.
 */
package com.pelberex.onekiss.stub;

import com.pelberex.onekiss.app.AppManager;
import com.pelberex.onekiss.stub.server.BackendServer;
import com.pelberex.onekiss.stub.server.ProcessExit;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class HostRunner extends RobolectricTestRunner {

	public HostRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
		System.setProperty(AppManager.SERVER_PROPERTY, BackendServer.shared().baseUrl());
		ProcessExit.trap();
	}

	@Override
	protected void afterTest(FrameworkMethod method, Method bootstrappedMethod) {
		try {
			bootstrappedMethod.getDeclaringClass().getClassLoader().loadClass(Host.class.getName()).getMethod("finish")
					.invoke(null);
		} catch (InvocationTargetException e) {
			throw new IllegalStateException("after " + method.getName(), e.getCause());
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		} finally {
			super.afterTest(method, bootstrappedMethod);
		}
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("com.pelberex.onekiss.stub.server")
				.doNotAcquirePackage("com.alibaba.fastjson")
				.build();
	}
}

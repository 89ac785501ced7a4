/*
 * The host's part under Robolectric: before the app is created it starts the stand-ins this run
 * needs (the backend server) and points the app's server setting at them. An app that ends its
 * process gets a ProcessExit thrown instead. The server package is
 * shared between the runner and the sandbox, so tests see the same server state.
 */
package com.pelberex.onekiss.stub;

import com.pelberex.onekiss.app.AppManager;
import com.pelberex.onekiss.stub.server.BackendServer;
import com.pelberex.onekiss.stub.server.ProcessExit;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

public class HostRunner extends RobolectricTestRunner {

	public HostRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
		System.setProperty(AppManager.SERVER_PROPERTY, BackendServer.shared().baseUrl());
		ProcessExit.trap();
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("com.pelberex.onekiss.stub.server")
				.doNotAcquirePackage("com.alibaba.fastjson")
				.build();
	}
}

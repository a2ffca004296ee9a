package com.rensanex.cpp.cp.ap;

import com.rensanex.cpp.cp.ap.server.LocalServer;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Runs the app's tests under Robolectric against the local server: the server starts before any app class
 * loads (so every address the app reads points at it), and its package stays outside the sandbox's class
 * loader, so there is one server per JVM and a test's calls on LocalServer reach it.
 */
public class AppTestRunner extends RobolectricTestRunner {
	public AppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
		LocalServer.start();
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("com.rensanex.cpp.cp.ap.server")
				.build();
	}
}

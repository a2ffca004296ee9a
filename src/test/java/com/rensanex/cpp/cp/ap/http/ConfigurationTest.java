/*
 * Checks how Configuration.resolve and getBaseUrl read the app.server system property. The
 * property's earlier value is put back after each test, so later tests in the same JVM keep their
 * own setting.
 */
package com.rensanex.cpp.cp.ap.http;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

/** The app.server setting that points every address at this machine. */
public class ConfigurationTest {

	/**
	 * Read when the test instance is built, before any test body changes the property.
	 */
	private final String before = System.getProperty("app.server");

	@After
	public void restore() {
		if (before == null) {
			System.clearProperty("app.server");
		} else {
			System.setProperty("app.server", before);
		}
	}

	@Test
	public void settingReplacesSchemeHostAndPortAndKeepsPathAndQuery() {
		// Scheme, host and port are all replaced, even for an https address or one with its own
		// port; path and query stay as they were.
		System.setProperty("app.server", "http://127.0.0.1:40123");
		assertEquals("http://127.0.0.1:40123/movie/service?a=1",
				Configuration.resolve("http://api.komovie.cn/movie/service?a=1"));
		assertEquals("http://127.0.0.1:40123/External/Web/ExternalWebInterface.ashx",
				Configuration.resolve("http://api.example:7031/External/Web/ExternalWebInterface.ashx"));
		assertEquals("http://127.0.0.1:40123/sns/userinfo", Configuration.resolve("https://api.weixin.qq.com/sns/userinfo"));
		assertEquals("http://127.0.0.1:40123/mp/", Configuration.getBaseUrl());
	}

	@Test
	public void withoutTheSettingAddressesStand() {
		System.clearProperty("app.server");
		assertEquals("http://api.komovie.cn/movie/service", Configuration.resolve("http://api.komovie.cn/movie/service"));
		assertEquals("http://api.sample-host.example/mp/", Configuration.getBaseUrl());
	}
}

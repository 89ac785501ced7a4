/*
 * The host's end of a process: where the app's code ends its process (System.exit), this is thrown
 * instead, so that the JVM running the tests goes on. It lives beside the server because that
 * package is shared between the runner and the Robolectric sandbox.
 */
package com.pelberex.onekiss.stub.server;

import java.security.Permission;

public class ProcessExit extends SecurityException {

	public ProcessExit() {
		super("the app ended its process");
	}

	public static synchronized void trap() {
		if (!(System.getSecurityManager() instanceof Trap)) {
			System.setSecurityManager(new Trap());
		}
	}

	private static class Trap extends SecurityManager {
		@Override
		public void checkPermission(Permission perm) {
		}

		@Override
		public void checkExit(int status) {
			for (Class<?> c : getClassContext()) {
				if (c.getName().startsWith("com.pelberex.onekiss.") && !c.getName().startsWith("com.pelberex.onekiss.stub.")) {
					throw new ProcessExit();
				}
			}
		}
	}
}

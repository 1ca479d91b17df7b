package com.lansatra.mc.common.security;

/**
 * Gives access to the security manager shared by the whole application.
 */
public final class SecurityManagerFactory {
	private static MasterPasswordSecurityManager s_securityManager;

	private SecurityManagerFactory() {
	}

	public static synchronized MasterPasswordSecurityManager getSecurityManager() {
		if (s_securityManager == null) {
			s_securityManager = new MasterPasswordSecurityManager();
		}
		return s_securityManager;
	}
}

/*
 * Signals a cancelled login by throwing a private unchecked exception, and recognizes it later
 * through ExceptionUtils.containsCauseWithSuperClass, since outside code cannot name the type.
 */
package hu.lorrevan.utils;

import hu.lorrevan.common.exception.ExceptionUtils;

public class LoginUtils {
	
	public static void loginCancelled() {
		throw new LoginCancelledException();
	}
	
	private static class LoginCancelledException extends RuntimeException {
		
		private LoginCancelledException() {
			super("Login action cancelled");
		}
	}
	
	public static boolean isLoginCancelledException(Throwable e) {
		return ExceptionUtils.containsCauseWithSuperClass(e, LoginCancelledException.class);
	}
}

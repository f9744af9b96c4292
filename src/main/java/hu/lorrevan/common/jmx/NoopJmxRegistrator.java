/*
 * Satisfies the registrator contract by ignoring every name and object passed in, so nothing gets
 * registered.
 */
package hu.lorrevan.common.jmx;

public class NoopJmxRegistrator implements JmxRegistrator {
	@Override
	public void registerObject(String name, Object object) {
		// do nothing
	}
}

/*
 * Holds the one shared UpdateEnv, created when the class loads.
 */
package cn.solratra.update.common;

public final class UpdateEnvFactory {
	private static final UpdateEnv environment = new UpdateEnv();

	/** 升级库唯一的系统环境 */
	public static UpdateEnv getEnvironment() {
		return environment;
	}
}

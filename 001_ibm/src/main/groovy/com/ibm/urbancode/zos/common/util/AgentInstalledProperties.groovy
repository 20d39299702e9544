/*
 * The agent's installed properties, read from the file that the system property
 * agent.installed.properties names.
 */
package com.ibm.urbancode.zos.common.util

public class AgentInstalledProperties {

	private final Properties installedProperties = new Properties()

	public AgentInstalledProperties() {
		new File(System.getProperty('agent.installed.properties')).withInputStream { installedProperties.load(it) }
	}

	public String getSysoutClass() {
		return installedProperties.getProperty('sysout.class')
	}

	public String getTempUnit() {
		return installedProperties.getProperty('temp.unit')
	}

	public String getTempVolser() {
		return installedProperties.getProperty('temp.volser')
	}
}

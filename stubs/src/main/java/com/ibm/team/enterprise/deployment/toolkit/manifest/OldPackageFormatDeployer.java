/*
 * STAND-IN for the z/OS deployment toolkit's deployer, which runs only on z/OS. deployFromBackup
 * reads the rollback manifest and prints one line for each data set member it would restore; it
 * fails when the manifest is missing.
 */
package com.ibm.team.enterprise.deployment.toolkit.manifest;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class OldPackageFormatDeployer {

	private final String trace;
	private final String tempDsnPrefix;
	private final String ispfGatewayBinPath;

	public OldPackageFormatDeployer(String trace, String tempDsnPrefix, String ispfGatewayBinPath) {
		this.trace = trace;
		this.tempDsnPrefix = tempDsnPrefix;
		this.ispfGatewayBinPath = ispfGatewayBinPath;
	}

	public void deployFromBackup(String rollbackManifest, String containerMapper, String workDir) throws Exception {
		System.out.println("Restoring data sets from " + workDir + " (trace " + trace + ", temporary data sets "
				+ tempDsnPrefix + ", ISPF gateway " + ispfGatewayBinPath + ")");
		NodeList containers = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new File(rollbackManifest)).getElementsByTagName("container");
		for (int i = 0; i < containers.getLength(); i++) {
			Element container = (Element) containers.item(i);
			String type = container.getAttribute("type");
			if (type.equalsIgnoreCase("PDS") || type.equalsIgnoreCase("sequential")) {
				NodeList resources = container.getElementsByTagName("resource");
				for (int j = 0; j < resources.getLength(); j++) {
					String member = ((Element) resources.item(j)).getAttribute("name");
					System.out.println("    Restored " + container.getAttribute("name") + "(" + member + ")");
				}
			}
		}
	}
}

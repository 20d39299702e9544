/*
 * STAND-IN for the z/OS deployment toolkit's Ant task that deploys HFS files, which runs only on
 * z/OS. It reads the manifest and prints one line for each file of a directory container that it
 * would restore from outputDir; it fails when the manifest is missing.
 */
package com.ibm.team.enterprise.deployment.hfs;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DeployFilesTask extends Task {

	private String manifest;
	private String outputDir;
	private String containerMapperHfsFile;
	private boolean oldVersionIdentifier;
	private boolean deleteCurrentContents;

	public void setManifest(String manifest) {
		this.manifest = manifest;
	}

	public void setOutputDir(String outputDir) {
		this.outputDir = outputDir;
	}

	public void setContainerMapperHfsFile(String containerMapperHfsFile) {
		this.containerMapperHfsFile = containerMapperHfsFile;
	}

	public void setOldVersionIdentifier(boolean oldVersionIdentifier) {
		this.oldVersionIdentifier = oldVersionIdentifier;
	}

	public void setDeleteCurrentContents(boolean deleteCurrentContents) {
		this.deleteCurrentContents = deleteCurrentContents;
	}

	@Override
	public void execute() {
		try {
			System.out.println("Restoring HFS files from " + outputDir + " (mapper " + containerMapperHfsFile
					+ ", old version identifier " + oldVersionIdentifier + ", delete current contents "
					+ deleteCurrentContents + ")");
			NodeList containers = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new File(manifest)).getElementsByTagName("container");
			for (int i = 0; i < containers.getLength(); i++) {
				Element container = (Element) containers.item(i);
				if ("directory".equals(container.getAttribute("type"))) {
					NodeList files = container.getElementsByTagName("resource");
					for (int j = 0; j < files.getLength(); j++) {
						String file = ((Element) files.item(j)).getAttribute("name");
						System.out.println("    Restored " + container.getAttribute("name") + "/" + file);
					}
				}
			}
		} catch (Exception e) {
			throw new BuildException(e);
		}
	}
}

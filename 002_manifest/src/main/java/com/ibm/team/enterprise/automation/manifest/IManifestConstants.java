/*
 * Names the string values for manifest types, container and resource types, container change types
 * and the container missing flag.
 */
package com.ibm.team.enterprise.automation.manifest;

public interface IManifestConstants {

	String MANIFEST_SHIPLIST = "MANIFEST_SHIPLIST";
	String MANIFEST_LIST = "MANIFEST_LIST";
	/**
	 * CumulativeManifestWriter gives MANIFEST_REPORT as the type of every merged manifest it
	 * builds.
	 */
	String MANIFEST_REPORT = "MANIFEST_REPORT";
	String MANIFEST_INSTRUCTIONS = "MANIFEST_INSTRUCTIONS";

	String CONTAINER_TYPE_PDS = "PDS";
	String CONTAINER_TYPE_IBMI_LIBRARY = "IBMiLibrary";
	String CONTAINER_TYPE_DIRECTORY = "directory";
	String CONTAINER_TYPE_SEQUENTIAL = "sequential";

	String CONTAINER_CHANGE_TYPE_ADD = "ADD";
	String CONTAINER_CHANGE_TYPE_DELETE = "DELETE";
	String CONTAINER_CHANGE_TYPE_UPDATE = "UPDATE";
	String CONTAINER_MISSING_TRUE = "true";

	String RESOURCE_TYPE_PDS_MEMBER = "PDSMember";
	String RESOURCE_TYPE_IBMI_OBJECT = "IBMiObject";
	String RESOURCE_TYPE_IBMI_MEMBER = "IBMiMember";
	String RESOURCE_TYPE_DIRECTORY = "directory";
	String RESOURCE_TYPE_FILE = "file";

	String CONTAINER_NAME_SEQUENTIAL = "sequential";
	
}

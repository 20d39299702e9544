/*
 * Holds one manifest container, with its type string (such as the PDS, IBMiLibrary or directory
 * constants), change and work-item metadata, extra properties, and the resources kept in the
 * inherited ResourceContainer collection. The only logic is in addResource. A new resource is
 * linked back to this container and stored. A resource already present is not replaced; instead
 * its blank fields are filled from the incoming one.
 */
package com.ibm.team.enterprise.automation.manifest;

import java.util.Map;

public class Container extends ResourceContainer {

	/**
	 * Values for the type field; they are the same strings as the CONTAINER_TYPE_* constants in
	 * IManifestConstants.
	 */
	public static final String PDS_TYPE = "PDS";
	public static final String IBMI_LIBRARY_TYPE = "IBMiLibrary";
	public static final String DIRECTORY_TYPE = "directory";
	
	/**
	 * Values for changeType, matching the CONTAINER_CHANGE_TYPE_* strings in IManifestConstants;
	 * CumulativeManifestWriter writes changeType only when it is non-null.
	 */
	public static final String CHANGE_TYPE_ADD = "ADD";
	public static final String CHANGE_TYPE_DELETE = "DELETE";
	public static final String CHANGE_TYPE_UPDATE = "UPDATE";

	private String name;
	private String type;
	private String changeType;
	private String workItemId;
	private String workitemUUID;
	private String missing;
	private String rootDir;
	private String deployType;
	private String copyType;
	private Map<String, String> properties;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getWorkItemId() {
		return workItemId;
	}

	public void setWorkItemId(String workItemId) {
		this.workItemId = workItemId;
	}

	public String getWorkitemUUID() {
		return workitemUUID;
	}

	public void setWorkitemUUID(String workitemUUID) {
		this.workitemUUID = workitemUUID;
	}

	public String getChangeType() {
		return changeType;
	}

	public void setChangeType(String changeType) {
		this.changeType = changeType;
	}

	/**
	 * Looks up an entry already held for r in the inherited resources collection. If there is
	 * none, r's container is set to this before the superclass stores it, and the superclass
	 * result is returned. If one exists, r itself is not stored: each listed field of the existing
	 * entry is copied from r only when it is null or empty, so earlier non-empty values win, and
	 * false is returned. Example: existing size "" and tag "v1", incoming size "120" and tag "v2",
	 * give size "120" and tag "v1".
	 */
	@Override
	public boolean addResource(Resource r) {
		Resource existing = resources.get(r);
		if(existing==null){
			r.setContainer(this);
			return super.addResource(r);
		}else{
			if(isEmpty(existing.getCreationTimestamp())){
				existing.setCreationTimestamp(r.getCreationTimestamp());
			}
			if(isEmpty(existing.getDeployType())){
				existing.setDeployType(r.getDeployType());
			}
			if(isEmpty(existing.getIbmiAttrribute())){
				existing.setIbmiAttrribute(r.getIbmiAttrribute());
			}
			if(isEmpty(existing.getIbmiType())){
				existing.setIbmiType(r.getIbmiType());
			}
			if(isEmpty(existing.getLanguageDefinitionName())){
				existing.setLanguageDefinitionName(r.getLanguageDefinitionName());
			}
			if(isEmpty(existing.getLanguageDefinitionUUID())){
				existing.setLanguageDefinitionUUID(r.getLanguageDefinitionUUID());
			}
			if(isEmpty(existing.getLastModifiedTimestamp())){
				existing.setLastModifiedTimestamp(r.getLastModifiedTimestamp());
			}
			if(isEmpty(existing.getMissing())){
				existing.setMissing(r.getMissing());
			}
			if(isEmpty(existing.getPackageDefinitionId())){
				existing.setPackageDefinitionId(r.getPackageDefinitionId());
			}
			if(isEmpty(existing.getPackageDefinitionUUID())){
				existing.setPackageDefinitionUUID(r.getPackageDefinitionUUID());
			}
			if(isEmpty(existing.getPackageName())){
				existing.setPackageName(r.getPackageName());
			}
			if(isEmpty(existing.getPackageResultLabel())){
				existing.setPackageResultLabel(r.getPackageResultLabel());
			}
			if(isEmpty(existing.getPackageResultUUID())){
				existing.setPackageResultUUID(r.getPackageResultUUID());
			}
			if(isEmpty(existing.getSize())){
				existing.setSize(r.getSize());
			}
			if(isEmpty(existing.getTag())){
				existing.setTag(r.getTag());
			}
			if(isEmpty(existing.getType())){
				existing.setType(r.getType());
			}
			if(isEmpty(existing.getVersionId())){
				existing.setVersionId(r.getVersionId());
			}
			if(isEmpty(existing.getWorkItemId())){
				existing.setWorkItemId(r.getWorkItemId());
			}
			if(isEmpty(existing.getWorkitemUUID())){
				existing.setWorkitemUUID(r.getWorkitemUUID());
			}
			
			return false;
		}

	}
	
	/**
	 * Treats null and the zero-length string alike; a string of spaces counts as set and is not
	 * overwritten.
	 */
	private boolean isEmpty(String value){
		return value==null||value.isEmpty();
	}

	public String getMissing() {
		return missing;
	}

	public void setMissing(String missing) {
		this.missing = missing;
	}

	public String getRootDir() {
		return rootDir;
	}

	public void setRootDir(String rootDir) {
		this.rootDir = rootDir;
	}

	public String getCopyType() {
		return copyType;
	}

	public void setCopyType(String copyType) {
		this.copyType = copyType;
	}

	public String getDeployType() {
		return deployType;
	}

	public void setDeployType(String deployType) {
		this.deployType = deployType;
	}

	public Map<String, String> getProperties() {
		return properties;
	}

	/**
	 * Stores the given map reference itself, so later changes to that map are seen through
	 * getProperties.
	 */
	public void setProperties(Map<String, String> properties) {
		this.properties = properties;
	}
}

package com.ibm.team.enterprise.automation.manifest;

import java.util.Map;

/**
 * A resource in the manifest. A resource has a name and lives in a container
 * including other resources.
 *
 */
public class Resource extends ResourceContainer {

	// The resource name
	private String name;
	
	// Resource type
	private String type;

	/**
	 * Size and both timestamps are held as strings and written to the manifest unchanged.
	 */
	private String size;

	private String creationTimestamp;
	private String lastModifiedTimestamp;
	
	// IBMi attributes
	
	// IBMi file type
	private String ibmiType;
	
	// IBMi file attribute
	private String ibmiAttrribute;

	// Work item id associated with the resource
	private String workItemId;
	
	// Work item UUID associated with the resource
	private String workitemUUID;
	
	// tag associated with resource
	private String tag;
	
	// uuid of package definition
	private String packageDefinitionUUID;

	// uuid of package result
	private String packageResultUUID;

	// package definition id
	private String packageDefinitionId;

	// package name
	private String packageName;

	// package result label
	private String packageResultLabel;
	
	// name of a language definition
	private String languageDefinitionName;

	// uuid of a language definition
	private String languageDefinitionUUID;

	// missing flag
	private String missing;
	
	// Deploy type
	private String deployType;
	
	// version id
	private String versionId;
		
	private Map<String, String> properties;

	/**
	 * This is only a back reference. Setting it does not add this resource to that container's
	 * resource map.
	 */
	private Container container;
	
	public Resource() {
		super();
	}

	/**
	 * Make a copy with all fields copied except the resources map.
	 * The properties map is shared with the copied resource.
	 * @param r The copied resource
	 */
	public Resource(Resource r) {
		// super() gives the copy its own empty resource map, so resources nested under r are not
		// carried over.
		super();
		this.name = r.name;
		this.type = r.type;
		this.creationTimestamp = r.creationTimestamp;
		this.lastModifiedTimestamp = r.lastModifiedTimestamp;
		this.ibmiType = r.ibmiType;
		this.ibmiAttrribute = r.ibmiAttrribute;
		this.size = r.size;
		this.workItemId = r.workItemId;
		this.workitemUUID = r.workitemUUID;
		this.tag = r.tag;
		this.packageDefinitionUUID = r.packageDefinitionUUID;
		this.packageResultUUID = r.packageResultUUID;
		this.packageDefinitionId = r.packageDefinitionId;
		this.packageName = r.packageName;
		this.packageResultLabel = r.packageResultLabel;
		this.languageDefinitionName = r.languageDefinitionName;
		this.languageDefinitionUUID = r.languageDefinitionUUID;
		this.missing = r.missing;
		this.deployType = r.deployType;
		this.versionId = r.versionId;
		// The copy points at the same container as r but is not added to that container's resource
		// map.
		this.container = r.container;
		this.properties = r.properties;
	}
	
	public String getName() {
		return name;
	}

	/**
	 * Renaming a resource while it is in a container's map changes its hash, so removeResource can
	 * no longer find it.
	 */
	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCreationTimestamp() {
		return creationTimestamp;
	}

	public void setCreationTimestamp(String creationTimestamp) {
		this.creationTimestamp = creationTimestamp;
	}

	public String getLastModifiedTimestamp() {
		return lastModifiedTimestamp;
	}

	public void setLastModifiedTimestamp(String lastModifiedTimestamp) {
		this.lastModifiedTimestamp = lastModifiedTimestamp;
	}

	public String getIbmiType() {
		return ibmiType;
	}

	public void setIbmiType(String ibmiType) {
		this.ibmiType = ibmiType;
	}

	public String getIbmiAttrribute() {
		return ibmiAttrribute;
	}

	public void setIbmiAttrribute(String ibmiAttrribute) {
		this.ibmiAttrribute = ibmiAttrribute;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}
	
	public String getWorkItemId() {
		return workItemId;
	}

	public void setWorkItemId(String wkItemId) {
		this.workItemId = wkItemId;
	}
	
	public String getWorkitemUUID() {
		return workitemUUID;
	}

	public void setWorkitemUUID(String workitemUUID) {
		this.workitemUUID = workitemUUID;
	}
	
	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getPackageDefinitionUUID() {
		return packageDefinitionUUID;
	}

	public void setPackageDefinitionUUID(String packageDefinitionUUID) {
		this.packageDefinitionUUID = packageDefinitionUUID;
	}
	
	public String getPackageResultUUID() {
		return packageResultUUID;
	}
	
	public void setPackageResultUUID(String packageResultUUID) {
		this.packageResultUUID = packageResultUUID;
	}
		
	public String getPackageDefinitionId() {
		return packageDefinitionId;
	}

	public void setPackageDefinitionId(String packageDefinitionId) {
		this.packageDefinitionId = packageDefinitionId;
	}
	
	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	
	public String getPackageResultLabel() {
		return packageResultLabel;
	}

	public void setPackageResultLabel(String packageResultLabel) {
		this.packageResultLabel = packageResultLabel;
	}
	
	public void setLanguageDefinitionName(String name) {
		this.languageDefinitionName = name;
	}
	
	public String getLanguageDefinitionName() {
		return this.languageDefinitionName;
	}

	public void setLanguageDefinitionUUID(String uuid) {
		this.languageDefinitionUUID = uuid;
	}
	
	public String getLanguageDefinitionUUID() {
		return this.languageDefinitionUUID;
	}
	
	public String getMissing() {
		return missing;
	}

	public void setMissing(String missing) {
		this.missing = missing;
	}
	
	public String getDeployType() {
		return this.deployType;
	}
	
	public void setDeployType(String deployType) {
		this.deployType = deployType;
	}
	
	public void setContainer(Container container) {
		this.container = container;
	}

	public Container getContainer() {
		return container;
	}

	public void setVersionId(String id) {
		this.versionId = id;
	}

	public String getVersionId() {
		return this.versionId;
	}
	
	/**
	 * Get resource properties
	 * @return properties of this resource
	 */
	public Map<String, String> getProperties() {
		return properties;
	}
	
	/**
	 * Set resource properties 
	 * @param properties The properties to set
	 */
	public void setProperties(Map<String, String> properties) {
		this.properties = properties;
	}
	
	/**
	 * Identity is the name alone, matching equals. For example, a null name hashes to 31 * 1 + 0 =
	 * 31; any other name hashes to 31 + name.hashCode().
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		return result;
	}

	/**
	 * Two resources with the same name are equal whatever their other fields. Because of getClass,
	 * an instance of a subclass never equals a plain Resource.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		Resource thatResource = (Resource) obj;
		if (this.name == null) {
			return (thatResource.name == null) ;
		} else {
			return this.name.equals(thatResource.name);
		}
	}
	
}

package com.ibm.team.enterprise.automation.manifest;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Default implementation of IResourceContainer backed by a HashMap
 *
 */
public class ResourceContainer implements IResourceContainer {

	protected HashMap<Resource, Resource> resources = new HashMap<Resource, Resource>();

	@Override
	public boolean addResource(Resource r) {
		// Keys match by name alone. Adding a same-named resource replaces the map value, which the
		// iterator walks, and returns false.
		return this.resources.put(r, r) == null;
	}

	@Override
	public boolean removeResource(Resource r) {
		return this.resources.remove(r) != null;
	}

	@Override
	public Iterator<Resource> getResourcesIterator() {
		return this.resources.values().iterator();
	}
	
}

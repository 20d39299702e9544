package com.ibm.team.enterprise.automation.manifest;

import java.util.Iterator;

/**
 * Something that holds resources: a container, or a resource holding other resources.
 */
public interface IResourceContainer {

	boolean addResource(Resource r);

	boolean removeResource(Resource r);

	Iterator<Resource> getResourcesIterator();

}

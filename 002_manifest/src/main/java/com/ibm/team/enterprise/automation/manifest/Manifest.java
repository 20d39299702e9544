package com.ibm.team.enterprise.automation.manifest;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

/**
 * A manifest: its type, version and time zone, the plain containers directly under it, and the
 * containers of its created, updated and deleted sections.
 */
public class Manifest {

	private String type;
	private String version;
	private String timeZone;
	private List<Container> containers = new ArrayList<Container>();
	private List<Container> createdContainers = new ArrayList<Container>();
	private List<Container> updatedContainers = new ArrayList<Container>();
	private List<Container> deletedContainers = new ArrayList<Container>();

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getTimeZone() {
		return timeZone;
	}

	/**
	 * Sets the time zone to the id of this machine's default time zone.
	 */
	public void setTimeZone() {
		this.timeZone = TimeZone.getDefault().getID();
	}

	public Iterator<Container> getContainersIterator() {
		return containers.iterator();
	}

	public void setContainers(List<Container> containers) {
		this.containers = containers;
	}

	public Iterator<Container> getCreatedContainersIterator() {
		return createdContainers.iterator();
	}

	public void setCreatedContainers(List<Container> createdContainers) {
		this.createdContainers = createdContainers;
	}

	public Iterator<Container> getUpdatedContainersIterator() {
		return updatedContainers.iterator();
	}

	public void setUpdatedContainers(List<Container> updatedContainers) {
		this.updatedContainers = updatedContainers;
	}

	public Iterator<Container> getDeletedContainersIterator() {
		return deletedContainers.iterator();
	}

	public void setDeletedContainers(List<Container> deletedContainers) {
		this.deletedContainers = deletedContainers;
	}
}

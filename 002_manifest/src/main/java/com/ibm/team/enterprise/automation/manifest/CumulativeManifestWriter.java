/*
 * Builds a cumulative manifest by merging either a deploy delta or a rollback manifest into the
 * current cumulative manifest, then serializes it as indented UTF-8 XML through a SAX
 * TransformerHandler. write chooses the merge path. Each path returns either one of its inputs
 * unchanged or a new MANIFEST_REPORT manifest whose created and updated sections reuse, and
 * mutate, the container and resource objects of the inputs. Within a container, resources are
 * matched by the key from getHashMapNameFromResource. Only the created and updated sections are
 * written, so deleted containers of the result are never output.
 */
package com.ibm.team.enterprise.automation.manifest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class CumulativeManifestWriter{
	
	/**
	 * Single shared instance, created lazily by getInstance; the writer keeps no other fields, so
	 * all merge state lives in local variables.
	 */
	private static CumulativeManifestWriter instance;
	
	private CumulativeManifestWriter(){
	}
	
	public static CumulativeManifestWriter getInstance(){
		if(instance==null){
			instance = new CumulativeManifestWriter();
		}
		return instance;
	}

	/**
	 * Creates the file when it is missing, then writes through a stream that replaces any earlier
	 * contents; try-with-resources closes the stream even when merging or serializing throws.
	 */
	public void write(File file, Manifest deltaManifest, Manifest cumulativeMmanifest, boolean isRollback) throws Exception{
		if(!file.exists()){
			file.createNewFile();
		}
		try(FileOutputStream stream = new FileOutputStream(file)){	
			write(stream, deltaManifest, cumulativeMmanifest, isRollback);
		}
	}

	
	/**
	 * The rollback flag picks which merge runs. Either merge can modify the container and resource
	 * objects of the input manifests, so afterwards those inputs no longer hold their original
	 * contents.
	 */
	public void write(OutputStream stream,  Manifest deltaManifest, Manifest currentCumulativeMmanifest, boolean isRollback) throws Exception{
		
		Manifest cumulativeManifest = null;
		if(isRollback){
			cumulativeManifest = mergerRollbackWithCumulativeManifest(deltaManifest, currentCumulativeMmanifest);
		}else{
			cumulativeManifest = mergerDeltaDeployWithCumulativeManifest(deltaManifest, currentCumulativeMmanifest);
		}
		
		StreamResult streamResult = new StreamResult(stream);

		SAXTransformerFactory tf = (SAXTransformerFactory) SAXTransformerFactory.newInstance();
		// SAX2.0 ContentHandler.
		TransformerHandler hd = tf.newTransformerHandler();
		Transformer serializer = hd.getTransformer();
		serializer.setOutputProperty(OutputKeys.INDENT, "yes");
		// The indent-amount key is specific to some XSLT processors and others can reject it, so a
		// failure here only loses the four-space indent.
		try {
			serializer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
		} catch (Throwable t) {
			// ignore
		}
		serializer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		hd.setResult(streamResult);
		hd.startDocument();
		AttributesImpl atts = new AttributesImpl();
		atts.clear();
		atts.addAttribute("", "", "type", "CDATA", cumulativeManifest.getType());
		// The serializer fails on a null attribute value, and a merged manifest is new: it has no
		// version, and its time zone is filled in as ManifestWriter does.
		if(cumulativeManifest.getVersion()!=null){
			atts.addAttribute("", "", "version", "CDATA", cumulativeManifest.getVersion());
		}
		if(cumulativeManifest.getTimeZone()==null){
			cumulativeManifest.setTimeZone();
		}
		atts.addAttribute("", "", "timeZone", "CDATA", cumulativeManifest.getTimeZone());
		hd.startElement("", "", "manifest", atts);
		// Each section element is written only when it has at least one container, so an empty
		// result gives a bare manifest element.
		Iterator<Container> containerIterator = cumulativeManifest.getCreatedContainersIterator();
		if(containerIterator.hasNext()){
			atts.clear();
			hd.startElement("", "", "created", atts);
			writeContainers(hd, containerIterator);
			hd.endElement("", "", "created");
		}

		containerIterator = cumulativeManifest.getUpdatedContainersIterator();
		if(containerIterator.hasNext()){
			atts.clear();
			hd.startElement("", "", "updated", atts);
			writeContainers(hd, containerIterator);
			hd.endElement("", "", "updated");
		}
		
		hd.endElement("", "", "manifest");
		hd.endDocument();
	}
	
	/**
	 * Writes one container element per container, then one empty resource element per resource
	 * inside it. Container and resource name and type are added unconditionally, so they need to
	 * be non-null. changeType and the optional resource attributes are left out when null. Other
	 * resource fields, such as deploy type or package data, are not written.
	 */
	private void writeContainers(TransformerHandler hd, Iterator<Container> containerIterator) throws SAXException {
		while (containerIterator.hasNext()) {
			AttributesImpl atts = new AttributesImpl();
			Container container = containerIterator.next();
			atts.addAttribute("", "", "name", "CDATA", container.getName());
			atts.addAttribute("", "", "type", "CDATA", container.getType());
			String changeType = container.getChangeType();
			if(changeType!=null){
				atts.addAttribute("", "", "changeType", "CDATA", container.getChangeType());
			}
			hd.startElement("", "", "container", atts);
			
			Iterator<Resource> resourcesIterator = container.getResourcesIterator();
			while(resourcesIterator.hasNext()){
				// Reusing atts works because startElement has already consumed the container's
				// attributes; clearing also drops the previous resource's attributes.
				atts.clear();
				Resource resource = resourcesIterator.next();
				atts.addAttribute("", "", "name", "CDATA", resource.getName());
				atts.addAttribute("", "", "type", "CDATA", resource.getType());
				String size = resource.getSize();
				if(size!=null){
					atts.addAttribute("", "", "size", "CDATA", size);
				}
				String creationTimestamp = resource.getCreationTimestamp();
				if(creationTimestamp!=null){
					atts.addAttribute("", "", "creationTimestamp", "CDATA", creationTimestamp);
				}
				String lastModifiedTimestamp = resource.getLastModifiedTimestamp();
				if(lastModifiedTimestamp!=null){
					atts.addAttribute("", "", "lastModifiedTimestamp", "CDATA", lastModifiedTimestamp);
				}
				String ibmiType = resource.getIbmiType();
				if(ibmiType!=null){
					atts.addAttribute("", "", "IBMiType", "CDATA", ibmiType);
				}
				String ibmiAttr = resource.getIbmiAttrribute();
				if(ibmiAttr!=null){
					atts.addAttribute("", "", "IBMiAttribute", "CDATA", ibmiAttr);
				}
				hd.startElement("", "", "resource", atts);
				hd.endElement("", "", "resource");
			}
			hd.endElement("", "", "container");
		}
	}
	
	
	/**
	 * Returns the current cumulative manifest unchanged when the rollback manifest is null or has
	 * no updated or deleted containers. Otherwise the current manifest must be non-null. The
	 * result takes the current manifest's created and updated sections after the rollback edits,
	 * and the rollback manifest's created containers are not consulted.
	 */
	private Manifest mergerRollbackWithCumulativeManifest(Manifest rollbackManifest, Manifest currentCumulativemanifest) {
		if(rollbackManifest==null){
			return currentCumulativemanifest;
		}
		Iterator<Container> rollbackUpdatedContainerItr = rollbackManifest.getUpdatedContainersIterator();
		Iterator<Container> rollbackDeletedContainerItr = rollbackManifest.getDeletedContainersIterator();
		if(!rollbackUpdatedContainerItr.hasNext()&&!rollbackDeletedContainerItr.hasNext()){
			return currentCumulativemanifest;
		}
		Manifest cumulativeManifest = new Manifest();
		cumulativeManifest.setType(IManifestConstants.MANIFEST_REPORT);
		// Containers are keyed by name; if a name repeats within one section, the last container
		// wins.
		HashMap<String, Container> rollbackUpdatedContainerHashMap = new HashMap<String, Container>();
		while(rollbackUpdatedContainerItr.hasNext()){
			Container container = rollbackUpdatedContainerItr.next();
			rollbackUpdatedContainerHashMap.put(container.getName(), container);
		}
		HashMap<String, Container> rollbackDeletedContainerHashMap = new HashMap<String, Container>();
		while(rollbackDeletedContainerItr.hasNext()){
			Container container = rollbackDeletedContainerItr.next();
			rollbackDeletedContainerHashMap.put(container.getName(), container);
		}
		// Both sections receive the same updated-container map and neither removes from it, so a
		// name present in both current sections is restored in each. Deleted containers only prune
		// the created section.
		cumulativeManifest.setCreatedContainers(rollbackCreatedContainers(currentCumulativemanifest.getCreatedContainersIterator(), rollbackUpdatedContainerHashMap, rollbackDeletedContainerHashMap));
		cumulativeManifest.setUpdatedContainers(rollbackUpdatedContainers(currentCumulativemanifest.getUpdatedContainersIterator(), rollbackUpdatedContainerHashMap));
		return cumulativeManifest;
	}


	/**
	 * When there is no current cumulative manifest, or it has no created or updated containers,
	 * the delta manifest itself is returned and written with its own type and version. Otherwise
	 * the delta's deleted containers are ignored.
	 */
	private Manifest mergerDeltaDeployWithCumulativeManifest(Manifest deltaDeployManifest, Manifest currentCumulativemanifest) {
		if(currentCumulativemanifest==null){
			return deltaDeployManifest;
		}
		Iterator<Container> currentCumUpdatedContainerItr = currentCumulativemanifest.getUpdatedContainersIterator();
		Iterator<Container> currentCumCreatedContainerItr = currentCumulativemanifest.getCreatedContainersIterator();
		if(!currentCumUpdatedContainerItr.hasNext()&&!currentCumCreatedContainerItr.hasNext()){
			return deltaDeployManifest;
		}
		Manifest cumulativeManifest = new Manifest();
		cumulativeManifest.setType(IManifestConstants.MANIFEST_REPORT);
		Iterator<Container> deltaUpdatedContainerItr = deltaDeployManifest.getUpdatedContainersIterator();
		Iterator<Container> deltaCreatedContainerItr = deltaDeployManifest.getCreatedContainersIterator();
		HashMap<String, Container> deltaUpdatedContainerHashMap = new HashMap<String, Container>();
		while(deltaUpdatedContainerItr.hasNext()){
			Container container = deltaUpdatedContainerItr.next();
			deltaUpdatedContainerHashMap.put(container.getName(), container);
		}
		// Order matters here. mergeCreatedContainers removes from the mapped delta containers
		// every updated resource it absorbs into the created section, and drops emptied
		// containers, before mergeUpdatedContainers uses what remains. Example: current created
		// LIB1 {A,B} and delta updated LIB1 {B',C} give created LIB1 {A,B'} and leave LIB1 {C} for
		// the updated section.
		cumulativeManifest.setCreatedContainers(mergeCreatedContainers(currentCumCreatedContainerItr, deltaCreatedContainerItr, deltaUpdatedContainerHashMap));
		cumulativeManifest.setUpdatedContainers(mergeUpdatedContainers(currentCumUpdatedContainerItr, deltaUpdatedContainerHashMap));
		return cumulativeManifest;
	}
	
	/**
	 * Keeps every current container, matched or not. For a container with a same-named rollback
	 * container, each current resource whose key matches a rollback resource takes that resource's
	 * lastModifiedTimestamp and size, overwriting even with null. No other field changes, and no
	 * resource is added or removed.
	 */
	private List<Container> rollbackUpdatedContainers(Iterator<Container> currentCumContainerItr, HashMap<String, Container> rollbackUpdatedContainerHashMap) {
		List<Container> newContainers = new ArrayList<Container>();
		//rollback the resources that exist in both manifests
		while(currentCumContainerItr.hasNext()){
			Container currentContainer = currentCumContainerItr.next();
			Container rollbackContainer = rollbackUpdatedContainerHashMap.get(currentContainer.getName());
			if(rollbackContainer!=null){
				Iterator<Resource> currentResourceItr = currentContainer.getResourcesIterator();
				HashMap<String, Resource> rollbackResourceHashMap = new HashMap<String, Resource>();
				Iterator<Resource> rollbackUpdatedResourceItr = rollbackContainer.getResourcesIterator();
				while(rollbackUpdatedResourceItr.hasNext()){
					Resource rollabckResource = rollbackUpdatedResourceItr.next();
					rollbackResourceHashMap.put(getHashMapNameFromResource(rollabckResource), rollabckResource);
				}
				while(currentResourceItr.hasNext()){
					Resource currentResource = currentResourceItr.next();
					Resource rollabckResource = rollbackResourceHashMap.get(getHashMapNameFromResource(currentResource));
					if(rollabckResource!=null){
						// Removing the key means a second current resource with the same key is
						// not restored again.
						rollbackResourceHashMap.remove(getHashMapNameFromResource(rollabckResource));
						currentResource.setLastModifiedTimestamp(rollabckResource.getLastModifiedTimestamp());
						currentResource.setSize(rollabckResource.getSize());
					}
				}
			}
			newContainers.add(currentContainer);
		}

		return newContainers;
	}
	
	/**
	 * First applies the size and timestamp restore from rollbackUpdatedContainers. Then it removes
	 * from each container the resources whose key appears in a same-named rollback deleted
	 * container. Example: created LIB1 {A,B} with deleted LIB1 {B} keeps LIB1 {A}; with deleted
	 * LIB1 {A,B}, LIB1 is dropped.
	 */
	private List<Container> rollbackCreatedContainers(Iterator<Container> currentCreatedContainerItr, HashMap<String, Container> rollbackUpdatedContainerHashMap, 
			HashMap<String, Container> rollbackDeletedContainerHashMap) {
		List<Container> newContainers = new ArrayList<Container>();
		//rollback the updated resources
		List<Container> currentCumContainerList = rollbackUpdatedContainers(currentCreatedContainerItr, rollbackUpdatedContainerHashMap);
		Iterator<Container> currentCumContainerItr = currentCumContainerList.iterator();
		//delete the created resources from the rollback event from the current manifest
		while(currentCumContainerItr.hasNext()){
			Container currentContainer = currentCumContainerItr.next();
			Container rollbackContainer = rollbackDeletedContainerHashMap.get(currentContainer.getName());
			if(rollbackContainer!=null){
				Iterator<Resource> currentResourceItr = currentContainer.getResourcesIterator();
				HashMap<String, Resource> rollbackResourceHashMap = new HashMap<String, Resource>();
				Iterator<Resource> rollbackDeletedResourceItr = rollbackContainer.getResourcesIterator();
				while(rollbackDeletedResourceItr.hasNext()){
					Resource rollbackResource = rollbackDeletedResourceItr.next();
					rollbackResourceHashMap.put(getHashMapNameFromResource(rollbackResource), rollbackResource);
				}
				// Removals are collected during the scan and applied after it, so the resources
				// iterator is not changed while it is in use.
				List<Resource> removeCurrentResources = new ArrayList<Resource>();
				while(currentResourceItr.hasNext()){
					Resource currentResource = currentResourceItr.next();
					Resource rollbackResource = rollbackResourceHashMap.get(getHashMapNameFromResource(currentResource));
					if(rollbackResource!=null){
						removeCurrentResources.add(currentResource);
					}
				}
				for(Resource r: removeCurrentResources){
					currentContainer.removeResource(r);
				}
			}
			//if the container has no more resources we skip it and don't add it in the report
			if(currentContainer.getResourcesIterator().hasNext()){
				newContainers.add(currentContainer);
			}
		}

		return newContainers;
	}
	/**
	 * Walks the current updated containers in order, merging in the same-named delta container if
	 * there is one, then appends the delta containers that no current container matched. Inside a
	 * merged container, current resources with a matching delta key are replaced by the delta
	 * resource objects, and unmatched delta resources are added. Matched names are removed from
	 * the passed map, which is how the unmatched containers are found.
	 */
	private List<Container> mergeUpdatedContainers(Iterator<Container> currentCumContainerItr, HashMap<String, Container> deltaContainerHashMap) {
		List<Container> newContainers = new ArrayList<Container>();
		//merge the resources that exist on both manifests
		while(currentCumContainerItr.hasNext()){
			Container currentContainer = currentCumContainerItr.next();
			Container deltaContainer = deltaContainerHashMap.get(currentContainer.getName());
			if(deltaContainer!=null){
				deltaContainerHashMap.remove(deltaContainer.getName());
				Iterator<Resource> currentResourceItr = currentContainer.getResourcesIterator();
				HashMap<String, Resource> deltaResourceHashMap = new HashMap<String, Resource>();
				Iterator<Resource> deltaUpdatedResourceItr = deltaContainer.getResourcesIterator();
				while(deltaUpdatedResourceItr.hasNext()){
					Resource deltaResource = deltaUpdatedResourceItr.next();
					deltaResourceHashMap.put(getHashMapNameFromResource(deltaResource), deltaResource);
				}
				//we cannot remove/add inside the loop
				List<Resource> addCurrentResources = new ArrayList<Resource>();
				List<Resource> removeCurrentResources = new ArrayList<Resource>();
				while(currentResourceItr.hasNext()){
					Resource currentResource = currentResourceItr.next();
					Resource deltaResource = deltaResourceHashMap.get(getHashMapNameFromResource(currentResource));
					if(deltaResource!=null){
						// Dropping the matched key leaves only new delta resources in the map for
						// the loop below.
						deltaResourceHashMap.remove(getHashMapNameFromResource(deltaResource));
						removeCurrentResources.add(currentResource);
						addCurrentResources.add(deltaResource);
					}
				}
				// Removing before adding lets addResource store the delta resource itself; if the
				// old entry were still present and matched, Container.addResource would only fill
				// its blank fields and keep its old values.
				for(Resource r: removeCurrentResources){
					currentContainer.removeResource(r);
				}
				for(Resource r: addCurrentResources){
					currentContainer.addResource(r);
				}
				Collection<Resource> newDeltaResourceCollection = deltaResourceHashMap.values();
				for(Resource newResource: newDeltaResourceCollection){
					currentContainer.addResource(newResource);
				}
			}
			newContainers.add(currentContainer);
		}
		Collection<Container> newDeltaContainerCollection = deltaContainerHashMap.values();
		for(Container newContainer: newDeltaContainerCollection){
			newContainers.add(newContainer);
		}
		return newContainers;
	}

	
	/**
	 * Starts with the delta's created containers as they are, with no check against current
	 * created containers of the same name, then adds every current created container. A current
	 * container with a same-named delta updated container takes the delta's version of each
	 * matching resource. Those resources are also removed from the delta container itself, which
	 * changes the delta manifest.
	 */
	private List<Container> mergeCreatedContainers(Iterator<Container> currentCreatedContainerItr, Iterator<Container> deltaCreatedContainerItr, HashMap<String, Container> deltaUpdatedContainerHashMap) {
		List<Container> newContainers = new ArrayList<Container>();
		while(deltaCreatedContainerItr.hasNext()){
			newContainers.add(deltaCreatedContainerItr.next());
		}
		//merge the resources that exist on both manifests
		while(currentCreatedContainerItr.hasNext()){
			Container currentContainer = currentCreatedContainerItr.next();
			Container deltaContainer = deltaUpdatedContainerHashMap.get(currentContainer.getName());
			List<Resource> addCurrentResources = new ArrayList<Resource>();
			List<Resource> removeCurrentResources = new ArrayList<Resource>();
			List<Resource> removeDeltaResources = new ArrayList<Resource>();
			if(deltaContainer!=null){
				Iterator<Resource> currentResourceItr = currentContainer.getResourcesIterator();
				HashMap<String, Resource> deltaResourceHashMap = new HashMap<String, Resource>();
				Iterator<Resource> deltaUpdatedResourceItr = deltaContainer.getResourcesIterator();
				while(deltaUpdatedResourceItr.hasNext()){
					Resource deltaResource = deltaUpdatedResourceItr.next();
					deltaResourceHashMap.put(getHashMapNameFromResource(deltaResource), deltaResource);
				}
				while(currentResourceItr.hasNext()){
					Resource currentResource = currentResourceItr.next();
					Resource deltaResource = deltaResourceHashMap.get(getHashMapNameFromResource(currentResource));
					if(deltaResource!=null){
						removeDeltaResources.add(deltaResource);
						removeCurrentResources.add(currentResource);
						addCurrentResources.add(deltaResource);
					}
				}
				for(Resource r: removeDeltaResources){
					deltaContainer.removeResource(r);
				}
				for(Resource r: removeCurrentResources){
					currentContainer.removeResource(r);
				}
				for(Resource r: addCurrentResources){
					currentContainer.addResource(r);
				}
				//delete container from the map if it doesn't contain any resources
				if(!deltaContainer.getResourcesIterator().hasNext()){
					deltaUpdatedContainerHashMap.remove(deltaContainer.getName());
				}
			}
			newContainers.add(currentContainer);
		}
		return newContainers;
	}

	
	/**
	 * Builds the key used to match resources across manifests: the name, plus a space and the IBMi
	 * type when that type is non-empty. Example: name PGM1 with type OBJ gives "PGM1 OBJ", and
	 * with a null or empty type just "PGM1", so same-named objects of different types stay apart.
	 */
	protected String getHashMapNameFromResource(Resource resource) {
		String name = resource.getName();
		String type = resource.getIbmiType();
		if (type != null && !type.isEmpty()) {
			name += " " + type;
		}
		return name;
	}
}

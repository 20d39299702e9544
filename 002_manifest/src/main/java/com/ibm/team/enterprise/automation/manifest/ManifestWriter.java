/*
 * Serializes a Manifest object tree to indented XML through a SAX TransformerHandler, emitting
 * start and end events directly instead of building a DOM. Every public write overload funnels
 * into the five-argument stream method, which writes the root manifest element, then the top-level
 * containers, then optional created, updated and deleted sections. writeContainers turns each
 * container and its resources into nested container, resource and property elements. Writing can
 * change the manifest: a missing time zone is filled in on the object before it is written.
 */
package com.ibm.team.enterprise.automation.manifest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class ManifestWriter {
	private static final String UTF_8 = "UTF-8"; //$NON-NLS-1$
	/**
	 * Created lazily by getInstance on its first call, then returned by every later call.
	 */
	private static ManifestWriter instance;
	
	private ManifestWriter() {
	}
	
	public static ManifestWriter getInstance() {
		if (instance==null) {
			instance = new ManifestWriter();
		}
		return instance;
	}
	
	/**
	 * Uses UTF-8 as the encoding and delegates to the file-plus-encoding overload.
	 */
	public void write(File file, Manifest manifest) throws Exception {
		write(file,UTF_8,manifest);
	}
	
	/**
	 * The try-with-resources closes the file stream after serialization, including when writing
	 * throws, so a partial file may remain on failure.
	 */
	public void write(File file, String encoding, Manifest manifest) throws Exception {
		try (FileOutputStream o = new FileOutputStream(file) ){
			write(o, encoding, manifest);
		}
	}
	
	/**
	 * These stream overloads never close the caller's stream; the caller owns it and must close
	 * it.
	 */
	public void write(OutputStream o, Manifest manifest) throws Exception {
		write(o,UTF_8,manifest);
	}
	
	public void write(OutputStream o, String encoding, Manifest manifest) throws Exception {
		write(o, encoding, manifest, false);
	}
	
	/**
	 * When omitXMLDeclaration is false the output starts with an XML declaration naming the given
	 * encoding; the two- and three-argument stream overloads always pass false.
	 */
	public void write(OutputStream o, String encoding, Manifest manifest, boolean omitXMLDeclaration) throws Exception {

		StreamResult streamResult = new StreamResult(o);
		// A TransformerHandler from newTransformerHandler with no stylesheet is an identity
		// transform, so the SAX events sent below are serialized as-is.
		SAXTransformerFactory tf = (SAXTransformerFactory) SAXTransformerFactory.newInstance();
		TransformerHandler hd = tf.newTransformerHandler();
		Transformer serializer = hd.getTransformer();
		serializer.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
		try {
			// This property key belongs to the Apache transformer; other transformers may reject
			// it, and the catch keeps output working with default indentation.
			serializer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4"); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (Throwable ex) {
			// indent amount is optional; ignore transformers that reject it
		}
		// The encoding governs both the declared encoding and the bytes written, so an unsupported
		// name fails in the transformer rather than here.
		serializer.setOutputProperty(OutputKeys.ENCODING, encoding);
		if (omitXMLDeclaration) {
			serializer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes"); //$NON-NLS-1$
		}
		// The result must be set before startDocument, since the handler has nowhere to send
		// events until then.
		hd.setResult(streamResult);
		hd.startDocument();
		AttributesImpl atts = new AttributesImpl();

		atts.clear();
		// The type attribute is added on every call, unlike version, which is added only when
		// non-null.
		atts.addAttribute("", "", "type", "CDATA", manifest.getType()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		if (null!=manifest.getVersion()){
			atts.addAttribute("", "", "version", "CDATA", manifest.getVersion()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		}
		if (null!=manifest.getTimeZone()){
			atts.addAttribute("", "", "timeZone", "CDATA", manifest.getTimeZone()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		} else {
				// This mutates the caller's manifest, so a second write of the same object finds
				// the time zone already set and takes the first branch.
				manifest.setTimeZone();
				atts.addAttribute("", "", "timeZone", "CDATA", manifest.getTimeZone()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		}
		
		hd.startElement("", "", "manifest", atts); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		// Top-level containers sit directly under manifest with no wrapper element; an empty
		// iterator writes nothing.
		Iterator<Container> containerIterator = manifest.getContainersIterator();
		if (containerIterator.hasNext()) {
			atts.clear();
			writeContainers(hd, containerIterator);
		}
		// Each section element is emitted only when its iterator has at least one container, so a
		// manifest with no deletions has no empty deleted element; the section order is fixed as
		// created, updated, deleted.
		containerIterator = manifest.getCreatedContainersIterator();
		if (containerIterator.hasNext()) {
			atts.clear();
			hd.startElement("", "", "created", atts); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			writeContainers(hd, containerIterator);
			hd.endElement("", "", "created"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		containerIterator = manifest.getUpdatedContainersIterator();
		if (containerIterator.hasNext()) {
			atts.clear();
			hd.startElement("", "", "updated", atts); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			writeContainers(hd, containerIterator);
			hd.endElement("", "", "updated"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		containerIterator = manifest.getDeletedContainersIterator();
		if (containerIterator.hasNext()) {
			atts.clear();
			hd.startElement("", "", "deleted", atts); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			writeContainers(hd, containerIterator);
			hd.endElement("", "", "deleted"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}

		// Elements close in reverse order of opening; endDocument completes the serialization to
		// the stream.
		hd.endElement("", "", "manifest"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		hd.endDocument();

	}

	/**
	 * Writes one container element per iterator item, each holding its property elements followed
	 * by its resource elements, and leaves the iterator exhausted.
	 */
	private void writeContainers(TransformerHandler hd, Iterator<Container> containerIterator)
			throws SAXException {
		while (containerIterator.hasNext()) {
			// A fresh attribute set per container means attributes from the previous container or
			// its resources never carry over.
			AttributesImpl atts = new AttributesImpl();
			Container container = containerIterator.next();
			atts.addAttribute("", "", "name", "CDATA", container.getName()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			atts.addAttribute("", "", "type", "CDATA", container.getType());             //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

			// Null-only checks such as this one keep an empty string as an attribute with an empty
			// value, while rootDir, deployType and copyType below are dropped when empty.
			String changeType = container.getChangeType();
			if (changeType != null) {
				atts.addAttribute("", "", "changeType", "CDATA", container.getChangeType());             //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			}

			// Sequential batch container work item ID
			if ("sequential".equals(container.getType())) { //$NON-NLS-1$
				// Reached only when the type equals "sequential" exactly; the comparison is
				// case-sensitive, so "Sequential" gets no work item attributes, and the
				// literal-first equals also handles a null type.
				String workItemID = container.getWorkItemId();
				if (workItemID != null) {
					atts.addAttribute("", "", "workItemId", "CDATA", workItemID); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				}
				String workItemUUID = container.getWorkitemUUID();
				if (workItemUUID != null) {
					atts.addAttribute("", "", "workItemUUID", "CDATA", workItemUUID); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				}
			}
			// For example, missing "" is written as missing="", but rootDir "" is omitted
			// entirely.
			String missing = container.getMissing();
			if (missing != null) {
				atts.addAttribute("", "", "missing", "CDATA", missing);             //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			}
			
			String rootDir = container.getRootDir();
			if (rootDir != null && !rootDir.isEmpty()) {
				atts.addAttribute("", "", "rootDir", "CDATA", rootDir);             //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			}
			
			String containerDeployType = container.getDeployType();
			if (containerDeployType!=null && !containerDeployType.isEmpty()) {
				atts.addAttribute("", "", "deployType", "CDATA", containerDeployType);   //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			}
			
			String copyType = container.getCopyType();
			if (copyType!=null && !copyType.isEmpty()) {
				atts.addAttribute("", "", "copyType", "CDATA", copyType);                //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			}

			// The container element is opened before its children so properties and resources nest
			// inside it.
			hd.startElement("", "", "container", atts); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

			// write properties for container
			Map<String, String> properties = container.getProperties();
			// Property order follows the map's own iteration order; a null or empty map writes no
			// property elements.
			if (properties != null && !properties.isEmpty()) {
				for(Entry<String, String> entry : properties.entrySet()) {
				    // The container's attributes were already passed to startElement, so the same
				    // object is cleared and reused for each property.
				    atts.clear();
					atts.addAttribute("", "", "name", "CDATA", entry.getKey());       //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					atts.addAttribute("", "", "value", "CDATA", entry.getValue());    //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					hd.startElement("", "", "property", atts);                        //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					hd.endElement("", "", "property"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				}
			}
			
			// The container's name, type and other attributes are cleared away for each resource
			// before its own attributes are collected.
			Iterator<Resource> resourcesIterator = container.getResourcesIterator();
			while (resourcesIterator.hasNext()) {
				atts.clear();
				Resource resource = resourcesIterator.next();
				// Name and type are always added; each later attribute appears only when its
				// getter returns a non-null value, and a few also require a non-empty value.
				atts.addAttribute("", "", "name", "CDATA", resource.getName()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				atts.addAttribute("", "", "type", "CDATA", resource.getType()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				String size = resource.getSize();
				if (size != null) {
					atts.addAttribute("", "", "size", "CDATA", size); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				}

				String creationTimestamp = resource.getCreationTimestamp();
				if (creationTimestamp != null) {
					atts.addAttribute("", "", "creationTimestamp", "CDATA", creationTimestamp); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				}
				String lastModifiedTimestamp = resource.getLastModifiedTimestamp();
				if (lastModifiedTimestamp != null) {
					atts.addAttribute("", "", "lastModifiedTimestamp", "CDATA", lastModifiedTimestamp); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				}
				String ibmiType = resource.getIbmiType();
				if (ibmiType != null) {
					// The XML attribute names IBMiType and IBMiAttribute differ in spelling and
					// case from their getters, so readers of the file must match these exact
					// names.
					atts.addAttribute("", "", "IBMiType", "CDATA", ibmiType);   //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				}
				String ibmiAttr = resource.getIbmiAttrribute();
				if (ibmiAttr != null) {
					atts.addAttribute("", "", "IBMiAttribute", "CDATA", ibmiAttr);   //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				}
				String workItemID = resource.getWorkItemId();
				if (workItemID != null) {
					atts.addAttribute("", "", "workItemId", "CDATA", workItemID); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				}
				String workItemUUID = resource.getWorkitemUUID();
				if (workItemUUID != null) {
					atts.addAttribute("", "", "workItemUUID", "CDATA", workItemUUID); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				}
				String packageDefinitionId=resource.getPackageDefinitionId();
				if (packageDefinitionId != null) {
					atts.addAttribute("", "", "packageDefinitionId", "CDATA", packageDefinitionId);   //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				}
				String packageDefinitionUUId = resource.getPackageDefinitionUUID();
				if (packageDefinitionUUId!=null) {
					atts.addAttribute("", "", "packageDefinitionUUID", "CDATA", packageDefinitionUUId);   //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				}
				String packagename = resource.getPackageName();
				if (packagename != null) {
					atts.addAttribute("", "", "packageName", "CDATA", packagename);   //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				}
				String packageResultLabel = resource.getPackageResultLabel();
				if (packageResultLabel != null) {
					atts.addAttribute("", "", "packageResultLabel", "CDATA", packageResultLabel);   //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				}
				String packageResultUUID = resource.getPackageResultUUID();
				if (packageResultUUID != null) {
					atts.addAttribute("", "", "packageResultUUID", "CDATA", packageResultUUID);   //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				}
				String languageDefinitionUUID = resource.getLanguageDefinitionUUID();
				if (languageDefinitionUUID != null) {
				    atts.addAttribute("", "", "languageDefinitionUUID", "CDATA", languageDefinitionUUID);   //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				}
				String languageDefinitionName = resource.getLanguageDefinitionName();
				if (languageDefinitionName != null) {
				    atts.addAttribute("", "", "languageDefinitionName", "CDATA", languageDefinitionName);   //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				}			
				// deployType and versionId, like the container's rootDir, are skipped when empty,
				// not just when null.
				String deployType = resource.getDeployType();
				if (deployType != null && !deployType.isEmpty()) {
					atts.addAttribute("", "", "deployType", "CDATA", deployType);  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				}
				String versionId = resource.getVersionId();
				if (versionId != null && !versionId.isEmpty()) {
					atts.addAttribute("", "", "versionId", "CDATA", versionId);  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				}
				// Reuses the container-level variable, whose value was already written to the
				// container element.
				missing = resource.getMissing();
				if (missing != null) {
					atts.addAttribute("", "", "missing", "CDATA", missing);             //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				}
				// Only the resource's properties are written beneath it; resources the Resource
				// itself holds through ResourceContainer are not visited here.
				hd.startElement("", "", "resource", atts); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				
				// write properties for resource
				properties = resource.getProperties();
				// Reassigning properties is possible because the container's map was fully written
				// before the resource loop began.
				if (properties != null && !properties.isEmpty()) {
					for(Entry<String, String> entry : properties.entrySet()) {
					    atts.clear();
						atts.addAttribute("", "", "name", "CDATA", entry.getKey());               //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
						atts.addAttribute("", "", "value", "CDATA", entry.getValue());            //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
						hd.startElement("", "", "property", atts); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						hd.endElement("", "", "property"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					}
				}

				// Each resource closes before the next begins, so resources are siblings inside
				// the container.
				hd.endElement("", "", "resource"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}

			// Closes the container after all its resources, matching the startElement that opened
			// it.
			hd.endElement("", "", "container"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}

	}
	
}

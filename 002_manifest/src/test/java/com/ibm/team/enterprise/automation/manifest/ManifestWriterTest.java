/*
 * Provides shared helpers for building containers and PDS-member resources and for querying a
 * written file with XPath; the cumulative writer tests reuse them. Checks how ManifestWriter lays
 * out the root attributes, the plain containers and the sections, and which optional attributes it
 * leaves out. Also checks that adding a resource again under the same name replaces the stored
 * fields.
 */
package com.ibm.team.enterprise.automation.manifest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;

public class ManifestWriterTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	static Container container(String name, String type, Resource... resources) {
		Container container = new Container();
		container.setName(name);
		container.setType(type);
		for (Resource resource : resources) {
			container.addResource(resource);
		}
		return container;
	}

	static Resource resource(String name, String size, String lastModifiedTimestamp) {
		Resource resource = new Resource();
		resource.setName(name);
		resource.setType(IManifestConstants.RESOURCE_TYPE_PDS_MEMBER);
		resource.setSize(size);
		resource.setLastModifiedTimestamp(lastModifiedTimestamp);
		return resource;
	}

	/**
	 * Parses the whole file for each query. Evaluating to a string turns a count into text such as
	 * "0" or "1", and a path that matches nothing into an empty string.
	 */
	static String xpath(File file, String expression) throws Exception {
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
		return XPathFactory.newInstance().newXPath().evaluate(expression, document);
	}

	@Test
	public void writesManifestWithPlainContainersThenSections() throws Exception {
		Container load = container("HLQ.LOAD", "PDS", resource("PGM1", "12", "1700000000000"));
		load.setWorkItemId("ignored on PDS");
		load.setProperties(Collections.singletonMap("SYS.id.deployType", "LOAD"));
		Container batch = container("HLQ.JCL", "sequential");
		batch.setWorkItemId("42");
		// An empty deployType is expected to be left out (count 0), while the empty missing value
		// below is expected to be written (count 1).
		batch.setDeployType("");
		batch.setMissing("");
		Manifest manifest = new Manifest();
		manifest.setType(IManifestConstants.MANIFEST_SHIPLIST);
		manifest.setVersion("1.0");
		manifest.setContainers(Arrays.asList(load));
		manifest.setCreatedContainers(Arrays.asList(batch));
		manifest.setDeletedContainers(Arrays.asList(container("HLQ.OLD", "PDS", resource("GONE", null, null))));
		File file = folder.newFile("manifest.xml");

		ManifestWriter.getInstance().write(file, manifest);

		// The time zone is never set on the manifest, yet the file is expected to carry this
		// machine's default time zone id.
		assertEquals("MANIFEST_SHIPLIST 1.0 " + TimeZone.getDefault().getID(),
				xpath(file, "concat(/manifest/@type, ' ', /manifest/@version, ' ', /manifest/@timeZone)"));
		// The plain container is expected as the first child, followed by the created and deleted
		// sections; the empty updated section is omitted.
		assertEquals("HLQ.LOAD created deleted", xpath(file,
				"concat(/manifest/*[1]/@name, ' ', name(/manifest/*[2]), ' ', name(/manifest/*[3]))"));
		assertEquals("0", xpath(file, "count(/manifest/updated)"));
		assertEquals("0", xpath(file, "count(//@workItemId[../@type='PDS'])"));
		assertEquals("LOAD", xpath(file, "/manifest/container/property[@name='SYS.id.deployType']/@value"));
		assertEquals("12 1700000000000", xpath(file,
				"concat(/manifest/container/resource/@size, ' ', /manifest/container/resource/@lastModifiedTimestamp)"));
		assertEquals("42 1 0", xpath(file, "concat(/manifest/created/container/@workItemId, ' ', "
				+ "count(/manifest/created/container/@missing), ' ', count(/manifest/created/container/@deployType))"));
		assertEquals("GONE", xpath(file, "/manifest/deleted/container[@name='HLQ.OLD']/resource/@name"));
	}

	@Test
	public void resourceAddedAgainUnderSameNameIsIteratedWithItsNewFields() {
		ResourceContainer container = new ResourceContainer();
		container.addResource(resource("PGM1", "12", "1700000000000"));

		// Adding the same name again returns false, but the iterator then yields the new resource,
		// size 20 instead of 12.
		assertFalse(container.addResource(resource("PGM1", "20", "1700000001000")));
		assertEquals("20", container.getResourcesIterator().next().getSize());
	}
}

/*
 * Checks how CumulativeManifestWriter merges a delta into a cumulative manifest, rolls one back,
 * and writes a delta alone when the cumulative manifest is empty. Each test writes into a fresh
 * temporary file, reads the result back through XPath and compares joined strings. The fixture's
 * created section holds HLQ.NEW with A and B, and HLQ.TMP with T. Its updated section holds
 * HLQ.LOAD with X. In the resource helper the second argument is the size and the third is the
 * timestamp.
 */
package com.ibm.team.enterprise.automation.manifest;

import static com.ibm.team.enterprise.automation.manifest.ManifestWriterTest.container;
import static com.ibm.team.enterprise.automation.manifest.ManifestWriterTest.resource;
import static com.ibm.team.enterprise.automation.manifest.ManifestWriterTest.xpath;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CumulativeManifestWriterTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Arrays.asList wraps each array, so the sections are fixed-size views over the arrays.
	 */
	private static Manifest manifest(Container[] created, Container[] updated, Container[] deleted) {
		Manifest manifest = new Manifest();
		manifest.setType(IManifestConstants.MANIFEST_REPORT);
		manifest.setCreatedContainers(Arrays.asList(created));
		manifest.setUpdatedContainers(Arrays.asList(updated));
		manifest.setDeletedContainers(Arrays.asList(deleted));
		return manifest;
	}

	/**
	 * Varargs lets containers() with no arguments stand for an empty section.
	 */
	private static Container[] containers(Container... containers) {
		return containers;
	}

	/**
	 * Builds new objects on each call, so no test sees another's changes.
	 */
	private static Manifest cumulative() {
		return manifest(
				containers(container("HLQ.NEW", "PDS", resource("A", "1", "100"), resource("B", "1", "100")),
						container("HLQ.TMP", "PDS", resource("T", "1", "100"))),
				containers(container("HLQ.LOAD", "PDS", resource("X", "1", "100"))),
				containers());
	}

	@Test
	public void mergesDeltaDeployIntoCumulativeManifest() throws Exception {
		// HLQ.OLD appears in the delta's deleted section but not in the fixture.
		Manifest delta = manifest(containers(container("HLQ.ADD", "PDS", resource("N", "5", "500"))),
				containers(container("HLQ.NEW", "PDS", resource("A", "2", "200")),
						container("HLQ.LOAD", "PDS", resource("X", "2", "200"), resource("Y", "3", "300"))),
				containers(container("HLQ.OLD", "PDS", resource("Z", null, null))));
		File file = folder.newFile("cumulative.xml");

		CumulativeManifestWriter.getInstance().write(file, delta, cumulative(), false);

		// The output is expected to have no version attribute and no deleted element, even though
		// the delta deletes HLQ.OLD.
		assertEquals("0 0", xpath(file, "concat(count(/manifest/@version), ' ', count(/manifest/deleted))"));
		// The delta's new container is expected first, followed by the fixture's created
		// containers in their original order.
		assertEquals("HLQ.ADD HLQ.NEW HLQ.TMP", xpath(file, "concat(/manifest/created/container[1]/@name, ' ', "
				+ "/manifest/created/container[2]/@name, ' ', /manifest/created/container[3]/@name)"));
		// HLQ.NEW stays in the created section, but A takes the delta's fields: size 1 becomes 2
		// and timestamp 100 becomes 200.
		assertEquals("2 200", xpath(file, "concat(/manifest/created/container[@name='HLQ.NEW']/resource[@name='A']/@size, ' ', "
				+ "/manifest/created/container[@name='HLQ.NEW']/resource[@name='A']/@lastModifiedTimestamp)"));
		assertEquals("HLQ.LOAD", xpath(file, "/manifest/updated/container/@name"));
		// Only HLQ.LOAD is expected under updated, so HLQ.NEW's update must not add a second
		// updated container.
		assertEquals("1", xpath(file, "count(/manifest/updated/container)"));
		assertEquals("2 3", xpath(file, "concat(/manifest/updated/container/resource[@name='X']/@size, ' ', "
				+ "/manifest/updated/container/resource[@name='Y']/@size)"));
	}

	@Test
	public void rollsBackCumulativeManifest() throws Exception {
		// The rollback sets X back to size 0 and deletes A from HLQ.NEW and T, the only member of
		// HLQ.TMP.
		Manifest rollback = manifest(containers(),
				containers(container("HLQ.LOAD", "PDS", resource("X", "0", "50"))),
				containers(container("HLQ.NEW", "PDS", resource("A", null, null)),
						container("HLQ.TMP", "PDS", resource("T", null, null))));
		File file = folder.newFile("cumulative.xml");

		CumulativeManifestWriter.getInstance().write(file, rollback, cumulative(), true);

		assertEquals("B", xpath(file, "/manifest/created/container[@name='HLQ.NEW']/resource/@name"));
		// One created container with one resource is expected. HLQ.TMP, left empty once T is
		// removed, should disappear, while HLQ.NEW keeps B.
		assertEquals("1 1", xpath(file, "concat(count(/manifest/created/container), ' ', "
				+ "count(/manifest/created/container/resource))"));
		assertEquals("0 50", xpath(file, "concat(/manifest/updated/container/resource[@name='X']/@size, ' ', "
				+ "/manifest/updated/container/resource[@name='X']/@lastModifiedTimestamp)"));
	}

	@Test
	public void writesDeltaAsIsWithoutCumulativeContent() throws Exception {
		Manifest delta = manifest(containers(container("HLQ.ADD", "PDS", resource("N", "5", "500"))),
				containers(), containers());
		delta.setVersion("1.0");
		File file = folder.newFile("cumulative.xml");

		// The cumulative manifest given here has all three sections empty.
		CumulativeManifestWriter.getInstance().write(file, delta, manifest(containers(), containers(), containers()), false);

		// The delta's version 1.0 is expected to survive, unlike in the merge test.
		assertEquals("1.0 N", xpath(file, "concat(/manifest/@version, ' ', /manifest/created/container/resource/@name)"));
	}
}

/*
 * Tests IncrementalManifestCalculator against a JSON inventory file, whose file URL is set as
 * ud.server.url so that the resource client reads the artifacts of res1 and comp1 from it. The
 * manifest holds members that match, differ from or are missing from the inventory, plus an HFS
 * directory container. After calculate, the test checks the rewritten manifest and the captured
 * standard output, and for a version 2 package it checks that the files of identical members are
 * deleted under the working directory.
 */
package com.ibm.urbancode.zos.common

import static org.junit.Assert.assertEquals
import static org.junit.Assert.assertFalse
import static org.junit.Assert.assertTrue

import com.torrotix.air.plugin.inputs.DeployPackageInputs

import groovy.json.JsonOutput

import java.text.SimpleDateFormat

import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class IncrementalManifestCalculatorTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder()

	private final DeployPackageInputs inputs = new DeployPackageInputs(resourceId: 'res1', componentId: 'comp1', versionId: 'v2')

	/**
	 * One inventory entry in the shape the calculator reads: member and container name, version
	 * name, and a file map with the z/OS type, lastModified in milliseconds and the customer
	 * properties under userAttributes.
	 */
	private static Map artifact(String container, String member, long lastModified, Map properties) {
		return [name: member, containerName: container, version: [name: '1.0'],
			file: [zosContainerType: 'PDSMember', lastModified: lastModified, userAttributes: [zOSCustomerPropertiesKey: properties]]]
	}

	@Before
	void setUp() {
		// Parses the same text that CPY1 carries as lastModifiedTimestamp, in the default time
		// zone; the tests expect CPY1 to count as identical, so a formatted timestamp and a
		// millisecond value of the same instant must compare equal.
		long copyTime = new SimpleDateFormat('yyyy/MM/dd HH:mm:ss').parse('2026/12/01 10:30:00').time
		File inventory = folder.newFile('inventory.json')
		// SAME has a matching hash and time, and its extra 'other' property must not make it
		// differ; CHANGED has hash 'old' against 'new' in the manifest.
		inventory.text = JsonOutput.toJson([res1: [comp1: [
			artifact('HLQ.LOAD', 'SAME', 1700000000000L, ['SYS.id.hash': 'abc', 'other': 'x']),
			artifact('HLQ.LOAD', 'CHANGED', 1700000000000L, ['SYS.id.hash': 'old']),
			artifact('HLQ.COPY', 'CPY1', copyTime, [:])]]])
		System.setProperty('ud.server.url', inventory.toURI().toString())
	}

	@After
	void tearDown() {
		// Cleared so that later tests do not read this test's inventory.
		System.clearProperty('ud.server.url')
	}

	/**
	 * The version picks the package format: ManifestVersion.isV2 accepts '2.0' but not '1.0'.
	 */
	private String manifestFile(String version) {
		// The fixed name works because each test calls this only once; a second call would fail on
		// the existing file.
		File file = folder.newFile('manifest.xml')
		file.text = """<manifest type="MANIFEST_SHIPLIST" version="${version}">
  <container name="HLQ.LOAD" type="PDS">
    <resource name="SAME" type="PDSMember" lastModifiedTimestamp="1700000000000"><property name="SYS.id.hash" value="abc"/></resource>
    <resource name="CHANGED" type="PDSMember" lastModifiedTimestamp="1700000000000"><property name="SYS.id.hash" value="new"/></resource>
    <resource name="NEW" type="PDSMember" lastModifiedTimestamp="1700000000000"/>
  </container>
  <container name="HLQ.COPY" type="PDS"><resource name="CPY1" type="PDSMember" lastModifiedTimestamp="2026/12/01 10:30:00"/></container>
  <container name="/u/app" type="directory"><resource name="run.sh" type="file"/></container>
</manifest>"""
		return file.path
	}

	@Test
	void removesMembersIdenticalWithInventory() {
		String path = manifestFile('1.0')

		String out = StandardOutput.capture { IncrementalManifestCalculator.calculate(inputs, path, folder.root.path) }

		Node manifest = new XmlParser().parse(path)
		// HLQ.COPY is expected to be dropped once all its members are identical; the directory
		// container is kept.
		assertEquals(['HLQ.LOAD', '/u/app'], manifest.container*.@name)
		assertEquals(['CHANGED', 'NEW'], manifest.container[0].resource*.@name)
		assertTrue(out.contains('HLQ.LOAD(SAME) is identical with inventory version 1.0.'))
		assertTrue(out.contains('HLQ.LOAD(CHANGED) is different with inventory version'))
		assertTrue(out.contains('HLQ.LOAD(NEW) is not found in inventory.'))
	}

	@Test
	void deletesIdenticalMemberFileOfVersion2Package() {
		String path = manifestFile('2.0')
		// The folder root is the working directory, and member files sit at <container>/<member>.
		File same = new File(folder.newFolder('HLQ.LOAD'), 'SAME')
		same.text = 'load module'
		new File(folder.newFolder('HLQ.COPY'), 'CPY1').text = 'copybook'

		StandardOutput.capture { IncrementalManifestCalculator.calculate(inputs, path, folder.root.path) }

		assertFalse(same.exists())
		assertFalse(new File(folder.root, 'HLQ.COPY/CPY1').exists())
	}

	@Test(expected = IllegalArgumentException)
	void missingManifestFails() {
		IncrementalManifestCalculator.calculate(inputs, new File(folder.root, 'missing.xml').path, folder.root.path)
	}
}

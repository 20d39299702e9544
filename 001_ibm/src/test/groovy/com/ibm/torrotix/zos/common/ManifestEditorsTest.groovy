/*
 * Tests three manifest editors on XML written to temporary files. Each test writes a manifest,
 * runs DatasetContainerRemover, GenericInputNodesRemover or PdsResourcesMerger on its path, then
 * parses the result with XmlParser and checks container names, types and nesting. Name matching is
 * checked as case-insensitive, and a missing manifest is expected to raise
 * IllegalArgumentException.
 */
package com.ibm.torrotix.zos.common

import static org.junit.Assert.assertEquals

import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class ManifestEditorsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder()

	/**
	 * Each call gives a new file with a unique name, so a test can make several manifests; the
	 * path is returned because the editors take paths.
	 */
	private String manifestFile(String xml) {
		File file = folder.newFile()
		file.text = xml
		return file.path
	}

	@Test
	void removesDatasetContainersOfAnyCaseFromRootAndDeleted() {
		String path = manifestFile('''<manifest type="MANIFEST_SHIPLIST">
  <container name="hlq.load" type="PDS"><resource name="PGM1" type="PDSMember"/></container>
  <container name="HLQ.JCL" type="sequential"/>
  <container name="HLQ.LOAD" type="directory"/>
  <container name="HLQ.KEEP" type="PDS"/>
  <deleted><container name="Hlq.Load" type="PDS"/><container name="HLQ.GONE" type="PDS"/></deleted>
</manifest>''')

		// The names match 'hlq.load' (PDS) and 'HLQ.JCL' (sequential) whatever their case; the
		// directory container named HLQ.LOAD must stay, so only dataset types are removed, and
		// inside deleted 'Hlq.Load' goes while HLQ.GONE stays.
		DatasetContainerRemover.remove(path, ['HLQ.LOAD', 'hlq.jcl'] as Set)

		Node manifest = new XmlParser().parse(path)
		// toString() is needed because a GString never equals a String, so the list comparison
		// would fail.
		assertEquals(['HLQ.LOAD:directory', 'HLQ.KEEP:PDS'], manifest.container.collect { "${it.@name}:${it.@type}".toString() })
		assertEquals(['HLQ.GONE'], manifest.deleted.container*.@name)
	}

	@Test(expected = IllegalArgumentException)
	void removingFromMissingManifestFails() {
		DatasetContainerRemover.remove(new File(folder.root, 'missing.xml').path, ['HLQ.LOAD'] as Set)
	}

	@Test
	void removesGenericContainersAndInputsIntoOutputFile() {
		// Kept in a variable so the test can check that the input file is left unchanged.
		String xml = '''<manifest type="MANIFEST_SHIPLIST">
  <container name="tools" type="GENERIC"><resource name="t"/></container>
  <container name="HLQ.LOAD" type="PDS">
    <inputs><input name="src/PGM1.cbl"/></inputs>
    <resource name="PGM1" type="PDSMember"><inputs><input name="src/PGM1.cbl"/></inputs><property name="p" value="v"/></resource>
  </container>
</manifest>'''
		String path = manifestFile(xml)
		String out = new File(folder.root, 'deploy.xml').path

		GenericInputNodesRemover.remove(path, out)

		Node manifest = new XmlParser().parse(out)
		assertEquals(['HLQ.LOAD'], manifest.container*.@name)
		// Inputs are expected to be gone at both the container and the resource level, while other
		// resource children such as property stay.
		assertEquals([], manifest.depthFirst().findAll { it.name() == 'inputs' })
		assertEquals('v', manifest.container.resource.property[0].@value)
		assertEquals(xml, new File(path).text)
	}

	@Test
	void mergesCreatedPdsIntoUpdatedOneOfSameName() {
		String path = manifestFile('''<manifest type="MANIFEST_REPORT">
  <created>
    <container name="hlq.load" type="PDS"><resource name="NEW1" type="PDSMember"/></container>
    <container name="HLQ.COPY" type="PDS"><resource name="CPY1" type="PDSMember"/></container>
  </created>
  <updated><container name="HLQ.LOAD" type="PDS"><resource name="OLD1" type="PDSMember"/></container></updated>
</manifest>''')

		// The created 'hlq.load' is expected to move into the updated 'HLQ.LOAD'; HLQ.COPY has no
		// updated match, so it stays under created.
		PdsResourcesMerger.mergeCreatesAndUpdatesOfSamePds(path)

		Node manifest = new XmlParser().parse(path)
		assertEquals(['HLQ.COPY'], manifest.created.container*.@name)
		assertEquals(['HLQ.LOAD'], manifest.updated.container*.@name)
		// Sorted because the test does not fix the order of the merged resources.
		assertEquals(['NEW1:PDSMember', 'OLD1:PDSMember'],
				manifest.updated.container.resource.collect { "${it.@name}:${it.@type}".toString() }.sort())
	}
}

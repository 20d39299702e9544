/*
 * Tests RollbackHelper against a version directory built in setUp. System properties point at an
 * agent properties file and a working directory, and res1/v1 inside it holds rollback.xml and
 * backup.tar, which contains the HFS file run.sh. The package manifest decides which steps run:
 * data sets always here, HFS files only when the package has a directory container. The tests
 * check the rewritten rollback.xml, the printed restore lines and the hfsUnpack directory.
 */
package com.ibm.urbancode.zos.common

import static org.junit.Assert.assertEquals
import static org.junit.Assert.assertFalse
import static org.junit.Assert.assertTrue

import com.ibm.urbancode.zos.deploy.xml.utils.PackageManifest
import com.torrotix.air.plugin.inputs.RollbackPackageInputs

import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class RollbackHelperTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder()

	private final RollbackPackageInputs inputs = new RollbackPackageInputs(printLogsEnabled: true, tempDsnPrefix: 'TMP',
		versionName: 'v1', resourceId: 'res1', ispfGatewayBinPath: '/usr/lpp/ispf/bin')
	private File versionDir

	@Before
	void setUp() {
		File agentProperties = folder.newFile('installed.properties')
		// Supplies the three keys that AgentInstalledProperties reads.
		agentProperties.text = 'sysout.class=A\ntemp.unit=SYSDA\ntemp.volser=VOL001\n'
		System.setProperty('agent.installed.properties', agentProperties.path)
		System.setProperty('deploy.working.dir', folder.newFolder('work').path)
		// Matches DeploymentFilesHelper's path: the working directory, then the resource, then the
		// version.
		versionDir = new File(folder.root, 'work/res1/v1')
		versionDir.mkdirs()
		// The created 'hlq.load' and the updated 'HLQ.LOAD' name the same PDS in different case;
		// the first test expects both members under one updated container.
		new File(versionDir, 'rollback.xml').text = '''<manifest type="MANIFEST_REPORT">
  <created><container name="hlq.load" type="PDS"><resource name="NEW1" type="PDSMember"/></container></created>
  <updated>
    <container name="HLQ.LOAD" type="PDS"><resource name="OLD1" type="PDSMember"/></container>
    <container name="/u/app" type="directory"><resource name="run.sh" type="file"/></container>
  </updated>
</manifest>'''
		File backup = folder.newFolder('backup')
		new File(backup, 'run.sh').text = 'echo old'
		// basedir makes the entry name plain run.sh, which is expected to come back as
		// /u/app/run.sh.
		new AntBuilder().tar(destfile: new File(versionDir, 'backup.tar').path, basedir: backup.path)
	}

	@After
	void tearDown() {
		System.clearProperty('agent.installed.properties')
		System.clearProperty('deploy.working.dir')
	}

	private PackageManifest packageManifest(String containers) {
		// The fixed name works because each test builds only one package manifest.
		File file = folder.newFile('package.xml')
		file.text = "<manifest type=\"MANIFEST_SHIPLIST\">${containers}</manifest>"
		return new PackageManifest(file.path)
	}

	@Test
	void rollsBackDataSetsAndHfsFiles() {
		// A PDS and a directory container make both hasDataset and hasHFSFile true, so both steps
		// run.
		PackageManifest packageManifest = packageManifest('<container name="HLQ.LOAD" type="PDS"/><container name="/u/app" type="directory"/>')

		String out = StandardOutput.capture { new RollbackHelper(inputs, packageManifest, false).rollback() }

		Node rollbackManifest = new XmlParser().parse(new File(versionDir, 'rollback.xml'))
		assertEquals([], rollbackManifest.created.container)
		assertEquals(['NEW1', 'OLD1'], rollbackManifest.updated.container[0].resource*.@name.sort())
		assertTrue(out.contains('Restored HLQ.LOAD(NEW1)'))
		assertTrue(out.contains('Restored HLQ.LOAD(OLD1)'))
		assertTrue(out.contains('Restored /u/app/run.sh'))
		File unpackDir = new File(versionDir, 'hfsUnpack')
		assertTrue(unpackDir.isDirectory())
		// The unpack directory is expected to remain but be emptied after the HFS restore.
		assertEquals([], unpackDir.list() as List)
	}

	@Test
	void runsNoHfsStepForDataSetsOnly() {
		// A sequential container alone gives hasDataset true and hasHFSFile false.
		PackageManifest packageManifest = packageManifest('<container name="HLQ.JCL" type="sequential"/>')

		String out = StandardOutput.capture { new RollbackHelper(inputs, packageManifest, false).rollback() }

		// Data sets are restored from rollback.xml even though the package lists only HLQ.JCL.
		assertTrue(out.contains('Restored HLQ.LOAD(OLD1)'))
		assertFalse(out.contains('Rollback HFS files:'))
		assertFalse(new File(versionDir, 'hfsUnpack').exists())
	}
}

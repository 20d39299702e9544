/*
 * Runs the 001_ibm jobs on the sample files beside this script: drops the generic inputs from a
 * package manifest, works out its incremental manifest against the target resource's inventory in
 * inventory.json, then rolls version v1 back with rollback.xml.
 * Arguments: this examples directory, and a directory to work in (emptied first).
 */
import com.ibm.torrotix.zos.common.GenericInputNodesRemover
import com.ibm.urbancode.zos.common.IncrementalManifestCalculator
import com.ibm.urbancode.zos.common.RollbackHelper
import com.ibm.urbancode.zos.deploy.xml.utils.PackageManifest
import com.torrotix.air.plugin.inputs.DeployPackageInputs
import com.torrotix.air.plugin.inputs.RollbackPackageInputs

File examples = new File(args[0])
File work = new File(args[1])
work.deleteDir()
File versionDir = new File(work, 'res1/v1')
versionDir.mkdirs()
System.setProperty('ud.server.url', new File(examples, 'inventory.json').toURI().toString())
System.setProperty('deploy.working.dir', work.path)
System.setProperty('agent.installed.properties', new File(examples, 'agent.properties').path)

String manifest = new File(work, 'manifest.xml').path
GenericInputNodesRemover.remove(new File(examples, 'manifest.xml').path, manifest)
println "Manifest without generic inputs:\n${new File(manifest).text}"
IncrementalManifestCalculator.calculate(new DeployPackageInputs(resourceId: 'res1', componentId: 'comp1', versionId: 'v1'), manifest, work.path)
println "Incremental manifest:\n${new File(manifest).text}"

new File(versionDir, 'rollback.xml').text = new File(examples, 'rollback.xml').text
RollbackPackageInputs rollbackInputs = new RollbackPackageInputs(versionName: 'v1', resourceId: 'res1', tempDsnPrefix: 'TMP.ROLLBACK',
		ispfGatewayBinPath: '/usr/lpp/ispf/bin')
new RollbackHelper(rollbackInputs, new PackageManifest(manifest), false).rollback()

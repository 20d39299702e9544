/*
 * Restores a component version's deployed artifacts from the backup made at deploy time, driven by
 * a rollback manifest in the version's working directory. The constructor fixes every path and
 * setting once from the plugin inputs and agent properties. rollback() then prints the manifest,
 * merges creates and updates of the same PDS within it, and restores data sets first and HFS files
 * second, each only if the package manifest reports that kind of artifact. The HFS step unpacks
 * the backup archive, runs a custom Ant task over the manifest, and clears the unpack directory.
 */
package com.ibm.urbancode.zos.common

import com.ibm.torrotix.zos.common.PdsResourcesMerger
import com.ibm.team.enterprise.deployment.toolkit.manifest.OldPackageFormatDeployer
import com.ibm.urbancode.zos.common.util.AgentInstalledProperties
import com.ibm.urbancode.zos.deploy.xml.utils.PackageManifest
import com.torrotix.air.plugin.inputs.RollbackPackageInputs
import com.ibm.urbancode.zos.common.util.Console
import com.ibm.urbancode.zos.common.util.DeploymentConstants
import com.ibm.urbancode.zos.common.util.DeploymentFilesHelper
import com.ibm.urbancode.zos.common.util.FileHelper
import com.torrotix.air.plugin.command.version.common.AntHelper

class RollbackHelper {

	private final String zosToolkitTraceOn
	private final String tempDsnPrefix
	private final String componentVersionWorkingDir
	private final String rollbackManifestFilePath
	private final String backupZipFilePath
	private final boolean isOldHfsMappingFormat
	private final PackageManifest packageManifestXml
	private final String sysoutClass
	private final String tempUnit
	private final String tempVolser
	private final String ispfGatewayBinPath
	
	RollbackHelper(RollbackPackageInputs pluginInputs, PackageManifest packageManifestXml, boolean isOldHfsMappingFormat) {
	    
        this.isOldHfsMappingFormat = isOldHfsMappingFormat
		// The deployer receives either the trace option string or the literal string 'false',
		// never a boolean.
		zosToolkitTraceOn = pluginInputs.isPrintLogsEnabled() ? 'TRACEA(ALL)' : 'false'
		tempDsnPrefix = pluginInputs.getTempDsnPrefix()
		// The manifest, backup archive and container mapper files all sit in this per-version,
		// per-resource directory, so every later path is derived from it.
		componentVersionWorkingDir =
				DeploymentFilesHelper.getVersionDirPathInWorkingDir(pluginInputs.getVersionName(), pluginInputs.getResourceId())
		rollbackManifestFilePath = componentVersionWorkingDir + File.separator + DeploymentConstants.ROLLBACK_MANIFEST_FILE_NAME
		backupZipFilePath = componentVersionWorkingDir + File.separator + DeploymentConstants.DEPLOY_BACKUP_FILE_NAME
		this.ispfGatewayBinPath = pluginInputs.getIspfGatewayBinPath()
		AgentInstalledProperties agentInstalledProperties = new AgentInstalledProperties()
		sysoutClass = agentInstalledProperties.getSysoutClass()
		tempUnit = agentInstalledProperties.getTempUnit()
		tempVolser = agentInstalledProperties.getTempVolser()
		this.packageManifestXml = packageManifestXml
	}
	
	void rollback() {
		Console.printActionTitle("Rollback:")
		printRollbackManifestXml()
		// The merge runs before either restore because both restores read the manifest file at
		// this same path.
		PdsResourcesMerger.mergeCreatesAndUpdatesOfSamePds(rollbackManifestFilePath)
		if (packageManifestXml.hasDataset()) {
			rollbackMVSArtifacts()
		}
		if (packageManifestXml.hasHFSFile()) {
			rollbackHFSArtifacts()
		}
	}
	
	private void printRollbackManifestXml() {
		Console.printProcessOutput(new File(rollbackManifestFilePath).getText(DeploymentConstants.ENCODING))
		println ""
	}

	private void rollbackMVSArtifacts() {
		Console.printActionTitle("Rollback data sets:")
		String containerMapperFilePath = componentVersionWorkingDir + File.separator + DeploymentConstants.CONTAINER_MAPPER_FILE_NAME
		OldPackageFormatDeployer oldPackageFormatDeployer = new OldPackageFormatDeployer(zosToolkitTraceOn, tempDsnPrefix, ispfGatewayBinPath)
		oldPackageFormatDeployer.deployFromBackup(rollbackManifestFilePath, containerMapperFilePath, componentVersionWorkingDir)
	}

	private void rollbackHFSArtifacts() {
		Console.printActionTitle("Rollback HFS files:")
		String unpackDir = componentVersionWorkingDir + File.separator + DeploymentConstants.HFS_UNPACK_DIR
		// If no backup archive exists, nothing is unpacked, but the Ant task still runs against
		// the unpack directory.
		if (FileHelper.isFileExist(backupZipFilePath)) {
			AntHelper.untar(unpackDir, backupZipFilePath)
		}
		
	    AntBuilder antBuilder = new AntBuilder()
	    // The task must be defined on this builder before the deployHFSFiles call below can
	    // resolve it.
	    antBuilder.taskdef(
	        name: "deployHFSFiles",
	        classname: "com.ibm.team.enterprise.deployment.hfs.DeployFilesTask"
	        )
		
		String containerMapperHFSFilePath = componentVersionWorkingDir + File.separator + DeploymentConstants.CONTAINER_MAPPER_HFS_FILE_NAME

		try {
		    antBuilder.deployHFSFiles(
		        manifest: rollbackManifestFilePath,
		        outputDir: unpackDir,
		        containerMapperHfsFile: containerMapperHFSFilePath,
		        oldVersionIdentifier: isOldHfsMappingFormat,
		        deleteCurrentContents: false
		        )
		}
		catch (Exception e) {
			e.printStackTrace()
			System.exit(1)
		}

		// This is reached only when the task succeeds, because the catch block ends the process.
		FileHelper.cleanDirectory(unpackDir)
        println ""
	}
}

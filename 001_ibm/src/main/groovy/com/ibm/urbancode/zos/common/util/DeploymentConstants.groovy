/*
 * Names shared by the deploy steps: the container type of a PDS as manifests spell it, the
 * encoding of manifest files, and the files and directories kept in a version's working directory.
 */
package com.ibm.urbancode.zos.common.util

public class DeploymentConstants {

	public static final String PDS_CONTAINER_TYPE = 'PDS'
	public static final String ENCODING = 'UTF-8'
	public static final String ROLLBACK_MANIFEST_FILE_NAME = 'rollback.xml'
	public static final String DEPLOY_BACKUP_FILE_NAME = 'backup.tar'
	public static final String CONTAINER_MAPPER_FILE_NAME = 'containerMapper.xml'
	public static final String CONTAINER_MAPPER_HFS_FILE_NAME = 'containerMapperHfs.xml'
	public static final String HFS_UNPACK_DIR = 'hfsUnpack'
}

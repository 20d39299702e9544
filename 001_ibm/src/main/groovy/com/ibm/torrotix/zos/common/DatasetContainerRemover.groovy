/*
 * Removes containers of type PDS or SEQUENTIAL from a manifest XML file, matching names without
 * regard to case. remove parses the file, strips each named container both from directly under the
 * root and from under deleted elements, then writes the XML back to the same path. Containers of
 * other types keep their place even when their names match.
 */
package com.ibm.torrotix.zos.common

import com.ibm.urbancode.zos.common.util.FileHelper

public class DatasetContainerRemover {

    private static final String CONTAINER_TYPE_PDS = 'PDS'
    private static final String CONTAINER_TYPE_SEQUENTIAL = 'SEQUENTIAL'

    private DatasetContainerRemover() {
    }

    public static void remove(String manifestFilePath, Set<String> datasetContainers) {
        File manifestFile = new File(manifestFilePath)
        // A missing path or a directory fails here, before any parsing.
        if (!manifestFile.isFile()) {
            throw new IllegalArgumentException("${manifestFilePath} not found. Please make sure a Copy or FTP plug-in step is successfully executed before the Deploy plug-in step.")
        }
        Node manifest = new XmlParser().parse(manifestFile)

        // An empty set still rewrites the file.
        for (String dsName : datasetContainers) {
            removeDeployedDatasetContainer(manifest, dsName)
            removeDeletedDatasetContainer(manifest, dsName)
        }

        String xmlString = XmlNodeToStringConvertor.convert(manifest)
        FileHelper.writeStringToFile(xmlString, manifestFilePath)
    }

    private static void removeDeployedDatasetContainer(Node manifest, String dsName) {
        // findAll collects every match before any removal, so each never walks a list that is
        // shrinking.
        manifest.container.findAll {
            isDatasetContainer(it) && it.@name.toUpperCase() == dsName.toUpperCase()
        }.each {
            manifest.remove(it)
        }
    }

    private static void removeDeletedDatasetContainer(Node manifest, String dsName) {
        manifest.deleted.container.findAll {
            isDatasetContainer(it) && it.@name.toUpperCase() == dsName.toUpperCase()
        }.each {
            // These containers sit under a deleted element, not the root, so each one is removed
            // through its own parent.
            it.parent().remove(it)
        }
    }

    private static boolean isDatasetContainer(it) {
        (it.@type.toUpperCase() == CONTAINER_TYPE_PDS) || (it.@type.toUpperCase() == CONTAINER_TYPE_SEQUENTIAL)
    }
}

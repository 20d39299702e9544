/*
 * Builds a two-section manifest in memory, writes it with ManifestWriter and prints the XML, then
 * builds a delta deploy and writes it merged into that first manifest with
 * CumulativeManifestWriter. The first manifest creates the data set HLQ.LOAD holding PAYROLL at
 * size 4096 and updates the directory /u/app/bin holding start.sh. The delta updates HLQ.LOAD with
 * PAYROLL at 8192 and a new member BILLING. Both output files go to one directory, taken from the
 * first argument or a default path, and are printed after each write.
 */
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import com.ibm.team.enterprise.automation.manifest.Container;
import com.ibm.team.enterprise.automation.manifest.CumulativeManifestWriter;
import com.ibm.team.enterprise.automation.manifest.IManifestConstants;
import com.ibm.team.enterprise.automation.manifest.Manifest;
import com.ibm.team.enterprise.automation.manifest.ManifestWriter;
import com.ibm.team.enterprise.automation.manifest.Resource;

/**
 * Writes a manifest with two containers, then the cumulative manifest after a delta deploy that
 * updates one member and adds another, and prints both files.
 * Run: java -cp 002_manifest/target/classes 002_manifest/examples/ManifestExample.java [outputDir]
 */
public class ManifestExample {

	public static void main(String[] args) throws Exception {
		// The default is a relative path, so it resolves against the JVM's working directory.
		File outputDir = new File(args.length > 0 ? args[0] : "002_manifest/target/example");
		// Creates any missing parent directories as well; an existing directory is left as it is.
		outputDir.mkdirs();

		Manifest manifest = new Manifest();
		manifest.setType(IManifestConstants.MANIFEST_REPORT);
		manifest.setVersion("1.0");
		// Arrays.asList gives a fixed-size list, and the setter keeps that list itself, so adding
		// containers to this section later would throw UnsupportedOperationException.
		manifest.setCreatedContainers(Arrays.asList(container("HLQ.LOAD", "PDS", resource("PAYROLL", IManifestConstants.RESOURCE_TYPE_PDS_MEMBER, "4096"))));
		manifest.setUpdatedContainers(Arrays.asList(container("/u/app/bin", "directory", resource("start.sh", IManifestConstants.RESOURCE_TYPE_FILE, "120"))));
		File manifestFile = new File(outputDir, "manifest.xml");
		ManifestWriter.getInstance().write(manifestFile, manifest);
		print(manifestFile);

		Manifest delta = new Manifest();
		delta.setType(IManifestConstants.MANIFEST_REPORT);
		// The delta sets no version and has only an updated section; the previous manifest
		// supplies the rest of the cumulative content.
		delta.setUpdatedContainers(Arrays.asList(
				container("HLQ.LOAD", "PDS", resource("PAYROLL", IManifestConstants.RESOURCE_TYPE_PDS_MEMBER, "8192"),
						resource("BILLING", IManifestConstants.RESOURCE_TYPE_PDS_MEMBER, "2048"))));
		File cumulativeFile = new File(outputDir, "cumulative.xml");
		// The last argument is false, as in the merge test, not true as in the rollback test.
		CumulativeManifestWriter.getInstance().write(cumulativeFile, delta, manifest, false);
		print(cumulativeFile);
	}

	private static Container container(String name, String type, Resource... resources) {
		Container container = new Container();
		container.setName(name);
		container.setType(type);
		// Every container from this helper gets the same single property, owner=deploy, in an
		// immutable map.
		container.setProperties(Collections.singletonMap("owner", "deploy"));
		for (Resource resource : resources) {
			container.addResource(resource);
		}
		return container;
	}

	private static Resource resource(String name, String type, String size) {
		Resource resource = new Resource();
		resource.setName(name);
		resource.setType(type);
		resource.setSize(size);
		// The timestamp is taken when the resource is built, so the delta's PAYROLL gets a later
		// value than the first one's, and each run prints different timestamps.
		resource.setLastModifiedTimestamp(String.valueOf(System.currentTimeMillis()));
		return resource;
	}

	private static void print(File file) throws Exception {
		System.out.println(file + ":");
		// Reads the whole file at once and decodes it as UTF-8.
		System.out.println(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
	}
}

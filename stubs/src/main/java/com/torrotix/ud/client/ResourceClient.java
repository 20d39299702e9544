/*
 * STAND-IN for the deploy server's REST resource client, which can't be had here. It reads the
 * target resources' inventory from the local JSON file that its address (a file: URL) names, laid
 * out as { "<resourceId>": { "<componentId>": [ inventory entries ] } }.
 */
package com.torrotix.ud.client;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

public class ResourceClient {

	private final String address;

	public ResourceClient(String address) {
		this.address = address;
	}

	/**
	 * The inventory entries recorded for the component in the target resource; empty when there
	 * are none.
	 */
	public JSONArray intersectArtifactsInTargetResource(String resourceId, String componentId, String versionId)
			throws IOException, JSONException {
		String json = new String(Files.readAllBytes(Paths.get(URI.create(address))), StandardCharsets.UTF_8);
		JSONObject resource = new JSONObject(json).optJSONObject(resourceId);
		JSONArray entries = resource == null ? null : resource.optJSONArray(componentId);
		return entries == null ? new JSONArray() : entries;
	}
}

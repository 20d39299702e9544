/*
 * Makes the deploy server's clients, pointed at the server by the system property ud.server.url.
 */
package com.ibm.urbancode.zos.common.util

import com.torrotix.ud.client.ResourceClient

public class UdClientHelper {

	public static ResourceClient getResourceClient() {
		return new ResourceClient(System.getProperty('ud.server.url'))
	}
}

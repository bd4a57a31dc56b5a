/*
 * Stand-in for the vendor security SDK's URL check result (the SDK and its cloud can't be had
 * here): the URL, its verdict (IUrlMonitorCallback.DES_ID_*) and what the verdict says.
 */
package model;

public final class UrlCheckResult {
	public final String url;
	public final int desId;
	public final String description;

	public UrlCheckResult(String url, int desId, String description) {
		this.url = url;
		this.desId = desId;
		this.description = description;
	}
}

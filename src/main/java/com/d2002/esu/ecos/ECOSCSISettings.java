package com.d2002.esu.ecos;

/**
 * Home ECOS settings
 */
public class ECOSCSISettings {
	static final private String DEFAULTSERVERECOSHOST = "localhost";
	private String ecosHost = null;

	/**
	 * @return ecosHost Home' server ECOS host address (default
	 *         {@link #DEFAULTSERVERECOSHOST}).
	 */
	public String getEcosHost() {
		// Falls back to the default when unset, so an unset or null host reads as localhost.
		if (ecosHost == null)
			ecosHost = DEFAULTSERVERECOSHOST;
		return ecosHost;
	}

	/**
	 * @param ecosHost Home' server ECOS host address to set.
	 */
	public void setEcosHost(String ecosHost) {
		this.ecosHost = ecosHost;
	}
}

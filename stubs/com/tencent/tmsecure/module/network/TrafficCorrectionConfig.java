/*
 * Stand-in for the vendor traffic-correction SDK's configuration (the SDK can't be had here): the
 * codes of the SIM's province, city, carrier and brand, as TrafficCorrectionManager serves them.
 */
package com.tencent.tmsecure.module.network;

public final class TrafficCorrectionConfig {
	final String provinceCode;
	final String cityCode;
	final String carrierCode;
	final String brandCode;

	public TrafficCorrectionConfig(String provinceCode, String cityCode, String carrierCode, String brandCode) {
		this.provinceCode = provinceCode;
		this.cityCode = cityCode;
		this.carrierCode = carrierCode;
		this.brandCode = brandCode;
	}
}

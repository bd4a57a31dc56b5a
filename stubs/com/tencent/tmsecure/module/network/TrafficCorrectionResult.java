/*
 * Stand-in for the vendor traffic-correction SDK's result (the SDK can't be had here): the used
 * and left traffic read from an operator's reply, in KB; -1 where the reply names none.
 */
package com.tencent.tmsecure.module.network;

public final class TrafficCorrectionResult {
	public int mUsedTrafficInKb = -1;
	public int mLeftTrafficInKb = -1;
}

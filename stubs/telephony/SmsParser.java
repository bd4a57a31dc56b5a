/*
 * Stand-in for the vendor security SDK's SMS parser type (the SDK can't be had here): what a
 * parser of a received message offers.
 */
package telephony;

import com.tencent.tmsecure.module.aresengine.SmsEntity;

interface SmsParser {
	void parse(byte[] data);

	SmsEntity getSmsEntity();

	String getSender();

	String getBody();
}

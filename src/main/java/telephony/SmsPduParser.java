/*
 * Turns the byte array in an intent's "data" extra into an SmsEntity. The bytes are read as
 * one-byte hex tags: 0c starts a URL, 01 starts a name, 03 starts text and 00 ends it. parse tries
 * three layouts in turn over the same stream, rewinding it each time, and keeps the first that
 * yields a non-empty prefix. Otherwise result is set to null. getSender and getBody then read the
 * URL and the prefix plus URL from result.
 */
package telephony;

import android.content.Intent;
import android.text.TextUtils;

import com.tencent.tmsecure.module.aresengine.SmsEntity;
import com.tencent.tmsecure.utils.SDKUtil;

import java.io.ByteArrayInputStream;

final class SmsPduParser implements SmsParser {
	private Intent intent;
	private ParsedSms result;
	private final String urlTag = "0c";
	private final String nameTag = "01";
	private final String textTag = "03";
	private final String endTag = "00";

	static final class ParsedSms {
		String override;
		String prefix;
		String url;

		public final String getPrefixedText() {
			return this.prefix + this.url;
		}

		public final String getPreferredUrl() {
			return this.override == null ? this.url : this.override;
		}

		ParsedSms() {
			this.override = null;
		}
	}

	private int hexDigitValue(char digit) {
		int value;
		if (digit >= '0' && digit <= '9') {
			// Subtracting the code of '0', 'A' or 'a' gives the digit value, so 'C' gives 12 and
			// 'c' gives 12 as well.
			value = digit - 48;
		} else if (digit >= 'A' && digit <= 'F') {
			value = (digit - 65) + 10;
		} else if (digit < 'a' || digit > 'f') {
			throw new RuntimeException("invalid hex char '" + digit + "'");
		} else {
			value = (digit - 97) + 10;
		}
		return value;
	}

	/**
	 * Expects an even number of hex digits; for example "4a" becomes the single byte 74 (4 << 4 |
	 * 10). An odd length runs charAt past the end and throws.
	 */
	private byte[] hexToBytes(String hex) {
		byte[] bytes = null;
		if (hex != null) {
			int len = hex.length();
			int i = 0;
			int resultIdx = 0;
			bytes = new byte[(len / 2)];
			while (i < len) {
				char digitHi = hex.charAt(i);
				char digitLo = hex.charAt(i + 1);
				bytes[resultIdx / 2] = (byte) ((hexDigitValue(digitHi) << 4) | hexDigitValue(digitLo));
				resultIdx += 2;
				i += 2;
			}
		}
		return bytes;
	}

	// Reads one byte and returns it as a two-digit lowercase hex string.
	private String readHexByte(ByteArrayInputStream stream) {
		String str = null;
		if (stream != null) {
			int value = stream.read();
			// For example 60 (0x3c) splits into high 3 and low 12, giving "3c".
			int high = (value >> 4) & 15;
			int low = value & 15;
			String result = new StringBuilder(2).append("0123456789abcdef".charAt(high)).append("0123456789abcdef".charAt(low)).toString();
			if (result != null) {
				str = result.toLowerCase();
			}
		}
		return str;
	}

	/**
	 * Skips forward to the first 03 text tag and then collects hex pairs until a 00 end tag or the
	 * end of the stream.
	 */
	private String readTaggedValue(ByteArrayInputStream stream) {
		if (stream == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		String hexByte;
		do {
			hexByte = readHexByte(stream);
			if (hexByte.equals(this.textTag)) {
				break;
			}
		} while (stream.available() > 0);
		while (true) {
			hexByte = readHexByte(stream);
			if (hexByte.equals(this.endTag) || stream.available() <= 0) {
				break;
			}
			sb.append(hexByte);
		}
		return sb.toString();
	}

	/**
	 * Collects hex pairs from the current position until a 00 end tag or the end of the stream;
	 * the end tag itself is consumed but not kept.
	 */
	private String readUntilEndTag(ByteArrayInputStream stream) {
		if (stream == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		String hexByte;
		while (stream.available() > 0) {
			hexByte = readHexByte(stream);
			if (hexByte.equals(this.endTag)) {
				break;
			}
			sb.append(hexByte);
		}
		return sb.toString();
	}

	private boolean parseUrlBlock(ByteArrayInputStream stream) {
		// reset goes back to the stream's start, since no mark is set and the default mark is
		// offset 0; each layout must scan from the beginning.
		stream.reset();
		while (stream.available() > 0) {
			String tag = readHexByte(stream);
			if (this.urlTag.equals(tag)) {
				String valueHex = readTaggedValue(stream);
				this.result.url = "http://" + new String(hexToBytes(valueHex));
			} else if (this.nameTag.equals(tag)) {
				String urlNameHex = readTaggedValue(stream);
				String urlName = new String(hexToBytes(urlNameHex));
				this.result.prefix = urlName;
			}
		}
		// true means no prefix was found, which is the signal for parse to try the next layout.
		return TextUtils.isEmpty(this.result.prefix);
	}

	private boolean parseNameBlock(ByteArrayInputStream stream) {
		stream.reset();
		while (stream.available() > 0) {
			// Every tagged value replaces the last one, so only the final value is kept as the
			// prefix.
			String urlNameHex = readTaggedValue(stream);
			String urlName = new String(hexToBytes(urlNameHex));
			this.result.prefix = urlName;
		}
		return TextUtils.isEmpty(this.result.prefix);
	}

	private boolean parseMixedBlock(ByteArrayInputStream stream) {
		StringBuilder sb = new StringBuilder();
		String lastTag = "";
		stream.reset();
		while (stream.available() > 0) {
			String tag = readHexByte(stream);
			if (tag.equals(this.textTag)) {
				String str = new String(hexToBytes(readUntilEndTag(stream)));
				sb.append(str);
				// The text is tied to the URL or the name according to the last non-text tag seen
				// before it; text with no such tag only adds to the joined text.
				if (lastTag.equals(this.urlTag)) {
					this.result.url = "http://" + str;
				} else if (lastTag.equals(this.nameTag)) {
					this.result.prefix = str;
				}
			} else {
				lastTag = tag;
			}
		}
		if (TextUtils.isEmpty(this.result.prefix)) {
			// Without a named block, the prefix becomes the text of all 03 blocks joined in order.
			this.result.prefix = sb.toString();
		}
		return TextUtils.isEmpty(this.result.prefix);
	}

	@Override
	public final void parse(byte[] data) {
		ByteArrayInputStream stream = new ByteArrayInputStream(data);
		this.result = new ParsedSms();
		// The && chain stops at the first layout that sets a prefix. Fields set by earlier layouts
		// are kept, so a URL from the first pass can sit next to a prefix from a later one.
		if (parseUrlBlock(stream) && parseNameBlock(stream) && parseMixedBlock(stream)) {
			this.result = null;
		}
	}

	@Override
	public final SmsEntity getSmsEntity() {
		byte[] intentData = this.intent.getByteArrayExtra("data");
		SmsEntity sms = null;
		// Entities are built only when the extra is present and the SDK version is above 3;
		// otherwise null is returned. The sender and body are null when parsing found nothing.
		if (intentData != null && SDKUtil.getSDKVersion() > 3) {
			parse(intentData);
			sms = new SmsEntity();
			sms.phonenum = getSender();
			sms.body = getBody();
			sms.type = 1;
			sms.protocolType = 2;
			sms.raw = this.intent;
		}
		return sms;
	}

	@Override
	public final String getSender() {
		return this.result != null ? this.result.getPreferredUrl() : null;
	}

	@Override
	public final String getBody() {
		return this.result != null ? this.result.getPrefixedText() : null;
	}

	public SmsPduParser(Intent intent) {
		this.intent = intent;
	}
}

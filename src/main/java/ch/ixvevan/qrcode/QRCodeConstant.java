/*
 * Constants shared by QR code handling: numeric version and type values, plus the short key names
 * of the QR code's fields.
 */
package ch.ixvevan.qrcode;

public class QRCodeConstant {
	public static final String ENCRYPTION_KEY = "ENCRYPTION_KEY_PLACEHOLDER";
	public static final int QRCODE_VALUE_VERSION_1 = 0x1;
	public static final int QRCODE_VALUE_VERSION_2 = 0x2;
	/**
	 * The type values reuse the numbers 1 and 2 that the version values use, so a number alone
	 * does not show which field it came from.
	 */
	public static final int QRCODE_VALUE_TYPE_PROMOTION = 0x1;
	public static final int QRCODE_VALUE_TYPE_REDEEM = 0x2;
	
	public static final String QRCODE_FIELD_COMPLETE_CODE = "cc";
	public static final String QRCODE_FIELD_VERSION = "qv";
	public static final String QRCODE_FIELD_ITEM_ID = "id";
	public static final String QRCODE_FIELD_ITEM_TYPE = "type";
	public static final String QRCODE_FIELD_CODE = "code";
	public static final String QRCODE_FIELD_EXPIRATION_DATE = "edata";
	public static final String QRCODE_FIELD_TYPE = "qt";
	
}

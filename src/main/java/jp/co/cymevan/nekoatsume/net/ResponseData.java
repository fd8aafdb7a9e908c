/*
 * Immutable record of one verified purchase as LicenseChecker.readPurchase builds it.
 */
package jp.co.cymevan.nekoatsume.net;

/**
 * One purchase as the store reports it: the product id (the body), the signed purchase data, its
 * signature and the token that consumes it.
 */
public class ResponseData {
	public final String productId;
	public final String purchaseData;
	public final String signature;
	public final String token;

	public ResponseData(String productId, String purchaseData, String signature, String token) {
		this.productId = productId;
		this.purchaseData = purchaseData;
		this.signature = signature;
		this.token = token;
	}

	public String getBody() {
		// Returns the product id, not the raw purchase data.
		return productId;
	}
}

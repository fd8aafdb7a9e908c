// Stand-in for the maio SDK (jp.maio.sdk.android): the internal class a_2, named only as the
// type of GActivity.maioAd. The game calls no member of it.
package jp.maio.sdk.android;

/**
 * An SDK-internal type; nothing of it is used.
 */
public final class a_2 {

	private a_2() {
	}
}

// Stand-in for the payment provider that takes the wallet's top-ups and makes its withdrawals (a billing service, which can't be had here): every payment answers unpaid.
package com.payment;

public class PaymentProvider {
	/** The money has not moved. */
	public static final int UNPAID = 0;
	/** The money has moved. */
	public static final int PAID = 1;

	/** Takes the amount from the member's account into the wallet. */
	public int pay(String amount) {
		return UNPAID;
	}

	/** Sends the amount from the wallet to the member's account. */
	public int payout(String amount) {
		return UNPAID;
	}
}

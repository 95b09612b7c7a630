/*
 * Plain holder for one offer's title, link and payout text.
 */
package com.welberex.sponsorpay;

public class Offer
{
	public String title;
	public String link;
	public String payout;
}

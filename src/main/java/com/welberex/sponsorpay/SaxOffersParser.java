/*
 * Parses an offers XML string in one SAX pass, with this handler as its own callback: start tags
 * clear a shared text buffer, and end tags copy that text into the open Offer or add the finished
 * Offer to the returned list.
 */
package com.welberex.sponsorpay;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

public class SaxOffersParser extends DefaultHandler
{
	private String mXml;
	private List<Offer> mOffers = new ArrayList<Offer>();
	private Offer mOffer;
	private StringBuilder mText = new StringBuilder();

	public SaxOffersParser(String xml)
	{
		mXml = xml;
	}

	public List<Offer> parse()
	{
		try
		{
			SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(mXml)), this);
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
		// On a parse failure the stack trace is printed, and only the offers already closed by
		// then are returned.
		return mOffers;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
	{
		if (qName.equals("offer"))
			mOffer = new Offer();
		mText.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length)
	{
		mText.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
	{
		// Titles, links and payouts that appear outside an offer element are ignored.
		if (mOffer == null)
			return;
		switch (qName)
		{
			case "offer": mOffers.add(mOffer); mOffer = null; break;
			case "title": mOffer.title = mText.toString(); break;
			case "link": mOffer.link = mText.toString(); break;
			case "payout": mOffer.payout = mText.toString(); break;
		}
	}
}

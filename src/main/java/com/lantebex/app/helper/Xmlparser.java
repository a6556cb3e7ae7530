/*
 * Reads an XML stream as UTF-8 with a pull parser and fills one MerchantOrder from the text of the
 * merchantId, merchantOrderId, merchantOrderTime, respCode and respDesc elements, logging after
 * each one. Other tags are skipped, a repeated tag overwrites the earlier value, and parser errors
 * propagate to the caller.
 */
package com.lantebex.app.helper;

import android.util.Log;
import android.util.Xml;

import com.lantebex.app.entity.caldavo.MerchantOrder;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

public class Xmlparser {
	public static MerchantOrder merchantOrderParser(InputStream inputStream) throws Exception
	{
		String tag="Mymessage";
		MerchantOrder merchantOrder=new MerchantOrder();
		XmlPullParser parser=Xml.newPullParser();
		parser.setInput(inputStream,"UTF-8");	
		int event=parser.getEventType();
		while(event!=XmlPullParser.END_DOCUMENT)
		{
			switch(event)
			{
			case XmlPullParser.START_TAG:
				if("merchantId".equals(parser.getName()))
								{
									
									merchantOrder.setMerchantId(parser.nextText());
									String parse=merchantOrder.getMerchantId(); 
								 Log.d(tag, "______-___________" + parse);
							}
				// After nextText the current event is the matching END_TAG, so for merchantId
				// getName still returns "merchantId" and nothing in this chain matches.
				if("merchantOrderId".equals(parser.getName()))
						{
					merchantOrder.setMerchantOrderId(parser.nextText());
					String parse=merchantOrder.getMerchantId(); 
					 Log.d(tag, "______-___________" + parse);
				}
				else if("merchantOrderTime".equals(parser.getName()))
				{
					merchantOrder.setMerchantOrderTime(parser.nextText());
					String parse=merchantOrder.getMerchantId(); 
				 Log.d(tag, "______-___________" + parse);
				}

				else if("respCode".equals(parser.getName()))
				{
					merchantOrder.setRespCode(parser.nextText());
					String parse=merchantOrder.getMerchantId(); 
 Log.d(tag, "______-___________" + parse);
				}

				else if("respDesc".equals(parser.getName()))
				{
					merchantOrder.setRespDesc(parser.nextText());
					String parse=merchantOrder.getMerchantId(); 
 Log.d(tag, "______-___________" + parse);
				}
				break;
			case XmlPullParser.END_TAG:

				break;
			}
			// Advances past the end tag that nextText left as the current event.
			event=parser.next();
		}

		return merchantOrder;
	}

}

/*
 * SAX handler that turns the news XML into a list of News objects, working like the games handler.
 * One text buffer is cleared at each start tag; a news tag opens a News, which is appended when
 * news closes. Each child element stores its trimmed text in a field. The type must name a
 * News.NewsType constant and the date must match the pattern below. A bad date becomes a
 * SAXException that stops the parse.
 */
package com.welberex.moregames.utils.parsers;

import com.welberex.moregames.entities.News;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reads the news list:
 * &lt;newslist&gt;&lt;news&gt;&lt;apkId/&gt;&lt;type&gt;NEWS|PROMO&lt;/type&gt;&lt;title/&gt;&lt;short/&gt;
 * &lt;full&gt;HTML&lt;/full&gt;&lt;link/&gt;&lt;banner/&gt;&lt;date&gt;yyyy-MM-dd HH:mm&lt;/date&gt;&lt;/news&gt;...&lt;/newslist&gt;
 */
public class NewsParser extends DefaultHandler {

	/**
	 * Locale.US makes digit parsing independent of the device locale; times are read in the
	 * device's default time zone.
	 */
	private final SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);

	private List<News> mNewsContainer = new ArrayList<News>();

	private News mNews;

	private StringBuilder mText = new StringBuilder();

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		mText.setLength(0);
		if ("news".equals(qName)) {
			mNews = new News();
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		mText.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		String text = mText.toString().trim();
		mText.setLength(0);
		if (mNews == null) {
			return;
		}
		if ("news".equals(qName)) {
			mNewsContainer.add(mNews);
			mNews = null;
		} else if ("apkId".equals(qName)) {
			mNews.setGameApkId(Long.parseLong(text));
		} else if ("type".equals(qName)) {
			// valueOf needs the exact constant name, including case; any other text throws
			// IllegalArgumentException.
			mNews.setNewsType(News.NewsType.valueOf(text));
		} else if ("title".equals(qName)) {
			mNews.setTitle(text);
		} else if ("short".equals(qName)) {
			mNews.setShortDescription(text);
		} else if ("full".equals(qName)) {
			// The HTML must arrive as escaped text or CDATA, because a nested tag would clear the
			// buffer and drop the text before it.
			mNews.setFullDescription(text);
		} else if ("link".equals(qName)) {
			mNews.setLink(text);
		} else if ("banner".equals(qName)) {
			mNews.setBannerUrl(text);
		} else if ("date".equals(qName)) {
			try {
				// Stored as milliseconds since the epoch.
				mNews.setPublishDate(mDateFormat.parse(text).getTime());
			} catch (ParseException e) {
				throw new SAXException("Bad news date: " + text, e);
			}
		}
	}

	public List<News> getNewsContainer() {
		return mNewsContainer;
	}
}

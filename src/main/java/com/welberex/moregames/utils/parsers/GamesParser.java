/*
 * SAX handler that turns the games XML into a list of GameInfo objects. Text between tags collects
 * in one buffer that each start tag clears, so at an end tag the buffer holds that element's own
 * text. A game element opens a new GameInfo, and its child elements fill the fields. The closing
 * game tag appends the game to the list. Read the list with getGamesContainer once parsing has
 * ended.
 */
package com.welberex.moregames.utils.parsers;

import com.welberex.moregames.entities.GameInfo;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;

/**
 * Reads the games list:
 * &lt;games&gt;&lt;game&gt;&lt;apkId/&gt;&lt;package/&gt;&lt;version/&gt;&lt;name/&gt;&lt;short/&gt;
 * &lt;description/&gt;&lt;icon/&gt;&lt;price/&gt;&lt;tag/&gt;...&lt;screenshot/&gt;...&lt;/game&gt;...&lt;/games&gt;
 */
public class GamesParser extends DefaultHandler {

	private ArrayList<GameInfo> mGamesContainer = new ArrayList<GameInfo>();

	/**
	 * The game being filled; it is null outside a game element, which makes endElement skip
	 * everything there.
	 */
	private GameInfo mGame;

	/**
	 * characters may deliver one element's text in several chunks, so the chunks are appended here
	 * instead of being taken from a single call.
	 */
	private StringBuilder mText = new StringBuilder();

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		mText.setLength(0);
		if ("game".equals(qName)) {
			mGame = new GameInfo();
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		mText.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		String text = mText.toString().trim();
		mText.setLength(0);
		if (mGame == null) {
			return;
		}
		if ("game".equals(qName)) {
			mGamesContainer.add(mGame);
			mGame = null;
		} else if ("apkId".equals(qName)) {
			// Empty or non-numeric text throws NumberFormatException out of the handler and ends
			// the parse; the same holds for version below.
			mGame.setApkId(Long.parseLong(text));
		} else if ("package".equals(qName)) {
			mGame.setPackageName(text);
		} else if ("version".equals(qName)) {
			mGame.setVersionCode(Integer.parseInt(text));
		} else if ("name".equals(qName)) {
			mGame.setName(text);
		} else if ("short".equals(qName)) {
			mGame.setShortDescription(text);
		} else if ("description".equals(qName)) {
			mGame.setDescription(text);
		} else if ("icon".equals(qName)) {
			mGame.setIconUrl(text);
		} else if ("price".equals(qName)) {
			mGame.setPrice(text);
		} else if ("tag".equals(qName)) {
			// tag and screenshot may repeat; each occurrence adds one entry, in document order.
			mGame.getTags().add(text);
		} else if ("screenshot".equals(qName)) {
			mGame.getScreenshots().add(text);
		}
	}

	public ArrayList<GameInfo> getGamesContainer() {
		// Returns the live list, not a copy.
		return mGamesContainer;
	}
}

package com.elbelix.bean;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;
import com.thoughtworks.xstream.annotations.XStreamOmitField;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The theme as assets/theme.xml describes it. */
@XStreamAlias("theme")
public class ThemeBean {
	private String nameCn, nameEn, descCn, descEn, lockscreenVersion;

	/**
	 * Each preview element becomes one list item, with no wrapping element.
	 */
	@XStreamImplicit(itemFieldName = "preview")
	public List<String> previews;

	/**
	 * Not read from the XML; they stay null until convert() runs.
	 */
	@XStreamOmitField
	public Map<String, String> themeNames, themeDesc, mVersions;

	/** Fills the maps, keyed "cn"/"en" and by version name, from what XStream read. */
	public void convert() {
		themeNames = new HashMap<String, String>();
		themeNames.put("cn", nameCn);
		themeNames.put("en", nameEn);
		themeDesc = new HashMap<String, String>();
		themeDesc.put("cn", descCn);
		themeDesc.put("en", descEn);
		mVersions = new HashMap<String, String>();
		mVersions.put("lockscreenVersion", lockscreenVersion);
	}
}

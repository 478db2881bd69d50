package com.valbeza.ui;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Properties;

/**
 * Translates keys into the strings of the default language. The strings of language L for a
 * translator made with extension E are the properties file at the classpath resource "/" + L + E
 * (for example "/english.resources"), read as UTF-8 (\\u escapes work too). A language's file is
 * read the first time one of its strings is asked for, so changing the default language takes
 * effect on every translator at once.
 */
public class LocaleTranslator {
	/**
	 * Returned when no locale's English language name matches.
	 */
	static final String FallbackLanguageCode = "en";

	/**
	 * Static, so every translator follows it. Each translator caches its tables per language, so
	 * switching back reuses loaded strings.
	 */
	static String defaultLanguage = "english";

	String extension;
	Hashtable languages = new Hashtable(); // language name -> Properties

	/**
	 * Sets the language of all translators by the name the control file uses ("english",
	 * "japanese", ...).
	 */
	public static void setDefaultLanguage(String language) {
		defaultLanguage = language;
	}

	/**
	 * The ISO 639 code of the default language: the code of the JDK locale whose English language
	 * name is the default language's name, ignoring case, or "en" when none is.
	 */
	public String getLanguage() {
		Locale[] locales = Locale.getAvailableLocales();
		for (int i = 0; i < locales.length; i++) {
			String code = locales[i].getLanguage();
			// Skips locales with no language, whose code is "". For example, "japanese" matches
			// "Japanese" and gives "ja".
			if (code.length() > 0
			  && locales[i].getDisplayLanguage(Locale.ENGLISH).equalsIgnoreCase(defaultLanguage.trim()))
				return code;
		}
		return FallbackLanguageCode;
	}

	/**
	 * The default language's string for key, or the key itself when there is none.
	 */
	public String getString(String key) {
		// The language is looked up on every call, so setDefaultLanguage takes effect at once.
		String value = getStrings(defaultLanguage).getProperty(key);
		if (value == null)
			value = key;
		return value;
	}

	Properties getStrings(String language) {
		Properties strings = (Properties) languages.get(language);
		if (strings == null) {
			strings = new Properties();
			InputStream in = LocaleTranslator.class.getResourceAsStream("/" + language + extension);
			// A missing resource leaves an empty table, which is cached too. getString then
			// returns the keys, and the resource is not searched again.
			if (in != null) {
				try {
					strings.load(new InputStreamReader(in, "UTF-8"));
				} catch (Exception e) {
					// After a read error, the lines loaded before it are kept and cached.
					System.err.println("Unable to read " + language + extension + ": " + e);
				} finally {
					try {
						in.close();
					} catch (Exception e) {
					}
				}
			}
			languages.put(language, strings);
		}
		return strings;
	}

	/**
	 * @param extension ends the resource names, e.g. ".resources"
	 */
	public LocaleTranslator(String extension) {
		this.extension = extension;
	}
}

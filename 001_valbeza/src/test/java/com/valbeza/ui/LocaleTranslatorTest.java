/*
 * Checks that language names map to ISO codes and that strings are looked up in the default
 * language; setDefaultLanguage is static and applies to every translator, so each test puts
 * english back afterwards.
 */
package com.valbeza.ui;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

/** Uses the test resources english.lt and japanese.lt. */
public class LocaleTranslatorTest {
	@After public void restoreDefault() {
		LocaleTranslator.setDefaultLanguage("english");
	}

	@Test public void languageNamesGiveIsoCodes() {
		LocaleTranslator t = new LocaleTranslator(".lt");
		assertEquals("en", t.getLanguage());
		t.setDefaultLanguage("Japanese");
		assertEquals("ja", t.getLanguage());
		t.setDefaultLanguage("german");
		assertEquals("de", t.getLanguage());
		// An unknown language name falls back to "en".
		t.setDefaultLanguage("klingonese");
		assertEquals("en", t.getLanguage());
	}

	@Test public void stringsFollowTheDefaultLanguage() {
		LocaleTranslator t = new LocaleTranslator(".lt");
		assertEquals("Hello", t.getString("Greeting"));
		// A key missing from the file comes back as the key itself.
		assertEquals("NoSuchKey", t.getString("NoSuchKey"));
		LocaleTranslator.setDefaultLanguage("japanese");
		assertEquals("\u3053\u3093\u306b\u3061\u306f", t.getString("Greeting"));
		// a language without a file gives the keys back
		LocaleTranslator.setDefaultLanguage("german");
		assertEquals("Greeting", t.getString("Greeting"));
	}
}

package com.meldevo.m11.arch;

import com.meldevo.m11.arch.event.Event;

import java.util.Locale;

/**
 * Stand-in for the host framework's IFormatter: turns an event into its message text.
 */
public interface IFormatter {
    public String format(Event theEvent, Locale theLocale)
            throws FormatterException, UnsupportedLocaleException;
}

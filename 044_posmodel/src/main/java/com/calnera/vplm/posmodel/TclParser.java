package com.calnera.vplm.posmodel;

import com.calnera.apps.domain.util.MapList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import matrix.util.StringList;

/**
 * Reads the output of an MQL <code>print</code> or <code>list</code> command run with the
 * <code>tcl</code> option. Each record (one per line at brace depth 0) is a Tcl list: a header
 * (<code>{role} {name}</code>, or <code>{business object} {type} {name} {revision}</code>) followed
 * by pairs of a select and the list of its values, for example
 * <pre>
 * {person} {jdoe} {casualhour[1].product} {{CPF} {XCX}} {casualhour[1].product[CPF].app} {{TRUE}}
 * </pre>
 * Each record becomes a map from the select text to its value: a String for one value (empty for
 * none), a StringList for several.
 */
public class TclParser {

	private static final String BUSINESS_OBJECT = "business object";

	private TclParser() {
	}

	public static MapList parse(String tcl) throws ParseException {
		MapList records = new MapList();
		// Null output gives an empty list, not an error.
		if (tcl == null) {
			return records;
		}
		for (String record : records(tcl)) {
			List<String> items = items(record);
			// Blank lines, including the empty text after a trailing newline, have no items and
			// are skipped.
			if (items.isEmpty()) {
				continue;
			}
			// "business object" plus type, name and revision make a four-item header. Any other
			// header, such as role and name, has two items.
			int header = BUSINESS_OBJECT.equals(items.get(0)) ? 4 : 2;
			// After the header, items must pair up as select and values. For example, 2 + 5 items
			// leaves one select without values and throws.
			if (items.size() < header || (items.size() - header) % 2 != 0) {
				throw new ParseException("Select without values: " + record);
			}
			Map<String, Object> map = new HashMap<>();
			for (int i = header; i < items.size(); i += 2) {
				// The values item is itself a list. "{CPF} {XCX}" gives a StringList of CPF and
				// XCX, and "{TRUE}" gives the String TRUE. A select that repeats overwrites the
				// earlier one.
				List<String> values = items(items.get(i + 1));
				if (values.size() == 1) {
					map.put(items.get(i), values.get(0));
				} else if (values.isEmpty()) {
					map.put(items.get(i), "");
				} else {
					map.put(items.get(i), new StringList(values));
				}
			}
			records.add(map);
		}
		return records;
	}

	/** Splits the output into records: the lines that end at brace depth 0. */
	private static List<String> records(String tcl) throws ParseException {
		List<String> records = new ArrayList<>();
		int depth = 0;
		int start = 0;
		for (int i = 0; i < tcl.length(); i++) {
			char c = tcl.charAt(i);
			// A backslash skips the next character, so an escaped brace or newline neither changes
			// the depth nor splits the record.
			if (c == '\\') {
				i++;
			} else if (c == '{') {
				depth++;
			} else if (c == '}' && --depth < 0) {
				throw new ParseException("Unbalanced braces at " + i);
			} else if (c == '\n' && depth == 0) {
				records.add(tcl.substring(start, i));
				start = i + 1;
			}
		}
		if (depth != 0) {
			throw new ParseException("Unbalanced braces at end of output");
		}
		// The text after the last newline is always added, even when it is empty. parse skips it
		// because it has no items.
		records.add(tcl.substring(start));
		return records;
	}

	/** The items of one Tcl list: braced items lose their outer braces, bare words stay as is. */
	private static List<String> items(String list) throws ParseException {
		List<String> items = new ArrayList<>();
		int i = 0;
		int n = list.length();
		while (i < n) {
			char c = list.charAt(i);
			if (Character.isWhitespace(c)) {
				i++;
			} else if (c == '{') {
				int depth = 1;
				int start = ++i;
				// The loop leaves i one past the closing brace, so the substring up to i - 1 drops
				// it. For example, "{a {b}}" gives "a {b}".
				for (; i < n && depth > 0; i++) {
					char d = list.charAt(i);
					// Inside braces an escape is kept as written. In a bare word, by contrast, the
					// backslash is dropped.
					if (d == '\\') {
						i++;
					} else if (d == '{') {
						depth++;
					} else if (d == '}') {
						depth--;
					}
				}
				if (depth != 0) {
					throw new ParseException("Unbalanced braces in " + list);
				}
				items.add(list.substring(start, i - 1));
			} else {
				StringBuilder word = new StringBuilder();
				for (; i < n && !Character.isWhitespace(list.charAt(i)); i++) {
					char d = list.charAt(i);
					// A lone backslash at the end of a word is kept as a character.
					if (d == '\\' && i + 1 < n) {
						d = list.charAt(++i);
					}
					word.append(d);
				}
				items.add(word.toString());
			}
		}
		return items;
	}
}

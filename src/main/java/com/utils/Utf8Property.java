/*
 * Reads a UTF-8 properties file line by line, keeping every line, including comments and blanks,
 * in order, and indexing the lines that carry a key by that key. Map reads and writes go through
 * the key index. put creates entries that exist only in the index, and save writes the read lines
 * first and then these new entries. The changed flag is set by put, remove and clear, and reset by
 * load and save, so saveIfChanged skips the write when nothing was edited.
 */
package com.utils;

import com.google.common.base.Preconditions;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;

import org.apache.commons.text.StringEscapeUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Property map that is loaded and saved as UTF-8, keeping the original lines.<br>
 * The list is not synchronized.
 */
public class Utf8Property implements Map<String, String> {

	private static final Logger logger = LoggerFactory.getLogger(Utf8Property.class);

	/**
	 * One line of the file; key and value stay null for blank and comment lines. line and
	 * escapedValue are lazy caches that the setters clear, so an edited entry is rebuilt as
	 * key=escaped value.
	 */
	private static class PropertyEntry {
		private String key;
		private String value;
		private String escapedValue;
		private String line;

		public PropertyEntry(String key, String value) {
			setKey(key);
			setValue(value);
		}

		public PropertyEntry(String line) {
			// Keeping the read text means an untouched entry is written back exactly as it was
			// read.
			this.line = line;
			// Trims, then splits at the first '=' only: "  a=b=c" gives key "a" and value "b=c",
			// and "a = b" gives key "a " and value " b".
			String[] parts = line.trim().split("\\=", 2);
			// Blank lines and lines starting with '#' keep a null key; any other line without '=',
			// such as "a", fails the argument check.
			if (parts.length > 0 && parts[0].length() > 0 && parts[0].charAt(0) != '#') {
				Preconditions.checkArgument(parts.length == 2, "Bad property format %s", line);
				this.key = parts[0];
				this.value = StringEscapeUtils.unescapeJava(parts[1]);
			}
		}

		@Override
		public boolean equals(Object obj) {
			if (obj instanceof PropertyEntry) {
				PropertyEntry e = (PropertyEntry) obj;
				// Key, value and line all take part, which lets remove find an entry's own object
				// in lines.
				return Objects.equals(getKey(), e.getKey())
					&& Objects.equals(getValue(), e.getValue())
					&& Objects.equals(getLine(), e.getLine());
			} else {
				return false;
			}
		}

		@Override
		public int hashCode() {
			return Objects.hash(getKey(), getValue(), getLine());
		}

		public String getEscapedValue() {
			if (escapedValue == null) {
				escapedValue = StringEscapeUtils.ESCAPE_JAVA.translate(value);
			}
			return escapedValue;
		}

		public String getKey() {
			return key;
		}

		public void setKey(String key) {
			this.key = key;
			this.line = null;
		}

		public String getLine() {
			if (line == null) {
				line = getKey() + '=' + getEscapedValue();
			}
			return line;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
			this.escapedValue = null;
			this.line = null;
		}

		public void write(BufferedWriter outw) throws IOException {
			outw.write(getLine());
		}

		@Override
		public String toString() {
			return "PropertyEntry [key=" + key + ", value=" + value + "]";
		}
	}

	/**
	 * Every read line in file order; entries added by put are not in it.
	 */
	private List<PropertyEntry> lines = new LinkedList<>();
	private Map<String, PropertyEntry> keys = new LinkedHashMap<>();
	private boolean changed;

	public Utf8Property() {
	}

	public Utf8Property(InputStream in) throws IOException {
		load(in);
	}

	public void load(InputStream in) throws IOException {
		BufferedReader inr = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		List<PropertyEntry> newlines = new LinkedList<>();
		Map<String, PropertyEntry> newkeys = new LinkedHashMap<>();
		String line;
		// A repeated key leaves both lines in lines while keys points at the later entry, so get
		// returns the last value.
		while ((line = inr.readLine()) != null) {
			PropertyEntry pentry = new PropertyEntry(line);
			newlines.add(pentry);
			if (pentry.getKey() != null) {
				newkeys.put(pentry.getKey(), pentry);
			}
		}
		// State is swapped only after the whole stream has been read, so an IOException or a bad
		// line leaves the previous content in place.
		this.lines = newlines;
		this.keys = newkeys;
		this.changed = false;
	}

	public boolean isChanged() {
		return changed;
	}

	public void saveIfChanged(OutputStream out) throws IOException {
		if (!changed) {
			logger.debug("Saving properties unnecessary.");
			return;
		}
		save(out);
	}

	public void save(OutputStream out) throws IOException {
		BufferedWriter outw = new BufferedWriter(new OutputStreamWriter(out, StandardCharsets.UTF_8));
		// existing lines first
		Map<String, PropertyEntry> tempkeys = new LinkedHashMap<>(keys);
		for (PropertyEntry e : lines) {
			e.write(outw);
			// Marks the entry as written; for comment lines the key is null and nothing is
			// removed.
			tempkeys.remove(e.getKey());
			outw.newLine();
		}
		// newly added keys last
		for (PropertyEntry e : tempkeys.values()) {
			e.write(outw);
			outw.newLine();
		}
		// Flushes but does not close the stream, which stays with the caller.
		outw.flush();
		this.changed = false;
	}

	public String getProperty(String key) {
		return get(key);
	}

	public String setProperty(String key, String string) {
		return put(key, string);
	}

	@Override
	public void clear() {
		keys.clear();
		lines.clear();
		// Marked changed even when the map was already empty.
		this.changed = true;
	}

	@Override
	public boolean containsKey(Object key) {
		// Asks the key map directly rather than testing get(key) != null.
		return keys.containsKey(key);
	}

	@Override
	public boolean containsValue(Object value) {
		if (value instanceof String) {
			for (PropertyEntry prope : keys.values()) {
				if (value.equals(prope.getValue()))
					return true;
			}
		}
		return false;
	}

	@Override
	public Set<java.util.Map.Entry<String, String>> entrySet() {
		// A TreeMap copy sorted by key; changes to the returned set do not reach this map.
		Map<String, String> ret = new TreeMap<>();
		for (Entry<String, PropertyEntry> e : keys.entrySet()) {
			ret.put(e.getKey(), e.getValue().getValue());
		}
		return ret.entrySet();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof Utf8Property) {
			Utf8Property o = (Utf8Property) obj;
			// The changed flag takes no part in equality.
			return lines.equals(o.lines)
				&& keys.equals(o.keys);
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		return Objects.hash(lines, keys);
	}

	@Override
	public String get(Object key) {
		Preconditions.checkNotNull(key, "Key must not be null");
		PropertyEntry pentry = keys.get(key);
		if (pentry == null) {
			return null;
		}
		return pentry.getValue();
	}

	@Override
	public boolean isEmpty() {
		return keys.isEmpty();
	}

	@Override
	public Set<String> keySet() {
		// A live view of the key index, unlike entrySet and values, which return copies.
		return keys.keySet();
	}

	@Override
	public String put(String key, String value) {
		Preconditions.checkNotNull(key, "Key must not be null");
		Preconditions.checkNotNull(value, "Value must not be null");
		// A new key gets an entry with a null value, so the comparison below fails and marks the
		// map changed: put("a","1") returns null and sets changed, while a second put("a","1")
		// returns "1" and leaves changed as it was.
		PropertyEntry prope = keys.computeIfAbsent(key, propkey -> new PropertyEntry(propkey, null));
		String oldVal = prope.getValue();
		if (!value.equals(oldVal)) {
			this.changed = true;
			prope.setValue(value);
		}
		return oldVal;
	}

	@Override
	public void putAll(Map<? extends String, ? extends String> map) {
		map.forEach(this::put);
	}

	@Override
	public String remove(Object key) {
		Preconditions.checkNotNull(key, "Key must not be null");
		PropertyEntry prope = keys.remove(key);
		String oldVal = null;
		if (prope != null) {
			this.changed = true;
			oldVal = prope.getValue();
			// Drops the loaded line; for a key added by put, lines holds no such entry and nothing
			// is removed.
			lines.remove(prope);
		}
		return oldVal;
	}

	@Override
	public int size() {
		return keys.size();
	}

	@Override
	public Collection<String> values() {
		// A HashSet, so equal values collapse: a=1 and b=1 yield a single "1".
		HashSet<String> ret = new HashSet<>();
		for (PropertyEntry e : keys.values()) {
			ret.add(e.getValue());
		}
		return ret;
	}

	@Override
	public String toString() {
		return "Utf8Property" + keys.values();
	}

}

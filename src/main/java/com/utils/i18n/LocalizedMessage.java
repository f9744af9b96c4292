package com.utils.i18n;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;

/**
 * LocalizedMessage is the localized message that has the following features:
 * <ul>
 * <li>is read from a resource</li>
 * <li>$-anchor tokens can have values filled that come from this object</li>
 * <li>%-anchor tokens can have values filled from this object, the value is read from a ResourceHolder, referenced by this object</li>
 * <li>properties can be filled: the property keys associated to a token will be read, so l10n can be performed on the value</li>
 * <li>will cope with changed values: the rendered message is discarded when a value or property key changes</li>
 * </ul>
 *
 */
public class LocalizedMessage {
    /**
     * Raw template as created. It is never changed; only renderedMessage is rebuilt from it.
     */
    private final String message;
    private final ResourceHolder resourceHolder;
    private final Map<String, String> values = new HashMap<>();
    private final Map<String, String> keymap = new HashMap<>();
    /**
     * A null value means the cached text is stale. The setters reset it only when the stored value
     * actually differs.
     */
    private String renderedMessage;
    /**
     * Counts replacements over every render and is never reset, so each re-render after a change
     * adds to it again.
     */
    private int replacedTokenCount = 0;

    private static Pattern regexp;
    static {
        // Finds the $…anchor or the %…anchor
        // $ anchor points to a token in THIS object -- fill it with the value set on this object
        // % anchor points to a token in ANOTHER object -- get the l10n key from mapper, then fill the referenced variable with the localized value
        regexp = Pattern.compile("([$%][a-zA-Z0-9]+)");
    }
    private LocalizedMessage(ResourceHolder res, String message) {
        this.message = message;
        this.resourceHolder = res;
    }

    /**
     * Creates a LocalizedMessage, filled with the message read from the resource
     *
     * @param res       ResourceHolder referenced by this LocalizedMessage
     * @param messageKey key of the message
     * @return A new LocalizedMessage
     *
     */
    public static LocalizedMessage createWithKey(ResourceHolder res, String messageKey) {
        return new LocalizedMessage(res, res.getString(messageKey));
    }

    /**
     * Creates a LocalizedMessage, filled with a literal message
     *
     * @param res
     *            The ResourceHolder referenced by this LocalizedMessage
     * @param message
     *            The literal L10N of the message
     * @return a new LocalizedMessage
     *
     */
    public static LocalizedMessage createWithLiteral(ResourceHolder res, String message) {
        return new LocalizedMessage(res, message);
    }

    /**
     * Creates a LocalizedMessage without a resourceprovider, filled with a literal message
     *
     * @param message
     *            The literal L10N of the message
     * @return a new LocalizedMessage
     *
     */
    public static LocalizedMessage createWithLiteral(String message) {
        return new LocalizedMessage(MapResourceHolder.empty(), message);
    }

    /**
     * Give a value to $…anchor
     *
     * @param key key of the valued value
     * @param value Will be shown as the string representation of that value. Can be long, int or string
     *
     */
    public void setValue(String key, String value) {
        // Map.put returns the previous value, or null if there was none. Setting an equal value
        // keeps the cached rendering.
        String old = values.put(key, value);
        if (old == null || !old.equals(value)) {
            renderedMessage = null;
        }
    }

    /**
     * Numbers are stored as decimal strings, so setValue("n", 5) and setValue("n", "5") are equal
     * and do not invalidate.
     */
    public void setValue(String key, int value) {
        String cur = Integer.toString(value);
        String old = values.put(key, cur);
        if (old == null || !old.equals(cur)) {
            renderedMessage = null;
        }
    }

    public void setValue(String key, long value) {
        String cur = Long.toString(value);
        String old = values.put(key, cur);
        if (old == null || !old.equals(cur)) {
            renderedMessage = null;
        }
    }

    /**
     *
     * @param key key of the valued value
     * @return the value set for the key
     *
     */
    public String getValue(String key) {
        return values.get(key);
    }

    /**
     * Give property key to %…anchor
     *
     * @param key
     *            key of the anchor
     * @param toKey
     *            This property key will be looked up, and shown value will be inserted
     *
     */
    public void setPropertyKey(String key, String toKey) {
        String old = keymap.put(key, toKey);
        if (old == null || !old.equals(toKey)) {
            renderedMessage = null;
        }
    }

    /**
     *
     * @param key
     *            key of the valued message
     * @return property key
     *
     */
    public String getPropertyKey(String key) {
        return keymap.get(key);
    }

    /**
     *
     * @return resourceholder referenced by this object
     *
     */
    public ResourceHolder getResourceHolder() {
        return resourceHolder;
    }

    /**
     * Renders the message once and caches the result until a value or property key changes.
     *
     */
    @Nonnull
    public String renderMessage() {
        if (renderedMessage == null) {
            // Rendered only on the first call after a change; later calls return the same string.
            renderedMessage = renderMessageRec(resourceHolder, message);
        }
        return renderedMessage;
    }

    /**
     * This method will check every anchor, and if necessary recurse into the referenced
     * localized values.
     *
     */
    @Nonnull
    private String renderMessageRec(ResourceHolder res, String message) {
        StringBuilder buf = new StringBuilder();
        Matcher matcher = regexp.matcher(message);
        int lastEnd = 0;
        while (matcher.find()) {
            String match = matcher.group();

            // First character is the anchor type, the rest is the token
            char type = match.charAt(0);
            String token = match.substring(1);
            // This lookup is used only for $ anchors; % anchors overwrite it below.
            String value = getValue(token);
            // A newer one is found: append string from last anchor (or beginning of text) to
            // beginning of found anchor
            buf.append(message, lastEnd, matcher.start());
            if (type == '$') {
                if (value != null) {
                    buf.append(value);
                    replacedTokenCount++;
                } else {
                    // An unset $ token is kept verbatim, e.g. "Hi $name" stays unchanged.
                    buf.append(match);
                }
                // If it is the % sign, the value is fetched from the ResourceHolder
            } else if (type == '%') {
                // % anchors take a property key from keymap and read its text from res. The text
                // is rendered recursively, so it may hold further $ anchors (filled from this
                // object) and % anchors.
                String otherToken = getPropertyKey(token);
                if (otherToken != null) {
                    value = res.getString(otherToken);
                    buf.append(renderMessageRec(res, value));
                    // A % anchor with a property key is always counted, even when the holder
                    // returned the key itself as the text.
                    replacedTokenCount++;
                } else {
                    // A % token without a property key is kept verbatim, like an unset $ token.
                    buf.append(match);
                }
            }
            lastEnd = matcher.end();
        }
        // Append the trailing part of the string after the last token
        buf.append(message, lastEnd, message.length());
        return buf.toString();
    }

    @Override
    public String toString() {
        // Renders on demand, so it fills the cache like renderMessage().
        return renderMessage();
    }

    public int getReplacedTokenCount() {
        return replacedTokenCount;
    }
}

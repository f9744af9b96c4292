/*
 * Reads numbers one at a time from a CharSequence split on any character of a delimiter set,
 * parsing each token in place by its index range. The constructor and each successful next* call
 * end by skipping delimiters, so currentPosition rests on a token start or at the input end, which
 * hasMoreTokens depends on. For example, input " 12,-3" with delimiters " ," starts at index 1.
 * The first nextInt returns 12 and moves to index 4, and the next returns -3.
 */
package com.utils;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import hu.lorrevan.common.base.Preconditions2;

import javax.annotation.Nonnull;

public class NoAllocStringTokenizer {

    @Nonnull
    private final CharSequence input;
    
    @Nonnull
    private final String delimiters;
    
    private final int inputLength;
    
    private int currentPosition;

    public NoAllocStringTokenizer(@Nonnull CharSequence input, @Nonnull String delimiters) {
        this.input = Preconditions2.checkNotNullWithDefaultMessage(input, "input");
        this.delimiters = Preconditions2.checkNotEmpty(delimiters, "delimiters");
        inputLength = input.length();
        skipDelimiters();
    }

    public boolean hasMoreTokens() {
        return currentPosition < inputLength;
    }

    /**
     * Counts delimiter-to-token transitions from the current position without moving it, so tokens
     * already read are excluded.
     */
    public int countTokens() {
        if (currentPosition >= inputLength) {
            return 0;
        }

        int tokensFound = 0;
        boolean inTokenPrev = false;
        for (int pos = currentPosition; pos < inputLength; ++pos) {
            boolean inToken = isInToken(pos);

            if (!inTokenPrev && inToken) {
                ++tokensFound;
            }
            inTokenPrev = inToken;
        }
        return tokensFound;
    }

    public int nextInt() {
        // The post-increment takes the current character into the token without testing it,
        // relying on the position resting on a token start; malformed text surfaces as
        // NumberFormatException.
        int posBegin = currentPosition++;
        skipToken();
        int posEnd = currentPosition;
        int ret = Integer.parseInt(input, posBegin, posEnd, 10);
        skipDelimiters();
        return ret;
    }

    public long nextLong() {
        int posBegin = currentPosition++;
        skipToken();
        int posEnd = currentPosition;
        long ret = Long.parseLong(input, posBegin, posEnd, 10);
        skipDelimiters();
        return ret;
    }

    public long nextUnsignedLongHex() {
        int posBegin = currentPosition++;
        skipToken();
        int posEnd = currentPosition;
        // Unsigned radix-16 parsing accepts up to 16 hex digits, so ffffffffffffffff comes back as
        // the long -1.
        long ret = Long.parseUnsignedLong(input, posBegin, posEnd, 16);
        skipDelimiters();
        return ret;
    }


    private void skipToken() {
        skipWhile(true);
    }

    private void skipDelimiters() {
        skipWhile(false);
    }

    private void skipWhile(boolean inToken) {
        while (currentPosition < inputLength && isInToken(currentPosition) == inToken) {
            ++currentPosition;
        }
    }

    @SuppressFBWarnings("STT_STRING_PARSING_A_FIELD")
    private boolean isInToken(int pos) {
        // A character belongs to a token exactly when it is absent from the delimiter string.
        return delimiters.indexOf(input.charAt(pos)) < 0;
    }
}

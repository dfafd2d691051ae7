package com.cmcm.livelock.util;

/**
 * Reads numbers out of SVG path data for SvgPathParser; pos is the read position.
 */
class PathTokenizer {

    private final String data;
    private final int length;
    int pos;

    PathTokenizer(String data, int pos) {
        this.data = data;
        this.length = data.length();
        this.pos = pos;
    }

    /** Skips spaces, line breaks and commas. */
    void skipSeparators() {
        while (pos < length) {
            char c = data.charAt(pos);
            if (c != ',' && !Character.isWhitespace(c)) {
                break;
            }
            pos++;
        }
    }

    void advance() {
        pos++;
    }

    /**
     * Reads a signed decimal with an optional exponent and the separators around it. A sign or a
     * second '.' ends the number, so "1-2" and "0.5.5" are two numbers each. 0 when no digits stand
     * at the position.
     */
    float nextFloat() {
        skipSeparators();
        int start = pos;
        if (pos < length && (data.charAt(pos) == '-' || data.charAt(pos) == '+')) {
            pos++;
        }
        boolean dot = false;
        while (pos < length) {
            char c = data.charAt(pos);
            if (Character.isDigit(c)) {
                pos++;
            } else if (c == '.' && !dot) {
                dot = true;
                pos++;
            } else {
                break;
            }
        }
        if (pos < length && (data.charAt(pos) == 'e' || data.charAt(pos) == 'E')) {
            int mark = pos;
            pos++;
            if (pos < length && (data.charAt(pos) == '-' || data.charAt(pos) == '+')) {
                pos++;
            }
            if (pos < length && Character.isDigit(data.charAt(pos))) {
                while (pos < length && Character.isDigit(data.charAt(pos))) {
                    pos++;
                }
            } else {
                pos = mark;
            }
        }
        float value = 0;
        try {
            value = Float.parseFloat(data.substring(start, pos));
        } catch (NumberFormatException e) {
            if (pos == start) {
                pos++;
            }
        }
        skipSeparators();
        return value;
    }
}

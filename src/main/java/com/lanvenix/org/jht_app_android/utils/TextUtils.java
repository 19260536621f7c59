/*
 * Restyles part of a TextView. Each call copies the view's current text into a SpannableString,
 * attaches a span and sets the copy back. colorText and sizeText with indices go through setSpan,
 * which clamps the range, while the regex colorText adds a span for each match itself. Spans
 * already on the text are copied along, so calls can be chained on one view.
 */
package com.lanvenix.org.jht_app_android.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Span helpers that restyle part of a TextView's current text. Not android.text.TextUtils.
 * Ranges are clamped to the text, so a range past its end styles only what exists.
 */
public class TextUtils {

    /**
     * Colours the characters from start (inclusive) to end (exclusive), e.g. (0, 1) for the
     * leading "*" of a required-field label.
     */
    public static void colorText(TextView tv, int start, int end, int color) {
        setSpan(tv, new ForegroundColorSpan(color), start, end);
    }

    /**
     * Colours every non-empty match of regex in the text, e.g. "^\\d*" colours a leading number.
     */
    public static void colorText(TextView tv, String regex, int color) {
        CharSequence text = tv.getText();
        if (text == null) {
            return;
        }
        SpannableString span = new SpannableString(text);
        // A malformed regex throws PatternSyntaxException from compile.
        Matcher matcher = Pattern.compile(regex).matcher(text);
        while (matcher.find()) {
            // Zero-length matches, such as ^\d* on text that starts with a letter, are skipped.
            if (matcher.end() > matcher.start()) {
                span.setSpan(new ForegroundColorSpan(color), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        tv.setText(span);
    }

    /**
     * Scales the characters from start to end by proportion (0.5f is half size).
     */
    public static void sizeText(TextView tv, int start, int end, float proportion) {
        setSpan(tv, new RelativeSizeSpan(proportion), start, end);
    }

    private static void setSpan(TextView tv, Object what, int start, int end) {
        CharSequence text = tv.getText();
        if (text == null) {
            return;
        }
        // With text of length 5, (3, 10) becomes (3, 5), (-2, 2) becomes (0, 2) and (7, 9) becomes
        // (5, 5).
        int s = Math.max(0, Math.min(start, text.length()));
        int e = Math.max(s, Math.min(end, text.length()));
        // An empty range leaves the view untouched, with no setText.
        if (e == s) {
            return;
        }
        SpannableString span = new SpannableString(text);
        span.setSpan(what, s, e, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(span);
    }

}

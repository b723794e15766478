/*
 * Builds a SpannableString from text and marks every regular-expression match with a colour span,
 * an absolute size span, or both. colorizeMatches and colorizeAllMatches check nothing.
 * sizeAndColorMatches and sizeMatches return an empty string when either content or regex is
 * empty.
 */
package com.calrolio.util;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SpanHighlighter {

    public static SpannableString colorizeMatches(final int color,String content,String regex){
        SpannableString spannableString = new SpannableString(content);
        // The pattern is compiled on each call; an invalid regex throws PatternSyntaxException to
        // the caller.
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(spannableString);
        // find walks non-overlapping matches from left to right, e.g. regex "\\d+" on "共12元"
        // colours the range 1 to 3.
        while(m.find()){
            int start = m.start();
            int end = m.end();
            spannableString.setSpan(new ForegroundColorSpan(color),start,end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    public static SpannableString colorizeAllMatches(final int color,String content,String[] regex){
        SpannableString spannableString = new SpannableString(content);
        Pattern p;
        Matcher m;
        // Each pattern runs over the full text on its own, so a range matched by several patterns
        // receives several spans.
        for(int i = 0;i<regex.length;i++){
            p = Pattern.compile(regex[i]);
            m = p.matcher(spannableString);
            while(m.find()){
                int start = m.start();
                int end = m.end();
                spannableString.setSpan(new ForegroundColorSpan(color),start,end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannableString;
    }

    public static SpannableString sizeAndColorMatches(final int color,final int size,String content,String regex){
        SpannableString spannableString;
        if(!TextUtils.isEmpty(content) && !TextUtils.isEmpty(regex)) {
            spannableString = new SpannableString(content);
            Pattern p = Pattern.compile(regex);
            Matcher m = p.matcher(spannableString);
            while(m.find()){
                int start = m.start();
                int end = m.end();
                spannableString.setSpan(new ForegroundColorSpan(color), start, end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // AbsoluteSizeSpan(size) takes size in pixels, not dp.
                spannableString.setSpan(new AbsoluteSizeSpan(size), start, end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }else {
            // An empty regex also yields an empty result, discarding non-empty content.
            spannableString = new SpannableString("");
        }
        return spannableString;
    }

    public static SpannableString sizeMatches(final int size,String content,String regex){
        SpannableString spannableString;
        if(!TextUtils.isEmpty(content) && !TextUtils.isEmpty(regex)) {
            spannableString = new SpannableString(content);
            Pattern p = Pattern.compile(regex);
            Matcher m = p.matcher(spannableString);
            while(m.find()){
                int start = m.start();
                int end = m.end();
                spannableString.setSpan(new AbsoluteSizeSpan(size), start, end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }else {
            // The same empty-input rule as sizeAndColorMatches applies here.
            spannableString = new SpannableString("");
        }
        return spannableString;
    }
}

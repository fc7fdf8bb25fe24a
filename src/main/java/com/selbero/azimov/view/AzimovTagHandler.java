package com.selbero.azimov.view;

import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.BulletSpan;
import android.text.style.LeadingMarginSpan;

import com.selbero.azimov.util.Log;

import java.util.Stack;

import org.xml.sax.XMLReader;

/**
 * Azimov tag handler to implement ul and ol tags
 *
 */
public class AzimovTagHandler implements Html.TagHandler {

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        // Each ul or ol open pushes and each close pops, so tagStack.size() is the list nesting
        // depth and peek() is the innermost list.
        if (tag.equalsIgnoreCase("ul")) {
            if (opening) {
                tagStack.push(tag);
            } else {
                tagStack.pop();
            }
        } else if (tag.equalsIgnoreCase("ol")) {
            if (opening) {
                tagStack.push(tag);
                // Only ol pushes a counter, so the top of olCounters always belongs to the
                // innermost ordered list.
                olCounters.push(1);
            } else {
                tagStack.pop();
                olCounters.pop();
            }
        } else if (tag.equalsIgnoreCase("li")) {
            if (opening) {
                // Each item starts on its own line, unless the output is empty or already ends
                // with a newline.
                if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
                    output.append("\n");
                }
                String parentTag = tagStack.peek();
                if (parentTag.equalsIgnoreCase("ol")) {
                    // A zero-width marker records where the item starts. closeSpan later swaps it
                    // for the real margin span.
                    insertSpanAtEnd(output, new Ol());
                    output.append(olCounters.peek().toString()).append(". ");
                    // This increments the top counter, so items print "1. ", "2. ", "3. ".
                    olCounters.push(olCounters.pop() + 1);
                } else if (parentTag.equalsIgnoreCase("ul")) {
                    insertSpanAtEnd(output, new Ul());
                }
            } else {
                if (tagStack.peek().equalsIgnoreCase("ul")) {
                    if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
                        output.append("\n");
                    }
                    // Nested BulletSpans increases distance between BULLET_SPAN and text, so we must prevent it.
                    int bulletMargin = BULLET_MARGIN;
                    if (tagStack.size() > 1) {
                        // This subtracts the margin that one bullet span already adds. From depth
                        // 3 on, a further 20 per extra level is subtracted.
                        bulletMargin = BULLET_MARGIN - bulletSpan.getLeadingMargin(true);
                        if (tagStack.size() > 2) {
                            // This is a nested list, use less bullet margin before
                            bulletMargin -= (tagStack.size() - 2) * LEFT_INDENT;
                        }
                    }
                    BulletSpan newBulletSpan = new BulletSpan(bulletMargin);
                    // With LEFT_INDENT 20, a top-level list is indented 0, a nested list 20 and a
                    // twice-nested list 40.
                    int bulletlistindent = LEFT_INDENT * (tagStack.size() - 1);
                    closeSpan(output, Ul.class,
                            new LeadingMarginSpan.Standard(bulletlistindent),
                            newBulletSpan);
                } else if (tagStack.peek().equalsIgnoreCase("ol")) {
                    if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
                        output.append("\n");
                    }
                    // Depth 1 gives 0 and depth 2 gives 20. Depth 3 gives 40 - 20 = 20, so any
                    // depth above 1 ends at 20.
                    int numberMargin = LEFT_INDENT * (tagStack.size() - 1);
                    if (tagStack.size() > 2) {
                        // This is a nested list, use less number margin before
                        numberMargin -= (tagStack.size() - 2) * LEFT_INDENT;
                    }
                    closeSpan(output, Ol.class,
                            new LeadingMarginSpan.Standard(numberMargin));
                }
            }
        } else if (opening) {
            // Unknown tags are logged only on open, so each is logged once.
            Log.verbose("TagHandler", "Found an unsupported tag " + tag);
        }
    }

    /**
     * Insert a span at the end
     *
     * @param text input text
     * @param o    the object
     */
    private static void insertSpanAtEnd(Editable text, Object o) {
        int len = text.length();
        // A MARK_MARK span stays at its offset while the item text is appended after it.
        text.setSpan(o, len, len, Spanned.SPAN_MARK_MARK);
    }

    /**
     * Close a span
     *
     * @param output the output text
     * @param kind   the kind of span
     * @param objs   the set of spans
     */
    private static void closeSpan(Editable output, Class<?> kind,
                                  Object... objs) {
        int len = output.length();
        Object obj = findLastSpan((Spanned) output, kind);
        int where = output.getSpanStart(obj);
        output.removeSpan(obj);
        // If the item added no text, the start equals the end and no span is set. The marker is
        // removed either way.
        if (where != len) {
            for (Object o : objs) {
                output.setSpan(o, where, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    /**
     * @param text  the text to search
     * @param kind  the spanned class to search
     * @return -- the last span object that matches or null if none
     */
    private static Object findLastSpan(Spanned text, Class<?> kind) {
        Object[] objs = text.getSpans(0, text.length(), kind);
        // The last span returned is taken as the item being closed.
        return objs.length == 0 ? null : objs[objs.length - 1];
    }

    /**
     * Unordered list (UL)
     *
     */
    private static class Ul {
    }

    /**
     * Ordered list (OL)
     *
     */
    private static class Ol {
    }

    /**
     * The bullet span
     */
    private static final BulletSpan bulletSpan = new BulletSpan(AzimovTagHandler.BULLET_MARGIN);

    /**
     * A stack of the tags (top = most recently added)
     */
    Stack<String> tagStack = new Stack<>();

    /**
     * A stack of counters per level for ordered list numbering
     */
    Stack<Integer> olCounters = new Stack<>();

    /**
     * The left indent
     */
    private static final int LEFT_INDENT = 20;

    /**
     * The bullet margin
     */
    private static final int BULLET_MARGIN = LEFT_INDENT / 2;

}

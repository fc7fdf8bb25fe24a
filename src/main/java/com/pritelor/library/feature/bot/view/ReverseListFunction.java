/*
 * An untyped RxJava Function that reverses a List in place and returns that same list. The
 * presenter applies it to each 50-message history batch before prepending.
 */
package com.pritelor.library.feature.bot.view;

import io.reactivex.functions.Function;

import java.util.Collections;
import java.util.List;

public final class ReverseListFunction implements Function {
    public static final ReverseListFunction INSTANCE = new ReverseListFunction();

    private ReverseListFunction() {}

    @Override
    public final Object apply(final Object o) throws Exception {
        final List list = (List) o;
        Collections.reverse(list);
        return list;
    }
}

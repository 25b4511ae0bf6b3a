/*
 * Joins two iterables lazily; each call to iterator() streams a fully and then b.
 */
package tools;

import java.util.stream.Stream;
import java.util.stream.StreamSupport;

public final class Iterators {

    public static <T> Iterable<T> join(Iterable<? extends T> a, Iterable<? extends T> b) {
        return () -> Stream.<T>concat(StreamSupport.stream(a.spliterator(), false),
                StreamSupport.stream(b.spliterator(), false)).iterator();
    }
}

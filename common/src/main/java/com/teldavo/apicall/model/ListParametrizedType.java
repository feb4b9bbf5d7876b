package com.teldavo.apicall.model;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

/**
 * The type List&lt;T&gt; for a class known only at run time, so that Gson can read a list of it.
 */
public class ListParametrizedType<T> implements ParameterizedType {

    /**
     * Gson reads this as List<type>, for example List<Param>, and fills an ArrayList of it.
     */
    private final Class<T> type;

    public ListParametrizedType(Class<T> type) {
        this.type = type;
    }

    @Override
    public Type[] getActualTypeArguments() {
        return new Type[]{type};
    }

    @Override
    public Type getRawType() {
        return List.class;
    }

    @Override
    public Type getOwnerType() {
        // Null because List is a top-level type with no owner.
        return null;
    }
}

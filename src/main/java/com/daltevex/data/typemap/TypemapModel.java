package com.daltevex.data.typemap;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Maps type names, as delimited files name a column's type, to classes and back.
 */
public interface TypemapModel {

    /**
     * Returns the type name of the class, or null.
     */
    String getType(Class cl);

    /**
     * Returns the class of the type name, or null.
     */
    Class getTypeClass(String type);

    class Builder {
        private final Map<String, Class> types = new LinkedHashMap<>();

        public Builder type(String name, Class cl) {
            types.put(name, cl);
            return this;
        }

        public TypemapModel build() {
            return new DefaultTypemapModel(types);
        }
    }
}

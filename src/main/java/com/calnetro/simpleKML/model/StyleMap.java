package com.calnetro.simpleKML.model;

import java.util.List;

/**
 * A {@code <StyleMap id="...">}: its pairs in document order
 */
public class StyleMap {

    private String id;
    private List<Pair> pairList;

    public StyleMap(String id, List<Pair> pairList) {
        this.id = id;
        this.pairList = pairList;
    }

    public String getId() {
        return this.id;
    }

    public List<Pair> getPairList() {
        return this.pairList;
    }
}

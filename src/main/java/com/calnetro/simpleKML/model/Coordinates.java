package com.calnetro.simpleKML.model;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A list of {@link Coordinate}s
 */
public class Coordinates {

    /** The list of coordinates wrapped by this object. */
    private ArrayList<Coordinate> list = new ArrayList<Coordinate>();

    public Coordinates(String cstr) {
       // split coordinate points by whitespace
        String[] arrayPoints = cstr.replaceFirst("^\\s+", "").split("\\s+");

        // split lat, long and altitude values and create a Coordinate
        for(String point: arrayPoints){
            String[] cvals = point.split("(?<!\\\\),");  // negative look-behind
            Double alt = null;

            if (cvals.length > 2)
                 alt = Double.parseDouble(cvals[2]);

            if ((cvals[0].length() > 0) && (cvals[1].length() > 0))
                this.list.add(new Coordinate(Double.parseDouble(cvals[0]), Double.parseDouble(cvals[1]), alt));
        }
    }

    /** Get the ordered list of coordinates. */
    public ArrayList<Coordinate> getList() {
        return this.list;
    }

    /** Set the ordered list of coordinates. */
    public void setList(ArrayList<Coordinate> list) {
        this.list = list;
    }

    @Override
    public String toString() {
        Iterator<Coordinate> itr = this.list.iterator();
        String str = "";

        while(itr.hasNext())
            str += itr.next().toString();

        return str;
    }
}

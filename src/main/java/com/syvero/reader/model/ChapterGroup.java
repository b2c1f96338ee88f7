/*
 * A named group of images that can be put in their stored order or shuffled.
 */
package com.syvero.reader.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Random;

public class ChapterGroup {
    public int id;
    public String name;

    public ArrayList<ImageItem> items;

    public boolean shuffled = false;

    public ChapterGroup(int id, String name, ArrayList<ImageItem> items) {
        this.id = id;
        this.name = name;
        this.items = items;
    }

    /**
     * Each call first writes a random value from 0 to 9999 into every item's width, even when
     * shuffle is false. It then sorts by width for a random order, or by order ascending. For
     * example, orders 3, 1, 2 become 1, 2, 3. Collections.sort is stable, so equal keys keep their
     * relative order.
     */
    public void sortBy(final boolean shuffle){
        if(items == null) return;

        for(int i = 0; i<items.size();i++){
            int ind = new Random().nextInt(10000);
            items.get(i).width = ind;
        }

        Collections.sort(items, new Comparator<ImageItem>() {
            @Override
            public int compare(ImageItem o1, ImageItem o2) {
                if(shuffle){
                    if(o1.width > o2.width){
                        return 1;
                    } else if(o1.width < o2.width){
                        return -1;
                    }
                } else {
                    if(o1.order > o2.order){
                        return 1;
                    } else if(o1.order < o2.order){
                        return -1;
                    }
                }

                return 0;
            }
        });
    }
}

package me.myfont.note.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One page of a paged server list: the items and the total count of items.
 */
public class PageList<T> implements Serializable {

    private static final long serialVersionUID = 4529735014426377930L;

    private ArrayList<T> list;
    private int total;

    public ArrayList<T> getList() {
        return list;
    }

    public void setList(ArrayList<T> list) {
        this.list = list;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}

/*
 * Plain data holder for one font choice: a resource id, a name, a URL and a selected flag, with a
 * getter and setter for each. toString leaves out the selected flag.
 */
package me.myfont.note.view;

public class
FontSelect {
    /**
     * These fields are package-private, so classes in this package can read them without the
     * getters.
     */
    int res;
    String name;
    String url;
    boolean selected;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getRes() {
        return res;
    }

    public void setRes(int res) {
        this.res = res;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "FontSelect{" +
                "res=" + res +
                ", name='" + name + '\'' +
                ", url='" + url + '\'' +
                '}';
    }
}

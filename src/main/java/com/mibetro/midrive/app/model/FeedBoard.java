package com.mibetro.midrive.app.model;

/**
 * A community board (topic tab).
 */
public class FeedBoard {
    public Integer id;
    public String name;
    public int position;
    public boolean select;

    public FeedBoard() {
    }

    public FeedBoard(String name, Integer id) {
        this.name = name;
        this.id = id;
    }

    public Integer getId() {
        return id;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}

package com.elvirio.studio.library.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 分页数据: one page of a list, its number (from 1) and the number of pages.
 */
public class PageDates<T> {

    private int currentPage;
    private int totalPage;
    private List<T> dataList;

    /**
     * A whole list as one page: page 1 of 1.
     */
    public PageDates(List<? extends T> dataList) {
        this.currentPage = 1;
        this.totalPage = 1;
        this.dataList = new ArrayList<>(dataList);
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public List<T> getDataList() {
        return dataList;
    }
}

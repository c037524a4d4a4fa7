package com.elvirio.studio.library.entity;

/**
 * 分页参数: the page asked for (from 1) and its size.
 */
public class PageParam {

    private int pageNo;
    private int pageSize;

    public PageParam(int pageNo, int pageSize) {
        this.pageNo = pageNo;
        this.pageSize = pageSize;
    }
}

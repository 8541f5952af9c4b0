/*
 * Paging request with a page number, a page size and a keyword. Numbers that are never set stay 0.
 */
package io.v.nutz.modules.models;

public class PageForm {
    private int pageNumber;
    private int pageSize;
    private String searchKeyword;

    public int getPageNumber() {
        return pageNumber;
    }

    public int getPageSize() {
        return pageSize;
    }

    public String getSearchKeyword() {
        return searchKeyword;
    }
}

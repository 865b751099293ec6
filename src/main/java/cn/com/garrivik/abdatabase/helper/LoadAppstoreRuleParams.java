/*
 * Holds the action and the page number and page size of one request.
 */
package cn.com.garrivik.abdatabase.helper;

/**
 * URL parameters of the app-store rule request.
 */
public class LoadAppstoreRuleParams {
    public int action;
    public int page_num;
    public int page_size;
}

/*
 * Request object asking for a page of items about one object id. Every constructor chains to the
 * four-argument one, which sets object_type to "fetch" and clears the paging fields. The other
 * three add an after cursor, a before cursor with a page size, or a page number with a page size.
 * The Integer paging fields stay null when a request does not use them, and getObjectTime turns
 * the object_time string into a Date.
 */
package com.ixdevo.mydocpro.models;

import com.ixdevo.mydocpro.utils.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PEPFetch extends PEPObject {

    String object_id;
    String fetch_type;
    String fetch_object;
    Boolean exhaustive;
    String object_time;
    /**
     * Paging values are Integer rather than int so that null can mark a field a request does not
     * use.
     */
    Integer page;
    Integer page_size;
    Integer next_page;

    String after;
    String before;

    /**
     * No constructor sets from or object_time; they start null until setFrom and setObject_time
     * run.
     */
    String from;

    public PEPFetch(String object_id, String fetch_type, String fetch_object, Boolean exhaustive) {
        this.object_id = object_id;
        this.fetch_type = fetch_type;
        this.fetch_object = fetch_object;
        this.exhaustive = exhaustive;
        this.object_type = "fetch";
        // These explicit nulls leave the page fields unset for the after-cursor constructor; the
        // other chained constructors overwrite them afterward.
        this.page = null;
        this.page_size = null;
        this.next_page = null;
    }

    public PEPFetch(String object_id, String fetch_type, String fetch_object, String after, Boolean exhaustive) {
        this(object_id, fetch_type, fetch_object, exhaustive);
        this.after = after;
    }

    /**
     * The int pageSize is boxed into page_size, and page stays null.
     */
    public PEPFetch(String object_id, String fetch_type, String fetch_object, Boolean exhaustive, String before, int pageSize) {
        this(object_id, fetch_type, fetch_object, exhaustive);
        this.before = before;
        this.page_size = pageSize;
    }

    public PEPFetch(String object_id, String fetch_type, String fetch_object, Boolean exhaustive, int page, int pageSize) {
        this(object_id, fetch_type, fetch_object, exhaustive);
        this.page = page;
        this.page_size = pageSize;
    }


    public String getAfter() {
        return after;
    }

    public String getBefore() {
        return before;
    }

    public Boolean getExhaustive() {
        return exhaustive;
    }

    public String getFetch_object() {
        return fetch_object;
    }

    public String getFetch_type() {
        return fetch_type;
    }

    public String getFrom() {
        return from;
    }

    public Integer getNext_page() {
        return next_page;
    }

    public Date getObjectTime() {
        SimpleDateFormat source;
        Date messageObjectTime = null;
        try {
            source = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.ENGLISH);
            // If the DateUtils.toMillis result does not match the millisecond pattern, the stack
            // trace is printed and null is returned, so callers must check for null.
            messageObjectTime = source.parse(DateUtils.toMillis(object_time));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return messageObjectTime;
    }

    public String getObject_id() {
        return object_id;
    }

    public String getObject_time() {
        return object_time;
    }

    public Integer getPage() {
        return page;
    }

    public Integer getPage_size() {
        return page_size;
    }

    public void setAfter(String after) {
        this.after = after;
    }

    public void setBefore(String before) {
        this.before = before;
    }

    public void setExhaustive(Boolean exhaustive) {
        this.exhaustive = exhaustive;
    }

    public void setFetch_object(String fetch_object) {
        this.fetch_object = fetch_object;
    }

    public void setFetch_type(String fetch_type) {
        this.fetch_type = fetch_type;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    /**
     * Setters for the paging fields take int, so they cannot put a field back to null.
     */
    public void setNext_page(int nextPage) {
        this.next_page = nextPage;
    }

    public void setObject_id(String object_id) {
        this.object_id = object_id;
    }

    public void setObject_time(String object_time) {
        this.object_time = object_time;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setPage_size(int size) {
        this.page_size = size;
    }
}

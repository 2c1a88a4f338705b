/*
 * Wraps one page of AvailabilityRule results with its paging figures and a status envelope (code,
 * message, success, timestamp). The rules themselves are in data. The other fields describe where
 * this page sits within the whole result set. The class only stores values, so it never checks
 * that they agree with each other or with the size of data.
 */
package com.ixdevo.mydocpro.models;

import java.util.Date;
import java.util.List;

public class AvailabilityRuleResponse {

  /**
   * Here code is an int, while CloseConsultResponse keeps its code as a String. The two envelopes
   * are not interchangeable.
   */
  private int code;
  private int current_page;
  /**
   * Holds just the rules on this page, not the full total. It is null if the key is missing.
   */
  private List<AvailabilityRule> data;
  private int from;
  private int last_page;
  private String message;
  /**
   * Despite its name, this is stored as a boolean. isNext_page_url reports only that flag and
   * gives no address to fetch.
   */
  private boolean next_page_url;
  private int per_page;
  /**
   * Kept as a boolean like next_page_url, read through isPrev_page_url.
   */
  private boolean prev_page_url;
  private boolean success;
  /**
   * Parsed into a Date, so the JSON text must match the Gson instance's date format.
   */
  private Date timestamp;
  private int to;
  /**
   * The paging numbers are stored exactly as received and are not recomputed from data.
   */
  private int total;

    public int getCode() {
        return code;
    }

    public int getCurrent_page() {
        return current_page;
    }

    public List<AvailabilityRule> getData() {
        return data;
    }

    public int getFrom() {
        return from;
    }

    public int getLast_page() {
        return last_page;
    }

    public String getMessage() {
        return message;
    }

    public int getPer_page() {
        return per_page;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public int getTo() {
        return to;
    }

    public int getTotal() {
        return total;
    }

    public boolean isNext_page_url() {
        return next_page_url;
    }

    public boolean isPrev_page_url() {
        return prev_page_url;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setCurrent_page(int current_page) {
        this.current_page = current_page;
    }

    public void setData(List<AvailabilityRule> data) {
        this.data = data;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public void setLast_page(int last_page) {
        this.last_page = last_page;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setNext_page_url(boolean next_page_url) {
        this.next_page_url = next_page_url;
    }

    public void setPer_page(int per_page) {
        this.per_page = per_page;
    }

    public void setPrev_page_url(boolean prev_page_url) {
        this.prev_page_url = prev_page_url;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public void setTo(int to) {
        this.to = to;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}

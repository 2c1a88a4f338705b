/*
 * Top-level body of the message-list call as Gson reads it: a status envelope (success, code,
 * message, timestamp, _responseTime) around one page of EpisodeMessageData items, plus the paging
 * counters and page URLs that describe that page. The counters and URLs are what a caller has to
 * decide whether another page exists. All fields are boxed types, so any of them may be null.
 */
package com.ixdevo.mydocpro.models.reponses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EpisodeMessageResponse {

    @Expose
    @SerializedName("current_page")
    private Integer currentPage;
    /**
     * Public, unlike the other fields, so it can be read or replaced without the accessors; the
     * explicit null matches Java's default, and Gson overwrites it whenever the data key is
     * present.
     */
    @Expose
    @SerializedName("data")
    public List<EpisodeMessageData> data = null;
    @Expose
    @SerializedName("from")
    private Integer from;
    /**
     * For example, to test for another page with getCurrentPage() < getLastPage(), both values
     * must first be checked for null, since unboxing either one when it is absent throws
     * NullPointerException.
     */
    @Expose
    @SerializedName("last_page")
    private Integer lastPage;
    @Expose
    @SerializedName("message")
    private String message    ;
    @Expose
    @SerializedName("next_page_url")
    private String nextPageUrl;
    @Expose
    @SerializedName("per_page")
    private Integer perPage;
    @Expose
    @SerializedName("prev_page_url")
    private String prevPageUrl;
    /**
     * Boxed Boolean: writing if (getSuccess()) throws NullPointerException when the key is
     * missing, while Boolean.TRUE.equals(getSuccess()) treats a missing key as false.
     */
    @Expose
    @SerializedName("success")
    private Boolean success;
    @Expose
    @SerializedName("timestamp")
    private String timestamp;
    @Expose
    @SerializedName("to")
    private Integer to;
    @Expose
    @SerializedName("total")
    private Integer total;
    @Expose
    @SerializedName("code")
    private String code;
    @Expose
    @SerializedName("_responseTime")
    private Double responseTime;

    public String getCode() {
        return code;
    }

    public Integer getCurrentPage() {
        return currentPage;
    }

    public List<EpisodeMessageData> getData() {
        return data;
    }

    public Integer getFrom() {
        return from;
    }

    public Integer getLastPage() {
        return lastPage;
    }

    public String getMessage() {
        return message;
    }

    public String getNextPageUrl() {
        return nextPageUrl;
    }

    public Integer getPerPage() {
        return perPage;
    }

    public String getPrevPageUrl() {
        return prevPageUrl;
    }

    public Double getResponseTime() {
        return responseTime;
    }

    public Boolean getSuccess() {
        return success;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public Integer getTo() {
        return to;
    }

    public Integer getTotal() {
        return total;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCurrentPage(Integer currentPage) {
        this.currentPage = currentPage;
    }

    public void setData(List<EpisodeMessageData> data) {
        this.data = data;
    }

    public void setFrom(Integer from) {
        this.from = from;
    }

    public void setLastPage(Integer lastPage) {
        this.lastPage = lastPage;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setNextPageUrl(String nextPageUrl) {
        this.nextPageUrl = nextPageUrl;
    }

    public void setPerPage(Integer perPage) {
        this.perPage = perPage;
    }

    public void setPrevPageUrl(String prevPageUrl) {
        this.prevPageUrl = prevPageUrl;
    }

    public void setResponseTime(Double responseTime) {
        this.responseTime = responseTime;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setTo(Integer to) {
        this.to = to;
    }

    public void setTotal(Integer total) {
        this.total = total;
    }
}

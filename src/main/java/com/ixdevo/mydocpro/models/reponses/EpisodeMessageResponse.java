package com.ixdevo.mydocpro.models.reponses;

import c.a.c.x.a_2;
import c.a.c.x.c_2;

import java.util.List;

public class EpisodeMessageResponse {

    @a_2
    @c_2("current_page")
    private Integer currentPage;
    @a_2
    @c_2("data")
    public List<EpisodeMessageData> data = null;
    @a_2
    @c_2("from")
    private Integer from;
    @a_2
    @c_2("last_page")
    private Integer lastPage;
    @a_2
    @c_2("message")
    private String message    ;
    @a_2
    @c_2("next_page_url")
    private String nextPageUrl;
    @a_2
    @c_2("per_page")
    private Integer perPage;
    @a_2
    @c_2("prev_page_url")
    private String prevPageUrl;
    @a_2
    @c_2("success")
    private Boolean success;
    @a_2
    @c_2("timestamp")
    private String timestamp;
    @a_2
    @c_2("to")
    private Integer to;
    @a_2
    @c_2("total")
    private Integer total;
    @a_2
    @c_2("code")
    private String code;
    @a_2
    @c_2("_responseTime")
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

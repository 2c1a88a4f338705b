/*
 * Models the JSON reply to closing a consult: a data map plus status fields. Each field is bound
 * to its JSON key with SerializedName, so the Java names can differ from the keys.
 */
package com.ixdevo.mydocpro.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.LinkedHashMap;

public class CloseConsultResponse {

    /**
     * A raw LinkedHashMap rather than CloseConsultResponseData. Gson fills it with generic JSON
     * values, such as strings, Doubles for numbers, and nested maps, so callers must cast or
     * convert the entries.
     */
    @Expose
    @SerializedName("data")
    private LinkedHashMap closeConsultResponseData;
    @Expose
    @SerializedName("code")
    private String code;
    @Expose
    @SerializedName("message")
    private String message;
    /**
     * The key begins with an underscore, and that prefix must match the server's key exactly.
     */
    @Expose
    @SerializedName("_responseTime")
    private String responseTime;
    /**
     * A boxed Boolean, so it is null when the key is absent. Unboxing the result of getSuccess in
     * that case throws a NullPointerException.
     */
    @Expose
    @SerializedName("success")
    private Boolean success;
    @Expose
    @SerializedName("timestamp")
    private String timestamp;

    public LinkedHashMap getCloseConsultResponseData() {
        return closeConsultResponseData;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getResponseTime() {
        return responseTime;
    }

    public Boolean getSuccess() {
        return success;
    }

    public String getTimestamp() {
        return timestamp;
    }


    public void setCloseConsultResponseData(LinkedHashMap closeConsultResponseData) {
        this.closeConsultResponseData = closeConsultResponseData;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setResponseTime(String responseTime) {
        this.responseTime = responseTime;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}

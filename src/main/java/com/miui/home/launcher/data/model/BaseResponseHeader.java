/*
 * Holds the header fields that come with each response, read from the JSON keys code, status,
 * time, msg, server and version into the result code, status, time, message, server name and API
 * version.
 */
package com.miui.home.launcher.data.model;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class BaseResponseHeader {

    @SerializedName("code")
    int resultCode;
    @SerializedName("status")
    int status;
    /**
     * AppCategoryApi turns this value into the decryption key for data by appending three zeros,
     * so 42 becomes "42000".
     */
    @SerializedName("time")
    long time;
    @SerializedName("msg")
    String message;
    @SerializedName("server")
    String serverName;
    @SerializedName("version")
    String apiVersion;


    public String getApiVersion() {
        return apiVersion;
    }

    public String getMessage() {
        return message;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getServerName() {
        return serverName;
    }

    public int getStatus() {
        return status;
    }

    public long getTime() {
        return time;
    }

    public void setApiVersion(String apiVersion) {
        this.apiVersion = apiVersion;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public String toString() {
        return "BaseResponseHeader{" +
                "resultCode='" + resultCode + '\'' +
                ", status='" + status + '\'' +
                ", time=" + time +
                ", message=" + message +
                ", serverName=" + serverName +
                ", apiVersion=" + apiVersion +
                '}';
    }
}

package com.mi.game.net;

import com.google.gson.annotations.SerializedName;

/**
 * 用于为数据对象添加通用的响应数据参数
 */

public final class ResponseCommon {

    /**
     * 服务端返回码(retCode == 0才取数据体相关字段，没有该字段也认为成功)
     */
    @SerializedName("ret")
    int retCode;

    /**
     * 错误信息
     */
    @SerializedName("msg")
    String message;

    /**
     * 请求id
     */
    @SerializedName("request_id")
    private String requestId;

    /**
     * 重试间隔（毫秒）
     */
    @SerializedName("retry_ms")
    private String retryMs;

    /**
     * 回传的echo_token
     */
    @SerializedName("echo_token")
    private String echoToken;
}

package com.mi.game.net;

/**
 * HTTP请求响应监听
 *
 * @param <T> 返回类型
 */
public abstract class ResponseCallback<T> {
    Class<T> responseType;

    public ResponseCallback(Class<T> responseType) {
        this.responseType = responseType;
    }

    /**
     * 响应成功
     *
     * @param data 解析后的响应数据
     */
    public void onSuccess(T data) {
    }

    /**
     * 响应失败
     *
     * @param erroCode 错误码
     * @param e        异常信息
     */
    public void onFailure(int erroCode, Exception e) {
    }
}

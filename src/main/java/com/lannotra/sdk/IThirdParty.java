package com.lannotra.sdk;

import android.content.Intent;
import android.os.Bundle;

public interface IThirdParty {
    /**
     * 当前渠道渠道是否支持登录
     *
     * @return {@code true}: 支持，{@code false}: 不支持
     */
    boolean isLoginSupported();

    /**
     * 登录
     */
    void login();

    /**
     * 获取渠道用户信息
     */
    Bundle getProfile();

    /**
     * 分享
     * @param params 分享参数
     */
    boolean share(Bundle params);

    /**
     * Intent for opening the web view activity; the default channel returns null.
     */
    Intent getWebViewActivityIntent();
}

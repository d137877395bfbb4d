/*
 * Builds the server endpoint URLs the client calls, each by joining Config.DOMAIN or
 * Config.WEB_DOMAIN with a fixed path at call time. The PHP endpoints carry their arguments in the
 * query string, where some values pass through EncoderUtil.encode and others are appended exactly
 * as given. The /v1 paths come back bare, except the pay status token, game version and app
 * configuration lookups. Since every method reads the Config host on each call, a different value
 * in either of those two fields moves every endpoint built on it.
 */
package com.nornetia.gameplus.network;

import com.nornetia.gameplus.config.Config;
import com.nornetia.gameplus.util.EncoderUtil;

public class RequestConstant {
    /**
     * 验证WoaSid是否正确
     * 
     * @param woasid
     * @param phoneNumber
     * @return
     */
    public static final String checkWoaSid(String woasid, String phoneNumber) {
        // Both values are URL-encoded, and a null argument becomes an empty parameter because
        // EncoderUtil maps null to "".
        return Config.DOMAIN + "/checkwoasid.php?woasid=" + EncoderUtil.encode(woasid)
                + "&phoneid=" + EncoderUtil.encode(phoneNumber);
    }

    /**
     * 判断手机号是不是在现在的白席名单中
     * 
     * @param phoneNumber
     * @return
     */
    public static final String checkPhoneInWhiteList(String phoneNumber,
            String sign) {
        // Only the phone number is encoded; sign goes into the query exactly as passed.
        return Config.DOMAIN + "/api.php?m=Index&a=iswhitelist&phoneid=" + EncoderUtil.encode(phoneNumber)
                + "&sign=" + sign;
    }

    /**
     * 发送个人信息到服务器
     * 
     * @param userIdInGame
     *            用户在游戏中的id
     * @param phoneNumber
     *            用户手机号
     * @return
     */
    public static final String sendInfo(String userIdInGame, String phoneNumber) {
        // Neither value passes through EncoderUtil, unlike the phone number in checkWoaSid.
        return Config.DOMAIN + "/regma.php?maid=" + userIdInGame + "&phoneid=" + phoneNumber;
    }

    /**
     * 获取激活的地址
     * 
     * @return
     */
    public static final String getActivateUri(String deviceid, String sign) {
        // deviceid is encoded and sign is appended as given.
        return Config.DOMAIN + "/api.php?m=active&a=index&deviceid=" + EncoderUtil.encode(deviceid)
                + "&sign=" + sign;
    }

    /**
     * 获取手机具体信息
     * 
     * @return
     */
    public static final String getMobileDatas() {
        return Config.DOMAIN + "/mobile/datas";
    }

    /**
     * 检查支付结果
     * 
     * @param phoneNumber
     * @param ordersn
     * @return
     */
    public static final String checkPayResult(String phoneNumber, String ordersn) {
        // Both values are encoded; the order number travels under the name ordersn_game.
        return Config.DOMAIN + "/pay.php?m=Paystatus&phoneid=" + EncoderUtil.encode(phoneNumber)
                + "&ordersn_game=" + EncoderUtil.encode(ordersn);
    }

    /**
     * 获取支付route
     * 
     * @return
     */
    public static final String getPayRouter(String appid, String channel,
            String account, String product, String itemname, String notifyurl,
            String money, String ext, String sign) {
        // appid, channel, money and sign are appended raw and the other five are encoded; for
        // example, itemname "gold coin" becomes itemname=gold+coin, since URLEncoder turns a space
        // into +.
        return Config.DOMAIN + "/api.php?m=Payrouter&a=index&appid=" + appid + "&channel=" + channel
                + "&account=" + EncoderUtil.encode(account) + "&product=" + EncoderUtil.encode(product)
                + "&itemname=" + EncoderUtil.encode(itemname) + "&notifyurl=" + EncoderUtil.encode(notifyurl)
                + "&money=" + money + "&ext=" + EncoderUtil.encode(ext) + "&sign=" + sign;
    }

    /**
     * 注册URL
     * 
     * @return
     */
    public static final String getRegisterUrl() {
        // Like the other /v1 account paths below, this returns the bare path with no query string.
        return Config.DOMAIN + "/v1/account/register";
    }

    /**
     * 判断用户是否注册
     * 
     * @return
     */
    public static final String getIsRegisterUrl() {
        return Config.DOMAIN + "/v1/account/status";
    }

    /**
     * 短信认证URL
     * 
     * @return
     */
    public static final String getRequestSmsCodeUrl() {
        return Config.DOMAIN + "/v1/basic/smssend";
    }

    /**
     * 注册时短信验证码地址
     * 
     * @return
     */
    public static final String getRequestRegisterSmsCodeUrl() {
        return Config.DOMAIN + "/v1/account/sendcaptcha";
    }

    /**
     * 登录URL
     * 
     * @return
     */
    public static final String getLoginUrl() {
        return Config.DOMAIN + "/v1/account/login";
    }

    /**
     * 自动登录URL
     * 
     * @return
     */
    public static final String getAutoLoginUrl() {
        return Config.DOMAIN + "/v1/account/loginauto";
    }

    /**
     * 找回或修改密码URL
     * 
     * @return
     */
    public static final String getResetPasswordUrl() {
        return Config.DOMAIN + "/v1/account/resetpasswd";
    }

    /**
     * 激活URL
     * 
     * @return
     */
    public static final String getActiveUrl() {
        return Config.DOMAIN + "/v1/account/active";
    }

    /**
     * 获取支付参数
     * 
     * @return
     */
    public static final String getPayParams() {
        return Config.DOMAIN + "/v1/pay/params";
    }

    /**
     * 获取支付入口页面
     * 
     * @return
     */
    public static final String getPayWeb() {
        // The payment entrance page is served from WEB_DOMAIN, while the other pay endpoints in
        // this class use DOMAIN.
        return Config.WEB_DOMAIN + "/v1/pay/entrance";
    }

    /**
     * 上报异常
     * 
     * @return
     */
    public static final String getExceptionReportUrl() {
        return Config.WEB_DOMAIN + "/v1/basic/game/error";
    }

    /**
     * 校验票据
     * 
     * @return
     */
    public static final String getValidateSndaTicketUrl() {
        return Config.DOMAIN + "/v1/account/bind";
    }

    /**
     * 获取支付结果
     * 
     * @return
     */
    public static final String getPayResultUrl() {
        // Same path as the overload below, which also puts the token, unencoded, in the query.
        return Config.DOMAIN + "/v1/pay/status";
    }

    /**
     * 获取支付结果
     * 
     * @return
     */
    public static final String getPayResultUrl(String token) {
        return Config.DOMAIN + "/v1/pay/status?token=" + token;
    }

    /**
     * 获取国家编码
     * 
     * @return
     */
    public static final String getCountryCodesUrl() {
        return Config.DOMAIN + "/v1/basic/countrycode";
    }

    /**
     * 把任务第登录用户的clientid更新到服务器
     * 
     * @return
     */
    public static final String getPushUserClientIdUrl() {
        return Config.WEB_DOMAIN + "/v1/push/userclientid";
    }

    /**
     * 让服务器发推送给指定用户的clientid
     * 
     * @return
     */
    public static final String getPushUserMsgUrl() {
        return Config.WEB_DOMAIN + "/v1/push/usermsg";
    }

    /**
     * 注销时更新服务器的clientid状态
     * 
     * @return
     */
    public static final String getLogoutUrl() {
        return Config.WEB_DOMAIN + "/v1/account/logout";
    }

    /**
     * 获取账号状态
     * 
     * @return
     */
    public static final String getSndaStatusUrl() {
        return Config.WEB_DOMAIN + "/v1/account/snda/status";
    }

    /**
     * 获取ticket
     * 
     * @return
     */
    public static final String getTicketUrl() {
        return Config.WEB_DOMAIN + "/v1/open/getticket";
    }

    /**
     * 检查激活状态
     * 
     * @return
     */
    public static final String getActivateCheckUrl() {
        return Config.WEB_DOMAIN + "/v1/account/activate/check";
    }

    /**
     * 获取加密的公钥
     * 
     * @return
     */
    public static final String getPublickeyUrl() {
        return Config.WEB_DOMAIN + "/v1/basic/publickey";
    }

    /**
     * 握手协议
     * 
     * @return
     */
    public static final String getHandShakeUrl() {
        return Config.WEB_DOMAIN + "/v1/basic/handshake";
    }

    /**
     * 验证/换token
     * 
     * @return
     */
    public static final String getCheckTokenUrl() {
        return Config.WEB_DOMAIN + "/v1/basic/checktoken";
    }

    /**
     * 获取游戏更新路由
     * 
     * @return
     */
    public static final String getGameUpdateUrl(String gameVersion) {
        // gameVersion is appended without encoding.
        return Config.WEB_DOMAIN + "/v1/basic/getPackageUrl?gameVersion=" + gameVersion;
    }

    /**
     * 获取游戏区域配置
     * 
     * @return
     */
    public static final String getAreaConfigurationUrl() {
        return Config.WEB_DOMAIN + "/v1/basic/getAreaList";
    }

    /**
     * 获取游戏应用配置信息
     * 
     * @return
     */
    public static final String getAppConfigurationUrl(String cipher, String channelCode) {
        // Both values are encoded, so a + or = inside the cipher reaches the server as %2B or %3D
        // and is not read as query syntax.
        return Config.WEB_DOMAIN
                + "/v1/gchannel/basic/getGameChannelClientCfg?cipher=" + EncoderUtil.encode(cipher)
                + "&channelCode=" + EncoderUtil.encode(channelCode);
    }

    /**
     * 获取游戏产品配置
     * 
     * @return
     */
    public static final String getProductConfigurationUrl() {
        return Config.WEB_DOMAIN + "/v1/basic/getProductList";
    }

    /**
     * 获取登陆列表
     * 
     * @return
     */
    public static final String getLoginAreaUrl() {
        // Uses DOMAIN, unlike getAreaConfigurationUrl and getProductConfigurationUrl, which use
        // WEB_DOMAIN.
        return Config.DOMAIN + "/v1/basic/loginarea";
    }
}

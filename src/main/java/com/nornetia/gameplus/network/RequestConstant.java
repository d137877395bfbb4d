package com.nornetia.gameplus.network;

import com.nornetia.gameplus.config.Config;
import com.nornetia.gameplus.util.EncoderUtil;

/**
 * Builds request URLs from Config.DOMAIN or Config.WEB_DOMAIN. Values passed through
 * EncoderUtil.encode are URL-encoded, and null becomes an empty value. All other values are
 * appended exactly as given, so callers must pass them already URL-safe.
 */
public class RequestConstant {
    /**
     * 验证WoaSid是否正确
     * 
     * @param woasid
     * @param phoneNumber
     * @return
     */
    public static final String checkWoaSid(String woasid, String phoneNumber) {
        // Both query values are encoded, so a null woasid or phone number gives an empty parameter
        // rather than the text "null".
        return new StringBuilder(String.valueOf(Config.DOMAIN)).append(
                "/checkwoasid.php?woasid=").append(EncoderUtil.encode(woasid))
                .append("&phoneid=").append(EncoderUtil.encode(phoneNumber))
                .toString();
    }

    /**
     * 判断手机号是不是在现在的白席名单中
     * 
     * @param phoneNumber
     * @return
     */
    public static final String checkPhoneInWhiteList(String phoneNumber,
            String sign) {
        // The phone number is encoded but sign is appended raw, so sign must already be URL-safe.
        return new StringBuilder(String.valueOf(Config.DOMAIN)).append(
                "/api.php?m=Index&a=iswhitelist&phoneid=").append(
                EncoderUtil.encode(phoneNumber)).append("&sign=").append(sign)
                .toString();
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
        // Neither maid nor phoneid is encoded here. Callers must pass values with no '&', '=' or
        // spaces.
        return new StringBuilder(String.valueOf(Config.DOMAIN)).append("/regma.php?maid=")
                .append(userIdInGame).append("&phoneid=").append(phoneNumber)
                .toString();
    }

    /**
     * 获取激活的地址
     * 
     * @return
     */
    public static final String getActivateUri(String deviceid, String sign) {
        // deviceid is encoded; sign is appended raw.
        return new StringBuilder(String.valueOf(Config.DOMAIN)).append(
                "/api.php?m=active&a=index&deviceid=").append(
                EncoderUtil.encode(deviceid)).append("&sign=").append(sign)
                .toString();
    }

    /**
     * 获取手机具体信息
     * 
     * @return
     */
    public static final String getMobileDatas() {
        return new StringBuilder(String.valueOf(Config.DOMAIN)).append("/mobile/datas")
                .toString();
    }

    /**
     * 检查支付结果
     * 
     * @param phoneNumber
     * @param ordersn
     * @return
     */
    public static final String checkPayResult(String phoneNumber, String ordersn) {
        // Both values are encoded. A null order number yields "ordersn_game=" with nothing after
        // it.
        return new StringBuilder(String.valueOf(Config.DOMAIN)).append(
                "/pay.php?m=Paystatus&phoneid=").append(
                EncoderUtil.encode(phoneNumber)).append("&ordersn_game=").append(
                EncoderUtil.encode(ordersn)).toString();
    }

    /**
     * 获取支付route
     * 
     * @return
     */
    public static final String getPayRouter(String appid, String channel,
            String account, String product, String itemname, String notifyurl,
            String money, String ext, String sign) {
        // appid, channel, money and sign go in raw, while account, product, itemname, notifyurl
        // and ext are encoded. The parameters always appear in this fixed order.
        return new StringBuilder(String.valueOf(Config.DOMAIN)).append(
                "/api.php?m=Payrouter&a=index&appid=").append(appid).append(
                "&channel=").append(channel).append("&account=").append(
                EncoderUtil.encode(account)).append("&product=").append(
                EncoderUtil.encode(product)).append("&itemname=").append(
                EncoderUtil.encode(itemname)).append("&notifyurl=").append(
                EncoderUtil.encode(notifyurl)).append("&money=").append(money)
                .append("&ext=").append(EncoderUtil.encode(ext)).append(
                        "&sign=").append(sign).toString();
    }

    /**
     * 注册URL
     * 
     * @return
     */
    public static final String getRegisterUrl() {
        return new StringBuilder(String.valueOf(Config.DOMAIN)).append("/v1/account/register")
                .toString();
    }

    /**
     * 判断用户是否注册
     * 
     * @return
     */
    public static final String getIsRegisterUrl() {
        return new StringBuilder(String.valueOf(Config.DOMAIN)).append("/v1/account/status")
                .toString();
    }

    /**
     * 短信认证URL
     * 
     * @return
     */
    public static final String getRequestSmsCodeUrl() {
        return new StringBuilder(String.valueOf(Config.DOMAIN)).append("/v1/basic/smssend")
                .toString();
    }

    /**
     * 注册时短信验证码地址
     * 
     * @return
     */
    public static final String getRequestRegisterSmsCodeUrl() {
        return new StringBuilder(String.valueOf(Config.DOMAIN)).append(
                "/v1/account/sendcaptcha").toString();
    }

    /**
     * 登录URL
     * 
     * @return
     */
    public static final String getLoginUrl() {
        return new StringBuilder(String.valueOf(Config.DOMAIN)).append("/v1/account/login")
                .toString();
    }

    /**
     * 自动登录URL
     * 
     * @return
     */
    public static final String getAutoLoginUrl() {
        return new StringBuilder(String.valueOf(Config.DOMAIN)).append("/v1/account/loginauto")
                .toString();
    }

    /**
     * 找回或修改密码URL
     * 
     * @return
     */
    public static final String getResetPasswordUrl() {
        return new StringBuilder(String.valueOf(Config.DOMAIN)).append(
                "/v1/account/resetpasswd").toString();
    }

    /**
     * 激活URL
     * 
     * @return
     */
    public static final String getActiveUrl() {
        return new StringBuilder(String.valueOf(Config.DOMAIN)).append("/v1/account/active")
                .toString();
    }

    /**
     * 获取支付参数
     * 
     * @return
     */
    public static final String getPayParams() {
        return new StringBuilder(String.valueOf(Config.DOMAIN)).append("/v1/pay/params")
                .toString();
    }

    /**
     * 获取支付入口页面
     * 
     * @return
     */
    public static final String getPayWeb() {
        // The pay entrance page is built on WEB_DOMAIN, while the other pay endpoints here use
        // DOMAIN.
        return new StringBuilder(String.valueOf(Config.WEB_DOMAIN)).append(
                "/v1/pay/entrance").toString();
    }

    /**
     * 上报异常
     * 
     * @return
     */
    public static final String getExceptionReportUrl() {
        return new StringBuilder(String.valueOf(Config.WEB_DOMAIN)).append(
                "/v1/basic/game/error").toString();
    }

    /**
     * 校验票据
     * 
     * @return
     */
    public static final String getValidateSndaTicketUrl() {
        return new StringBuilder(String.valueOf(Config.DOMAIN)).append(
                "/v1/account/bind").toString();
    }

    /**
     * 获取支付结果
     * 
     * @return
     */
    public static final String getPayResultUrl() {
        // The no-argument form carries no query string; the overload below appends the token.
        return new StringBuilder(String.valueOf(Config.DOMAIN))
                .append("/v1/pay/status")
                .toString();
    }

    /**
     * 获取支付结果
     * 
     * @return
     */
    public static final String getPayResultUrl(String token) {
        // The token is appended unencoded, so it must already be URL-safe.
        return new StringBuilder(String.valueOf(Config.DOMAIN))
                .append("/v1/pay/status?token=")
                .append(token)
                .toString();
    }

    /**
     * 获取国家编码
     * 
     * @return
     */
    public static final String getCountryCodesUrl() {
        return new StringBuilder(String.valueOf(Config.DOMAIN))
                .append("/v1/basic/countrycode")
                .toString();
    }

    /**
     * 把任务第登录用户的clientid更新到服务器
     * 
     * @return
     */
    public static final String getPushUserClientIdUrl() {
        // The push and logout URLs below are all built on WEB_DOMAIN.
        return new StringBuilder(String.valueOf(Config.WEB_DOMAIN)).append(
                "/v1/push/userclientid").toString();
    }

    /**
     * 让服务器发推送给指定用户的clientid
     * 
     * @return
     */
    public static final String getPushUserMsgUrl() {
        return new StringBuilder(String.valueOf(Config.WEB_DOMAIN)).append("/v1/push/usermsg")
                .toString();
    }

    /**
     * 注销时更新服务器的clientid状态
     * 
     * @return
     */
    public static final String getLogoutUrl() {
        return new StringBuilder(String.valueOf(Config.WEB_DOMAIN)).append("/v1/account/logout")
                .toString();
    }

    /**
     * 获取账号状态
     * 
     * @return
     */
    public static final String getSndaStatusUrl() {
        return new StringBuilder(String.valueOf(Config.WEB_DOMAIN)).append(
                "/v1/account/snda/status").toString();
    }

    /**
     * 获取ticket
     * 
     * @return
     */
    public static final String getTicketUrl() {
        return new StringBuilder(String.valueOf(Config.WEB_DOMAIN))
                .append("/v1/open/getticket")
                .toString();
    }

    /**
     * 检查激活状态
     * 
     * @return
     */
    public static final String getActivateCheckUrl() {
        return new StringBuilder(String.valueOf(Config.WEB_DOMAIN)).append(
                "/v1/account/activate/check").toString();
    }

    /**
     * 获取加密的公钥
     * 
     * @return
     */
    public static final String getPublickeyUrl() {
        return new StringBuilder(String.valueOf(Config.WEB_DOMAIN)).append(
                "/v1/basic/publickey").toString();
    }

    /**
     * 握手协议
     * 
     * @return
     */
    public static final String getHandShakeUrl() {
        return new StringBuilder(String.valueOf(Config.WEB_DOMAIN)).append(
                "/v1/basic/handshake").toString();
    }

    /**
     * 验证/换token
     * 
     * @return
     */
    public static final String getCheckTokenUrl() {
        return new StringBuilder(String.valueOf(Config.WEB_DOMAIN)).append(
                "/v1/basic/checktoken").toString();
    }

    /**
     * 获取游戏更新路由
     * 
     * @return
     */
    public static final String getGameUpdateUrl(String gameVersion) {
        // gameVersion is appended unencoded. A null gameVersion shows up in the URL as the text
        // "null".
        return new StringBuilder(String.valueOf(Config.WEB_DOMAIN)).append(
                "/v1/basic/getPackageUrl?gameVersion=").append(gameVersion)
                .toString();
    }

    /**
     * 获取游戏区域配置
     * 
     * @return
     */
    public static final String getAreaConfigurationUrl() {
        return new StringBuilder(String.valueOf(Config.WEB_DOMAIN)).append(
                "/v1/basic/getAreaList").toString();
    }

    /**
     * 获取游戏应用配置信息
     * 
     * @return
     */
    public static final String getAppConfigurationUrl(String cipher, String channelCode) {
        // cipher and channelCode are both encoded, so a cipher containing '+', '/' or '=' survives
        // intact.
        return new StringBuilder(String.valueOf(Config.WEB_DOMAIN)).append(
                "/v1/gchannel/basic/getGameChannelClientCfg?cipher=")
                .append(EncoderUtil.encode(cipher))
                .append("&channelCode=")
                .append(EncoderUtil.encode(channelCode))
                .toString();
    }

    /**
     * 获取游戏产品配置
     * 
     * @return
     */
    public static final String getProductConfigurationUrl() {
        return new StringBuilder(String.valueOf(Config.WEB_DOMAIN)).append(
                "/v1/basic/getProductList").toString();
    }

    /**
     * 获取登陆列表
     * 
     * @return
     */
    public static final String getLoginAreaUrl() {
        // Built on DOMAIN, while the neighbouring /v1/basic endpoints above use WEB_DOMAIN.
        return new StringBuilder(String.valueOf(Config.DOMAIN)).append(
                "/v1/basic/loginarea").toString();
    }
}

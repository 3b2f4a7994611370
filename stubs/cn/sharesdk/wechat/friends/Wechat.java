// Stand-in for ShareSDK's Wechat platform: only its name; sharing goes through OnekeyShare.
package cn.sharesdk.wechat.friends;

public class Wechat {
    public static final String NAME = "Wechat";
}

// Stand-in for ShareSDK's Email platform: only its name; sharing goes through OnekeyShare.
package cn.sharesdk.system.email;

public class Email {
    public static final String NAME = "Email";
}

/*
 * Builds a GET query string by appending name=value pairs and joins it onto a host and a service
 * path. The first setValue opens with "?" and each later one with "&", and toString gives "" until
 * a value is set. For example, generateUrl("H", "/s", new ParamsBuilder().setValue("a",
 * "1").setValue("b", 2)) returns "H/s?a=1&b=2".
 */
package com.lordetra.business;

import com.lordetra.baseFunction.GeneralHelper;

public class ParamsBuilder {
    private StringBuilder mBuilder = new StringBuilder();
    private boolean mInited = false;

    public static String generateUrl(String host, String service, ParamsBuilder builder) {
        return builder != null ? String.format("%s%s%s", host, service, builder.toString()) : String.format("%s%s", host, service);
    }

    public static String generateUrl(int hostId, int serviceId, ParamsBuilder builder) {
        // Both ids are turned into text with GeneralHelper.getString before joining.
        return builder != null ?
                String.format("%s%s%s", GeneralHelper.getString(hostId), GeneralHelper.getString(serviceId), builder.toString())
                : String.format("%s%s", GeneralHelper.getString(hostId), GeneralHelper.getString(serviceId));
    }

    public static String generateUrl(String url, ParamsBuilder builder) {
        return builder != null ? String.format("%s%s", url, builder.toString()) : url;
    }

    public ParamsBuilder setValue(String name, String value) {
        if (mInited) {
            // Names and values are appended verbatim, and a null value becomes empty, giving
            // "name=".
            mBuilder.append("&").append(name).append("=").append(value == null ? "" : value);
        } else {
            mInited = true;
            mBuilder.append("?").append(name).append("=").append(value == null ? "" : value);
        }

        return this;
    }

    public ParamsBuilder setValue(String name, int value) {
        if (mInited) {
            mBuilder.append("&").append(name).append("=").append(value);
        } else {
            mInited = true;
            mBuilder.append("?").append(name).append("=").append(value);
        }

        return this;
    }

    @Override
    public String toString() {
        return mInited ? mBuilder.toString() : "";
    }
}

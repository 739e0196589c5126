package com.calvolix.videodownloader.entity;

import com.calvolix.videodownloader.volley.IParsable;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The load balancer's reply: the first IPv4 address in it, with its port if it has one.
 */
public class SCIpInfoparser implements IParsable {

    private static final Pattern IP = Pattern.compile("\\d{1,3}(\\.\\d{1,3}){3}(:\\d+)?");

    public String mIpAddress;

    @Override
    public void parse(String inResponse) {
        Matcher matcher = IP.matcher(inResponse);
        mIpAddress = matcher.find() ? matcher.group() : null;
    }
}

/*
 * Stand-in for the ad SDK's load types (not the ad service).
 */
package com.bytedance.sdk.openadsdk;

public enum TTAdLoadType {
    LOAD
}

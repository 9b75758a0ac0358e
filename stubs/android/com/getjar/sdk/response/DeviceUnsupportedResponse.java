/*
 * Stand-in for the GetJar rewards SDK: the page's answer when the device is not supported.
 */
package com.getjar.sdk.response;

import java.io.Serializable;

public class DeviceUnsupportedResponse implements Serializable {
}

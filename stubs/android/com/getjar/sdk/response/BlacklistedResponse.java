/*
 * Stand-in for the GetJar rewards SDK: the page's answer when the user is blocked.
 */
package com.getjar.sdk.response;

import java.io.Serializable;

public class BlacklistedResponse implements Serializable {
}

/*
 * Stand-in for the GetJar rewards SDK: the page's answer when the page was closed.
 */
package com.getjar.sdk.response;

import java.io.Serializable;

public class CloseResponse implements Serializable {
}

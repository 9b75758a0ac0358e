/*
 * Stand-in for the GetJar rewards SDK: callback of UserAuth.ensureUserAsync.
 */
package com.getjar.sdk.listener;

import com.getjar.sdk.User;

public interface EnsureUserAuthListener {
	void userAuthCompleted(User user);
}
